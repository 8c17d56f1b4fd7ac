/*
 * Shows news for the current city as an endless list in a fragment. Scrolling near the bottom
 * sends a JSON request with city, language, page offset and credentials to NewsService. The reply,
 * broadcast locally under ACTION, is appended to newsList by the inner receiver. The loading flag
 * allows one outstanding request: it is set when the service is started and cleared once the list
 * grows.
 */
package ua.com.velladex.velladex;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.adapter.NewsListAdapter;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.News;
import ua.com.velladex.velladex.service.NewsService;
import ua.com.velladex.velladex.utils.QueryBuilder;

public class NewsActivity extends Fragment {
    /**
     * Only local broadcasts carrying exactly this action reach the receiver registered in
     * onCreateView.
     */
    public static final String ACTION = "com.example.hp.simplelistview.NEWS";
    public NewsListAdapter adapter;
    /**
     * Shared with the adapter; the receiver appends each page here.
     */
    List<News> newsList = new ArrayList<>();
    public ListView listView;
    private ProgressDialog pDialog;
    BroadCastReciever reciever;
    JSONObject queryObject;
    /**
     * Set when a request starts and cleared when totalItemCount passes previousTotal.
     */
    boolean loading = false;
    int previousTotal = 0;
    int currentPage = 0;

    /**
     * Counts received pages and is sent as "offset", starting at 0 for the first page.
     */
    int offset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One receiver per fragment instance, reused when the view is recreated.
        reciever = new BroadCastReciever();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.news_list_activity_main, null);
        // The receiver gets ACTION broadcasts for as long as the view lives, so a page that comes
        // while the screen is paused is still added.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(reciever, new IntentFilter(ACTION));
        adapter = new NewsListAdapter(getActivity(), newsList);
        listView = (ListView) v.findViewById(R.id.news_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                News object = (News) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), DetailsNews.class);
                // Passes the whole News object rather than its id.
                intent.putExtra("object", object);
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A page that adds no rows leaves the count unchanged, so loading stays true and
                // paging stops.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        currentPage = currentPage + AppController.PER_PAGE;
                        offset++;
                    }
                }
                // For example, with VISIBLE_THRESHOLD 5, 30 rows and 10 visible from row 15,
                // 30-10=20 <= 15+5=20, so the next page is requested. The first layout, with all
                // counts 0, always requests page 0.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + AppController.VISIBLE_THRESHOLD)) {
                    // A local variable that shadows the queryObject field; the field is left
                    // untouched.
                    JSONObject queryObject = null;
                    Log.d("NEWS", "OFFSET = "+offset);
                    try {
                        queryObject = new JSONObject();
                        queryObject.put("city_id", AppController.getInstance().city_id);
                        queryObject.put("lang", AppController.getInstance().lang);
                        queryObject.put("offset", offset);
                        // With no session token, secret and date_time from QueryBuilder go with
                        // the device id; otherwise the token does.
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
                    Intent intentService = new Intent(getActivity(), NewsService.class);
                    // If a put failed, the partly filled object is still sent.
                    intentService.putExtra("request", queryObject.toString());
                    context.startService(intentService);
                    Log.d("NewsService", "put query to service");
                    // Set after starting the service, so scroll events that come before the reply
                    // send nothing.
                    loading = true;

                }
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
    }

    @Override
    public void onDestroy() {
        // A second unregister after onDestroyView does nothing in LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
        super.onDestroy();
    }

    private class BroadCastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.d("SearchService", "BroadCastReciever onReceive ");
            try {
                // A null or wrongly typed result throws here and falls to the catch, which shows a
                // toast instead of changing the list.
                newsList.addAll((List<News>) intent.getSerializableExtra("result"));
                Log.d("SearchService", "newsList -->> " + newsList.size());
                adapter.notifyDataSetChanged();
            } catch ( Exception e) {

                // The toast is posted to the main looper, so it shows whichever thread ran
                // onReceive.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Пока новостей нет...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
