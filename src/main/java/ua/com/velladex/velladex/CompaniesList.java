/*
 * Shows a scrolling list of companies and pages more in through a background service. Near the end
 * of the list, the scroll listener serializes a request with Gson and starts
 * ListMainActivityService with the page offset. Each page then comes back as a local broadcast
 * whose "companies" extra replaces the shared static list behind the adapter. The loading,
 * previousTotal and lastOffset fields hold the paging state: sending a request sets loading, and
 * growth of the list clears it and advances the offset. Otto bus events either reset that state
 * after a city change or restart loader 0.
 */
package ua.com.velladex.velladex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.badoo.mobile.util.WeakHandler;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.adapter.CompaniesListAdapter;
import ua.com.velladex.velladex.adapter.RestoranListAdapter;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.contentprovider.CompaniesProvider;
import ua.com.velladex.velladex.data.CompaniesHelperDb;
import ua.com.velladex.velladex.event.CityChangeEvent;
import ua.com.velladex.velladex.interfaces.ActivityMapCommunicator;
import ua.com.velladex.velladex.interfaces.FragmentCommunicator;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.request.BaseRequest;
import ua.com.velladex.velladex.request.CompaniesRequest;
import ua.com.velladex.velladex.request.CompaniesRequestToken;
import ua.com.velladex.velladex.response.CompaniesResponce;
import ua.com.velladex.velladex.service.ListMainActivityService;
import ua.com.velladex.velladex.utils.QueryBuilder;

