/*
 * Exercises the start and the company list outside any search. ListMainActivityService fetches
 * pages, broadcasts them on AppController.ACTION_COMPANIES and stores them through
 * CompaniesProvider. Preloader opens MainActivity, and the list grows a page at a time as its
 * selection reaches the last row. The city dialog reloads the list, the offline screen and
 * fragment wait for the network, and the crash handler shows a toast and sends a report. The tests
 * look only at outside effects: local broadcasts, provider rows, started activity intents, toasts,
 * Otto bus events and Host.backend crash reports. Where a test replaces a static AppController
 * URL, it restores it in finally.
 */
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
import com.squareup.otto.Subscribe;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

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
import ua.com.velladex.velladex.data.CompanyHelperDb;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.model.ResponceResumed;
import ua.com.velladex.velladex.request.CompaniesRequest;
import ua.com.velladex.velladex.response.CompaniesResponce;
import ua.com.velladex.velladex.service.ListMainActivityService;
import ua.com.velladex.velladex.utils.QueryBuilder;

/** The start, the list of all companies with its paging and city, the offline screen, crash reports. */
@RunWith(AppTestRunner.class)
public class StartAndListTest {

    /**
     * The Robolectric application every test uses for broadcasts, services, the content resolver
     * and started activities.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void serviceStoresPageAndBroadcastsIt() {
        // The receiver collects every company from the serializable "companies" extra, so got
        // holds all rows the service broadcast.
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
        // The service is started directly, without any activity, so the rows checked below come
        // only from this request.
        app.startService(intent);
        Host.until(() -> !got.isEmpty());

        // The request for offset 1 answers with 20 companies.
        assertEquals(20, got.size());
        Cursor stored = app.getContentResolver().query(CompaniesProvider.CONTACT_CONTENT_URI,
                new String[] {"_id", "name"}, null, null, "_id");
        // Every broadcast company was also written to the provider.
        assertEquals(20, stored.getCount());
        stored.moveToFirst();
        assertEquals(got.get(0).getName(), stored.getString(1));
        stored.close();
    }

    /** Two pages asked of the service before the first reply are each cached under their own offset. */
    @Test
    public void queuedPagesAreCachedUnderTheirOwnOffsets() throws Exception {
        final List<Intent> got = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(AppController.ACTION_COMPANIES));
        // Both page requests reach the service before the first reply, which is the case where
        // offsets could be mixed up.
        Host.queue(ListMainActivityService.class, page(0), page(1));
        Host.until(() -> got.size() == 2);

