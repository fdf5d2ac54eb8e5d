package cn.m15.gotransfer;

/**
 * Layout ids use type byte 0x03. Here the entries are contiguous and in name order, from 0x0000
 * for abc_action_bar_decor up to 0x006f for widget_checkview, 112 layouts in all. Because the
 * index follows position, adding or removing one layout renumbers every later constant. Any class
 * still holding the old inlined numbers would then inflate a different layout than intended.
 */
public final class R$layout {
    public static final int abc_action_bar_decor = 0x7f030000;
    public static final int abc_action_bar_decor_include = 0x7f030001;
    public static final int abc_action_bar_decor_overlay = 0x7f030002;
    public static final int abc_action_bar_home = 0x7f030003;
    public static final int abc_action_bar_tab = 0x7f030004;
    public static final int abc_action_bar_tabbar = 0x7f030005;
    public static final int abc_action_bar_title_item = 0x7f030006;
    public static final int abc_action_bar_view_list_nav_layout = 0x7f030007;
    public static final int abc_action_menu_item_layout = 0x7f030008;
    public static final int abc_action_menu_layout = 0x7f030009;
    public static final int abc_action_mode_bar = 0x7f03000a;
    public static final int abc_action_mode_close_item = 0x7f03000b;
    public static final int abc_activity_chooser_view = 0x7f03000c;
    public static final int abc_activity_chooser_view_include = 0x7f03000d;
    public static final int abc_activity_chooser_view_list_item = 0x7f03000e;
    public static final int abc_expanded_menu_layout = 0x7f03000f;
    public static final int abc_list_menu_item_checkbox = 0x7f030010;
    public static final int abc_list_menu_item_icon = 0x7f030011;
    public static final int abc_list_menu_item_layout = 0x7f030012;
    public static final int abc_list_menu_item_radio = 0x7f030013;
    public static final int abc_popup_menu_item_layout = 0x7f030014;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f030015;
    public static final int abc_search_view = 0x7f030016;
    public static final int abc_simple_decor = 0x7f030017;
    public static final int actionbar_menu_view = 0x7f030018;
    public static final int actionbar_title_view = 0x7f030019;
    public static final int activity_about = 0x7f03001a;
    public static final int activity_connect_apple = 0x7f03001b;
    public static final int activity_connect_friends = 0x7f03001c;
    public static final int activity_connect_pc = 0x7f03001d;
    public static final int activity_connectting = 0x7f03001e;
    public static final int activity_conversation = 0x7f03001f;
    public static final int activity_create_connection = 0x7f030020;
    public static final int activity_free_share = 0x7f030021;
    public static final int activity_gui_start = 0x7f030022;
    public static final int activity_guide_createconnection = 0x7f030023;
    public static final int activity_guide_createconnectionshade = 0x7f030024;
    public static final int activity_guide_view = 0x7f030025;
    public static final int activity_join_connection = 0x7f030026;
    /**
     * Worked example: 0x7f030027 has entry 0x27, which is 39, so activity_main is the fortieth
     * layout, counting abc_action_bar_decor as the first.
     */
    public static final int activity_main = 0x7f030027;
    public static final int activity_main_guide_fragment = 0x7f030028;
    public static final int activity_notice_detail = 0x7f030029;
    public static final int activity_select = 0x7f03002a;
    public static final int activity_settings = 0x7f03002b;
    public static final int activity_share = 0x7f03002c;
    public static final int activity_splash = 0x7f03002d;
    public static final int activity_sync_apps = 0x7f03002e;
    public static final int activity_sync_chooser = 0x7f03002f;
    public static final int activity_sync_connect_friend = 0x7f030030;
    public static final int activity_sync_conversation = 0x7f030031;
    public static final int activity_sync_log = 0x7f030032;
    public static final int activity_sync_log_item = 0x7f030033;
    public static final int activity_temp_file_list = 0x7f030034;
    public static final int activity_test = 0x7f030035;
    public static final int dialog_below_button_double = 0x7f030036;
    public static final int dialog_below_button_single = 0x7f030037;
    public static final int dialog_change_name = 0x7f030038;
    public static final int dialog_content_text = 0x7f030039;
    public static final int dialog_file_detail = 0x7f03003a;
    public static final int dialog_file_options = 0x7f03003b;
    public static final int dialog_general = 0x7f03003c;
    public static final int dialog_general_below_button = 0x7f03003d;
    public static final int dialog_general_title = 0x7f03003e;
    public static final int dialog_tansparent = 0x7f03003f;
    public static final int fragment_all_files_chooser = 0x7f030040;
    public static final int fragment_apps = 0x7f030041;
    public static final int fragment_completed = 0x7f030042;
    public static final int fragment_file_chooser = 0x7f030043;
    public static final int fragment_guide_view1 = 0x7f030044;
    public static final int fragment_guide_view2 = 0x7f030045;
    public static final int fragment_guide_view3 = 0x7f030046;
    public static final int fragment_guide_view4 = 0x7f030047;
    public static final int fragment_mediafile_chooser = 0x7f030048;
    public static final int fragment_picture_chooser = 0x7f030049;
    public static final int fragment_received_files = 0x7f03004a;
    public static final int fragment_sync_mediafile_chooser = 0x7f03004b;
    public static final int fragment_tranfering = 0x7f03004c;
    public static final int handy = 0x7f03004d;
    public static final int header_file_path = 0x7f03004e;
    public static final int include_sync_footer = 0x7f03004f;
    public static final int item_apps = 0x7f030050;
    public static final int item_blank = 0x7f030051;
    public static final int item_conversation = 0x7f030052;
    public static final int item_dir_list = 0x7f030053;
    public static final int item_file_option = 0x7f030054;
    public static final int item_files_chooser = 0x7f030055;
    public static final int item_header_conversation = 0x7f030056;
    public static final int item_mediafile_child = 0x7f030057;
    public static final int item_mediafile_group = 0x7f030058;
    public static final int item_navigation = 0x7f030059;
    public static final int item_picture_chooser = 0x7f03005a;
    public static final int item_picture_group = 0x7f03005b;
    public static final int item_picture_raw4x = 0x7f03005c;
    public static final int item_select_user = 0x7f03005d;
    public static final int item_share = 0x7f03005e;
    public static final int item_sync_apps = 0x7f03005f;
    public static final int item_sync_conversation = 0x7f030060;
    public static final int item_sync_mediafile = 0x7f030061;
    public static final int main_connection = 0x7f030062;
    public static final int main_content = 0x7f030063;
    public static final int main_file_operations = 0x7f030064;
    public static final int main_navigation_drawer = 0x7f030065;
    public static final int menu_item_view = 0x7f030066;
    public static final int notification_custom = 0x7f030067;
    public static final int preference = 0x7f030068;
    public static final int preference_widget_switch = 0x7f030069;
    /**
     * showcase_button is also an id (0x7f0d0007); setContentView or inflate needs this 0x7f03006a
     * value, not the view id.
     */
    public static final int showcase_button = 0x7f03006a;
    public static final int showcase_imageview = 0x7f03006b;
    public static final int support_simple_spinner_dropdown_item = 0x7f03006c;
    public static final int umeng_common_download_notification = 0x7f03006d;
    public static final int umeng_update_dialog = 0x7f03006e;
    public static final int widget_checkview = 0x7f03006f;
}