public class CompaniesList extends Fragment implements FragmentCommunicator, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = CompaniesList.class.getSimpleName();
    /**
     * Static, so the rows and any adapter built over them outlive a single instance of the
     * fragment. It is refilled by the broadcast receiver and emptied by loadData.
     */
    private static List<Companies> crestoranList = new ArrayList<>();
    private ProgressDialog pDialog;
    public static CompaniesListAdapter cadapter;
    Context context;
    public static RestoranListAdapter adapter;
    public ListView listView;
    /**
     * Grows by AppController.PER_PAGE each time the scroll listener sees a pending load finish.
     */
    private int currentPage = 0;
    /**
     * List size at the last finished load. A pending load counts as finished only once
     * totalItemCount goes above this value.
     */
    private int previousTotal = 0;
    JSONObject objectQuery;
    /**
     * Static, and set from the host activity in onAttach.
     */
    static ActivityMapCommunicator activityMapCommunicator;
    BroadCastReciever reciever;

    /**
     * True from sending a page request until the list grows. While it is true, onScroll sends no
     * further request.
     */
    boolean loading = false;
    /**
     * One past the last visible position. For example, first visible 10 with 8 visible gives 18.
     */
    int lastItem = 1;
    int pager = 15;
    boolean FLAG = true;
    /**
     * Page number sent as the request offset: 0 for the first page, then one more each time the
     * list grows.
     */
    int lastOffset = 0;
    boolean isLoading = false;

    /**
     * Otto event that carries an OFFSET/LIMIT bundle to GetMore.
     */
    private class LoadMore {
        Bundle bundle;

        LoadMore(Bundle b) {
            bundle = b;
        }

        public Bundle getBundle() {
            return bundle;
        }
    }

    /**
     * Parses the text as JSON into objectQuery. Invalid JSON is swallowed, so objectQuery keeps
     * its previous value.
     */
    @Override
    public void passDataToFragment(String someValue) {
        try {
            objectQuery = new JSONObject(someValue);
        } catch (JSONException e) {

        }
    }

    /**
     * The cast throws ClassCastException unless the host activity implements
     * ActivityMapCommunicator.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.d("SLAM", "onAttach()");
        super.onAttach(activity);
        activityMapCommunicator = (ActivityMapCommunicator) activity;
    }


    /**
     * On a Volley error it asks for the next slice through the bus instead of retrying. With
     * lastItem 18 it posts a LoadMore with OFFSET 28 and LIMIT 10, which GetMore handles.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("POST", "Error Response code: " + error.getMessage());

                Bundle args2 = new Bundle();
                args2.putInt("OFFSET", lastItem + 10); // next query
                args2.putInt("LIMIT", 10);
                AppController.getInstance().bus.post(new LoadMore(args2));


            }
        };
    }

    /**
     * Parses the body with Gson into CompaniesResponce and inserts one row per company through the
     * content resolver. A parse failure is only logged and leaves companiesResponce null, so
     * nothing is inserted.
     */
    private Response.Listener<String> createSuccessListener() {
        return new Response.Listener<String>() {
            public void onResponse(String response) {
                CompaniesResponce companiesResponce = null;


                try {
                    Gson gson = new Gson();

                    companiesResponce = gson.fromJson(response.toString(), CompaniesResponce.class);

                    Log.d("POST", "LoadOffset onScroll: " + companiesResponce.getCompanies().size());
                } catch (Exception e) {
                    Log.d("POST", "ERRRRRRRRRRRRRRRRRR!");
                }

                if (companiesResponce != null && companiesResponce.getCompanies() != null) {

                    int size = companiesResponce.getCompanies().size();

                    Log.d("LAM", "update data " + size);

                    for (int i = 0; i < size; i++) {
                        ContentValues values = new ContentValues();
                        Companies comp = companiesResponce.getCompanies().get(i);
                        values.put("_id", comp.getId());
                        values.put("name", comp.getName());
                        values.put("image_src", comp.getImage_src());
                        values.put("address", comp.getAddress());
                        // A null station name is stored as an empty string; the other fields are
                        // stored as returned.
                        values.put("station_name", comp
                                .getStation_name() == null ? "" : comp.getStation_name());
                        values.put("rating", comp.getRating());
                        values.put("latitude", comp.getLatitude());
                        values.put("longitude", comp.getLongitude());
                        values.put("how_to_get", comp.getHow_to_get());
                        values.put("slug", comp.getSlug());
                        values.put("city_name", comp.getCity_name());
                        values.put("services", comp.getServices());
                        values.put("kitchens", comp.getKitchens());
                        values.put("types", comp.getTypes());
                        values.put("day", comp.getWork_hours());
                        // Needs getActivity() to be non-null when the response arrives, so the
                        // fragment must still be attached.
                        getActivity().getContentResolver().insert(CompaniesProvider.CONTACT_CONTENT_URI, values);
                    }


                    Log.d("SCROLLER", "lastItem =  " + lastItem);
                    Bundle args2 = new Bundle();
                    args2.putInt("OFFSET", lastItem + 10); // next query
                    args2.putInt("LIMIT", 10);

                }

            }

        };
    }


    /**
     * Restarts loader 0 with the event's bundle, so each LoadMore replaces the arguments of the
     * previous load.
     */
    @Subscribe
    public void GetMore(LoadMore loadMore) {
        Bundle byndle = loadMore.getBundle();
        Log.d("LMA", "PROCESS FROM CURSOR...onScroll from: @Subscribe " + lastItem + " " + byndle.get("OFFSET"));
        getLoaderManager().restartLoader(0, byndle, this);

    }

    /**
     * Receives local broadcasts on AppController.ACTION_COMPANIES once onViewCreated registers it.
     */
    private class BroadCastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d("TAGZ", "BroadCastReciever onReceive ");
            try {

                // Each broadcast replaces the whole list rather than appending to it. If the extra
                // is missing or has the wrong type, the exception is caught, the emptied list is
                // shown and a toast is shown on the main looper.
                crestoranList.clear();
                crestoranList.addAll((Collection<? extends Companies>) intent.getSerializableExtra("companies"));
                cadapter.notifyDataSetChanged();
            } catch (Exception e) {
                cadapter.notifyDataSetChanged();
                new WeakHandler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Пока заведений нет...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only created here. It is registered with LocalBroadcastManager in onViewCreated and
        // unregistered in onDestroyView and onDestroy.
        reciever = new BroadCastReciever();
        AppController.getInstance().bus.register(this);
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // onViewCreated runs before this method and assigns listView, so it is non-null here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each adapter item must be a Companies; otherwise this cast fails.
                Companies object = (Companies) parent.getItemAtPosition(position);
                int object_id = object.getId();
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing DetailsActivity in the task is
                // brought back instead of a new copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("object", object_id);
                intent.putExtra("slug", object.getSlug());
                AppController.detalsId = object_id;
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                Log.d("TAGZ", "OnScroll" + totalItemCount + " - " + visibleItemCount);

                // The pending load counts as done once the adapter reports more items than at the
                // last finished load. The page counters then advance, so the next request asks for
                // the following page.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        currentPage = currentPage + AppController.PER_PAGE;
                        lastOffset = lastOffset+1;
                    }
                }


                // Fires when no request is pending and few rows remain below the visible window.
                // For example, with 20 items, 8 visible and the first at 10, the test is 12 <= 10
                // + VISIBLE_THRESHOLD.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + AppController.VISIBLE_THRESHOLD)) {

                    // near the end of the list: ask the service for the next page
                    BaseRequest restoranRequest = null;
                    // A non-empty AppController.token selects the token request. Otherwise the
                    // request carries QueryBuilder's secret and the current date time. Both send
                    // lastOffset and 0.
                    if (!AppController.token.equals("")) {
                        restoranRequest = new CompaniesRequestToken(AppController.deviceId, AppController.token, lastOffset, 0);
                    } else {
                        restoranRequest = new CompaniesRequest(AppController.deviceId,
                                QueryBuilder.getSecret(), QueryBuilder.getDateTime(), lastOffset, 0);
                    }
                    Context context = getActivity().getApplicationContext();
                    Intent intent = new Intent(getActivity(), ListMainActivityService.class);
                    intent.putExtra("offset", lastOffset);
                    // The whole request travels as Gson JSON in the "request" extra, and the
                    // offset is also passed on its own as "offset".
                    intent.putExtra("request", new Gson().toJson(restoranRequest));
                    context.startService(intent);
                    // Set after the service starts, so later scroll callbacks do not request the
                    // same page again until the list grows.
                    loading = true;

                }


            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager adds the returned view to its container.
        return inflater.inflate(R.layout.list_activity_main, null);
    }

    @Override
    public
    void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = new Bundle();
        args.putInt("LIMIT", 10);
        args.putInt("OFFSET", lastItem + 5);
        context = getActivity();

        MainActivity act = (MainActivity) getActivity();
        act.setActionBarTitle("Все заведения");
        // Each new view gets a new adapter over the same static list. The receiver notifies
        // whichever adapter cadapter holds at that moment.
        cadapter = new CompaniesListAdapter(getActivity(), crestoranList);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(cadapter);
        // Registered for as long as the view lives, so a page that comes while the screen is
        // paused still changes the list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reciever, new IntentFilter(AppController.ACTION_COMPANIES));

    }


    @Override
    public void onDestroy() {
        // LocalBroadcastManager ignores a receiver that is not registered, so repeating the
        // onDestroyView unregister has no effect.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
        hidePDialog();
        super.onDestroy();
    }

    /**
     * Dismisses and drops the dialog if there is one, so later calls do nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }


    /**
     * No loader is created here; the list gets its rows from the broadcast receiver, not from a
     * cursor.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Log.d("LMA", "onLoadRest ... ");
    }

    /**
     * Each time the fragment resumes, this replaces the fixed title set in onViewCreated with the
     * R.string.compaines resource.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity act = (MainActivity) getActivity();
        act.setActionBarTitle(getResources().getString(R.string.compaines));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
    }

    /**
     * Empties the visible list at once, then requests offset 0. Scrolling's paging starts over
     * from that page, which is loading until the list grows.
     */
    public void loadData(){
        // Uses cadapter, so loadData can run only after onViewCreated has built it.
        crestoranList.clear();
        cadapter.notifyDataSetChanged();

        // With previousTotal reset to 0, the first non-empty page counts as growth. That clears
        // loading and moves lastOffset to 1.
        lastOffset = 0;
        previousTotal = 0;
        BaseRequest restoranRequest = null;
        if (!AppController.token.equals("")){

            restoranRequest = new CompaniesRequestToken(AppController.deviceId, AppController.token, lastOffset, 0);
        }
        else {
            restoranRequest = new CompaniesRequest(AppController.deviceId,
                    QueryBuilder.getSecret(), QueryBuilder.getDateTime(), lastOffset, 0);}


        Context context = getActivity().getApplicationContext();
        Intent intent = new Intent(getActivity(), ListMainActivityService.class);
        intent.putExtra("offset", lastOffset);
        intent.putExtra("request", new Gson().toJson(restoranRequest));
        context.startService(intent);
        loading = true;
    }

    /**
     * Empties the cached companies table, then requests the first page again. Needs an attached
     * activity for the database and the service.
     */
    @Subscribe
    public void onCityChange(CityChangeEvent e){
        Log.d("TAGZ", "onCityChange event");

        CompaniesHelperDb dbI = new CompaniesHelperDb(getActivity().getApplicationContext());
        SQLiteDatabase db = dbI.getWritableDatabase();
        // A null where clause deletes every row of the companies table.
        db.delete("companies", null, null);

        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so bus events arrive only between onStart and
        // onStop.
        AppController.getInstance().bus.register(this);

    }

    @Override
    public void onStop() {
        AppController.getInstance().bus.unregister(this);
        super.onStop();
    }
}
