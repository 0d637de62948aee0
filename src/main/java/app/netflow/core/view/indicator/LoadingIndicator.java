package app.netflow.core.view.indicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A spinner drawn by its host view: started once, then drawn with the host's paint in each onDraw.
 */
public abstract class LoadingIndicator {
    public View view;

    public void setView(View view) {
        this.view = view;
    }

    public abstract void start();

    public abstract void draw(Canvas canvas, Paint paint);
}
