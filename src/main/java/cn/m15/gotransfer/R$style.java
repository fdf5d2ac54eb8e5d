package cn.m15.gotransfer;

/**
 * Integer ids of the app's style resources, used wherever the Android API takes a style or theme
 * id. Each field is a static final int set from a literal, so javac copies the value into every
 * class that reads it. Changing a value here without recompiling those classes leaves them holding
 * the old id. The values must match the ids in the packaged resource table. If they don't, a
 * lookup either lands on another style or throws Resources.NotFoundException. Declaration order
 * means nothing, and the values are not sorted.
 */
public final class R$style {
    /**
     * Field names follow the resource names with each dot replaced by an underscore, so this one
     * refers to the style "ActionBar.MenuTextStyle". A dotted style name inherits from its dotted
     * prefix unless the XML gives an explicit parent.
     */
    public static final int ActionBar_MenuTextStyle = 2131361794;
    public static final int ActionBar_TitleTextStyle = 2131361795;
    public static final int AppBaseTheme = 2131361796;
    /**
     * AppTheme and AppBaseTheme are separate ids. Code that applies one does not pick up the other
     * unless the XML makes one the parent of the other.
     */
    public static final int AppTheme = 2131361872;
    public static final int AboutActivity_ActionBarStyle = 2131361870;
    public static final int AboutActivityStyle = 2131361871;

    public static final int CompoundButton_CustomCheckBox = 2131361873;
    public static final int CustomShowcaseTheme2 = 2131361874;
    public static final int EditTextStyle = 2131361875;
    public static final int FullScreen = 2131361876;
    public static final int NoTitleStyle = 2131361877;
    public static final int Preference_SwitchPreference = 2131361878;
    public static final int ProgressBarStyle = 2131361879;
    public static final int ShowcaseButton = 2131361880;
    public static final int ShowcaseView = 2131361881;
    public static final int ShowcaseView_Light = 2131361882;

    /**
     * The paired entries, such as MainActivityStyle and MainActivity_ActionBarStyle, are separate
     * ids. Applying the activity style does not apply the action bar style unless the XML links
     * them.
     */
    public static final int MainActivity_ActionBarStyle = 2131361797;
    public static final int MainActivityStyle = 2131361798;
    public static final int MyActionBarStyle = 2131361799;
    public static final int MySwitchStyle = 2131361800;
    public static final int MySwitchStyle_switchTextAppearance = 2131361801;
    public static final int SyncReceiver_ActionBarStyle = 2131361802;
    public static final int SyncReceiverStyle = 2131361803;
    public static final int SyncSender_ActionBarStyle = 2131361804;
    public static final int SyncSenderStyle = 2131361805;
    public static final int Theme_Base = 2131361806;
    public static final int Theme_Base_AppCompat = 2131361832;
    /**
     * This is the lowest value in the class (2131361792), and it appears well down the list. Don't
     * infer an id's position or neighbours from where it is declared.
     */
    public static final int Theme_Base_AppCompat_DialogWhenLarge = 2131361792;
    /**
     * Theme_Base_AppCompat_DialogWhenLarge_Base resolves to the style
     * "Theme.Base.AppCompat.DialogWhenLarge.Base". By the dot-prefix rule that makes it a child of
     * the style above, not its parent.
     */
    public static final int Theme_Base_AppCompat_DialogWhenLarge_Base = 2131361833;
    public static final int Theme_Base_AppCompat_Dialog_FixedSize = 2131361807;
    public static final int Theme_Base_AppCompat_Light = 2131361834;
    public static final int Theme_Base_AppCompat_Light_DarkActionBar = 2131361835;
    public static final int Theme_Base_AppCompat_Light_DialogWhenLarge = 2131361793;
    public static final int Theme_Base_AppCompat_Light_DialogWhenLarge_Base = 2131361836;
    public static final int Theme_Base_AppCompat_Dialog_Light_FixedSize = 2131361808;
    public static final int Theme_Base_Light = 2131361809;
    public static final int Widget_AppCompat_ActionBar = 2131361922;
    public static final int Widget_AppCompat_ActionBar_Solid = 2131361923;
    public static final int Widget_AppCompat_ActionBar_TabBar = 2131361924;
    public static final int Widget_AppCompat_ActionBar_TabText = 2131361925;
    public static final int Widget_AppCompat_ActionBar_TabView = 2131361926;
    public static final int Widget_AppCompat_ActionButton = 2131361927;
    public static final int Widget_AppCompat_ActionButton_CloseMode = 2131361928;
    public static final int Widget_AppCompat_ActionButton_Overflow = 2131361929;
    public static final int Widget_AppCompat_ActionMode = 2131361930;
    public static final int Widget_AppCompat_ActivityChooserView = 2131361931;
    public static final int Widget_AppCompat_AutoCompleteTextView = 2131361932;
    /**
     * Declaration order and id order differ in this run too. This entry is listed before
     * Widget_AppCompat_Base_ActionBar but has a higher value (…844 against …837).
     */
    public static final int Widget_AppCompat_Base_ActionButton_Overflow = 2131361844;
    public static final int Widget_AppCompat_Base_ActionBar = 2131361837;
    public static final int Widget_AppCompat_Base_ActionBar_Solid = 2131361838;
    public static final int Widget_AppCompat_Base_ActionBar_TabBar = 2131361839;
    public static final int Widget_AppCompat_Base_ActionBar_TabText = 2131361840;
    public static final int Widget_AppCompat_Base_ActionBar_TabView = 2131361841;
    public static final int Widget_AppCompat_Base_ActionButton = 2131361842;
    public static final int Widget_AppCompat_Base_ActionButton_CloseMode = 2131361843;
    public static final int Widget_AppCompat_Base_ActionMode = 2131361933;
    public static final int Widget_AppCompat_Base_ActivityChooserView = 2131361845;
    public static final int Widget_AppCompat_Base_AutoCompleteTextView = 2131361810;

