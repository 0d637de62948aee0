/*
 * startRain gives each of the COUNT packets a random horizontal place and start delay. It then
 * runs a ValueAnimator from 0 to 1 over DURATION ms, storing the value in progress and redrawing
 * on each frame. onDraw turns progress into each packet's own fall: a packet starts at its delay
 * and takes half the run to cross from just above the top to the bottom. When the animator ends,
 * the view sets itself GONE.
 */
package vip.qufenqian.crayfish.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/** Red packets falling over the screen for three seconds; then the view hides itself. */
public class RedPacketRainView extends View {
    public static final int COUNT = 24;
    public static final long DURATION = 3000;

    public final Paint packetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint sealPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float[] xs = new float[COUNT];
    public final float[] delays = new float[COUNT];
    public ValueAnimator animator;
    public float progress;

    public RedPacketRainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        packetPaint.setColor(Color.rgb(0xEF, 0x44, 0x36));
        sealPaint.setColor(Color.rgb(0xFF, 0xD7, 0x00));
    }

    public void startRain() {
        // A restart cancels any running animator before the arrays are refilled and a new one is
        // made.
        if (animator != null) animator.cancel();
        Random random = new Random();
        for (int i = 0; i < COUNT; i++) {
            xs[i] = random.nextFloat();
            // Delays lie in [0, 0.5), and each fall takes 0.5 of the progress, so every packet has
            // landed before progress reaches 1.
            delays[i] = random.nextFloat() * 0.5f;
        }
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                setVisibility(GONE);
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float pw = w / 10f;
        float ph = pw * 1.3f;
        for (int i = 0; i < COUNT; i++) {
            // Example: delay 0.2 at progress 0.45 gives t = 0.5, the packet halfway down; before
            // progress 0.2 or after 0.7 it is skipped.
            float t = (progress - delays[i]) / 0.5f;
            if (t < 0 || t > 1) continue;
            // xs lies in [0, 1), and multiplying by w - pw keeps the whole packet inside the
            // width.
            float left = xs[i] * (w - pw);
            // top runs from -ph, fully above the view, at t = 0 to h, just below the bottom edge,
            // at t = 1.
            float top = -ph + t * (h + ph);
            canvas.drawRoundRect(new RectF(left, top, left + pw, top + ph), pw / 8, pw / 8, packetPaint);
            canvas.drawCircle(left + pw / 2, top + ph / 3, pw / 5, sealPaint);
        }
    }
}
