/*
 * Registered once on the Application through init, it counts started activities and notifies its
 * listeners only when the count goes from 0 to 1 or from 1 to 0. The other lifecycle callbacks are
 * empty.
 */
package core.common.base.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import core.common.base.lifecycle.AppLifecycleListener;

/** Counts started activities: the first start is the app coming to the foreground, the last stop going to the background. */
public class AppLifecycleHub implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycleHub INSTANCE = new AppLifecycleHub();
    public final List<AppLifecycleListener> listeners = new CopyOnWriteArrayList<>();
    public int startedCount;

    public static AppLifecycleHub getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // The count is reset here, so init should run before any activity starts for the count to
        // match.
        startedCount = 0;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(AppLifecycleListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AppLifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Switching activities keeps the count above zero, because the new activity starts before
        // the old one stops: A starts, B starts, A stops, leaving 1.
        if (startedCount++ == 0) {
            for (AppLifecycleListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the stop that brings the count to 0 reports the background.
        if (--startedCount == 0) {
            for (AppLifecycleListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
