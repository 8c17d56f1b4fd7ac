package ua.com.velladex.velladex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import ua.com.velladex.velladex.model.Companies;

/**
 * The host's part that Android does on a device: it runs the main looper, hands each started
 * IntentService its intent, and starts the activities that the app asks for.
 */
public final class Host {

    private Host() {
    }

    public static BackendServer backend() {
        return AppTestRunner.startBackend();
    }

    /** Runs the app until the condition holds; network replies arrive from other threads. */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Intent service;
                while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                    runService(service);
                }
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the app did not get there in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the app a little while, for things that should not happen. */
    public static void settle() {
        final long end = System.currentTimeMillis() + 1500;
        until(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    private static void runService(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        Object service = Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }

    /** Hands the intents one after another to one instance of the service, as a device does with intents queued before any reply. */
    public static void queue(Class<? extends IntentService> type, Intent... intents) throws Exception {
        IntentService service = Robolectric.buildService(type).create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        for (Intent intent : intents) {
            handle.invoke(service, intent);
        }
    }

    /** Starts the next activity that the app asked for, as the system would; it must be of the given type. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the company's row in MainActivity's list, as the user does, once it shows, and follows to its details. */
    public static DetailsActivity details(MainActivity main, int companyId) {
        until(() -> position((ListView) main.findViewById(R.id.list), companyId) >= 0);
        ListView list = (ListView) main.findViewById(R.id.list);
        int at = position(list, companyId);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getItemIdAtPosition(at));
        return follow(DetailsActivity.class);
    }

    /** The company's row in a list of companies, or -1. */
    public static int position(ListView list, int companyId) {
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Companies && ((Companies) item).getId() == companyId) {
                return i;
            }
        }
        return -1;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
