/*
 * Boots the app's launcher activity under Robolectric and prints the visible text of its first
 * screen to standard output. launch() starts the local server through AppTestSupport and finds the
 * launcher by asking the package manager for a MAIN/LAUNCHER intent limited to the app's own
 * package. It then builds that activity through setup(), drains the main looper, and prints the
 * title followed by a walk of the decor view in print().
 */
package com.zenrolix.zenrolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start: runs the app's launcher activity in Robolectric against the stand-in server and prints
 * what the screen shows. Run with `mvn -q test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        System.out.println("Stand-in server: " + AppTestSupport.start().url());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Only the first resolved activity is used; found.get(0) throws if the package declares no
        // launcher activity.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        // Runs work still queued on the main thread, so text set by posted callbacks is on screen
        // before it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle() + " ==");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first walk in tree order; an INVISIBLE or GONE view is skipped along with its whole
     * subtree. A TextView with text prints "Class: text (hint)", an empty one with a hint prints
     * "Class: [hint]", and an empty one with no hint prints nothing, though its children are still
     * visited.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + hint);
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println(view.getClass().getSimpleName() + ": [" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
