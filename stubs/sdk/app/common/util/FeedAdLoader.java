// Stand-in for the ad SDK's feed/splash ad loader: the ad is a plain labelled box, no network.
package sdk.app.common.util;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import sdk.app.common.listener.AdCallback;
import vip.qqf.component.view.QfqFeedAdView;

public class FeedAdLoader {
    /** How long a shown ad stays before it reports finished. */
    public static long showMillis = 2000;

    public static void load(AppCompatActivity activity, String key, ViewGroup container) {
        QfqFeedAdView box = new QfqFeedAdView(activity);
        box.loadFeedAd(key);
        container.removeAllViews();
        container.addView(box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void showAd(AppCompatActivity activity, String key, ViewGroup container, AdCallback callback) {
        load(activity, key, container);
        callback.onAdShow();
        new Handler(Looper.getMainLooper()).postDelayed(callback::onAdFinished, showMillis);
    }
}
