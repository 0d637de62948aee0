/*
 * Loading a feed ad only replaces the view's children with a grey box labelled with the key.
 */
package vip.qqf.component.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Stand-in for the ad SDK's feed ad view: shows a plain labelled box. No network. */
public class QfqFeedAdView extends FrameLayout {
    public QfqFeedAdView(Context context) {
        super(context);
    }

    public QfqFeedAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadFeedAd(String key) {
        removeAllViews();
        TextView box = new TextView(getContext());
        box.setText("广告 " + key);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.LTGRAY);
        box.setTextColor(Color.DKGRAY);
        box.setMinHeight(200);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
