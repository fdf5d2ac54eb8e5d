package cn.m15.gotransfer;

/**
 * Type byte 0x0b marks integer resources; read values through Resources.getInteger.
 */
public final class R$integer {
    public static final int abc_max_action_buttons = 0x7f0b0000;
    public static final int google_play_services_version = 0x7f0b0001;
}
