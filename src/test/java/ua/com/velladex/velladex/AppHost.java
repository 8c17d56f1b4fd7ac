package ua.com.velladex.velladex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (README): starts the backend stand-in, launches Preloader as a
 * launcher would, follows each activity that the app starts until MainActivity shows the company
 * list, and writes a PNG of each screen it reaches. The screen is the screenshots' size, so the
 * rows that the app lays out (and loads thumbnails for) are the ones the PNG shows.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        File dir = new File(System.getProperty("velladex.screens", "target/screens")).getAbsoluteFile();
        System.out.println("Backend stand-in: " + Host.backend().getBaseUrl());
        Activity activity = Robolectric.buildActivity(Preloader.class).setup().get();
        int screen = 1;
        Host.screenshot(activity, new File(dir, screen++ + "-Preloader.png"));
        while (!(activity instanceof MainActivity)) {
            Host.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            Host.screenshot(activity, new File(dir, screen++ + "-" + type.getSimpleName() + ".png"));
        }
        final Activity main = activity;
        Host.until(() -> {
            ListView list = (ListView) main.findViewById(R.id.list);
            return list != null && list.getChildCount() > 0 && thumbnailsShown(list);
        });
        Host.screenshot(main, new File(dir, screen++ + "-MainActivity-list.png"));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        Host.until(() -> true);
        Host.screenshot(main, new File(dir, screen + "-MainActivity-drawer.png"));
        System.out.println("Screens of the app: " + dir);
    }

    /** Whether every visible row's thumbnail has its bitmap (loaded from the stand-in, or bundled). */
    private static boolean thumbnailsShown(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Drawable image = ((ImageView) list.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable();
            if (!(image instanceof BitmapDrawable) || ((BitmapDrawable) image).getBitmap() == null) {
                return false;
            }
        }
        return true;
    }
}
