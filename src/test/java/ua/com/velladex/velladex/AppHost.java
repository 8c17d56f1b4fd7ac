package ua.com.velladex.velladex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (README): starts the backend stand-in, launches Preloader as a
 * launcher would, follows each activity that the app starts until MainActivity shows the company
 * list, and writes a PNG of each screen it reaches.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
            return list != null && list.getCount() > 0;
        });
        Host.screenshot(main, new File(dir, screen++ + "-MainActivity-list.png"));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        Host.until(() -> true);
        Host.screenshot(main, new File(dir, screen + "-MainActivity-drawer.png"));
        System.out.println("Screens of the app: " + dir);
    }
}
