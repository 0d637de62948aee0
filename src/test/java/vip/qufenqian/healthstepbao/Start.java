/*
 * Runs one app screen under Robolectric as a command-line probe rather than a check. It picks the
 * intent, builds and sets up the activity, and runs the main looper for the chosen span. It then
 * prints every recorded activity start, the screen's class and its visible texts as an indented
 * tree. It has no assertions and fails only by an exception, such as a missing launcher intent or
 * a class name that does not load.
 */
package vip.qufenqian.healthstepbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command: the host's part only. Starts the manifest's launcher (or -Dactivity=...),
 * lets a few seconds of app time run, prints the texts on screen and, where native graphics
 * exist (-Dstart.png=true, x86_64), writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty value means use the launcher. Any other value must be a full class name, which
        // is paired with the app's own package.
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setComponent(new ComponentName(context, name));
        // Only the launcher branch can give null; the explicit-component branch always builds an
        // intent.
        if (intent == null) {
            throw new IllegalStateException("no launcher activity: name one with -Dactivity=");
        }
        // Class.forName throws for an unknown name, and asSubclass throws ClassCastException if
        // the class is not an Activity; either one ends the run.
        ActivityController<Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        controller.setup();
        // Runs every main-looper task due within the span (3 s unless -Dseconds is given), so
        // delayed work gets to fire before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("seconds", 3)));
        Activity activity = controller.get();
        // Drains the recorded starts, oldest first. An intent without a component prints its
        // action instead of a class name.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + (next.getComponent() != null ? next.getComponent().getClassName() : next.getAction()));
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(root, "");
        if (Boolean.getBoolean("start.png")) {
            // Math.max(1, …) keeps createBitmap from throwing when the root was never laid out and
            // has zero size; the picture is then 1×1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if the
            // target folder does not exist.
            File file = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The quality value is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("png: " + file.getAbsolutePath());
        }
    }

    private static void printTexts(View view, String indent) {
        // Skips INVISIBLE as well as GONE views, together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts print nothing; buttons are TextViews, so their labels print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces of indent. For example, a text three groups below the
                // decor view is printed after six spaces.
                printTexts(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
