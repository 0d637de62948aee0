package core.common.base.page.listener;

import androidx.fragment.app.Fragment;

import app.netflow.core.wifi.manager.NetworkStateMonitor;
import core.common.base.lifecycle.AppLifecycleListener;

/** Back in the foreground, a page that is still added gets the current network state again. */
public class PageListener implements AppLifecycleListener {
    public final Fragment fragment;

    public PageListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onForeground() {
        if (fragment.isAdded()) {
            NetworkStateMonitor.getInstance().refresh();
        }
    }

    @Override
    public void onBackground() {
    }
}
