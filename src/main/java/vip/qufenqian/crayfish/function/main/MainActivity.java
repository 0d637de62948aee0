/*
 * Builds a bottom bar with one TextView per BottomTabEnum constant, each tagged with its constant,
 * and sends taps and TabJumpEvent posts through switchTab. switchTab keeps at most one fragment
 * per tab, found by the constant's name as its tag, hides every other fragment and marks the
 * matching TextView selected. The current tab's name goes into the saved state. On recreation the
 * fragment manager has already restored the tab fragments, so switchTab finds them by tag instead
 * of adding copies. The location answer with code 123 is passed on to every fragment the manager
 * holds.
 */
package vip.qufenqian.crayfish.function.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.module.module.config.UrlConfig;
import common.app.core.event.TabJumpEvent;
import vip.qqf.common.dto.QfqModuleConfig;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.function.netflow.NetflowMainAccelerateFragment;
import vip.qufenqian.crayfish.function.qfq.MainRedpacketNativeFragment;
import vip.qufenqian.crayfish.function.qfq.MyQfqWebViewFragment;
import vip.qufenqian.crayfish.function.splash.SplashActivity;
import vip.qufenqian.crayfish.function.walk.MainWalkNativeFragment;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.wifi.ui.FreeWifiFragmentV4;
import vip.qufenqian.healthstepbao.R;

/**
 * The start: one bottom-bar tab per BottomTabEnum constant. A tab's fragment is made on its first
 * show (tag = the constant's name) and then shown or hidden. A fresh launch shows the splash over it.
 */
public class MainActivity extends AppCompatActivity {

    public LinearLayout bottomBar;
    public BottomTabEnum currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bottomBar = findViewById(R.id.bottomBar);
        for (BottomTabEnum tab : BottomTabEnum.values()) {
            TextView tabTv = new TextView(this);
            tabTv.setText(tab.title);
            tabTv.setTag(tab);
            tabTv.setGravity(Gravity.CENTER);
            tabTv.setPadding(30, 0, 30, 0);
            tabTv.setTextColor(ContextCompat.getColorStateList(this, R.color.main_tab_text));
            // The tab is read back from the view's tag, the same object switchTab later compares
            // with == to pick the selected view.
            tabTv.setOnClickListener(v -> switchTab((BottomTabEnum) v.getTag()));
            bottomBar.addView(tabTv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // A fresh launch has no saved state and opens the first enum constant; otherwise the saved
        // name is turned back into its constant with valueOf.
        String saved = savedInstanceState == null ? null : savedInstanceState.getString("currentTab");
        switchTab(saved == null ? BottomTabEnum.values()[0] : BottomTabEnum.valueOf(saved));
        EventBus.getDefault().register(this);
        // Only on a fresh launch; after a recreation the splash is not started again.
        if (savedInstanceState == null) {
            startActivity(new Intent(this, SplashActivity.class));
        }
        // Asks for location at start when it is missing, as the other Wi-Fi hosts do.
        if (!PermissionManager.hasPermission(getApplicationContext())) {
            PermissionManager.requestPermission(this);
        }
    }

    /** The answer to the location request (code 123) goes on to the tabs; FreeWifiFragmentV4 records it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 123 is the code PermissionManager.requestPermission uses; answers with any other code
        // are not forwarded.
        if (requestCode == 123) {
            // The request was made by the activity, so the answer is handed by hand to every
            // fragment the manager holds, hidden ones included.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Native tabs get their own fragment class; every other constant opens a web page at the base
     * URL plus the constant's path.
     */
    public Fragment createFragment(BottomTabEnum tab) {
        switch (tab) {
            // one case per native tab
            case native_free_wifi:
                return FreeWifiFragmentV4.newInstance();
            case native_netflow:
                return NetflowMainAccelerateFragment.newInstance();
            case native_walk:
                return new MainWalkNativeFragment();
            case native_redpacket:
                return MainRedpacketNativeFragment.newInstance();
            default:
                return MyQfqWebViewFragment.newInstance(new QfqModuleConfig(UrlConfig.getBaseUrl() + tab.path, null), tab.name());
        }
    }

    public void switchTab(BottomTabEnum tab) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Every fragment whose tag differs from this tab's name is hidden, including any not
        // created by createFragment.
        for (Fragment fragment : manager.getFragments()) {
            if (!tab.name().equals(fragment.getTag())) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = manager.findFragmentByTag(tab.name());
        if (fragment == null) {
            // On the first visit the fragment is added under the constant's name, which is the tag
            // findFragmentByTag looks up on later visits.
            transaction.add(R.id.tabContainer, createFragment(tab), tab.name());
        } else {
            transaction.show(fragment);
        }
        // commitNow applies the change at once, so a switchTab right after already finds the new
        // fragment by tag instead of adding a second one.
        transaction.commitNow();
        currentTab = tab;
        for (int i = 0; i < bottomBar.getChildCount(); i++) {
            View tabTv = bottomBar.getChildAt(i);
            // Tags hold the enum constants themselves, so the reference comparison selects exactly
            // this tab's TextView and clears the rest.
            tabTv.setSelected(tabTv.getTag() == tab);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabJump(TabJumpEvent event) {
        switchTab(event.tab);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentTab is set by the switchTab call in onCreate, so a name is there to save.
        outState.putString("currentTab", currentTab.name());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
