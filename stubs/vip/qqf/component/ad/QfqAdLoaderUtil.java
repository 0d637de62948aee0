package vip.qqf.component.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.module.module.ad.AdDialogParams;

/**
 * Stand-in for the ad SDK's loader. A video or rewarded ad counts as watched to the end; the feed
 * dialog shows its title, coin, multiple and button and reports the button pressed. No network.
 * Every ad asked for is recorded in shown (its key), as the SDK's local log would.
 */
public class QfqAdLoaderUtil {
    public static final List<String> shown = new ArrayList<>();

    public interface VideoCallback {
        void onResult(boolean result, String requestId);
    }

    public interface RewardCallback {
        void onResult(boolean success, String message);
    }

    public interface FeedDialogCallback {
        void onResult(String message);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void showVideoAd(Activity activity, boolean fullscreen, String key, VideoCallback callback) {
        shown.add(key);
        post(() -> callback.onResult(true, key + "-" + shown.size()));
    }

    public static void loadInteractionAd(Activity activity, int type, String key, boolean flag) {
        shown.add(key);
    }

    public static void loadRewardVideo(Activity activity, String key, RewardCallback callback) {
        shown.add(key);
        post(() -> callback.onResult(true, "watched"));
    }

    public static void showFeedDialog(Activity activity, String tag, AdDialogParams params, FeedDialogCallback callback) {
        shown.add(params.getAdPosition());
        String message = "+" + params.getCoin() + "金币" + (params.getMultiple() > 0 ? "，可翻" + params.getMultiple() + "倍" : "");
        new AlertDialog.Builder(activity)
                .setTitle(params.getTitle())
                .setMessage(message)
                .setPositiveButton(params.getButtonText(), (dialog, which) -> callback.onResult(params.getButtonText()))
                .setNegativeButton("关闭", (dialog, which) -> callback.onResult("close"))
                .setOnCancelListener(dialog -> callback.onResult("close"))
                .show();
    }
}
