/*
 * Keeps one lazily built Retrofit service for the backend's form-encoded endpoints, with replies
 * parsed by Gson. getService reads the configured base URL on every call and rebuilds the service
 * only when that URL differs from the one it was built with. A URL change therefore takes effect
 * on the next getService call, while Call objects made earlier keep the old URL.
 */
package sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import app.common.common.data.model.RedpacketRewardModel;
import app.module.module.config.UrlConfig;
import common.app.core.model.api.ApiResponse;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Retrofit client of the backend at UrlConfig.getBaseUrl(); callbacks run on the main thread. */
public class ApiClient {

    public interface ApiService {
        @FormUrlEncoded
        @POST("FindRedpacket")
        Call<ApiResponse<RedpacketRewardModel>> findRedpacket(@FieldMap HashMap<String, String> params);
    }

    private static final ApiClient INSTANCE = new ApiClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String baseUrl;
    private ApiService service;

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /** The service is built again when the base URL setting has changed. */
    public synchronized ApiService getService() {
        // The method is synchronized, so two threads never build at once and baseUrl always
        // matches the service built from it.
        String url = UrlConfig.getBaseUrl();
        if (service == null || !url.equals(baseUrl)) {
            baseUrl = url;
            // Retrofit's baseUrl throws here if the URL's path does not end in "/".
            service = new Retrofit.Builder().baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build().create(ApiService.class);
        }
        return service;
    }
}