    public static final int Widget_AppCompat_Base_DropDownItem_Spinner = 2131361846;

    public static final int Widget_AppCompat_Base_ListPopupWindow = 2131361847;

    public static final int Widget_AppCompat_Base_ListView_DropDown = 2131361848;


    public static final int Widget_AppCompat_Base_ListView_Menu = 2131361849;
    public static final int Widget_AppCompat_Base_PopupMenu = 2131361850;

    public static final int Widget_AppCompat_Light_ActionBar = 2131361935;
    public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131361936;
    public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131361937;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131361938;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131361939;
    public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131361940;
    public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131361941;
    public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131361942;
    public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131361943;
    public static final int Widget_AppCompat_Light_ActionButton = 2131361944;
    public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131361945;
    public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131361946;
    /**
     * This entry sits among the non-Base Light widgets but belongs to the Light.Base group whose
     * values run from …852 to …869. Search by name, not by position.
     */
    public static final int Widget_AppCompat_Light_Base_ActionBar_Solid_Inverse = 2131361854;
    public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131361947;
    public static final int Widget_AppCompat_Light_ActivityChooserView = 2131361948;
    public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131361949;

    public static final int Widget_AppCompat_Base_Spinner = 2131361851;
    public static final int Widget_AppCompat_Light_Base_ActionBar = 2131361852;
    public static final int Widget_AppCompat_Light_Base_ActionBar_Solid = 2131361853;

    public static final int Widget_AppCompat_Light_Base_ActionButton_Overflow = 2131361863;
    public static final int Widget_AppCompat_Light_Base_ActionMode_Inverse = 2131361864;
    public static final int Widget_AppCompat_Light_Base_ActivityChooserView = 2131361950;

    public static final int Widget_AppCompat_Light_Base_ActionButton_CloseMode = 2131361862;

    public static final int Widget_AppCompat_Light_Base_ActionBar_TabBar = 2131361855;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabBar_Inverse = 2131361856;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabText = 2131361857;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabText_Inverse = 2131361858;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabView = 2131361859;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabView_Inverse = 2131361860;
    public static final int Widget_AppCompat_Light_Base_ActionButton = 2131361861;
    public static final int Widget_AppCompat_Light_Base_AutoCompleteTextView = 2131361813;
    public static final int Widget_AppCompat_Light_Base_DropDownItem_Spinner = 2131361865;
    public static final int Widget_AppCompat_Light_Base_ListPopupWindow = 2131361866;
    public static final int Widget_AppCompat_Light_Base_ListView_DropDown = 2131361867;
    public static final int Widget_AppCompat_Light_Base_PopupMenu = 2131361868;
    public static final int Widget_AppCompat_Light_Base_Spinner = 2131361869;
    public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131361951;
    public static final int Widget_AppCompat_Light_ListPopupWindow = 2131361952;
    public static final int Widget_AppCompat_Light_ListView_DropDown = 2131361953;
    public static final int Widget_AppCompat_Light_PopupMenu = 2131361954;
    public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131361955;
    public static final int Widget_AppCompat_ListPopupWindow = 2131361956;
    public static final int Widget_AppCompat_ListView_DropDown = 2131361957;
    public static final int Widget_AppCompat_ListView_Menu = 2131361958;
    public static final int Widget_AppCompat_PopupMenu = 2131361959;
    public static final int Widget_AppCompat_ProgressBar = 2131361960;
    public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131361961;
    public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131361962;
    public static final int Widget_Holo_CompoundButton_Switch = 2131361963;

