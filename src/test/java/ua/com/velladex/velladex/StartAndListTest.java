package ua.com.velladex.velladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.contentprovider.CompaniesProvider;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.request.CompaniesRequest;
import ua.com.velladex.velladex.service.ListMainActivityService;
import ua.com.velladex.velladex.utils.QueryBuilder;

/** The start, the list of all companies with its paging and city, the offline screen, crash reports. */
@RunWith(AppTestRunner.class)
public class StartAndListTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void serviceStoresPageAndBroadcastsIt() {
        final List<Companies> got = new ArrayList<Companies>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            @SuppressWarnings("unchecked")
            public void onReceive(Context context, Intent intent) {
                got.addAll((List<Companies>) intent.getSerializableExtra("companies"));
            }
        }, new IntentFilter(AppController.ACTION_COMPANIES));
        Intent intent = new Intent(app, ListMainActivityService.class);
        intent.putExtra("offset", 1);
        intent.putExtra("request", new Gson().toJson(new CompaniesRequest(AppController.deviceId,
                QueryBuilder.getSecret(), QueryBuilder.getDateTime(), 1, 0)));
        app.startService(intent);
        Host.until(() -> !got.isEmpty());

        assertEquals(20, got.size());
        Cursor stored = app.getContentResolver().query(CompaniesProvider.CONTACT_CONTENT_URI,
                new String[] {"_id", "name"}, null, null, "_id");
        assertEquals(20, stored.getCount());
        stored.moveToFirst();
        assertEquals(got.get(0).getName(), stored.getString(1));
        stored.close();
    }

    @Test
    public void startOpensMainWithDrawerAndRows() {
        Robolectric.buildActivity(Preloader.class).setup();
        Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = Host.follow(MainActivity.class);
        Host.until(() -> list(main) != null && list(main).getChildCount() > 0);

        assertEquals(10, list(main).getCount());
        assertEquals("Вареничная «Галушка»",
                ((TextView) list(main).getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The drawer's list takes its fragment's id.
        assertEquals(10, ((ListView) main.findViewById(R.id.navigation_drawer)).getCount());
    }

    @Test
    public void crashShowsToastAndReachesBackend() throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash for StartAndListTest");
        });
        thread.start();
        thread.join();
        Host.until(() -> ShadowToast.showedToast(app.getString(R.string.toast_crash))
                && reportWith("crash for StartAndListTest"));
    }

    @Test
    public void listPagesToTheEndThenOpensDetails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<Integer> pages = new ArrayList<Integer>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pages.add(((List<?>) intent.getSerializableExtra("companies")).size());
            }
        }, new IntentFilter(AppController.ACTION_COMPANIES));
        // Each page answers with the rows so far, which replace the list: 10, 20, 25.
        for (int rows : new int[] {10, 20, 25}) {
            Host.until(() -> list(main) != null && list(main).getCount() == rows);
            list(main).setSelection(rows - 1);
        }
        Host.settle();
        Host.settle();
        list(main).setSelection(24);
        Host.settle();
        // Past the end: at most the one request that found nothing new, then no more.
        assertTrue(pages.toString(), pages.size() <= 4);
        assertEquals(25, list(main).getCount());

        Companies last = (Companies) list(main).getItemAtPosition(24);
        list(main).performItemClick(null, 24, 24);
        DetailsActivity details = Host.follow(DetailsActivity.class);
        assertEquals(last.getId(), details.getIntent().getIntExtra("object", 0));
        assertEquals(last.getSlug(), details.getIntent().getStringExtra("slug"));
    }

    @Test
    public void cityChangeReloadsListWithOdesa() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until(() -> list(main) != null && list(main).getCount() == 10);

        shadowOf(main).clickMenuItem(R.id.action_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        Host.until(() -> list(main).getCount() == 6);

        assertEquals(2, app.getSharedPreferences(AppController.PACKAGE, 0).getInt("city_id", 0));
        for (int i = 0; i < 6; i++) {
            assertEquals("Одесса", ((Companies) list(main).getItemAtPosition(i)).getCity_name());
        }
    }

    /** After paging to the end, each city change asks for the new city's first page once and pages on from there. */
    @Test
    public void aCityChangeStartsThePagingAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pageToTheEnd(main);
        Host.settle(); // the request past the end found nothing new
        final List<Integer> pages = new ArrayList<Integer>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pages.add(((List<?>) intent.getSerializableExtra("companies")).size());
            }
        }, new IntentFilter(AppController.ACTION_COMPANIES));
        city(main, 1);
        Host.until(() -> list(main).getCount() == 6);
        Host.settle();
        assertEquals(List.of(6), pages); // one request for the new city's first page
        city(main, 0);
        pageToTheEnd(main);
    }

    private static void pageToTheEnd(MainActivity main) {
        for (int rows : new int[] {10, 20, 25}) {
            Host.until(() -> list(main) != null && list(main).getCount() == rows);
            list(main).setSelection(rows - 1);
        }
    }

    private static void city(MainActivity main, int item) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void offlineStartWaitsForNetworkThenOpensMain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        String companies = AppController.COMPANIES;
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The request is built in Preloader.onCreate, so only this start goes to the dead address.
        AppController.COMPANIES = "http://127.0.0.1:" + closed.getLocalPort() + "/api/companies/format/json";
        try {
            Robolectric.buildActivity(Preloader.class).setup();
        } finally {
            AppController.COMPANIES = companies;
        }
        Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Host.settle();
        // The error branch starts DisconnectActivity, then MainActivity too; the latest comes first.
        shadowOf(app).getNextStartedActivity();
        DisconnectActivity disconnect = Host.follow(DisconnectActivity.class);
        Host.until(() -> ((AnimationDrawable) disconnect.findViewById(R.id.hipno_spinner).getBackground()).isRunning());
        Host.settle();
        Host.settle();
        assertNull(shadowOf(app).peekNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Host.follow(MainActivity.class);
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.list);
    }

    private static boolean reportWith(String text) {
        for (String report : Host.backend().crashReports()) {
            if (report.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
