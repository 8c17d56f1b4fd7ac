/*
 * Shows companies near the user's position as an endless list. Scrolling near the bottom builds a
 * JSON request with the stored coordinates, the page offset, and either the session token or a
 * device secret, and hands it to ClosestActivityService. The reply comes back as a local broadcast
 * on AppController.ACTION_CLOSEST, and the inner receiver appends it to crestoranList and
 * refreshes the shared adapter. The loading flag ties the two halves together: it is set when a
 * request starts and cleared only when the list grows, so one page is fetched at a time. The
 * receiver is registered in onCreateView before any request is made and is removed in
 * onDestroyView.
 */
package ua.com.velladex.velladex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.adapter.CompaniesListAdapter;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.interfaces.ActivityMapCommunicator;
import ua.com.velladex.velladex.interfaces.FragmentCommunicator;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.response.CompaniesResponce;
import ua.com.velladex.velladex.service.ClosestActivityService;
import ua.com.velladex.velladex.utils.QueryBuilder;
import ua.com.velladex.velladex.utils.ValidateUtils;

public class NearestCompanyFragment extends Fragment implements FragmentCommunicator {
    /**
     * Static, so it holds whichever host attached last and is shared by every instance of this
     * fragment.
     */
    static ActivityMapCommunicator activityMapCommunicator;

    /**
     * The companies loaded for this fragment, nearest to the user's position first.
     */
    private List<Companies> crestoranList = new ArrayList<>();
    private static final String TAG = NearestCompanyFragment.class.getSimpleName();
    public ListView listView;
    /**
     * Static and public, and replaced with each new view; the receiver calls notifyDataSetChanged
     * on whatever this holds at that moment.
     */
    public static CompaniesListAdapter cadapter;
    private ProgressDialog pDialog;
    BroadCastReciever reciever;
    JSONObject objectQuery;
    private int currentPage = 0;
    /**
     * Row count seen when the last page arrived; the list must grow past it before loading is
     * cleared.
     */
    private int previousTotal = 0;
    /**
     * True from starting a service request until the list grows, which blocks further requests in
     * the meantime.
     */
    boolean loading = false;
    /**
     * Counts pages received, not rows: it goes up by one each time the list grows and is sent as
     * "offset".
     */
    int offset = 0;
    /**
     * Static, so the last request built is shared between instances.
     */
    static JSONObject req;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast holds because the field is only ever assigned an ArrayList.
        outState.putSerializable("crestoranList", (Serializable) crestoranList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // ActivityMapCommunicator.
        activityMapCommunicator = (ActivityMapCommunicator) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment, so registration in onCreateView and both teardown methods
        // deal with the same receiver object.
        reciever = new BroadCastReciever();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.list_activity_main, null);
        // Registered for as long as the view lives, so results broadcast while the screen is
        // paused are still delivered here.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(reciever, new IntentFilter(AppController.ACTION_CLOSEST));
        listView = (ListView) v.findViewById(R.id.list);
        //for update title
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.closest));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Companies object = (Companies) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // The id is stored both in the shared AppController.detalsId and in the "object"
                // extra before DetailsActivity starts.
                AppController.detalsId = object.getId();
                intent.putExtra("object", object.getId());
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastItem = firstVisibleItem + visibleItemCount;
                Log.d("Debug", "Data " + lastItem + " " + firstVisibleItem + " " + visibleItemCount);
                // Once a requested page has landed, totalItemCount exceeds previousTotal, so
                // loading is cleared and offset moves to the next page. If a page adds no rows,
                // the count never grows, so loading stays true and no further page is requested.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        currentPage = currentPage + AppController.PER_PAGE;
                        offset++;
                    }
                }
                // Fetch when the end of the list is within VISIBLE_THRESHOLD rows of the viewport.
                // For example, with a threshold of 5, 20 rows and 8 visible from row 7, 20-8=12 <=
                // 7+5=12, so a request starts. On the first layout all counts are 0, so 0 <=
                // threshold and the first page is asked for at once.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + AppController.VISIBLE_THRESHOLD)) {

                    // A logged-in session sends its token; with an empty token the request carries
                    // date_time and secret from QueryBuilder instead, and all other fields are the
                    // same.
                    if (!AppController.token.equals("")) {
                        try {
                            req = new JSONObject();
                            req.put("lat", AppController.userLatitude);
                            req.put("lon", AppController.userLongitude);
                            req.put("per_page", AppController.PER_PAGE);
                            req.put("offset", offset);
                            req.put("device_id", AppController.deviceId);
                            req.put("token", AppController.token);
                            req.put("city_id", AppController.getInstance().city_id);
                            req.put("lang", "ru");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            req = new JSONObject();
                            req.put("lat", AppController.userLatitude);
                            req.put("lon", AppController.userLongitude);
                            req.put("per_page", AppController.PER_PAGE);
                            req.put("offset", offset);
                            req.put("device_id", AppController.deviceId);
                            req.put("date_time", QueryBuilder.getDateTime());
                            req.put("secret", QueryBuilder.getSecret());
                            req.put("city_id", AppController.getInstance().city_id);
                            req.put("lang", "ru");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("Closest", "LastItem -- " + lastItem);


                    // Whatever checkLatLng returns, the serialized req goes to
                    // ClosestActivityService as the "request" extra, and loading is set so that
                    // later scroll callbacks send nothing until the list grows.
                    if (!ValidateUtils.checkLatLng()) {
                        AppController.getInstance();
                        Log.d("Closest", "AppController.getInstance().userLatitude -- " + AppController.userLatitude);
                        Context context = getActivity().getApplicationContext();
                        Intent intentService = new Intent(getActivity(), ClosestActivityService.class);
                        intentService.putExtra("request", req.toString());
                        Log.d("Closest", req.toString());
                        context.startService(intentService);
                        loading = true;

                    } else {
                        AppController.getInstance();

                        Log.d("Closest", "AppController.getInstance().userLatitude -- " + AppController.userLatitude);
                        Context context = getActivity().getApplicationContext();
                        Intent intentService = new Intent(getActivity(), ClosestActivityService.class);
                        intentService.putExtra("request", req.toString());
                        Log.d("Closest", req.toString());
                        context.startService(intentService);
                        loading = true;
                    }
                }
            }
        });
        // The adapter wraps crestoranList itself, so rows appended by the receiver appear after
        // notifyDataSetChanged.
        cadapter = new CompaniesListAdapter(getActivity(), crestoranList);
        listView.setAdapter(cadapter);
        return v;
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that onDestroyView already removed does nothing in
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
        super.onDestroy();
        // Runs after super.onDestroy; because pDialog is dismissed and nulled, a repeat call does
        // nothing.
        hidePDialog();
    }

    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    public void passDataToFragment(String someValue) {
        try {
            // Malformed input is swallowed and objectQuery keeps its previous value.
            objectQuery = new JSONObject(someValue);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration made in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
    }

    private class BroadCastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.d("SearchService", "BroadCastReciever onReceive ");
            try {
                // A missing result makes cr null and the next line throws; that and a failed cast
                // both end in the catch, which shows a toast.
                CompaniesResponce cr = (CompaniesResponce) intent.getSerializableExtra("result");
                // A response whose companies are null adds nothing and shows no toast.
                if (cr.getCompanies() != null) {
                    crestoranList.addAll(cr.getCompanies());
                    cadapter.notifyDataSetChanged();
                }
            } catch (final Exception e) {

                // Posts the toast to the main looper so it is shown whichever thread delivered the
                // broadcast.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Пока  нет...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
