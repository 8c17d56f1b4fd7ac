/*
 * Opens a company's details by a tap in the company list, then checks the header that the reply
 * fills, the reply kept in the details provider, the buttons and marks that follow the reply, and
 * the screens that the details lead to. details() reuses one MainActivity per test through the
 * main field. It waits until the action bar title shows the name that the list gives for that
 * company, which marks the reply's arrival. Started activities are read from the application's
 * shadow, either as bare intents or built through Host.follow. Location readings go in through the
 * LocationManager shadow and are read back from AppController's coordinates.
 */
package ua.com.velladex.velladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.contentprovider.CompaniesProvider;
import ua.com.velladex.velladex.model.Companies;

/** Jobs J4-J13: a company's details opened from the company list, and what they lead to. */
@RunWith(AppTestRunner.class)
public class CompanyDetailsTest {

    /**
     * Logos and photos are expected under AppController.domain followed by /img/.
     */
    private static final String IMG = AppController.domain + "/img/";
    /**
     * JUnit makes a new instance for each test, so main is null at the start of each one;
     * details() creates it on first use, and later calls in the same test reuse the same list
     * screen.
     */
    private MainActivity main;


    @Test
    public void detailsFromTheListFillTheHeader() {
        final DetailsActivity d = details(1);
        assertEquals("Вареничная «Галушка»", d.getSupportActionBar().getTitle());
        assertEquals(IMG + "galushka.png", ((NetworkImageView) d.findViewById(R.id.details_thumbnail)).getImageURL());
        assertEquals("Киев, ул. Крещатик, 15", text(d, R.id.details_address));
        assertEquals("+380445550101", text(d, R.id.details_phone));
        assertEquals(" Ежедневно 10:00-23:00", text(d, R.id.details_time));
        assertEquals("Wi-Fi, Оплата картой", text(d, R.id.details_services));
        assertEquals("Украинская", text(d, R.id.details_kitchens));
        assertEquals("Кафе", text(d, R.id.details_types));
        assertEquals("Крещатик", text(d, R.id.details_stations));
        assertEquals("Открыто", text(d, R.id.details_wn));
        // getCreatedFromResId tells which drawable the online mark was made from: green for open
        // company 1, red for closed company 8 below.
        assertEquals(R.drawable.ic_green, shadowOf(((ImageView) d.findViewById(R.id.details_online)).getDrawable()).getCreatedFromResId());
        // The 0.26 tolerance also lets a shown rating of 4.5 pass for the company's 4.6.
        assertEquals(4.6f, ((RatingBar) d.findViewById(R.id.ratingbar)).getRating(), 0.26f);
        for (int id : new int[] {R.id.btn_book_online, R.id.btn_book_offline, R.id.posters, R.id.actions}) {
            assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
        }
        // The reply is kept in the details provider under the company's _id, raw, in the
        // "responce" column; finding the logo's file name there shows that the reply itself was
        // stored.
        Cursor cached = d.getContentResolver().query(CompaniesProvider.DETAILS_CONTENT_URI, null, "_id = 1", null, null);
        assertTrue(cached.moveToFirst());
        assertTrue(cached.getString(cached.getColumnIndex("responce")).contains("galushka.png"));
        cached.close();
    }

    @Test
    public void recommendationsListOtherCompaniesAndOpenThem() {
        DetailsActivity d = details(1);
        ListView list = (ListView) d.findViewById(R.id.list_recommendation);
        // One header row plus four other companies.
        assertEquals(1 + 4, list.getCount());
        // Position 2 is a company row; position 0 is the header.
        Companies other = (Companies) list.getItemAtPosition(2);
        assertTrue(other.getId() != 1);
        tap(list, 0); // the header holds no company
        // A tap on the header starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(list, 2);
        final DetailsActivity next = Host.follow(DetailsActivity.class);
        final String name = other.getName();
        // The new screen waits for its own reply.
        Host.until(() -> name.equals(next.getSupportActionBar().getTitle()));
        assertEquals(1 + 4, ((ListView) next.findViewById(R.id.list_recommendation)).getCount());
        // The first screen still shows company 1, so opening another company does not overwrite
        // it.
        assertEquals("Вареничная «Галушка»", d.getSupportActionBar().getTitle());
    }

