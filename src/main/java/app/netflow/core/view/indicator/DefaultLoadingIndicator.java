/*
 * An endless one-second animator advances step and redraws the host, and draw turns step into a
 * per-dot alpha. setView must come before start, because both use view.
 */
package app.netflow.core.view.indicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

/**
 * Eight dots on a circle, fading one after another while the spinner turns; each step redraws the
 * host view.
 */
public class DefaultLoadingIndicator extends LoadingIndicator {
    public static final int DOTS = 8;
    public ValueAnimator animator;
    public int step;

    @Override
    public void start() {
        animator = ValueAnimator.ofInt(0, DOTS);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            // ofInt(0, DOTS) also yields 8, and % DOTS folds it back to 0.
            step = (int) a.getAnimatedValue() % DOTS;
            view.invalidate();
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float size = Math.min(view.getWidth(), view.getHeight());
        float dot = size / 10;
        // Keeps the dots inside the view: size 100 gives a dot radius of 10 and a ring radius of
        // 40.
        float radius = size / 2 - dot;
        int alpha = paint.getAlpha();
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            // The dot at step gets 1/8 of full alpha, rising to full at step-1: with step 2, dot 2
            // gets 31 and dot 1 gets 255.
            paint.setAlpha(255 * ((i - step + DOTS) % DOTS + 1) / DOTS);
            canvas.drawCircle(view.getWidth() / 2f + radius * (float) Math.cos(angle),
                    view.getHeight() / 2f + radius * (float) Math.sin(angle), dot, paint);
        }
        paint.setAlpha(alpha);
    }
}
