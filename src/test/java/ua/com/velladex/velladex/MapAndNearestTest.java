/*
 * Tests the user's position, the map of cached companies and the nearest-companies list by running
 * the app under Robolectric, with Host driving the main looper and started services until each
 * condition holds. Each test starts from the same launch: the Preloader runs first and hands its
 * intent to MainActivity, whose controller is kept so tests can pause and resume it. Positions are
 * fed in through the shadow location manager by fix(), which returns only once AppController has
 * stored them. nearest() reopens the my_place screen and waits for its list to fill, and first()
 * reads the id of the top row.
 */
package ua.com.velladex.velladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.data.CompaniesHelperDb;
import ua.com.velladex.velladex.model.Companies;

/** The user's position, the map of all companies (drawer 3) and the nearest companies (my_place). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "ru")
public class MapAndNearestTest {

    /**
     * Kept so tests can pause and resume MainActivity around replies and location updates.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void start() {
        // Launched as a device does: the splash caches the first page of companies, then MainActivity.
        Robolectric.buildActivity(Preloader.class).setup();
        // Peeks rather than takes, so the intent is still queued for the next line to consume.
        Host.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the splash's own intent, so MainActivity sees the same extras it gets on a
        // device.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
    }

    @Test
    public void aFixFromTheLocationManagerBecomesTheUsersPosition() {
        fix(50.446, 30.519);

        // Paused, the activity's listeners are gone; the broadcast to MyLocationUpdateReceiver stays.
        controller.pause();
        // The point differs from the first, so fix() only returns if the paused app still stores
        // the new position.
        fix(50.469, 30.515);
    }

    @Test
    public void theMapShowsEveryCachedCompanyAndOpensItsDetails() {
        // Drawer position 3 asks for the map screen, which Host.follow then starts.
        main.onNavigationDrawerItemSelected(3);
        Host.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MapsActivity maps = Host.follow(MapsActivity.class);
        GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        SQLiteDatabase db = new CompaniesHelperDb(main).getReadableDatabase();
        Cursor cached = db.rawQuery("select _id, name from companies", null);
        // Every row in the companies table must have exactly one marker.
        assertEquals(cached.getCount(), map.getMarkers().size());
        // Each bound starts at the opposite extreme, so the first marker sets all four.
        double south = 90, north = -90, west = 180, east = -180;
        for (Marker m : map.getMarkers()) {
            south = Math.min(south, m.getPosition().latitude);
            north = Math.max(north, m.getPosition().latitude);
            west = Math.min(west, m.getPosition().longitude);
            east = Math.max(east, m.getPosition().longitude);
        }
        LatLng centre = map.getCameraPosition().target;
        // The camera must sit at the middle of the markers' box, within 1e-4 degrees; for
        // latitudes 46.4 and 50.5 that is 48.45.
        assertEquals((south + north) / 2, centre.latitude, 1e-4);
        assertEquals((west + east) / 2, centre.longitude, 1e-4);
        assertTrue(map.getGroundOverlays().size() > 0);

        // The first cached row gives the id and name to look for; the marker is found by the name
        // its info window shows.
        cached.moveToFirst();
        int id = cached.getInt(0);
        String name = cached.getString(1);
        cached.close();
        db.close();
        Marker marker = null;
        // If two markers show the same name, the last one found is used.
        for (Marker m : map.getMarkers()) {
            View window = map.getInfoWindowAdapter().getInfoContents(m);
            if (((TextView) window.findViewById(R.id.restoran_name)).getText().toString().equals(name)) marker = m;
        }
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        // Clicking the info window must open DetailsActivity with the company's id in the "object"
        // extra.
        assertEquals(id, Host.follow(DetailsActivity.class).getIntent().getIntExtra("object", 0));
    }

    @Test
    public void theNearestListPutsTheClosestCompanyFirst() {
        fix(50.445991, 30.519308); // at company 1
        assertEquals(1, first(nearest()));
        fix(50.469035, 30.515265); // at company 19
        ListView list = nearest();
        assertEquals(19, first(list));

        // Clicks the top row without a view; the list's click handling alone must open the
        // details.
        list.performItemClick(null, 0, 0);
        assertEquals(19, Host.follow(DetailsActivity.class).getIntent().getIntExtra("object", 0));
    }

    @Test
    public void theNearestListIsInTheChosenCity() {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Одесса
        fix(46.426302, 30.758713); // at company 28
        ListView list = nearest();
        assertEquals(28, first(list));
        // Every row, not just the first, must belong to the chosen city.
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals("Одесса", ((Companies) list.getItemAtPosition(i)).getCity_name());
        }
    }

    @Test
    public void theMapOpensWithNoCachedCompanies() {
        Host.until(() -> main.findViewById(R.id.list) != null && ((ListView) main.findViewById(R.id.list)).getCount() > 0);
        // Deleting while pages are still arriving could let them refill the table, so the test
        // waits first.
        Host.settle(); // the list's pages are cached
        // With the table empty the map must open with no markers but still draw its overlay.
        new CompaniesHelperDb(main).getWritableDatabase().delete("companies", null, null);
        main.onNavigationDrawerItemSelected(3);
        Host.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MapsActivity maps = Host.follow(MapsActivity.class);
        GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(0, map.getMarkers().size());
        assertTrue(map.getGroundOverlays().size() > 0);
    }

    @Test
    public void nearestCompaniesThatComeWhilePausedAreShown() {
        shadowOf(main).clickMenuItem(R.id.my_place);
        // A one-slot array lets the lambda hand the fragment it found back to the test.
        Fragment[] f = new Fragment[1];
        Host.until(() -> (f[0] = main.getSupportFragmentManager().findFragmentById(R.id.container))
                instanceof NearestCompanyFragment && f[0].getView() != null);
        controller.pause();
        Host.settle(); // the reply comes
        controller.resume();
        // The list must fill after resume from the reply that came while the activity was paused.
        Host.until(() -> ((NearestCompanyFragment) f[0]).listView.getCount() > 0);
    }

    /**
     * Opens my_place again on each call, so the list is rebuilt for the latest position.
     */
    private ListView nearest() {
        shadowOf(main).clickMenuItem(R.id.my_place);
        Host.until(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
            return f instanceof NearestCompanyFragment && f.getView() != null
                    && ((NearestCompanyFragment) f).listView.getCount() > 0;
        });
        return ((NearestCompanyFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).listView;
    }

    /**
     * Id of the row at position 0, the company the list puts closest.
     */
    private static int first(ListView list) {
        return ((Companies) list.getItemAtPosition(0)).getId();
    }

    private static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // An accuracy of 5 metres.
        location.setAccuracy(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // a later fix, as a device gets it
        // Time stamps are taken after the clock moves on, so this fix is newer than any before it.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        lm.simulateLocation(location);
        // AppController keeps floats, so the doubles are cast before comparing; the wait ends once
        // the app has stored this fix.
        Host.until(() -> AppController.userLatitude == (float) latitude && AppController.userLongitude == (float) longitude);
    }
}
