package netkit.common.helper.util;

import com.google.gson.Gson;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    /** The object as JSON; "" for null. */
    public static String toJson(Object obj) {
        return obj == null ? "" : GSON.toJson(obj);
    }
}
