package app.common.common.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Shows a drawable resource or an image fetched from a URL in an ImageView. */
public class ImageLoader {

    public static void loadImage(Context context, ImageView view, int res) {
        view.setImageResource(res);
    }

    /** Fetches and decodes off the main thread; the bitmap is set on the main thread. A failed fetch leaves the view as it is. */
    public static void loadUrl(Context context, String url, ImageView view) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
            } catch (Exception ignored) {
            }
            Bitmap result = bitmap;
            if (result != null) {
                new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(result));
            }
        }).start();
    }
}
