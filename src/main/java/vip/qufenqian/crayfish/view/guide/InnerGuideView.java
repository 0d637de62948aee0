/*
 * The Builder copies its settings into a new view, and show adds that view over the whole decor
 * view, starting at the first target. Each showTarget sets the text and requests a layout.
 * onLayout then reads the target's window position into hole and places the text below or above
 * it. onDraw paints the mask with the hole cut out by an even-odd path. Each ACTION_UP moves index
 * on, and an index past the last target removes the view from its parent. onTouchEvent returns
 * true for every event, so touches on the mask do not reach the views beneath.
 */
package vip.qufenqian.crayfish.view.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import common.ui.base.util.DimenUtil;

/**
 * A mask over the activity with a hole at one target and its text below (gravity 2) or above it.
 * Each tap moves on to the next target; after the last one the mask goes. When cancelable, a tap
 * outside the target closes it at once.
 */
public class InnerGuideView extends FrameLayout {
    /**
     * Step order is the iteration order of the map handed to the Builder.
     */
    public final List<Map.Entry<View, String>> targets = new ArrayList<>();
    /**
     * Index of the shown target; equals targets.size() once the guide has finished.
     */
    public int index;
    public int maskColor;
    public int gravity;
    public int offset;
    public boolean cancelable;
    public Activity activity;
    public TextView textView;
    public final RectF hole = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public InnerGuideView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; without this the mask would not be painted.
        setWillNotDraw(false);
        textView = new TextView(context);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * attach must have set activity; MATCH_PARENT on the decor view makes the mask cover the whole
     * window.
     */
    public void show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showTarget(0);
    }

    public void showTarget(int i) {
        index = i;
        // Past the last target, or after a cancelable tap jumped to targets.size(), the view
        // removes itself from the decor view.
        if (i >= targets.size()) {
            ((ViewGroup) getParent()).removeView(this);
            return;
        }
        textView.setText(targets.get(i).getValue());
        // The hole is not computed here: requestLayout leads to onLayout, which reads the new
        // target's position.
        requestLayout();
    }

    /** The target's place is read here, after the layout pass that placed it. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Guards a layout pass that can still run after the last step.
        if (index >= targets.size()) {
            return;
        }
        View target = targets.get(index).getKey();
        int[] loc = new int[2];
        // Window coordinates match this view's own, because the view fills the decor view from the
        // window's top-left corner; touch points are compared with hole for the same reason.
        target.getLocationInWindow(loc);
        hole.set(loc[0], loc[1], loc[0] + target.getWidth(), loc[1] + target.getHeight());
        // Example with offset 24 px and a target spanning y 400 to 500: the text top goes to 524
        // below it (gravity 2) or, for a 60 px high text, to 400 - 24 - 60 = 316 above it.
        textView.setY(gravity == 2 ? hole.bottom + offset : hole.top - offset - textView.getMeasuredHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // With EVEN_ODD the hole, covered by both rectangles, stays unfilled, so only the mask
        // around it is drawn.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRect(hole, Path.Direction.CW);
        paint.setColor(maskColor);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // On a cancelable guide a tap outside the hole jumps to targets.size() and ends it;
            // any other tap, inside the hole or on a guide that cannot be cancelled, steps to the
            // next target.
            showTarget(cancelable && !hole.contains(event.getX(), event.getY()) ? targets.size() : index + 1);
        }
        return true;
    }

    public static class Builder {
        private int maskColor;
        private int gravity;
        private int offset;
        private int textColor;
        /**
         * Cancelable unless set otherwise; the int fields default to 0, so without setGravity(2)
         * the text goes above the target.
         */
        private boolean cancelable = true;
        private Activity activity;
        private Map<View, String> targets;

        public Builder setMaskColor(int color) {
            maskColor = color;
            return this;
        }

        public Builder attach(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setTargets(Map<View, String> targets) {
            this.targets = targets;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** dp between the target and its text. */
        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public InnerGuideView build() {
            InnerGuideView view = new InnerGuideView(activity);
            view.activity = activity;
            view.maskColor = maskColor;
            view.gravity = gravity;
            // The setter takes dp, so the value is converted here with DimenUtil.dp against the
            // activity before the view uses it as pixels.
            view.offset = DimenUtil.dp(activity, offset);
            view.cancelable = cancelable;
            view.textView.setTextColor(textColor);
            view.targets.addAll(targets.entrySet());
            return view;
        }
    }
}
