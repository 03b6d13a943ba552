/*
 * Launches whichever activity the manifest marks as the launcher and drives it through
 * Robolectric's full setup, then waits until every thumbnail in the window has a drawable. It
 * prints the screen's class, its title and the thumbnail count, and draws the decor view into an
 * ARGB_8888 bitmap saved as a PNG under target. The counting helpers walk the view tree and count
 * the ImageViews that carry the thumbnail id.
 */
package com.mivorio.dev224097.app281878;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host does: the manifest's MAIN/LAUNCHER activity, under Robolectric. It
 * prints what the screen shows and saves it as target/screen.png. Run with
 * mvn -B test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible, so the window is
        // laid out before counting begins.
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        // Each round runs the main looper's queued work, where load results are delivered, then
        // sleeps 50 ms for the background loads. After 100 rounds it goes on anyway, and when
        // there are no thumbnails at all it does not wait.
        for (int round = 0; round < 100 && countShown(root) < countAll(root); round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        CharSequence title = activity instanceof AppCompatActivity
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + title);
        System.out.println("Thumbnails shown: " + countShown(root) + " of " + countAll(root));

        // The bitmap takes the decor view's laid-out size, so the PNG matches what was on screen.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static int countAll(View view) {
        return count(view, false);
    }

    private static int countShown(View view) {
        return count(view, true);
    }

    private static int count(View view, boolean shownOnly) {
        if (view instanceof ViewGroup) {
            int total = 0;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                total += count(((ViewGroup) view).getChildAt(i), shownOnly);
            }
            return total;
        }
        boolean thumbnail = view instanceof ImageView && view.getId() == R.id.thumbnail;
        return thumbnail && (!shownOnly || ((ImageView) view).getDrawable() != null) ? 1 : 0;
    }
}
