package vip.qufenqian.crayfish.function.base_abstract;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import vip.qufenqian.healthstepbao.R;

public class BaseActivity extends AppCompatActivity {

    /** 0: the subclass sets its content view itself. */
    public int getLayoutId() {
        return 0;
    }

    /** True: the page draws under a transparent status bar. */
    public boolean enableImmersive() {
        return false;
    }

    /** 0: the theme's status bar colour stays. */
    public int getStatusBarColorResId() {
        return 0;
    }

    /** False: the title bar of initTitleBar stays hidden. */
    public boolean shouldShowToolbar() {
        return true;
    }

    /** 0: the manifest's theme stays. */
    public int getThemeResId() {
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (getThemeResId() != 0) {
            setTheme(getThemeResId());
        }
        super.onCreate(savedInstanceState);
        if (enableImmersive()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (getStatusBarColorResId() != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, getStatusBarColorResId()));
        }
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
    }

    /**
     * Puts a title bar above the content view: back control when showBack, an icon on the right
     * when rightIconRes is set, background colour bgColorRes unless 0. Returns the title view.
     */
    public TextView initTitleBar(String title, View.OnClickListener right, int rightIconRes, boolean showBack, int bgColorRes) {
        ViewGroup content = findViewById(android.R.id.content);
        View page = content.getChildAt(0);
        content.removeView(page);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View bar = getLayoutInflater().inflate(R.layout.base_title_bar, root, false);
        bar.setVisibility(shouldShowToolbar() ? View.VISIBLE : View.GONE);
        if (bgColorRes != 0) {
            bar.setBackgroundResource(bgColorRes);
        }
        root.addView(bar);
        root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(root);

        View back = findViewById(R.id.base_title_back);
        back.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
        back.setOnClickListener(v -> onBackPressed());
        if (rightIconRes != 0) {
            ImageView rightIv = findViewById(R.id.base_title_right);
            rightIv.setImageResource(rightIconRes);
            rightIv.setVisibility(View.VISIBLE);
            rightIv.setOnClickListener(right);
        }
        return setTextById(R.id.base_title_tv, title);
    }

    public TextView setTextById(int id, CharSequence text) {
        TextView textView = findViewById(id);
        textView.setText(text);
        return textView;
    }

    /** Called when the page's task has finished and its result shows. */
    public void onTaskFinished() {
    }
}
