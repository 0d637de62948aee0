package app.common.common.data.model;

/** The answer of a shake or a find: what was won, the doubling offer and the next shake wait. */
public class RedpacketRewardModel {
    public boolean result;
    public long second;
    public int money;
    public int coin;
    public int multiple;
    public String code;
    public String ext;
    public FindRedpacketModel findhongbao;
}
