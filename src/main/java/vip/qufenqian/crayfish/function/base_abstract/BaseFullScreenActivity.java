/*
 * Sets the fullscreen window flag right after super.onCreate, so each subclass's window hides the
 * status bar before it sets its own content.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/** An activity without the status bar. */
public class BaseFullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
