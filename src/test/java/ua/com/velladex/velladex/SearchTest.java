/*
 * Drives MainActivity through the action-bar quick search and the drawer's advanced search,
 * checking which company ids each search lists and which id the details screen receives. Before
 * each test, start clears static AppController state and builds a fresh activity, then waits until
 * the company list has rows. The helpers shown, list and ids read whatever fragment currently
 * fills R.id.container. shown yields null until that fragment's view exists, so every wait checks
 * it before reading a list. choose and values walk through FullSearchDetals to pick one filter
 * value by its displayed name.
 */
package ua.com.velladex.velladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.filters.GeneralFilters;
import ua.com.velladex.velladex.model.Category;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.request.SpeedSearchRequest;
import ua.com.velladex.velladex.service.QuickSearchService;
import ua.com.velladex.velladex.utils.QueryBuilder;

/** Quick search (action bar) and advanced search (drawer 4) against the backend stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "ru")
public class SearchTest {

    /**
     * Built anew by start before each test; every helper below reads its fragment manager and
     * views.
     */
    MainActivity main;

    @Before
    public void start() {
        // These static fields outlive one activity in the same test JVM, so they are reset here to
        // keep one test's loaded categories and group entries from carrying into the next.
        AppController.categories = null;
        for (java.util.Map<Integer, Integer> group : List.of(AppController.group_one, AppController.group_two,
                AppController.group_three, AppController.group_fourth)) {
            group.clear();
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every test begins only after CompaniesList is in the container with its first rows, so
        // later waits for other fragments are not racing the first page.
        Host.until(() -> shown(CompaniesList.class) != null && list(shown(CompaniesList.class)).getCount() > 0);
    }

    @Test
    public void quickSearchListsTheMatchesAndOpensTheirDetails() {
        // Expanding this action item is what puts SearchFragment into the container; collapsing it
        // is checked to bring CompaniesList back.
        MenuItem item = searchItem();
        MenuItemCompat.expandActionView(item);
        Host.until(() -> shown(SearchFragment.class) != null);

        ((SearchView) MenuItemCompat.getActionView(item)).setQuery("Галушка", false);
        Host.until(() -> list(shown(SearchFragment.class)).getCount() > 0);
        ListView list = list(shown(SearchFragment.class));
        // Of the companies the backend knows, only company 1 matches "Галушка".
        assertEquals(List.of(1), ids(list));

        list.performItemClick(null, 0, 0);
        // The details screen gets the clicked company's id in its "object" extra, so the id 1
        // listed above must arrive here.
        assertEquals(1, Host.follow(DetailsActivity.class).getIntent().getIntExtra("object", 0));
    }

    @Test
    public void quickSearchWithoutMatchSaysSoAndCollapsingReturnsToTheList() {
        MenuItem item = searchItem();
        MenuItemCompat.expandActionView(item);
        Host.until(() -> shown(SearchFragment.class) != null);

        ((SearchView) MenuItemCompat.getActionView(item)).setQuery("Нетакогоместа", false);
        // A query with no match shows this toast while the result list stays empty.
        Host.until(() -> "Нет заведений по запросу".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(shown(SearchFragment.class)).getCount());

        MenuItemCompat.collapseActionView(item);
        Host.until(() -> shown(CompaniesList.class) != null);
    }

    @Test
    public void collapsingAfterResultsKeepsThemOnlyForThatSearch() {
        MenuItem item = searchItem();
        MenuItemCompat.expandActionView(item);
        Host.until(() -> shown(SearchFragment.class) != null);
        ((SearchView) MenuItemCompat.getActionView(item)).setQuery("Галушка", false);
        Host.until(() -> list(shown(SearchFragment.class)).getCount() > 0);
        // Collapsing right after results arrive leaves SearchFragment in place with those results,
        // unlike a collapse from an empty search.
        MenuItemCompat.collapseActionView(item);
        Host.settle(); // the list's request for a next page is answered too
        // One result remains after the settle, so the extra page request added no rows.
        assertEquals(1, list(shown(SearchFragment.class)).getCount());

        // A new expansion starts an empty search, and only then does collapsing return to
        // CompaniesList.
        MenuItemCompat.expandActionView(item);
        Host.until(() -> shown(SearchFragment.class) != null && list(shown(SearchFragment.class)).getCount() == 0);
        MenuItemCompat.collapseActionView(item);
        Host.until(() -> shown(CompaniesList.class) != null);
    }

    /** Two searches handed to the service before the first reply: each reply is sent and labelled for its own. */
    @Test
    public void queuedQuickSearchesAreAnsweredEachForItsOwnString() throws Exception {
        // Each reply is recorded as its "query" and "result" extras, so a reply labelled with the
        // wrong query shows up as a mismatch below.
        final List<String[]> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(new String[] {intent.getStringExtra("query"), intent.getStringExtra("result")});
            }
        }, new IntentFilter(QuickSearchService.ACTION));
        // Both intents are handed to the service together, so the second is waiting while the
        // first is answered.
        Host.queue(QuickSearchService.class, search("Галушка"), search("Нетакогоместа"));
        Host.until(() -> got.size() == 2);
        for (String[] reply : got) {
            // The query is the assertion message; only the reply labelled "Галушка" may mention
            // "Галушка" in its result.
            assertEquals(reply[0], reply[0].equals("Галушка"), reply[1].contains("Галушка"));
        }
        // Two distinct labels prove neither query was answered twice in place of the other.
        assertNotEquals(got.get(0)[0], got.get(1)[0]);
    }

    /**
     * Builds a service intent whose "request" extra is a SpeedSearchRequest serialised with Gson,
     * carrying the device id, secret and time from the app's own helpers.
     */
    private Intent search(String text) {
        Intent intent = new Intent(main, QuickSearchService.class);
        intent.putExtra("request", new Gson().toJson(new SpeedSearchRequest(text, 10, 0, "", AppController.deviceId,
                QueryBuilder.getSecret(), QueryBuilder.getDateTime())));
        return intent;
    }

    /** A filters reply without the filter lists is reported to the user, not a crash. */
    @Test
    public void advancedSearchReportsAReplyWithoutFilters() {
        // ADVANCES_FILTERS is static and shared by every test, so it is restored in finally even
        // when the wait fails.
        String filters = AppController.ADVANCES_FILTERS;
        AppController.ADVANCES_FILTERS = AppController.HOW_IT_WORK; // a JSON reply without stations
        try {
            // Drawer item 4 opens the advanced search form, which requests its filters from
            // ADVANCES_FILTERS.
            main.onNavigationDrawerItemSelected(4);
            Host.until(() -> "Ошибка...".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppController.ADVANCES_FILTERS = filters;
        }
    }

    @Test
    public void advancedSearchListsTheCompaniesWithEveryChosenFilter() {
        main.onNavigationDrawerItemSelected(4);
        // More than two category rows means the filter lists have loaded, so choose can open a
        // row.
        Host.until(() -> shown(FullSearchFragment.class) != null && categories().getCount() > 2);
        // Row 1 holds the cuisine values and row 3 the metro stations, as the other tests below
        // show.
        choose(1, "Украинская");
        choose(3, "Крещатик");

        main.findViewById(R.id.submit_query).performClick();
        Host.until(() -> shown(FullSearchFragmentResult.class) != null
                && list(shown(FullSearchFragmentResult.class)).getCount() > 0);
        ListView list = list(shown(FullSearchFragmentResult.class));
        // Only companies 1, 3 and 22 carry both the Ukrainian cuisine and the Крещатик station.
        assertEquals(List.of(1, 3, 22), ids(list));

        // Row 1 of the results is company 3, so that id must reach the details screen.
        list.performItemClick(null, 1, 1);
        assertEquals(3, Host.follow(DetailsActivity.class).getIntent().getIntExtra("object", 0));
    }

    @Test
    public void advancedSearchHonoursTheDayTheHoursOnlineAndClosest() {
        AppController.userLatitude = 50.469035f; // at company 19
        AppController.userLongitude = 30.515265f;
        main.onNavigationDrawerItemSelected(4);
        Host.until(() -> shown(FullSearchFragment.class) != null && categories().getCount() > 2);
        choose(1, "Украинская");
        shadowOf(main).clickMenuItem(R.id.pick_event_day);
        // Item 0 of the day dialog is Monday.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Monday
        ((SeekBar) main.findViewById(R.id.seek_bar)).setProgress(96);
        // The open-time label follows the seek bar; at progress 96 it reads 22:00.
        assertEquals("22:00", ((TextView) main.findViewById(R.id.open_time)).getText().toString());
        ((CheckBox) main.findViewById(R.id.is_online)).setChecked(true);
        ((CheckBox) main.findViewById(R.id.is_closest)).setChecked(true);

        main.findViewById(R.id.submit_query).performClick();
        Host.until(() -> shown(FullSearchFragmentResult.class) != null
                && list(shown(FullSearchFragmentResult.class)).getCount() > 0);
        // Open on Monday until 23:00 with Ukrainian food, nearest to the user first.
        assertEquals(List.of(2, 22, 1, 15, 4), ids(list(shown(FullSearchFragmentResult.class))));
    }

    @Test
    public void advancedSearchOffersTheValuesOfTheCityChosenSince() {
        main.onNavigationDrawerItemSelected(4);
        Host.until(() -> shown(FullSearchFragment.class) != null && categories().getCount() > 2);
        // Row 3 opens the station values for the starting city.
        categories().performItemClick(null, 3, 3);
        assertTrue(values(Host.follow(FullSearchDetals.class)).contains("Крещатик"));
        main.onBackPressed();

        shadowOf(main).clickMenuItem(R.id.action_settings);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Одесса
        // Keeping the current filters object lets the wait below tell when the form has loaded the
        // filters for the new city.
        GeneralFilters kyiv = AppController.generalFilters;
        main.onNavigationDrawerItemSelected(4);
        Host.until(() -> shown(FullSearchFragment.class) != null && AppController.generalFilters != kyiv);
        categories().performItemClick(null, 3, 3);
        List<String> stations = values(Host.follow(FullSearchDetals.class));
        assertTrue(stations.contains("Дерибасовская"));
        // An Odesa list must not still hold a Kyiv station.
        assertFalse(stations.contains("Крещатик"));
    }

    /** A device set to Ukrainian gets the filters' Russian texts, as a Russian one does. */
    @Test
    @Config(qualifiers = "uk")
    public void advancedSearchGivesUkrainianUsersTheRussianTexts() {
        // Runs under the "uk" qualifier, overriding the class's "ru".
        main.onNavigationDrawerItemSelected(4);
        Host.until(() -> shown(FullSearchFragment.class) != null && categories().getCount() > 2);
        categories().performItemClick(null, 1, 1);
        // Row 1 is the cuisine category; its value keeps the Russian name "Украинская".
        assertTrue(values(Host.follow(FullSearchDetals.class)).contains("Украинская"));
    }

    private ListView categories() {
        // Assumes FullSearchFragment is shown; with any other fragment in the container this
        // throws.
        return (ListView) shown(FullSearchFragment.class).getView().findViewById(R.id.categories_filter);
    }

    /** Opens the category in the given row of the filter list and checks the value of that name. */
    private void choose(int row, String name) {
        // Opening a category row starts FullSearchDetals, which Host.follow returns.
        categories().performItemClick(null, row, row);
        FullSearchDetals detals = Host.follow(FullSearchDetals.class);
        ListView values = (ListView) detals.findViewById(R.id.list);
        // If name is not among the values, at is -1 and the adapter call below fails, so a
        // misspelt name fails the test there.
        int at = values(detals).indexOf(name);
        values.performItemClick(values.getAdapter().getView(at, null, values), at, at);
        // Submitting applies the picked value and returns to the form for the next choose or the
        // search.
        detals.findViewById(R.id.btn_submit_filter).performClick();
    }

    /**
     * Lists the displayed names in row order; each item must be a Category.
     */
    private static List<String> values(FullSearchDetals detals) {
        ListView values = (ListView) detals.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < values.getCount(); i++) {
            names.add(((Category) values.getItemAtPosition(i)).name);
        }
        return names;
    }

    private MenuItem searchItem() {
        // Reads the search item from the options menu Robolectric recorded for main.
        return shadowOf(main).getOptionsMenu().findItem(R.id.action_search);
    }

    private <T extends Fragment> T shown(Class<T> type) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Returns null both when another fragment type fills the container and when this one has
        // not yet created its view.
        return type.isInstance(f) && f.getView() != null ? type.cast(f) : null;
    }

    private static ListView list(Fragment f) {
        // Callers first check that shown is non-null, because a null fragment here throws.
        return (ListView) f.getView().findViewById(R.id.list);
    }

    /**
     * Collects Companies ids in list order, so the assertions also check ranking.
     */
    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(((Companies) list.getItemAtPosition(i)).getId());
        }
        return ids;
    }
}
