package cn.m15.gotransfer;

/**
 * Each constant packs three fields as 0xPPTTEEEE: PP is the package (0x7f for this app, unlike
 * 0x01 for android.R), TT is the resource type (0x0d for ids in this class), and EEEE is the entry
 * index. Every field is static final with a constant initialiser, so javac copies the number into
 * each class that reads it. Changing a value here without rebuilding those classes leaves them
 * holding the old number. Values must match the resource table packaged with the app; otherwise
 * findViewById returns null or finds the wrong view. The top byte 0x7f is at least 2, which
 * View.setTag(int, Object) requires of its key.
 */
public final class R$id {
    /**
     * Worked example: 0x7f0d0032 splits into package 0x7f, type 0x0d and entry 0x0032, which is
     * 50.
     */
    public static final int action_bar = 0x7f0d0032;
    /**
     * Entry 0x0000 is the lowest index. The 334 constants here span 0x0000 to 0x014d. Each value
     * must occur only once, or two views would answer to the same id.
     */
    public static final int action_bar_activity_content = 0x7f0d0000;
    public static final int action_bar_container = 0x7f0d0031;
    public static final int action_bar_overlay_layout = 0x7f0d0035;
    public static final int action_bar_root = 0x7f0d0030;
    public static final int action_bar_subtitle = 0x7f0d0039;
    public static final int action_bar_title = 0x7f0d0038;
    public static final int action_context_bar = 0x7f0d0033;
    public static final int action_menu_divider = 0x7f0d0001;
    public static final int action_menu_presenter = 0x7f0d0002;
    public static final int action_mode_close_button = 0x7f0d003a;
    public static final int activity_chooser_view_content = 0x7f0d003b;
    /**
     * Values such as alignBounds, left, always and withText share the id type with view ids, so
     * each name can appear only once across both kinds.
     */
    public static final int alignBounds = 0x7f0d0017;
    public static final int alignMargins = 0x7f0d0018;
    public static final int always = 0x7f0d0029;
    public static final int app_list = 0x7f0d00b4;
    public static final int app_loading = 0x7f0d00b3;
    public static final int beginning = 0x7f0d0026;
    public static final int bottom = 0x7f0d0019;
    public static final int bt_fragment_guide_view4_jion = 0x7f0d00e1;
    public static final int btn_abolish = 0x7f0d0120;
    public static final int btn_app = 0x7f0d00a1;
    public static final int btn_bookmarks = 0x7f0d009c;
    public static final int btn_break = 0x7f0d011f;
    public static final int btn_cancel = 0x7f0d0129;
    public static final int btn_close_connection = 0x7f0d0077;
    public static final int btn_connect_iphone = 0x7f0d0061;
    public static final int btn_contacts = 0x7f0d0099;
    public static final int btn_create_connection = 0x7f0d005e;
    /**
     * Index order does not follow name order: btn_dialog_left is 0x00c4 while btn_dialog_right is
     * the lower 0x00c3. Do not assume one lies beside the other.
     */
    public static final int btn_dialog_left = 0x7f0d00c4;
    public static final int btn_dialog_right = 0x7f0d00c3;
    public static final int btn_footer = 0x7f0d00e7;
    public static final int btn_friend_install = 0x7f0d0076;
    public static final int btn_friends_install = 0x7f0d0062;
    public static final int btn_hot_selling = 0x7f0d0125;
    public static final int btn_invite_friends = 0x7f0d0127;
    public static final int btn_join_connection = 0x7f0d005f;
    public static final int btn_music = 0x7f0d00a0;
    public static final int btn_phone = 0x7f0d009b;
    public static final int btn_picture = 0x7f0d009e;
    public static final int btn_schedule = 0x7f0d009d;
    public static final int btn_send = 0x7f0d012a;
    public static final int btn_send_checked = 0x7f0d0075;
    public static final int btn_send_ok = 0x7f0d0083;
    public static final int btn_sms = 0x7f0d009a;
    public static final int btn_video = 0x7f0d009f;
    public static final int button1 = 0x7f0d00bf;
    public static final int center = 0x7f0d001a;
    public static final int center_horizontal = 0x7f0d001b;
    public static final int center_vertical = 0x7f0d001c;
    public static final int checkbox = 0x7f0d0043;
    public static final int clip_horizontal = 0x7f0d001d;
    public static final int clip_vertical = 0x7f0d001e;
    public static final int collapseActionView = 0x7f0d002a;
    public static final int container = 0x7f0d00be;
    public static final int conversation_list = 0x7f0d0070;
    public static final int cp_background = 0x7f0d0063;
    public static final int cp_connecting = 0x7f0d0067;
    public static final int cp_current_code = 0x7f0d006a;
    public static final int cp_current_ip = 0x7f0d0069;
    public static final int cp_current_net = 0x7f0d0068;
    public static final int cp_setting = 0x7f0d0064;
    public static final int cp_setting_btn = 0x7f0d0066;
    public static final int cp_setting_hint = 0x7f0d0065;
    public static final int default_activity_button = 0x7f0d003e;
    public static final int dialog = 0x7f0d002e;
    public static final int disableHome = 0x7f0d000d;
    /**
     * dot1 to dot4 currently run 0x008f to 0x0092, but entry indices move when ids are added or
     * removed. Refer to each constant by name rather than adding an offset to dot1.
     */
    public static final int dot1 = 0x7f0d008f;
    public static final int dot2 = 0x7f0d0090;
    public static final int dot3 = 0x7f0d0091;
    public static final int dot4 = 0x7f0d0092;
    public static final int drawer_layout = 0x7f0d008b;
    public static final int dropdown = 0x7f0d002f;
    public static final int edit_query = 0x7f0d0046;
    public static final int edt_name = 0x7f0d00c6;
    public static final int end = 0x7f0d001f;
    public static final int et_fragment_guide_view4_name = 0x7f0d00e0;
    public static final int expand_activities_button = 0x7f0d003c;
    public static final int expanded_menu = 0x7f0d0042;
    public static final int fgelv_tag_changed_visibility = 0x7f0d0003;
    public static final int fill = 0x7f0d0013;
    public static final int fill_horizontal = 0x7f0d0020;
    public static final int fill_vertical = 0x7f0d0021;
    public static final int fl_content = 0x7f0d00b5;
    public static final int fl_dialog_below_button = 0x7f0d00ce;
    public static final int fl_dialog_content = 0x7f0d00cd;
    public static final int fl_dialog_title = 0x7f0d00cc;
    public static final int grid_apps = 0x7f0d00d4;
    public static final int guide_view = 0x7f0d0081;
    public static final int gv_share1 = 0x7f0d00b0;
    public static final int gv_share2 = 0x7f0d00b2;
    public static final int hlv_receivers = 0x7f0d011d;
    /**
     * This home has package byte 0x7f, so it never equals android.R.id.home, whose package byte is
     * 0x01. A check against one will not match the other.
     */
    public static final int home = 0x7f0d0004;
    public static final int homeAsUp = 0x7f0d000e;
    public static final int horizontal = 0x7f0d0015;
    public static final int ib_searchAp = 0x7f0d0089;
    public static final int ib_web_goback = 0x7f0d0095;
    public static final int ib_web_goforward = 0x7f0d0096;
    public static final int ib_web_reload = 0x7f0d0097;
    public static final int ibtn_checked = 0x7f0d00f4;
    public static final int ibtn_mediafile = 0x7f0d00ff;
    public static final int icon = 0x7f0d0040;
    public static final int ifRoom = 0x7f0d002b;
    public static final int image = 0x7f0d003d;
    public static final int imageView1 = 0x7f0d007f;
    public static final int img_check_box = 0x7f0d0109;
    public static final int img_file = 0x7f0d00f2;
    public static final int img_file_info = 0x7f0d00ee;
    public static final int img_file_thumb = 0x7f0d00ed;
    public static final int img_fragment_guide_view4 = 0x7f0d00de;
    public static final int img_picture = 0x7f0d0107;
    public static final int include_content = 0x7f0d008c;
    public static final int include_navigation_drawer = 0x7f0d008d;
    public static final int include_ok = 0x7f0d00a2;
    /**
     * The same rule applies as for dot1 to dot4: 0x010d to 0x0110 are consecutive now, but
     * computing raw3 as raw1 plus 2 breaks once indices shift.
     */
    public static final int include_picture_raw1 = 0x7f0d010d;
    public static final int include_picture_raw2 = 0x7f0d010e;
    public static final int include_picture_raw3 = 0x7f0d010f;
    public static final int include_picture_raw4 = 0x7f0d0110;
    public static final int iv_apps = 0x7f0d00e8;
    public static final int iv_checked = 0x7f0d00e9;
    public static final int iv_creater = 0x7f0d0071;
    public static final int iv_head = 0x7f0d012b;
    public static final int iv_line = 0x7f0d007c;
    public static final int iv_logo = 0x7f0d0130;
    public static final int iv_mediafile = 0x7f0d0100;
    public static final int iv_name_editor = 0x7f0d012d;
    public static final int iv_point = 0x7f0d006c;
    public static final int iv_rocket = 0x7f0d0084;
    public static final int iv_searchAp = 0x7f0d0086;
    public static final int iv_share_item = 0x7f0d0114;
    public static final int iv_user = 0x7f0d0111;
    public static final int layout_bg = 0x7f0d0143;
    public static final int layout_pack = 0x7f0d0098;
    public static final int layout_pre = 0x7f0d0145;
    public static final int left = 0x7f0d0022;
    public static final int left_icon = 0x7f0d010a;
    public static final int line = 0x7f0d007a;
    public static final int list = 0x7f0d00d7;
    public static final int listMode = 0x7f0d000a;
    public static final int list_item = 0x7f0d003f;
    public static final int ll_auto_receive_files = 0x7f0d00ac;
    public static final int ll_buttons = 0x7f0d0054;
    public static final int ll_connect_friend = 0x7f0d005d;
    public static final int ll_container = 0x7f0d00d5;
    public static final int ll_content = 0x7f0d00bb;
    public static final int ll_conversation_header = 0x7f0d00f7;
    public static final int ll_conversation_header_content = 0x7f0d00f9;
    public static final int ll_dialog_below_button_single = 0x7f0d00c0;
    public static final int ll_show_3G = 0x7f0d00a4;
    public static final int ll_show_hidden_files = 0x7f0d00a9;
    public static final int ll_sync_connect_friend = 0x7f0d00b6;
    public static final int lv_dirs = 0x7f0d00d6;
    public static final int lv_files_list = 0x7f0d00d3;
    public static final int lv_log = 0x7f0d00bc;
    public static final int lv_menu = 0x7f0d0052;
    public static final int lv_music_list = 0x7f0d00e5;
    public static final int lv_navigation = 0x7f0d012e;
    public static final int lv_picture_list = 0x7f0d00e3;
    public static final int lv_received_files = 0x7f0d00e4;
    public static final int lv_vedio_list = 0x7f0d00e2;
    public static final int menu = 0x7f0d014a;
    public static final int menu_apps = 0x7f0d014d;
    /**
     * Passing this value, 0x7f0d014b, to MenuInflater.inflate would not find
     * R$menu.menu_select_all (0x7f0e0001). The names match, but the type bytes 0x0d and 0x0e
     * differ.
     */
    public static final int menu_select_all = 0x7f0d014b;
    public static final int menu_sync_log_clear = 0x7f0d014c;
    public static final int middle = 0x7f0d0027;
    public static final int never = 0x7f0d002c;
    public static final int none = 0x7f0d0028;
    public static final int normal = 0x7f0d000b;
    public static final int notification_progressBar = 0x7f0d0132;
    public static final int nullview = 0x7f0d0060;
    public static final int pb_loading = 0x7f0d00d8;
    public static final int progresbar = 0x7f0d00d2;
    public static final int progress_bar = 0x7f0d0093;
    public static final int progress_circular = 0x7f0d0005;
    public static final int progress_horizontal = 0x7f0d0006;
    public static final int radio = 0x7f0d0045;
    public static final int right = 0x7f0d0023;
    public static final int rl_child = 0x7f0d00fe;
    public static final int rl_item_transfer_file = 0x7f0d00ec;
    public static final int rl_join = 0x7f0d0085;
    public static final int search_badge = 0x7f0d0048;
    public static final int search_bar = 0x7f0d0047;
    public static final int search_button = 0x7f0d0049;
    public static final int search_close_btn = 0x7f0d004e;
    public static final int search_edit_frame = 0x7f0d004a;
    public static final int search_go_btn = 0x7f0d0050;
    public static final int search_mag_icon = 0x7f0d004b;
    public static final int search_plate = 0x7f0d004c;
    public static final int search_src_text = 0x7f0d004d;
    public static final int search_voice_btn = 0x7f0d0051;
    public static final int shade = 0x7f0d0108;
    public static final int shortcut = 0x7f0d0044;
    public static final int showCustom = 0x7f0d000f;
    public static final int showHome = 0x7f0d0010;
    public static final int showTitle = 0x7f0d0011;
    /**
     * Type byte 0x0d keeps this distinct from R$layout.showcase_button (0x7f03006a), so the two
     * are never interchangeable even though the names match.
     */
    public static final int showcase_button = 0x7f0d0007;
    public static final int showcase_sub_text = 0x7f0d0008;
    public static final int showcase_title_text = 0x7f0d0009;
    public static final int space1 = 0x7f0d0142;
    public static final int space2 = 0x7f0d0148;
    public static final int split_action_bar = 0x7f0d0034;
    public static final int start = 0x7f0d0024;
    public static final int stroke = 0x7f0d0014;
    public static final int submit_area = 0x7f0d004f;
    public static final int sv_container = 0x7f0d00a3;
    public static final int switchWidget = 0x7f0d0133;
    public static final int switch_auto_receive_files = 0x7f0d00ae;
    public static final int switch_share_3G = 0x7f0d00a6;
    public static final int switch_show_hidden_files = 0x7f0d00ab;
    public static final int sync_app_icon = 0x7f0d0116;
    public static final int sync_app_install = 0x7f0d0117;
    public static final int sync_app_name = 0x7f0d0118;
    public static final int sync_app_size = 0x7f0d0119;
    public static final int sync_app_version = 0x7f0d011a;
    public static final int sync_btn_create_connection = 0x7f0d00b7;
    public static final int sync_btn_join_connection = 0x7f0d00b8;
    public static final int sync_btn_logs = 0x7f0d00ba;
    public static final int sync_btn_received_apps = 0x7f0d00b9;
    public static final int tab = 0x7f0d0121;
    public static final int tabMode = 0x7f0d000c;
    public static final int title = 0x7f0d0041;
    public static final int toolbar_bg_bmp = 0x7f0d0149;
    public static final int top = 0x7f0d0025;
    public static final int top_action_bar = 0x7f0d0036;
    public static final int tv_1 = 0x7f0d0058;
    public static final int tv_2 = 0x7f0d0059;
    public static final int tv_accept = 0x7f0d00fc;
    public static final int tv_actionbar_title = 0x7f0d0053;
    public static final int tv_appname = 0x7f0d00ea;
    public static final int tv_appsize = 0x7f0d00eb;
    public static final int tv_auto_receive_files = 0x7f0d00ad;
    public static final int tv_cancel = 0x7f0d00fd;
    public static final int tv_cancleuse = 0x7f0d0080;
    public static final int tv_check = 0x7f0d0146;
    public static final int tv_check_all = 0x7f0d010b;
    public static final int tv_check_type = 0x7f0d0147;
    public static final int tv_check_version = 0x7f0d0056;
    public static final int tv_choose_info = 0x7f0d00e6;
    public static final int tv_connect_friends = 0x7f0d0126;
    public static final int tv_connect_name = 0x7f0d006b;
    public static final int tv_connecting = 0x7f0d006f;
    public static final int tv_connection_status = 0x7f0d011e;
    public static final int tv_create_connection_status = 0x7f0d0073;
    public static final int tv_create_status_hint = 0x7f0d0074;
    public static final int tv_data_name = 0x7f0d011b;
    public static final int tv_date = 0x7f0d00f8;
    public static final int tv_device_name = 0x7f0d006e;
    public static final int tv_dialog_content = 0x7f0d00c7;
    public static final int tv_dialog_title = 0x7f0d00d1;
    public static final int tv_dir = 0x7f0d00f0;
    public static final int tv_file_name = 0x7f0d00c8;
    public static final int tv_file_option = 0x7f0d00f1;
    public static final int tv_file_path = 0x7f0d00ca;
    public static final int tv_file_root = 0x7f0d00f6;
    public static final int tv_file_size = 0x7f0d00cb;
    public static final int tv_file_time = 0x7f0d00c9;
    public static final int tv_fileinfo = 0x7f0d00f5;
    public static final int tv_filename = 0x7f0d00f3;
    public static final int tv_firstline = 0x7f0d007d;
    public static final int tv_firststep = 0x7f0d005a;
    public static final int tv_fragment_guide_view1 = 0x7f0d00d9;
    public static final int tv_fragment_guide_view2_text1 = 0x7f0d00da;
    public static final int tv_fragment_guide_view2_text2 = 0x7f0d00db;
    public static final int tv_fragment_guide_view2_text3 = 0x7f0d00dc;
    public static final int tv_fragment_guide_view3 = 0x7f0d00dd;
    public static final int tv_fragment_guide_view_text2 = 0x7f0d00df;
    public static final int tv_free_share_step1 = 0x7f0d0078;
    public static final int tv_free_share_step2 = 0x7f0d0079;
    public static final int tv_friend = 0x7f0d00fa;
    public static final int tv_group_name2 = 0x7f0d010c;
    public static final int tv_join_connection = 0x7f0d0087;
    public static final int tv_logitem = 0x7f0d00bd;
    public static final int tv_media_group_name = 0x7f0d0104;
    public static final int tv_mediafile_info = 0x7f0d0102;
    public static final int tv_mediafile_size = 0x7f0d0103;
    public static final int tv_meidafile_name = 0x7f0d0101;
    public static final int tv_menu_item = 0x7f0d012f;
    public static final int tv_msg = 0x7f0d0131;
    public static final int tv_name = 0x7f0d012c;
    public static final int tv_navigation = 0x7f0d0106;
    public static final int tv_not_find_connection = 0x7f0d008a;
    public static final int tv_notify_friends = 0x7f0d0072;
    public static final int tv_rate = 0x7f0d0057;
    public static final int tv_receiver = 0x7f0d0082;
    public static final int tv_refuse = 0x7f0d00fb;
    public static final int tv_searching = 0x7f0d0088;
    public static final int tv_secondline = 0x7f0d007e;
    public static final int tv_secondstep = 0x7f0d005c;
    public static final int tv_share_3G = 0x7f0d00a5;
    public static final int tv_share_3G_hint = 0x7f0d00a7;
    public static final int tv_share_item = 0x7f0d0115;
    public static final int tv_show_hidden_files = 0x7f0d00aa;
    public static final int tv_startuse = 0x7f0d007b;
    public static final int tv_status = 0x7f0d00ef;
    public static final int tv_title = 0x7f0d00c5;
    public static final int tv_toast1 = 0x7f0d00af;
    public static final int tv_toast2 = 0x7f0d00b1;
    public static final int tv_transfer_status = 0x7f0d011c;
    public static final int tv_type = 0x7f0d0144;
    public static final int tv_versionname = 0x7f0d0055;
    public static final int tv_wifi_spot_name = 0x7f0d0113;
    public static final int tv_wifiap = 0x7f0d005b;
    /**
     * The umeng entries form one block from 0x0134 to 0x0141. Like every value here, they depend
     * on position in the table, not on the shared name prefix.
     */
    public static final int umeng_common_icon_view = 0x7f0d0134;
    public static final int umeng_common_notification = 0x7f0d0138;
    public static final int umeng_common_notification_controller = 0x7f0d0135;
    public static final int umeng_common_progress_bar = 0x7f0d013b;
    public static final int umeng_common_progress_text = 0x7f0d013a;
    public static final int umeng_common_rich_notification_cancel = 0x7f0d0137;
    public static final int umeng_common_rich_notification_continue = 0x7f0d0136;
    public static final int umeng_common_title = 0x7f0d0139;
    public static final int umeng_update_content = 0x7f0d013d;
    public static final int umeng_update_id_cancel = 0x7f0d0140;
    public static final int umeng_update_id_check = 0x7f0d013e;
    public static final int umeng_update_id_close = 0x7f0d013c;
    public static final int umeng_update_id_ignore = 0x7f0d0141;
    public static final int umeng_update_id_ok = 0x7f0d013f;
    public static final int up = 0x7f0d0037;
    public static final int useLogo = 0x7f0d0012;
    public static final int vertical = 0x7f0d0016;
    public static final int view = 0x7f0d006d;
    public static final int view_dialog_below_line = 0x7f0d00c1;
    public static final int view_dialog_button_division = 0x7f0d00c2;
    public static final int view_group_choose_all = 0x7f0d0105;
    public static final int view_line = 0x7f0d00a8;
    public static final int view_line_org = 0x7f0d0123;
    public static final int view_user_checked = 0x7f0d0112;
    public static final int vp_activity_main_fragment = 0x7f0d008e;
    public static final int vp_content = 0x7f0d0122;
    public static final int vs_connection = 0x7f0d0128;
    public static final int vs_dialog_below_button_double = 0x7f0d00d0;
    public static final int vs_dialog_below_button_single = 0x7f0d00cf;
    public static final int vs_file_operations = 0x7f0d0124;
    public static final int withText = 0x7f0d002d;
    public static final int wv_notice_detail = 0x7f0d0094;
}
