/*
 * Shows short toasts; showError always shows the same fixed network-error text asking the user to
 * try again later.
 */
package common.app.core.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showError(Context context) {
        show(context, "网络异常，请稍后再试");
    }
}
