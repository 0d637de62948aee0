/*
 * Robolectric checks for AVLoadingIndicatorView. One test covers its measured size under each
 * MeasureSpec mode. The other covers its indicator, which starts its animator only on first
 * layout, keeps that animator across later layouts, and draws its dots in the colour set by the
 * attribute.
 */
package vip.qufenqian.crayfish.view.progressbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.netflow.core.view.indicator.DefaultLoadingIndicator;
import vip.qfq.common.my.R;

@RunWith(RobolectricTestRunner.class)
public class AVLoadingIndicatorViewTest {

    @Test
    @Config(qualifiers = "hdpi")
    public void measuresFortyFiveDpByDefault() {
        AVLoadingIndicatorView view = new AVLoadingIndicatorView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // With no constraint the view falls back to 45dp; at hdpi density 1.5 that is 67.5px,
        // reported as 67.
        assertEquals(67, view.getMeasuredWidth());
        // EXACTLY forces the width to 300, while AT_MOST 60 caps the 67px default height down to
        // 60.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.AT_MOST));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(60, view.getMeasuredHeight());
        // AT_MOST 500 is looser than the default, so the width stays at 67; the EXACTLY height has
        // no effect on the width.
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        assertEquals(67, view.getMeasuredWidth());
    }

    @Test
    public void startsAfterFirstLayoutAndDrawsInItsColor() {
        // Sets the indicator colour attribute to opaque green, the value checked after drawing.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.indicator_color, "#FF00FF00").build();
        AVLoadingIndicatorView view = new AVLoadingIndicatorView(RuntimeEnvironment.getApplication(), attrs);
        DefaultLoadingIndicator indicator = (DefaultLoadingIndicator) view.indicator;
        // No animator exists before the first layout; layout is what creates and starts it.
        assertNull(indicator.animator);
        view.layout(0, 0, 90, 90);
        assertTrue(indicator.animator.isStarted());
        android.animation.ValueAnimator first = indicator.animator;
        // A second layout must keep the very same animator object, so repeated layouts don't
        // restart the animation.
        view.layout(0, 0, 90, 90);
        assertTrue(first == indicator.animator);
        int[] drawn = new int[2];
        // Counts circle draws and records the colour of the last paint used.
        view.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                drawn[0]++;
                // Forcing full alpha lets an animated, partly transparent dot still compare equal
                // to Color.GREEN.
                drawn[1] = paint.getColor() | 0xFF000000;
            }
        });
        assertEquals(DefaultLoadingIndicator.DOTS, drawn[0]);
        assertEquals(Color.GREEN, drawn[1]);
    }
}
