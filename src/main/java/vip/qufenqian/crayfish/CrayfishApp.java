/*
 * Application subclass that stores itself in the static instance, then starts network monitoring
 * and the lifecycle hub. instance stays null until onCreate runs.
 */
package vip.qufenqian.crayfish;

import android.app.Application;

import app.netflow.core.wifi.manager.NetworkStateMonitor;
import core.common.base.manager.AppLifecycleHub;

public class CrayfishApp extends Application {
    public static CrayfishApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        NetworkStateMonitor.getInstance().start(this);
        AppLifecycleHub.getInstance().init(this);
    }
}