    /** Taps that need the company's reply do nothing before it has come. */
    @Test
    public void tapsBeforeTheReplyDoNothing() {
        // Here main is not reused through details(), and the taps come right after the details are
        // created, before any reply is awaited.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DetailsActivity d = Host.details(main, 1);
        for (int id : new int[] {R.id.look_review, R.id.posters, R.id.actions, R.id.details_time}) {
            d.findViewById(id).performClick();
        }
        // No screen was started and no dialog shown.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The reply that comes while the user is briefly away fills the screen on return; closing it leaves the app bus. */
    @Test
    public void replyWhileAwayStillShows() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Host.position gives a negative number while company 1 is not yet in the list, so this
        // waits for the list to hold it.
        Host.until(() -> Host.position((ListView) main.findViewById(R.id.list), 1) >= 0);
        ListView companies = (ListView) main.findViewById(R.id.list);
        tap(companies, Host.position(companies, 1));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The details screen is created, then paused and stopped at once, as if the user left
        // before the reply came.
        final ActivityController<DetailsActivity> c = Robolectric.buildActivity(DetailsActivity.class, open).setup().pause().stop();
        // The cached row for company 1 appears once the reply has been handled; the cursor is
        // closed in finally, even when the count check throws.
        Host.until(() -> {
            Cursor cached = c.get().getContentResolver().query(CompaniesProvider.DETAILS_CONTENT_URI, null, "_id = 1", null, null);
            try {
                return cached.getCount() > 0;
            } finally {
                cached.close();
            }
        });
        Host.settle(); // the reply's broadcast has gone out
        // Starting and resuming must show the reply that came while the screen was stopped.
        c.start().resume();
        Host.until(() -> "Вареничная «Галушка»".equals(c.get().getSupportActionBar().getTitle()));
        // The bus throws IllegalArgumentException when asked to unregister an object it does not
        // hold, so that exception shows destroy already took the screen off; reaching fail means
        // it was still registered.
        c.pause().stop().destroy();
        try {
            AppController.getInstance().bus.unregister(c.get());
            fail("a closed details screen is still on the app bus");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void weekScheduleDialog() {
        DetailsActivity d = details(1);
        d.findViewById(R.id.details_time).performClick();
        // The schedule dialog is the latest alert dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Время работы заведения", shadowOf(dialog).getTitle().toString());
        ListView days = dialog.getListView();
        // One row for each weekday, Monday first and Sunday last; the double space after the dash
        // is part of the expected text.
        assertEquals(7, days.getCount());
        assertEquals("Пн 10:00 -  23:00 ", days.getItemAtPosition(0).toString());
        assertEquals("Вс 10:00 -  23:00 ", days.getItemAtPosition(6).toString());
    }

    @Test
    public void aboutShowsTheShortDescription() {
        details(1).findViewById(R.id.about).performClick();
        AboutActivity about = Host.follow(AboutActivity.class);
        // The text is trimmed before the comparison, so whitespace around the description does not
        // matter.
        assertEquals("Небольшое кафе для встречи с друзьями и быстрого обеда.", text(about, R.id.about_desk).trim());
    }

    @Test
    public void callDialsThePhone() {
        // The call goes straight out as ACTION_CALL to the phone number shown in the header.
        details(1).findViewById(R.id.do_call_now).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+380445550101", call.getData().toString());
    }

    @Test
    public void directionsFromTheUserToTheCompany() {
        DetailsActivity d = details(1);
        // The user's position is set before the tap, so the route has a starting point.
        moveUserTo(d, 50.4501, 30.5234);
        d.findViewById(R.id.show_navigator).performClick();
        Intent maps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        Uri uri = maps.getData();
        // saddr holds the user's position and daddr the company's, each as "lat,lon" and matched
        // to within 1e-4.
        assertPoint(50.4501, 30.5234, uri.getQueryParameter("saddr"));
        assertPoint(50.445991, 30.519308, uri.getQueryParameter("daddr"));
    }

    /** A fix needs both coordinates; here only the latitude is known. */
    @Test
    public void directionsWithoutAFixOnlyAskForGps() {
        DetailsActivity d = details(1);
        // The runner's lifecycle left the longitude at 0, so setting only the latitude leaves the
        // position unknown; the app asks for GPS and starts nothing.
        AppController.userLatitude = 50.4501f;
        d.findViewById(R.id.show_navigator).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Включите GPS в устройстве ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapShowsTheCompany() {
        DetailsActivity d = details(1);
        moveUserTo(d, 50.4501, 30.5234);
        shadowOf(d).clickMenuItem(R.id.action_map);
        MapActivity map = Host.follow(MapActivity.class);
        GoogleMap gm = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // One marker, at the company; the camera centers on it, and the first ground overlay marks
        // the user's position.
        assertEquals(1, gm.getMarkers().size());
        assertPoint(50.445991, 30.519308, gm.getMarkers().get(0).getPosition());
        assertPoint(50.445991, 30.519308, gm.getCameraPosition().target);
        assertPoint(50.4501, 30.5234, gm.getGroundOverlays().get(0).getPosition());
    }

    @Test
    public void galleryPagesThroughThePhotos() {
        details(1).findViewById(R.id.show_gallery).performClick();
        GalleryActivity gallery = Host.follow(GalleryActivity.class);
        AdapterView<?> grid = (AdapterView<?>) gallery.findViewById(R.id.gridview);
        // Three photos; tapping position 1 opens the viewer on the second.
        assertEquals(3, grid.getCount());
        tap(grid, 1);
        final ViewImage view = Host.follow(ViewImage.class);
        // The wait lets the pager's page load its image.
        Host.until(() -> IMG.concat("galushka-2.png").equals(shownImage(view)));
        ((ViewPager) view.findViewById(R.id.pager)).setCurrentItem(2);
        // setCurrentItem(2) counts from 0, so the third photo must show.
        Host.until(() -> IMG.concat("galushka-3.png").equals(shownImage(view)));
    }

    @Test
    public void promotionsOfTheCompanyOpenOne() {
        details(1).findViewById(R.id.actions).performClick();
        PromotionActivityByCompany promotions = Host.follow(PromotionActivityByCompany.class);
        ListView list = (ListView) promotions.findViewById(R.id.promotion_list);
        // Company 1 has one promotion; tapping it opens its details with title and hours.
        assertEquals(1, list.getCount());
        tap(list, 0);
        final DetailsPromotion promotion = Host.follow(DetailsPromotion.class);
        Host.until(() -> "Скидка 20% на бизнес-ланч".equals(text(promotion, R.id.promotion_detail_title)));
        assertEquals("Пн-Пт, 12:00, 16:00", text(promotion, R.id.promotion_work_hourse));
    }

    @Test
    public void postersOfTheCompanyOpenOne() {
        details(1).findViewById(R.id.posters).performClick();
        PosterActivityByCompany posters = Host.follow(PosterActivityByCompany.class);
        ListView list = (ListView) posters.findViewById(R.id.promotion_list);
        // Company 1 has one poster; its details show the poster's image URL.
        assertEquals(1, list.getCount());
        tap(list, 0);
        DetailsPoster poster = Host.follow(DetailsPoster.class);
        assertEquals(IMG + "poster-2.png", ((NetworkImageView) poster.findViewById(R.id.promotion_detal_thumbnail)).getImageURL());
    }

    /**
     * Company 8 is closed and has no promotions nor online booking; company 6 books nothing and
     * has no posters.
     */
    @Test
    public void buttonsAndMarkFollowTheReply() {
        DetailsActivity closed = details(8);
        // Company 8 shows as closed with the red mark; the free-places button and posters stay.
        assertEquals("Закрыто", text(closed, R.id.details_wn));
        assertEquals(R.drawable.ic_red, shadowOf(((ImageView) closed.findViewById(R.id.details_online)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, closed.findViewById(R.id.actions).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.btn_book_online).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.btn_book_offline).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.posters).getVisibility());

        DetailsActivity none = details(6);
        // Company 6 hides both booking buttons and posters, yet keeps its promotions button.
        for (int id : new int[] {R.id.btn_book_online, R.id.btn_book_offline, R.id.posters}) {
            assertEquals(View.GONE, none.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, none.findViewById(R.id.actions).getVisibility());
    }

    /** Company 10 has no logo ("empty.jpg"). */
    @Test
    public void withoutALogoTheBundledThumbnailStays() {
        NetworkImageView logo = (NetworkImageView) details(10).findViewById(R.id.details_thumbnail);
        Host.until(() -> true); // one more frame, so the header is laid out again
        // With no logo, no URL is set and the bitmap shown is the one made from R.drawable.tumb.
        assertNull(logo.getImageURL());
        Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        assertNotNull(shown);
        assertEquals(R.drawable.tumb, shadowOf(shown).getCreatedFromResId());
    }

    /** Opens the company's details by a tap on its row in the company list, and waits for the reply. */
    private DetailsActivity details(int companyId) {
        // Created only on the first call in a test, so every company opened in one test comes from
        // the same list.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        final DetailsActivity d = Host.details(main, companyId);
        ListView list = (ListView) main.findViewById(R.id.list);
        // The expected title is read from the company's row in the list, so the wait ends only
        // when the reply's name matches it.
        final String name = ((Companies) list.getItemAtPosition(Host.position(list, companyId))).getName();
        Host.until(() -> name.equals(d.getSupportActionBar().getTitle()));
        return d;
    }

    /** A location fix as the device's location service delivers it. */
    private static void moveUserTo(android.app.Activity a, double lat, double lon) {
        // The reading goes through the LocationManager shadow, as the device's own service would
        // deliver it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The app stores the position in AppController, so the wait watches the longitude; a
        // longitude of exactly 0 would never end it.
        Host.until(() -> AppController.userLongitude != 0);
    }

    private static void tap(AdapterView<?> list, int position) {
        // getView with the list as parent gives a row view without laying the list out, and the
        // item id comes from the adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String shownImage(ViewImage view) {
        // The page on screen is the fragment with its user-visible hint set and a view made; null
        // when no such fragment exists.
        for (Fragment f : view.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getUserVisibleHint() && f.getView() != null) {
                return ((NetworkImageView) f.getView().findViewById(R.id.big_image)).getImageURL();
            }
        }
        return null;
    }

    private static void assertPoint(double lat, double lon, String latLon) {
        // Splits a "lat,lon" string at the comma; a string without one throws
        // ArrayIndexOutOfBoundsException.
        String[] p = latLon.split(",");
        assertPoint(lat, lon, new LatLng(Double.parseDouble(p[0]), Double.parseDouble(p[1])));
    }

    private static void assertPoint(double lat, double lon, LatLng at) {
        // Both coordinates must match to within 1e-4 degrees.
        assertEquals(lat, at.latitude, 1e-4);
        assertEquals(lon, at.longitude, 1e-4);
    }
}