        // The page cache keeps one JSON response per request, so two requests give two rows.
        Cursor pages = app.getContentResolver().query(CompaniesProvider.COMPANIES_CONTENT_URI,
                new String[] {"_id", "responce"}, null, null, "_id");
        assertEquals(2, pages.getCount());
        pages.moveToFirst();
        // The first row by _id decodes as CompaniesResponce holding the 10 companies of page 0.
        assertEquals(10, new Gson().fromJson(pages.getString(1), CompaniesResponce.class).getCompanies().size());
        pages.close();
        // The company table's own helper opens beside the app's cache.
        new CompanyHelperDb(app).getWritableDatabase().query(CompanyHelperDb.TABLE_COMPANY, null, null, null, null, null, null).close();
    }

    /**
     * Builds a page request carrying the offset both as a plain extra and inside the JSON
     * CompaniesRequest.
     */
    private Intent page(int offset) {
        Intent intent = new Intent(app, ListMainActivityService.class);
        intent.putExtra("offset", offset);
        intent.putExtra("request", new Gson().toJson(new CompaniesRequest(AppController.deviceId,
                QueryBuilder.getSecret(), QueryBuilder.getDateTime(), offset, 0)));
        return intent;
    }

    @Test
    public void startOpensMainWithDrawerAndRows() {
        Robolectric.buildActivity(Preloader.class).setup();
        // Preloader starts MainActivity once its first request returns; until then no activity is
        // queued.
        Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = Host.follow(MainActivity.class);
        // Child views exist only after layout, so the title below can be read from the first row.
        Host.until(() -> list(main) != null && list(main).getChildCount() > 0);

        // The first page gives 10 rows, and the drawer's list has 10 entries.
        assertEquals(10, list(main).getCount());
        assertEquals("Вареничная «Галушка»",
                ((TextView) list(main).getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The drawer's list takes its fragment's id.
        assertEquals(10, ((ListView) main.findViewById(R.id.navigation_drawer)).getCount());
    }

    @Test
    public void crashShowsToastAndReachesBackend() throws Exception {
        // An exception left uncaught on a thread other than the main one reaches the app's crash
        // handler.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash for StartAndListTest");
        });
        thread.start();
        // Joining first means the handler has already run when the wait starts.
        thread.join();
        // Both the toast and a backend report carrying the exception's message are required.
        Host.until(() -> ShadowToast.showedToast(app.getString(R.string.toast_crash))
                && reportWith("crash for StartAndListTest"));
    }

    @Test
    public void listPagesToTheEndThenOpensDetails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Registered after the first page may already have come, so it counts only pages that
        // arrive later.
        final List<Integer> pages = pages();
        // Each page answers with the rows so far, which replace the list: 10, 20, 25.
        for (int rows : new int[] {10, 20, 25}) {
            Host.until(() -> list(main) != null && list(main).getCount() == rows);
            // Moving the selection to the last loaded row is what makes the list ask for the next
            // page.
            list(main).setSelection(rows - 1);
        }
        Host.settle();
        Host.settle();
        // Moving to the last row again must not keep asking once the end was reached.
        list(main).setSelection(24);
        Host.settle();
        // Past the end: at most the one request that found nothing new, then no more.
        assertTrue(pages.toString(), pages.size() <= 4);
        assertEquals(25, list(main).getCount());

        Companies last = (Companies) list(main).getItemAtPosition(24);
        list(main).performItemClick(null, 24, 24);
        DetailsActivity details = Host.follow(DetailsActivity.class);
        assertEquals(last.getId(), details.getIntent().getIntExtra("object", 0));
        // The details screen receives both the id and the slug of the clicked company.
        assertEquals(last.getSlug(), details.getIntent().getStringExtra("slug"));
    }

    @Test
    public void cityChangeReloadsListWithOdesa() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until(() -> list(main) != null && list(main).getCount() == 10);

        shadowOf(main).clickMenuItem(R.id.action_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the settings dialog is Odesa.
        shadowOf(dialog).clickOnItem(1);
        Host.until(() -> list(main).getCount() == 6);

        // The choice is saved as city_id 2 in the app's shared preferences.
        assertEquals(2, app.getSharedPreferences(AppController.PACKAGE, 0).getInt("city_id", 0));
        for (int i = 0; i < 6; i++) {
            // All six rows after the reload belong to Odesa, so none are left over from Kyiv.
            assertEquals("Одесса", ((Companies) list(main).getItemAtPosition(i)).getCity_name());
        }
    }

    /** After paging to the end, each city change asks for the new city's first page once and pages on from there. */
    @Test
    public void aCityChangeStartsThePagingAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pageToTheEnd(main);
        Host.settle(); // the request past the end found nothing new
        // Registered only after the end was reached and settled, so it counts just the broadcasts
        // that follow the city change.
        final List<Integer> pages = pages();
        city(main, 1);
        Host.until(() -> list(main).getCount() == 6);
        Host.settle();
        // A single broadcast of 6 rows means the new city's first page was requested once.
        assertEquals(List.of(6), pages); // one request for the new city's first page
        city(main, 0);
        // Switching back to item 0 must page through 10, 20 and 25 rows again from the start.
        pageToTheEnd(main);
    }

    /** The size of each company page that the list service broadcasts from now on. */
    private List<Integer> pages() {
        final List<Integer> pages = new ArrayList<Integer>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records only the number of companies in each broadcast.
                pages.add(((List<?>) intent.getSerializableExtra("companies")).size());
            }
        }, new IntentFilter(AppController.ACTION_COMPANIES));
        return pages;
    }

    /**
     * Waits for each cumulative count, 10, 20 then 25, and selects the last row to ask for the
     * next page.
     */
    private static void pageToTheEnd(MainActivity main) {
        for (int rows : new int[] {10, 20, 25}) {
            Host.until(() -> list(main) != null && list(main).getCount() == rows);
            list(main).setSelection(rows - 1);
        }
    }

    /**
     * Opens the settings dialog and clicks the given city item.
     */
    private static void city(MainActivity main, int item) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void offlineStartWaitsForNetworkThenOpensMain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The device reports Wi-Fi as disconnected before Preloader starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        String companies = AppController.COMPANIES;
        // Binding port 0 and closing the socket gives a local port that nobody listens on, so the
        // request fails fast.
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
        // DisconnectActivity is taken after MainActivity has been removed from the
        // started-activity queue.
        DisconnectActivity disconnect = Host.follow(DisconnectActivity.class);
        // The spinner animation running shows the offline screen is fully up.
        Host.until(() -> ((AnimationDrawable) disconnect.findViewById(R.id.hipno_spinner).getBackground()).isRunning());
        Host.settle();
        Host.settle();
        // While still offline, nothing further may be started after the two settles.
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Going online is what lets the offline screen open MainActivity.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Host.follow(MainActivity.class);
    }

    /** The offline screen turned round while offline: once online, MainActivity opens once. */
    @Test
    public void offlineScreenTurnedRoundOpensMainOnce() {
        online(false);
        // recreate destroys the offline activity and builds a new one while still offline.
        Robolectric.buildActivity(DisconnectActivity.class).setup().recreate();
        Host.settle();
        online(true);
        Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Host.settle();
        Host.settle();
        Host.settle();
        // Exactly one start, of MainActivity, is queued after going online, with nothing behind
        // it.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /** The offline fragment's view made anew while offline: once online, one ResponceResumed. */
    @Test
    public void offlineFragmentMadeAnewPostsResumedOnce() {
        online(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AtomicInteger resumed = new AtomicInteger();
        // Counts every ResponceResumed posted on the app's Otto bus from here on.
        AppController.getInstance().bus.register(new Object() {
            @Subscribe
            public void on(ResponceResumed event) {
                resumed.incrementAndGet();
            }
        });
        DisconnectFragment offline = new DisconnectFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.container, offline).commit();
        Host.settle();
        // Detaching and attaching again destroys the fragment's view and makes a new one.
        main.getSupportFragmentManager().beginTransaction().detach(offline).commit();
        Host.settle();
        main.getSupportFragmentManager().beginTransaction().attach(offline).commit();
        Host.settle();
        online(true);
        Host.until(() -> resumed.get() > 0);
        // The extra settles give any second post time to arrive before the count of 1 is checked.
        Host.settle();
        Host.settle();
        Host.settle();
        assertEquals(1, resumed.get());
    }

    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a Wi-Fi NetworkInfo that is connected or disconnected
        // as asked.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static ListView list(MainActivity main) {
        // Returns null until the list fragment's view is in the activity, hence the null checks in
        // the waits.
        return (ListView) main.findViewById(R.id.list);
    }

    private static boolean reportWith(String text) {
        // True when any crash report Host.backend holds contains the text.
        for (String report : Host.backend().crashReports()) {
            if (report.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
