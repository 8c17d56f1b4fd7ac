/*
 * Fragment that shows an endlessly scrolling list of promotions, loaded page by page through
 * PromotionsService. The scroll listener decides when the list is near its end, builds a
 * token-based or secret-based request for the next offset, and hands its JSON to the service.
 * Results come back as a local broadcast on ACTION_PROMOTION, which BroadCastReciever appends to
 * newsList and shows through the adapter. The loading flag and previousTotal tie the two together:
 * after the first request, another is sent only once the list has grown. Tapping a row opens
 * DetailsPromotion with that promotion's id.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ua.com.velladex.velladex.adapter.PromotionListAdapter;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Promotions;
import ua.com.velladex.velladex.request.BaseRequest;
import ua.com.velladex.velladex.request.PromotionRequest;
import ua.com.velladex.velladex.request.PromotionRequestToken;
import ua.com.velladex.velladex.response.PromotionsResponce;
import ua.com.velladex.velladex.service.PromotionsService;
import ua.com.velladex.velladex.utils.QueryBuilder;

public class PromotionActivity extends Fragment {
    public ListView listView;
    private ProgressDialog pDialog;
    /**
     * Backing list shared by the adapter and the receiver; it is only ever appended to, never
     * cleared.
     */
    List<Promotions> newsList = new ArrayList<Promotions>();
    public PromotionListAdapter adapter;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * True while a page request is outstanding; set when a request goes out and cleared by the
     * scroll listener once the item count grows.
     */
    boolean loading = false;
    /**
     * Offset of the next page, advanced by PER_PAGE for each page received, so it counts items
     * rather than pages: 0, then PER_PAGE, then twice PER_PAGE.
     */
    private int currentPage = 0;
    /**
     * Item count seen when the last page arrived; a count above this is what ends a load.
     */
    private int previousTotal = 0;
    BroadCastReciever reciever;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.promotion_list_activity_main, null);

        // The same receiver object must later be passed to unregisterReceiver, so it is kept in a
        // field.
        reciever = new BroadCastReciever();
        // Receives for as long as the view lives, so a page that comes while the screen is paused
        // is still added to the list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((reciever),
                new IntentFilter(AppController.ACTION_PROMOTION)
        );

        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.promotions));

        listView = (ListView) v.findViewById(R.id.promotion_list);
        // The adapter wraps newsList itself, so appending to the list and calling
        // notifyDataSetChanged is enough to show new rows.
        adapter = new PromotionListAdapter(getActivity(), newsList);
        listView.setAdapter(adapter);
        // clickListener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Promotions object = (Promotions) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), DetailsPromotion.class);
                // Only the promotion id travels in the intent, not the object.
                intent.putExtra("object", object.getId());
                startActivity(intent);

            }
        });

        //scrolling

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Ends the current load once the adapter has more rows than at the last arrival,
                // then moves the offset to the next page. If a page brings no rows the count never
                // grows, loading stays true, and no further request is sent.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        currentPage = currentPage + AppController.PER_PAGE;
                    }
                }
                // Fires when the rows below the visible window are within VISIBLE_THRESHOLD of the
                // end. For example, 20 rows, 8 visible and first visible 9 give 20 - 8 = 12, which
                // is at most 9 + threshold for any threshold of 3 or more. On an empty list all
                // three values are 0, so the first page is requested on the first onScroll call.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + AppController.VISIBLE_THRESHOLD)) {

                    Log.d("POST:", "onScroll... load" + visibleItemCount);
                    BaseRequest request;
                    if (AppController.token.equals("")) {
                        request = new PromotionRequest(AppController.deviceId, QueryBuilder.getSecret(), QueryBuilder.getDateTime(), AppController.PER_PAGE, currentPage);
                    } else {
                        request = new PromotionRequestToken(AppController.deviceId, AppController.token, AppController.PER_PAGE, currentPage);
                    }
                    // The service receives the request as a JSON string under the key request, and
                    // its result comes back through the broadcast receiver, not through a callback
                    // here.
                    Context context = getActivity().getApplicationContext();
                    Intent intentService = new Intent(getActivity(), PromotionsService.class);
                    intentService.putExtra("request", new Gson().toJson(request));
                    context.startService(intentService);
                    Log.d("PromotionService", "put query to service");
                    loading = true;
                }
            }
        });
        return v;
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("POST", "Error Response code: " + error.getMessage());
            }
        };
    }

    /**
     * Appends a parsed page to the list when the reply is non-empty; an empty reply is only
     * logged.
     */
    private Response.Listener<String> createSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("PromotionPOST", "Promotion: " + response.toString());
                if (response.length() > 0) {
                    PromotionsResponce promotionResponce = new Gson().fromJson(response, PromotionsResponce.class);

                    newsList.addAll(promotionResponce.getPromotions());
                    adapter.notifyDataSetChanged();
                } else {
                    Log.d("POST", "no result");
                }
            }
        };
    }

    /**
     * Same as createSuccessListener, except that it also sets loading to true after appending a
     * page.
     */
    private Response.Listener<String> createSuccessListenerScroll() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("PromotionPOST", "Promotion: " + response.toString());
                if (response.length() > 0) {
                    PromotionsResponce promotionResponce = new Gson().fromJson(response, PromotionsResponce.class);

                    newsList.addAll(promotionResponce.getPromotions());
                    adapter.notifyDataSetChanged();
                    loading = true;
                } else {
                    Log.d("POST", "no result");
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onCreateView for the same receiver object.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
        super.onDestroy();
    }

    /**
     * LocalBroadcastManager delivers to this receiver on the main thread, so it can update the
     * adapter directly.
     */
    private class BroadCastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.d("PromotionService", "BroadCastReciever onReceive ");
            try {
                Log.d("PromotionService", "Success_List_");
                // Expects the result extra to be a serialized collection of Promotions. A missing
                // extra makes addAll throw, and that error or a wrong type lands in the catch,
                // which shows a short toast instead.
                Collection<Promotions> successfull = (Collection<Promotions>) intent.getSerializableExtra("result");
                newsList.addAll(successfull);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, "Ошибка получения акций...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

}
