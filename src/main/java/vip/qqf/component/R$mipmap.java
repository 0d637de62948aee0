/*
 * Maps the names of mipmap image resources (backgrounds, buttons, icons, dialog art and splash
 * art) to the integer IDs that the Android resource system uses to find them. Android lookups such
 * as getDrawable take IDs like these rather than file names. The class holds only constants and
 * cannot be instantiated.
 */
package vip.qqf.component;

/**
 * Each field is a static final int set from a literal, so Java treats it as a compile-time
 * constant and copies its value into any class that reads it. A changed value here only takes
 * effect in those classes after they are recompiled.
 */
public final class R$mipmap {
    /**
     * Each ID follows Android's package, type and entry layout. For example, 2131492864 is
     * 0x7F0C0000: the top byte 0x7F is the app package, the next byte 0x0C is the resource type
     * that every field here shares, and the low 16 bits are the entry index, which is 0 for this
     * field.
     */
    public static final int bg_account_card = 2131492864;
    public static final int bg_check_in_dialog = 2131492865;
    public static final int bg_check_in_reward_v2 = 2131492866;
    public static final int bg_guide_text = 2131492867;
    public static final int bg_newcomer_reward_header = 2131492868;
    public static final int bg_newcomer_reward_v2 = 2131492869;
    public static final int bg_packet_withdraw = 2131492870;
    public static final int bg_packet_withdraw_disabled = 2131492871;
    public static final int bg_qfq_wallet_dialog = 2131492872;
    public static final int bg_reward_v2 = 2131492873;
    public static final int bg_video_reward_coin = 2131492874;
    public static final int btn_check_in_packet = 2131492875;
    public static final int btn_check_in_packet_v2 = 2131492876;
    public static final int btn_login_wx = 2131492877;
    public static final int btn_reward_v2 = 2131492878;
    public static final int btn_withdraw_in_account = 2131492879;
    public static final int btn_withdraw_tips = 2131492880;
    public static final int dialog_header = 2131492881;
    /**
     * Entry indexes rise with the alphabetical order of the names. Here 2131492883 is 0x7F0C0013,
     * which is entry 19.
     */
    public static final int ic_btn_withdraw = 2131492883;
    public static final int ic_btn_withdraw_disabled = 2131492884;
    public static final int ic_check_in_font = 2131492885;
    public static final int ic_check_in_packet_title = 2131492886;
    public static final int ic_float_packet = 2131492887;
    public static final int ic_float_packet_left = 2131492888;
    public static final int ic_float_packet_right = 2131492889;
    public static final int ic_guide_finger = 2131492890;
    public static final int ic_loading_error = 2131492892;
    public static final int ic_newcomer_font = 2131492893;
    public static final int ic_qfq_settings_checked = 2131492894;
    public static final int ic_qfq_settings_icon1 = 2131492895;
    public static final int ic_qfq_settings_unchecked = 2131492896;
    public static final int ic_qfq_wallet_detail = 2131492897;
    public static final int ic_qfq_wallet_package = 2131492898;
    public static final int ic_qfq_wallet_supplement = 2131492899;
    public static final int ic_qfq_wallet_supplement_disabled = 2131492900;
    public static final int ic_qfq_withdraw_detail_packet = 2131492901;
    public static final int ic_video = 2131492902;
    public static final int ic_video_reward_coin = 2131492903;
    public static final int ic_withdraw_help = 2131492904;
    public static final int ic_withdraw_tips_header = 2131492905;
    public static final int icon_return_clicked = 2131492906;
    public static final int iv_verify_code_load_failed = 2131492907;
    public static final int nor_middle_close = 2131492908;
    /**
     * Every value in the class is distinct. The IDs must match the app's compiled resource table,
     * or a lookup would return a different image or fail.
     */
    public static final int qfq_back_icon = 2131492910;
    public static final int qfq_black_circle_icon = 2131492911;
    public static final int qfq_close_icon = 2131492912;
    public static final int qfq_game_zs = 2131492913;
    public static final int qfq_luckpan_dialog_dl_tv = 2131492914;
    public static final int qfq_net_error = 2131492915;
    public static final int qfq_page_ad_get_arrow = 2131492916;
    public static final int qfq_page_ad_get_redpack = 2131492917;
    public static final int qfq_pop_bcoin = 2131492918;
    public static final int qfq_pop_light = 2131492919;
    public static final int qfq_pop_scoin = 2131492920;
    public static final int qfq_popwindow_bg = 2131492921;
    public static final int qfq_pull_video_dialog_circle = 2131492922;
    public static final int qfq_pull_video_dialog_coin = 2131492923;
    public static final int qfq_pull_video_dialog_gift = 2131492924;
    public static final int qfq_pull_video_dialog_star = 2131492925;
    public static final int qfq_pull_video_dialog_text_bg = 2131492926;
    public static final int qfq_refresh_icon = 2131492927;
    public static final int qfq_reward_countdown_black_close = 2131492928;
    public static final int qfq_reward_countdown_close = 2131492929;
    public static final int qfq_splash_bottom = 2131492931;
    public static final int qfq_splash_logo = 2131492932;
    public static final int qfq_splash_top = 2131492933;
    public static final int qfq_web_back = 2131492934;

    /**
     * The private constructor stops the class from being instantiated. Because the class is also
     * final, its fields can only be used through static access.
     */
    private R$mipmap() {}
}
