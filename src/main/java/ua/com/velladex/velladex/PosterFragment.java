/*
 * Lists posters for the current city as an endless list in a fragment. Scrolling near the bottom
 * sends city, language, page offset and either a token or a device secret to PosterService. The
 * reply, broadcast locally under AppController.ACTION_POSTERS, is appended to the list by the
 * inner receiver. The loading flag keeps one request in flight: it is set when a request starts
 * and cleared when the row count grows. A new receiver is made and registered with each view and
 * removed in onDestroyView.
 */
package ua.com.velladex.velladex;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.adapter.PosterByCompanyListAdapter;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Posters;
import ua.com.velladex.velladex.service.PosterService;
import ua.com.velladex.velladex.utils.QueryBuilder;

public class PosterFragment extends Fragment {
    /**
     * Posters from every page received; a new adapter is built over this same list with each view,
     * so it outlives the views.
     */
    List<Posters> newsList = new ArrayList<>();
    public ListView listView;
    public PosterByCompanyListAdapter adapter;
    BroadCastReciever reciever;
    JSONObject queryObject;
    /**
     * True from starting a request until the list grows.
     */
    boolean loading = false;
    int previousTotal = 0;
    int currentPage = 0;
    /**
     * Pages received so far, sent as "offset".
     */
    int offset = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the news list layout and its news_list ListView.
        View v = inflater.inflate(R.layout.news_list_activity_main, null);
        // Created and registered with each view, and unregistered when the view goes, so a page
        // that comes while the screen is paused is still added.
        reciever = new BroadCastReciever();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(reciever, new IntentFilter(AppController.ACTION_POSTERS));
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.posters));
        adapter = new PosterByCompanyListAdapter(getActivity(), newsList);
        listView = (ListView) v.findViewById(R.id.news_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Posters object = (Posters) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), DetailsPoster.class);
                intent.putExtra("object", object.getId());
                intent.putExtra("src", object.getPoster_src());
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loading) {
                    // Clears loading and advances offset only when rows were added; an empty page
                    // leaves loading set and stops further requests.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        currentPage = currentPage + AppController.PER_PAGE;
                        offset++;
                    }
                }
                // For example, with a threshold of 5, 25 rows and 6 visible from row 14, 25-6=19
                // <= 14+5=19, so a request goes out. With no rows yet, 0 <= 5, so the first page
                // is requested.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + AppController.VISIBLE_THRESHOLD)) {
                    JSONObject queryObject = null;
                    try {
                        queryObject = new JSONObject();
                        queryObject.put("city_id", AppController.getInstance().city_id);
                        queryObject.put("lang", AppController.getInstance().lang);
                        queryObject.put("offset", offset);
                        // An empty token means no session, so secret and date_time from
                        // QueryBuilder are sent in its place.
                        if (AppController.token.equals("")) {
                            queryObject.put("device_id", AppController.deviceId);
                            queryObject.put("secret", QueryBuilder.getSecret());
                            queryObject.put("date_time", QueryBuilder.getDateTime());
                        } else {
                            queryObject.put("device_id", AppController.deviceId);
                            queryObject.put("token", AppController.token);
                        }
                    } catch (JSONException e) {
                        e.getStackTrace();
                    }
                    Context context = getActivity().getApplicationContext();
                    Intent intentService = new Intent(getActivity(), PosterService.class);
                    // Even if a put failed, the partly filled object is sent.
                    intentService.putExtra("request", queryObject.toString());
                    context.startService(intentService);
                    Log.d("NewsService", "put query to service");
                    // Blocks further requests until the receiver's append makes the row count
                    // grow.
                    loading = true;

                }
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onCreateView; the next view makes a new receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
    }

    @Override
    public void onDestroy() {
        // Unregistering again after onDestroyView does nothing in LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
        super.onDestroy();
    }

    private class BroadCastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                // A null or wrongly typed result throws and lands in the catch, which shows a
                // toast and leaves the list as it was.
                newsList.addAll((List<Posters>) intent.getSerializableExtra("result"));
                adapter.notifyDataSetChanged();
            } catch (Exception e) {

                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Пока афиш нет...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
