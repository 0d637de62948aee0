package vip.qufenqian.crayfish.function.base_abstract;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

import app.module.module.ad.AdDialogParams;
import appconfig.AppInfo;
import common.app.core.manager.RewardDialogManager;
import common.app.core.model.api.ApiResponse;
import common.app.core.model.reward.RewardResult;
import common.app.core.util.ToastUtil;
import sdk.net.http.core.HttpClient;
import sdk.net.http.core.api.ApiCallbacks;
import vip.qqf.component.ad.QfqAdLoaderUtil;
import vip.qqf.component.storage.QfqExtModel;
import vip.qufenqian.crayfish.CrayfishApp;
import vip.qufenqian.crayfish.view.progressbar.AVLoadingIndicatorView;
import vip.qufenqian.healthstepbao.R;

/**
 * A native reward tab: the subclass layout inside a pull-to-refresh, a loading view until the
 * first finishRefresh, timed/video rewards claimed at the backend and the user's balance.
 */
public abstract class BaseDrNativeFragment extends Fragment {
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public Gson gson = new Gson();
    public SwipeRefreshLayout refreshLayout;
    public AVLoadingIndicatorView loadingView;
    public View rootView;

    public abstract int getLayoutId();

    /** Called once the views exist: find and bind them. */
    public abstract void onFirstShow();

    /** Called after onFirstShow to load the tab's data. */
    public abstract void onRefreshData();

    public abstract String getDialogTag();

    /** A reward of this type was claimed; countdown is the wait in seconds until the next (negative: none today). */
    public abstract void onRewardChanged(int type, long countdown);

    public abstract void updateMoneyView(QfqExtModel model);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.base_dr_native_fragment, container, false);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        loadingView = rootView.findViewById(R.id.loadingView);
        inflater.inflate(getLayoutId(), refreshLayout, true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitRefresh();
        onFirstShow();
        onRefreshData();
        for (Method m : getClass().getMethods()) {
            if (m.isAnnotationPresent(Subscribe.class)) {
                EventBus.getDefault().register(this);
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) onVisibilityChanged(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) onVisibilityChanged(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) onVisibilityChanged(!hidden);
    }

    /** The tab became visible to the user or stopped being so. */
    public void onVisibilityChanged(boolean visible) {
        if (visible) loadBalance();
    }

    public void onInitRefresh() {
        refreshLayout.setOnRefreshListener(this::onRefreshData);
    }

    public void finishRefresh() {
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    /** The host, or the app once the fragment has left it (an answer may still arrive then). */
    public Context getHostContext() {
        return getContext() != null ? getContext() : CrayfishApp.instance;
    }

    /** Stops the view's animation; the view stays shown. */
    public void hideView(View view) {
        if (view != null) view.clearAnimation();
    }

    /**
     * Claims reward `type` at the backend, shows the coin dialog on feedKey and, when its button is
     * pressed, the rewarded ad on adKey and the doubled reward; then hands on the next countdown.
     */
    public void requestRewardFeed(int type, String feedKey, String adKey) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
        } catch (JSONException ignored) {
        }
        HttpClient.getInstance().post(AppInfo.getAppId(), "Reward", body, new ApiCallbacks.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                ApiResponse<RewardResult> res = gson.fromJson(data.toString(), new TypeToken<ApiResponse<RewardResult>>() {
                }.getType());
                RewardResult r = res.model;
                if (res.status != 0 || r == null) {
                    ToastUtil.show(getHostContext(), res.message);
                    return;
                }
                AdDialogParams params = new AdDialogParams();
                params.setAdPosition(feedKey);
                params.setCoin(r.coin);
                params.setMultiple(r.multiple);
                QfqAdLoaderUtil.showFeedDialog(getActivity(), getDialogTag(), params, message -> {
                    if (message.equals(params.getButtonText())) {
                        QfqAdLoaderUtil.loadRewardVideo(getActivity(), adKey, (success, msg) -> {
                            if (success) RewardDialogManager.getInstance().showRewardDialog(
                                    getActivity(), getDialogTag(), AppInfo.getAppId(), r.code, r.multiple);
                        });
                    }
                });
                onRewardChanged(type, r.countdown);
                loadBalance();
            }

            @Override
            public void onError(String msg) {
                ToastUtil.show(getHostContext(), msg);
            }
        });
    }

    /** Fetches the user's coins and cash and hands them to updateMoneyView. */
    public void loadBalance() {
        HttpClient.getInstance().post(AppInfo.getAppId(), "Balance", null, new ApiCallbacks.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject model = data.optJSONObject("model");
                if (model != null && getView() != null) updateMoneyView(gson.fromJson(model.toString(), QfqExtModel.class));
            }

            @Override
            public void onError(String msg) {
            }
        });
    }
}
