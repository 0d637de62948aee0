package vip.qufenqian.crayfish;

import android.app.Application;

public class CrayfishApp extends Application {
    public static CrayfishApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
