package cn.m15.gotransfer;

/**
 * Menu resources use type byte 0x0e, separate from same-named R$id entries.
 */
public final class R$menu {
    public static final int menu_main = 0x7f0e0000;
    public static final int menu_select_all = 0x7f0e0001;
    public static final int menu_sync_log = 0x7f0e0002;
    public static final int menu_sync_received_apps = 0x7f0e0003;
}
