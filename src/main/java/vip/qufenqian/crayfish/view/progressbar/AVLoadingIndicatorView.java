/*
 * Custom view that draws an animated loading indicator, handing the drawing to a LoadingIndicator
 * object. Each constructor calls initAttributes, which reads the indicator type and color from XML
 * attributes, builds a filled anti-aliased Paint and creates an indicator bound to this view.
 * onMeasure falls back to a 45 dp square when the parent leaves the size open. The first onLayout
 * starts the indicator, and every onDraw passes the canvas and the shared paint to it.
 */
package vip.qufenqian.crayfish.view.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.netflow.core.view.indicator.DefaultLoadingIndicator;
import app.netflow.core.view.indicator.LoadingIndicator;

import vip.qfq.common.my.R;

public class AVLoadingIndicatorView extends View {
    /**
     * Shared with the indicator on every draw; its color is set once at construction from
     * indicatorColor.
     */
    public Paint paint;
    public LoadingIndicator indicator;
    public int indicatorColor;
    public int indicatorType;
    /**
     * Set on the first layout pass so startIndicator runs once per view instance, not on every
     * relayout.
     */
    public boolean laidOut;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            startIndicator();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size of 45 dp in pixels, e.g. 90 px at density 2.0, used unless the parent's
        // spec overrides it.
        int width = dpToPx(45);
        int height = dpToPx(45);

        width = measureDimension(width, widthMeasureSpec);
        height = measureDimension(height, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * Start indicator
     */
    public void startIndicator() {
        indicator.start();
    }

    /**
     * Resolves one axis: EXACTLY takes the parent's size, AT_MOST takes the smaller of default and
     * limit (default 90 with limit 60 gives 60), and any other mode such as UNSPECIFIED keeps the
     * default.
     */
    public final int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == View.MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }

        return result;
    }

    /**
     * Draw indicator
     */
    public void drawIndicator(Canvas canvas) {
        indicator.draw(canvas, paint);
    }

    /**
     * Init attrs
     */
    public final void initAttributes(AttributeSet attrs, int defStyle) {
        // attrs is null for the one-argument constructor, in which case the fallbacks below apply:
        // type 0 and opaque white.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AVLoadingIndicatorView);
        indicatorType = a.getInt(R.styleable.AVLoadingIndicatorView_indicator, 0);
        indicatorColor = a.getColor(R.styleable.AVLoadingIndicatorView_indicator_color, Color.parseColor("#FFFFFFFF"));
        // Values are copied out first because the TypedArray is recycled here and not read
        // afterwards.
        a.recycle();

        paint = new Paint();
        paint.setColor(indicatorColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        createIndicator();
    }

    public final int dpToPx(int dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // The cast truncates toward zero, so 45 dp at density 1.5 gives 67 px, not 68.
        return (int) (scale * dpValue);
    }

    public final void createIndicator() {
        // Only type 0 maps to an indicator class here; setView then ties that indicator to this
        // view.
        if (indicatorType == 0) {
            indicator = new DefaultLoadingIndicator();
        }
        indicator.setView(this);
    }
}
