package app.common.common.data.model;

/** Today's find-red-packet rounds and whether the daily limit is reached. */
public class FindRedpacketModel {
    public int findhongbaocount;
    public boolean isstop;
}
