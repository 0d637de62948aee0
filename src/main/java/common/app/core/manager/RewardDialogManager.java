/*
 * One shared instance posts the reward code and multiple to the backend's RewardDouble call. A
 * good answer shows a feed dialog with the coins, and any other answer becomes a toast.
 */
package common.app.core.manager;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import app.module.module.ad.AdDialogParams;
import common.app.core.util.ToastUtil;
import sdk.net.http.core.HttpClient;
import sdk.net.http.core.api.ApiCallbacks;
import vip.qqf.component.ad.QfqAdLoaderUtil;

/** Claims a doubled reward by its code at the backend and shows what it brought. */
public class RewardDialogManager {
    private static final RewardDialogManager INSTANCE = new RewardDialogManager();

    public static RewardDialogManager getInstance() {
        return INSTANCE;
    }

    public void showRewardDialog(Activity activity, String tag, String appId, String code, int multiple) {
        JSONObject body = new JSONObject();
        try {
            body.put("code", code).put("multiple", multiple);
        } catch (JSONException ignored) {
        }
        HttpClient.getInstance().post(appId, "RewardDouble", body, new ApiCallbacks.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject model = data.optJSONObject("model");
                // A missing status counts as -1, so an answer without a status or a model shows
                // its message instead.
                if (data.optInt("status", -1) != 0 || model == null) {
                    ToastUtil.show(activity, data.optString("message"));
                    return;
                }
                AdDialogParams params = new AdDialogParams();
                params.setTitle("翻倍成功");
                params.setCoin(model.optInt("coin"));
                // Falls back to the requested multiple when the answer carries none.
                params.setMultiple(model.optInt("multiple", multiple));
                params.setButtonText("开心收下");
                // The dialog's result is not acted on.
                QfqAdLoaderUtil.showFeedDialog(activity, tag, params, message -> {
                });
            }

            @Override
            public void onError(String msg) {
                // Request-level errors are shown as a toast exactly as given.
                ToastUtil.show(activity, msg);
            }
        });
    }
}
