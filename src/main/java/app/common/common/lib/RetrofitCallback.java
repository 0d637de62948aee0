package app.common.common.lib;

import common.app.core.util.ToastUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vip.qufenqian.crayfish.CrayfishApp;

/** Splits a Retrofit answer into success (HTTP 2xx), error (other HTTP status) and failure (no answer). */
public abstract class RetrofitCallback<T> implements Callback<T> {

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        ToastUtil.showError(CrayfishApp.instance);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) onSuccess(response);
        else onError(response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        ToastUtil.showError(CrayfishApp.instance);
    }
}
