/*
 * Starts each of the five JunkLayout activities under Robolectric. For each one it checks that the
 * content view holds exactly one child and that this child's class is exactly FrameLayout, not a
 * subclass.
 */
package cn.selnoto.template.ui.junk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JunkLayoutActivitiesTest {

    @Test
    public void eachScreenShowsItsLayout() {
        for (Class<? extends Activity> screen : java.util.List.of(JunkLayoutZeroActivity.class,
                JunkLayoutOneActivity.class, JunkLayoutTwoActivity.class, JunkLayoutThreeActivity.class,
                JunkLayoutFourActivity.class)) {
            Activity activity = Robolectric.setupActivity(screen);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The activity's simple class name is the failure message, so a failing assertion
            // names the screen that broke.
            assertEquals(screen.getSimpleName(), 1, content.getChildCount());
            assertEquals(FrameLayout.class, content.getChildAt(0).getClass());
        }
    }
}
