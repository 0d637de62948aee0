package common.app.core.manager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import sdk.app.common.bridge.StepEvent;

/** Keeps today's local step count (from StepEvent) to put beside the server's figures. */
public class StepManager {
    private static StepManager instance;
    public String date = "";
    public int steps;

    public static synchronized StepManager getInstance() {
        if (instance == null) {
            instance = new StepManager();
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    /** The request time in seconds, for Walk/Index. */
    public long getTime() {
        return System.currentTimeMillis() / 1000;
    }

    @Subscribe(sticky = true)
    public void onStepEvent(StepEvent event) {
        date = event.date;
        steps = event.count;
    }

    /** The server's count for its day `today`, or the local steps of that day when they are more. */
    public int resolveSteps(String today, int serverCount) {
        return date.equals(today) ? Math.max(steps, serverCount) : serverCount;
    }
}
