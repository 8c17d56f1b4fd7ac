/*
 * Hosts the app's main screen: a navigation drawer whose choices load fragments into
 * R.id.container or start other activities, an action-bar search view that sends non-empty queries
 * to QuickSearchService as a Gson-serialized request, and a city picker that stores city_id and
 * announces the change on the AppController bus. Location is tracked in two ways: onCreate calls
 * initGps, which registers a broadcast PendingIntent for MyLocationUpdateReceiver, and onResume
 * calls registerListener, whose listeners write each fix into AppController.userLatitude and
 * userLongitude. registerListener uses the locationManager and criteria that initGps sets, so
 * initGps must run first. onPause removes the listeners and unregisters from the bus.
 */
package ua.com.velladex.velladex;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ua.com.velladex.velladex.adapter.CompaniesListAdapter;
import ua.com.velladex.velladex.adapter.RestoranListAdapter;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.event.CityChangeEvent;
import ua.com.velladex.velladex.interfaces.ActivityMapCommunicator;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.model.ResponceError;
import ua.com.velladex.velladex.model.ResponceResumed;
import ua.com.velladex.velladex.model.Restoran;
import ua.com.velladex.velladex.reciver.MyLocationUpdateReceiver;
import ua.com.velladex.velladex.request.SpeedSearchRequest;
import ua.com.velladex.velladex.service.QuickSearchService;
import ua.com.velladex.velladex.utils.QueryBuilder;

public class MainActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, ActivityMapCommunicator {

    private final static String TAG = "DYANAMIC_LOCATION_PROVIDER";
    /**
     * Used by registerListener for the chosen providers: 0 ms means updates are not limited by
     * time, only by the 1 m distance below. The fallback that watches every provider passes 0 and
     * 0 instead.
     */
    private static int minUpdateTime = 0; // in milliseconds
    private static int minUpdateDistance = 1;  //in metere
    Criteria criteria;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    String MTAG;
    List<Restoran> restoranList = new ArrayList<Restoran>();
    CompaniesListAdapter cadapter;
    RestoranListAdapter adapter;
    LocationManager locationManager;
    ActionBarDrawerToggle mDrawerToggle;
    private Toast toast;
    private long lastBackPressTime = 0;
    /**
     * Bound to the main looper, so the delayed drawer actions in onNavigationDrawerItemSelected
     * run on the UI thread, where fragment transactions and startActivity are made.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /*
     * Set up LocationListeners for two providers
     */
    private LocationListener bestProviderListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Both listeners send fixes to reactToLocationChange, so whichever provider reports
            // last sets the stored coordinates.
            reactToLocationChange(location);

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        // This listener is registered on the best provider even while it is off, so this fires
        // when that provider turns on and registerListener can move to it.
        @Override
        public void onProviderEnabled(String provider) {

            //If a new provider comes online, it might be even better than this one
            registerListener();
        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
    /**
     * Attached to the best provider that is currently enabled. Its onProviderDisabled re-runs
     * registerListener, while bestProviderListener handles the opposite case of a better provider
     * turning on.
     */
    private LocationListener bestAvaliableProviderListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            reactToLocationChange(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {


        }

        @Override
        public void onProviderEnabled(String provider) {


        }

        @Override
        public void onProviderDisabled(String provider) {

            // The provider in use went away, so pick the providers again
            registerListener();
        }
    };

    public RestoranListAdapter getRestoranListAdapter() {
        return adapter;
    }

    /**
     * Set by passDataToActivity and sent to MapsActivity when drawer position 3 is chosen. It
     * stays null until the first call.
     */
    private List<Companies> companiesList;

    @Subscribe
    public void onResponceError(ResponceError err) {
        Log.d("ResponceError", "some fail....");
        // Logs which request failed and the failure type carried by the event.
        Log.d("ResponceError", err.getFrom() + " " + err.getType());

    }

    @Subscribe
    public void onResponceResumed(ResponceResumed rez) {
        if(rez.equals(true)){
            Log.d("ResponceError", "some fail....");
        }

    }

    /**
     * Builds the criteria that registerListener reuses later, then picks the best enabled
     * provider. If none is enabled, nothing is registered and no last-known position is read.
     */
    private void initGps() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        //
        String providerString = locationManager.getBestProvider(criteria, true);
        if (providerString != null) {
            // Location updates are delivered to MyLocationUpdateReceiver through a pending intent
            int minTimeMs = 5000;
            float minDistanceMeters = 50;
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            Intent iLocalListener = new Intent(this, MyLocationUpdateReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on later
            // calls. Registering it again therefore replaces the earlier request instead of adding
            // a second one.
            PendingIntent intentLocator = PendingIntent.getBroadcast(this, 0, iLocalListener, pendingFlags);
            locationManager.requestLocationUpdates(providerString, minTimeMs, minDistanceMeters, intentLocator);

            // Seeds the shared coordinates at once, so a position exists before the first update
            // arrives. The doubles are narrowed to float.
            Location loc = locationManager.getLastKnownLocation(providerString);
            if (null != loc) {
                AppController.userLatitude = (float) loc.getLatitude();
                AppController.userLongitude = (float) loc.getLongitude();
                Log.d("GIS", AppController.userLatitude + "  " + AppController.userLongitude);
            } else {
                Log.d("GIS", "return null");
            }
        }
    }

    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The bus delivers ResponceError and ResponceResumed events to the @Subscribe methods
        // above.
        AppController.getInstance().bus.register(this);

        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init gps

        try{
            // requestLocationUpdates inside initGps can throw IllegalArgumentException. It is
            // swallowed so the screen still opens, and locationManager and criteria are already
            // set for registerListener by then.
            initGps();
        }catch (IllegalArgumentException iae){

        }


        actionBar = getSupportActionBar();
        ColorDrawable colorDrawable
                = new ColorDrawable(getResources().getColor(R.color.green));
        actionBar.setBackgroundDrawable(colorDrawable);
        // The title is set only on API 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setTitle("Все заведения");
        }


