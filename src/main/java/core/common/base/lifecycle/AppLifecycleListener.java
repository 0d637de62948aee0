/*
 * Called by AppLifecycleHub when the app enters the foreground or the background.
 */
package core.common.base.lifecycle;

public interface AppLifecycleListener {
    void onForeground();

    void onBackground();
}
