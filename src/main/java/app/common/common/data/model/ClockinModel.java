package app.common.common.data.model;

/** The carve-up round: its coin pool, the user's state (2, 3 = joined), seconds to its end and the join time. */
public class ClockinModel {
    public long totalcoin;
    public int status;
    public long finishsecond;
    public String time;
}