        Context cntx = getApplicationContext();
        SharedPreferences sha = cntx.getSharedPreferences(AppController.PACKAGE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sha.edit();
        // A stored city_id of 0 is rewritten as 1, while a value such as 2 stays as it is. When
        // the key is absent nothing is written, so preferences hold no city_id until the city
        // dialog is used.
        if (sha.contains("city_id")) {
            int city_id = sha.getInt("city_id", 0);
            if (city_id == 0) {
                editor.putInt("city_id", 1);
                editor.commit();
            }
        }

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
        // Wires the fragment to the drawer layout. The activity implements
        // NavigationDrawerCallbacks, and its onNavigationDrawerItemSelected handles the chosen
        // position.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

        // Positions 0 to 9 map to screens. Most actions are posted to run 300 ms later on the main
        // handler rather than now. Each fragment is added on top of the container's current
        // content instead of replacing it, and every fragment except the position 0 list goes on
        // the back stack under its own name.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        switch (position) {
            case 0:
                if (adapter == null) {
                    cadapter = new CompaniesListAdapter(this, AppController.restoranList);
                }

                // Position 0 adds CompaniesList with no back stack entry, so Back does not remove
                // it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        actionBar.setTitle("Все заведения");
                        fragmentManager.beginTransaction().add(R.id.container, new CompaniesList()).commit();
                    }
                }, 300);

                break;
            case 1:

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragmentManager.beginTransaction().add(R.id.container, new PromotionActivity()).addToBackStack("promotion").commit();
                    }
                }, 300);
                break;
            case 2:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        fragmentManager.beginTransaction().add(R.id.container, new PosterFragment()).addToBackStack("poster").commit();

                    }
                }, 300);
                break;
            case 3:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        actionBar.setTitle("Карта");

                        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);

                        // companiesList holds whatever passDataToActivity last stored, or null if
                        // it was never called. The cast lets it travel as an Intent extra.
                        Serializable ser = (Serializable) companiesList;
                        intent.putExtra("companiesList", ser);

                        startActivity(intent);

                    }
                }, 300);


                break;
            case 4:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        fragmentManager.beginTransaction().add(R.id.container, new FullSearchFragment()).addToBackStack("fullsearch").commit();

                    }
                }, 300);
                break;
            case 5:

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragmentManager.beginTransaction().add(R.id.container, new NewsActivity()).addToBackStack("news").commit();
                        actionBar.setTitle("Новости");
                    }
                }, 300);
                break;
            case 6:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        fragmentManager.beginTransaction().add(R.id.container, new AboutUsFragment()).addToBackStack("aboutus").commit();

                    }
                }, 300);
                break;
            case 7:

                // Unlike the other positions, this transaction is committed at once, with no 300
                // ms delay.
                fragmentManager.beginTransaction().add(R.id.container, new HowItWorkFragment()).addToBackStack("howitwork").commit();

                break;
            case 8:
                Context context = getApplicationContext();
                SharedPreferences preferences = context.getSharedPreferences(AppController.PACKAGE, Context.MODE_PRIVATE);
                String tokenLogin = preferences.getString("token", "");

                Log.d("DebugTag", "token present == " + !tokenLogin.equals(""));
                // A non-empty stored token shows the preferences fragment at once. An empty or
                // missing token, which defaults to "", opens ActivityLogin after the delay
                // instead.
                if (!tokenLogin.equals("")) {

                    fragmentManager.beginTransaction().add(R.id.container, new PreferencesActivity()).addToBackStack("prefs").commit();
                }else{
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            actionBar.setTitle("Авторизация");

                            Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                            startActivity(intent);

                        }
                    }, 300);

                }


                break;
            case 9:

                // Position 9 always opens ActivityLogin, whatever token is stored.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        actionBar.setTitle("Авторизация");

                        Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                        startActivity(intent);

                    }
                }, 300);


                break;


        }

    }

    /**
     * Maps section numbers to titles: 1 and 2 set mTitle, and any other number leaves it
     * unchanged.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = "Все заведения";
                break;
            case 2:
                mTitle = "Расширенный поиск";
                break;

        }
    }


    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
    }

    /**
     * Hides the home/up affordance; showToggle below restores it.
     */
    public void hideToggle() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    public void showToggle() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the drawer is open, no menu is inflated and no search listeners are attached. Both
        // branches return the superclass result.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            final MenuItem menuItem = menu.findItem(R.id.action_search);
            final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

            // Expanding and collapsing both replace the container and push onto the back stack
            // under "quick". Collapse restores CompaniesList only while SEARCH_RESULT is false,
            // leaving search results shown otherwise; expanding starts a new search without results.
            MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {

                    Log.d("QQQ", searchView.getQuery().length() + " " + AppController.getInstance().SEARCH_RESULT);
                    boolean searchResultShown = AppController.getInstance().SEARCH_RESULT;

                    if (searchResultShown == false) {

                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, new CompaniesList())
                                .addToBackStack("quick")
                                .commit();

                    }


                    Log.d("MA", "Closed..." + searchView.getQuery().length());

                    // Returning true lets the action view collapse.
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    Log.d("IDEA", "Menu is open....");
                    AppController.getInstance().SEARCH_RESULT = false;

                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new SearchFragment())
                            .addToBackStack("quick")
                            .commit();


                    // Returning true lets the action view expand.
                    return true;
                }
            });

            searchView.setOnQueryTextListener(
                    new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            // Only a non-empty query starts the service. Returning false leaves
                            // the SearchView to run its default submit handling.
                            if (!s.equals("") && s != null) {

                            Context cntx = getApplicationContext();
                            Intent intentService = new Intent(cntx, QuickSearchService.class);

                            // The request carries the query, AppController.PER_PAGE, 0, an empty
                            // string, the device id, and the secret and timestamp from
                            // QueryBuilder. It is sent to the service as JSON under the "request"
                            // extra.
                            SpeedSearchRequest speedSearchRequest = new SpeedSearchRequest(
                                    s,
                                    AppController.PER_PAGE,
                                    0,
                                    "",
                                    AppController.deviceId,
                                    QueryBuilder.getSecret(),
                                    QueryBuilder.getDateTime()
                            );

                            String reqquery = new Gson().toJson(speedSearchRequest);
                            intentService.putExtra("request", reqquery);
                            // Each call delivers a new start request. If QuickSearchService is
                            // already running, it gets another onStartCommand rather than a second
                            // instance.
                            cntx.startService(intentService);
                            Log.d("SearchService", "put query to service");

                        }
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String s) {
                            Log.d("TAG", "QSEARCH");

                            // Unlike submit, every non-empty text change starts a search. Typing
                            // "abc" sends three requests, for "a", "ab" and "abc", while clearing
                            // the field sends none.
                            if (!s.equals("") && s != null) {


                            Context cntx = getApplicationContext();
                            Intent intentService = new Intent(cntx, QuickSearchService.class);

                            SpeedSearchRequest speedSearchRequest = new SpeedSearchRequest(
                                    s,
                                    AppController.PER_PAGE,
                                    0,
                                    "",
                                    AppController.deviceId,
                                    QueryBuilder.getSecret(),
                                    QueryBuilder.getDateTime()
                            );

                            String reqquery = new Gson().toJson(speedSearchRequest);
                            intentService.putExtra("request", reqquery);
                            cntx.startService(intentService);
                            Log.d("SearchService", "put query to service");
                        }
                            // Returning true marks the change as handled, so the SearchView does
                            // not show its default suggestions.
                            return true;
                        }

                    }
            );
            return super.onCreateOptionsMenu(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }


    // Избегать дублирования активитиесов
    private void startActivityAfterCleanup(Class<?> cls) {
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of cls in the
        // task and brings that instance forward, rather than stacking a duplicate.
        Intent intent = new Intent(getApplicationContext(), cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {


            // The chosen index maps to city_id as index + 1, so tapping the first entry stores 1
            // and the second stores 2.
            final String mCatsName[] = {"Киев", "Одесса"};


            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Выберите город для поиска");
            builder.setItems(mCatsName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    Toast.makeText(getApplicationContext(), "Ваш выбор: " + mCatsName[item], Toast.LENGTH_SHORT).show();


                    // setCity
                    Context context = getApplicationContext();
                    SharedPreferences sha = context.getSharedPreferences(AppController.PACKAGE, Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = sha.edit();
                    editor.putInt("city_id", item + 1);
                    // Both the preference and the live AppController.city_id are updated before
                    // CityChangeEvent is posted, so bus subscribers read the new value.
                    AppController.getInstance().city_id = item + 1;
                    Log.d("TAGZ", item + 1 + " << city_id id");
                    editor.commit();


                    AppController.getInstance().bus.post(new CityChangeEvent());

                }
            });

            // The dialog cannot be cancelled, so it closes only when a city is picked.
            builder.setCancelable(false);
            builder.create();
            builder.show();

        } else {

            // This check stands apart from the chain below. After starting MainActivity, a home
            // selection still falls to the final else and returns the superclass result.
            if (id == R.id.home) {

                startActivityAfterCleanup(MainActivity.class);

            }

            if (id == R.id.action_list) {



                // Starts another MainActivity on top of this one without CLEAR_TOP, unlike the
                // home case.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);


            } else if (id == R.id.my_place) {

                final FragmentManager fragmentManager = getSupportFragmentManager();

                // Replaces the container content rather than adding over it. Back restores the
                // previous fragment through the "MainList" entry.
                fragmentManager.beginTransaction().replace(R.id.container, new NearestCompanyFragment()).addToBackStack("MainList").commit();


            } else {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }


    @Override
    public void passDataToActivity(List<Companies> someValue) {
        companiesList = someValue;
    }


    /**
     * Called by both listeners for every fix. Later fixes overwrite earlier ones, whatever
     * provider sent them, and are stored narrowed to float.
     */
    private void reactToLocationChange(Location location) {


        Log.d("GIS", "LOCATION CHANGED ..." + location.getLatitude());

        AppController.userLatitude = (float) location.getLatitude();
        AppController.userLongitude = (float) location.getLongitude();

    }

    /**
     * Removes only the two listeners; the PendingIntent registration made in initGps stays in
     * place.
     */
    private void unregisterAllListener() {
        locationManager.removeUpdates(bestProviderListener);
        locationManager.removeUpdates(bestAvaliableProviderListener);
    }

    /**
     * Starts by removing both listeners, so re-running never leaves a listener doubled. Example,
     * with GPS as the best provider: if GPS is on, both names match and only
     * bestAvaliableProviderListener is registered. If GPS is off and network is on,
     * bestProviderListener watches GPS and bestAvaliableProviderListener watches network. If
     * everything is off, bestProviderListener watches every provider.
     */
    private void registerListener() {
        unregisterAllListener();
        // The best provider by criteria, whether it is enabled or not
        String providerWhenForcedToIgnoreAvail = locationManager.getBestProvider(criteria, false);
        // find out, if the device even has the "ideal" provider currently turned on
        String providerThatIsBestAndMustBeEnabled = locationManager.getBestProvider(criteria, true);

        // If no provider matches even with disabled ones counted, nothing is registered.
        if (providerWhenForcedToIgnoreAvail != null) {
            if (providerWhenForcedToIgnoreAvail.equals(providerThatIsBestAndMustBeEnabled)) {
                // this means that the best provider is also enabled
                locationManager.requestLocationUpdates(
                        providerThatIsBestAndMustBeEnabled,
                        minUpdateTime,
                        minUpdateDistance,
                        bestAvaliableProviderListener
                );
            } else {
                /*
				 * Listen to the best provider (even tho it's off) so we'll find out
				 * when it turns back on, and meanwhile to the best available one,
				 * or to every provider if none is available.
				 */
                locationManager.requestLocationUpdates(
                        providerWhenForcedToIgnoreAvail,
                        minUpdateTime,
                        minUpdateDistance,
                        bestProviderListener
                );

                if (providerThatIsBestAndMustBeEnabled != null) {
                    locationManager.requestLocationUpdates(
                            providerThatIsBestAndMustBeEnabled,
                            minUpdateTime,
                            minUpdateDistance,
                            bestAvaliableProviderListener
                    );
                } else {
                    // No provider is enabled, so every provider is watched with no time or
                    // distance limit. Any provider that turns on triggers
                    // bestProviderListener.onProviderEnabled and a fresh selection.
                    List<String> providers = locationManager.getAllProviders();

                    for (String provider : providers) {
                        locationManager.requestLocationUpdates(
                                provider,
				/*minimum time interval between updates*/0,
				/*minimum distance between updates, in metres*/0,
                                bestProviderListener
                        );
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on the locationManager and criteria set by initGps in onCreate. The bus
        // registration here matches the unregister in onPause.
        registerListener();
        AppController.getInstance().bus.register(this);

    }

    @Override
    protected void onPause() {
        // Listeners are removed before super.onPause, so location callbacks stop reaching the
        // paused screen. The broadcast registration from initGps keeps running.
        unregisterAllListener();
        AppController.getInstance().bus.unregister(this);
        super.onPause();
    }
}
