package sdk.app.common.bridge;

/** The page asks for the usage of one app (or of all, with an empty name) since startTime. */
public class AppUsageEvent {
    public final String packageName;
    public final long startTime;

    public AppUsageEvent(String packageName, long startTime) {
        this.packageName = packageName;
        this.startTime = startTime;
    }
}
