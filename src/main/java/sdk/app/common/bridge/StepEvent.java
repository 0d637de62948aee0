package sdk.app.common.bridge;

/** Today's step count, posted on EventBus by the step tracking. */
public class StepEvent {
    public final String date;
    public final int count;

    public StepEvent(String date, int count) {
        this.date = date;
        this.count = count;
    }
}
