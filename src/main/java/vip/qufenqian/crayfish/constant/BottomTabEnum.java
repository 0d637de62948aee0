package vip.qufenqian.crayfish.constant;

/** The bottom tabs; path is the web page under the base URL, null for a native tab. */
public enum BottomTabEnum {
    qfq_web_netflow("流量", "page/netflow"),
    qfq_web_walk("运动", "page/walk"),
    qfq_web_draw_packet("抽红包", "page/drawpacket"),
    qfq_web_lucky_turntable("大转盘", "page/game/turntable"),
    qfq_web_lucky_packet("手气红包", "game/random/list"),
    qfq_web_idiom("成语", "page/game/idiom"),
    qfq_web_scrapcard("刮刮卡", "page/game/scrapcard"),
    native_free_wifi("WiFi", null),
    native_netflow("加速", null),
    native_walk("走路", null),
    native_redpacket("红包", null);

    public final String title;
    public final String path;

    BottomTabEnum(String title, String path) {
        this.title = title;
        this.path = path;
    }
}
