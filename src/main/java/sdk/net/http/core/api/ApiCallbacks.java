package sdk.net.http.core.api;

import org.json.JSONObject;

public class ApiCallbacks {
    /** Both calls come on the main thread. */
    public interface Callback {
        void onSuccess(JSONObject data);

        void onError(String msg);
    }
}