    public static final int Widget_Holo_Light_CompoundButton_Switch = 2131361964;

    /**
     * dialog_guide_Style and mydialog don't follow the dotted naming pattern. Any code or XML that
     * refers to them uses these exact names, so renaming the resource renames the field and breaks
     * those references.
     */
    public static final int dialog_guide_Style = 2131361965;

    public static final int mydialog = 2131361814;
    public static final int TextAppearance_AppCompat_Base_CompactMenu_Dialog = 2131361883;
    public static final int TextAppearance_ShowcaseView_Detail = 2131361907;

    public static final int TextAppearance_ShowcaseView_Detail_Light = 2131361908;
    public static final int TextAppearance_ShowcaseView_Title = 2131361909;
    public static final int TextAppearance_ShowcaseView_Title_Light = 2131361910;
    public static final int TextAppearance_Holo_Light_Widget_Switch = 2131361905;

    public static final int TextAppearance_Holo_Widget_Switch = 2131361906;

    public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131361912;

    /**
     * Theme_AppCompat, Theme_AppCompat_Light and Theme_AppCompat_Light_DarkActionBar are distinct
     * ids. A theme passed to setTheme or a Dialog constructor has to be one of the Theme_ entries,
     * not a Widget_ or TextAppearance_ entry, for the window attributes to resolve.
     */
    public static final int Theme_AppCompat = 2131361913;

    public static final int Theme_AppCompat_Base_CompactMenu = 2131361914;
    public static final int Theme_AppCompat_Base_CompactMenu_Dialog = 2131361915;
    public static final int Theme_AppCompat_CompactMenu = 2131361916;
    public static final int Theme_AppCompat_CompactMenu_Dialog = 2131361917;
    public static final int Theme_AppCompat_DialogWhenLarge = 2131361918;
    public static final int TextAppearance_AppCompat_Light_Base_SearchResult = 2131361885;
    public static final int Theme_AppCompat_Light_DarkActionBar = 2131361920;
    public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131361921;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131361886;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131361887;
    public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131361890;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131361894;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131361898;
    public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131361902;
    public static final int Theme_AppCompat_Light = 2131361919;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131361893;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131361888;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131361903;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131361892;
    public static final int TextAppearance_AppCompat_Light_Base_SearchResult_Title = 2131361820;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131361889;
    public static final int TextAppearance_AppCompat_Base_SearchResult_Title = 2131361816;
    public static final int TextAppearance_AppCompat_Light_Base_Widget_PopupMenu_Small = 2131361822;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131361896;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131361900;
    public static final int TextAppearance_AppCompat_Light_Base_SearchResult_Subtitle = 2131361819;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131361904;
    public static final int TextAppearance_AppCompat_SearchResult_Title = 2131361891;
    public static final int TextAppearance_AppCompat_Widget_Base_DropDownItem = 2131361901;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131361897;
    public static final int TextAppearance_AppCompat_Light_Base_Widget_PopupMenu_Large = 2131361821;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131361899;
    public static final int TextAppearance_AppCompat_Base_Widget_PopupMenu_Large = 2131361817;
    public static final int TextAppearance_Widget_AppCompat_Base_ExpandedMenu_Item = 2131361911;
    public static final int TextAppearance_AppCompat_Base_Widget_PopupMenu_Small = 2131361818;

    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Title_Inverse = 2131361827;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131361895;

    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Subtitle = 2131361824;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Menu = 2131361823;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Subtitle_Inverse = 2131361825;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Title = 2131361826;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Subtitle = 2131361828;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Subtitle_Inverse = 2131361829;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Title = 2131361830;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Title_Inverse = 2131361831;

    public static final int Widget_AppCompat_DropDownItem_Spinner = 2131361934;

    public static final int Widget_AppCompat_Base_ProgressBar = 2131361811;
    public static final int Widget_AppCompat_Base_ProgressBar_Horizontal = 2131361812;
    public static final int TextAppearance_AppCompat_Base_SearchResult_Subtitle = 2131361815;
    /**
     * The highest value in this stretch is dialog_guide_Style at 2131361965. Every value here lies
     * between 2131361792 and 2131361965, a span of 174 slots.
     */
    public static final int TextAppearance_AppCompat_Base_SearchResult = 2131361884;
}
