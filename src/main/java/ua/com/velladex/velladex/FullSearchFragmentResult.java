/*
 * Shows paged company search results for a query passed in the fragment arguments. The first page
 * is requested by starting FullSearchService with the raw query. Later pages are requested from
 * QuickSearchService as the list nears its end, each with a JSON request whose offset grows by one
 * per arrived page. Results come back as local broadcasts on ACTION, handled only between onResume
 * and onPause, and each one replaces resultList and refreshes the adapter. When reading a result
 * throws, a string is posted on the Otto bus, and ShowMessage turns it into a toast.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;

import ua.com.velladex.velladex.adapter.CompaniesListAdapter;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.request.SpeedSearchRequest;
import ua.com.velladex.velladex.request.SpeedSearchRequestToken;
import ua.com.velladex.velladex.response.CompaniesResponce;
import ua.com.velladex.velladex.service.FullSearchService;
import ua.com.velladex.velladex.service.QuickSearchService;
import ua.com.velladex.velladex.utils.QueryBuilder;

public class FullSearchFragmentResult extends Fragment {
    Context context;
    BroadCastReciever reciever;
    String query;
    String request;
    ListView listView;
    CompaniesListAdapter resultAdapter;
    String response;
    /**
     * Grows by AppController.PER_PAGE each time the scroll listener sees a page arrive.
     */
    private int currentPage = 0;
    /**
     * List size recorded when the last page arrived; a larger totalItemCount means the pending
     * page has landed.
     */
    private int previousTotal = 0;
    /**
     * True from the moment a page request is sent until the list grows, so scrolling sends at most
     * one request at a time.
     */
    boolean loading = false;
    /**
     * The receiver is registered for this action only, so only broadcasts carrying it reach
     * onReceive.
     */
    public static final String ACTION="com.example.hp.simplelistview.FULLSEARCH";
    /**
     * Entries for the filter spinner, which is made invisible below and whose selection is only
     * logged.
     */
    private  String[] data={ "LUX CARTE","Со скидками","Популярные","Рекомендованные","Работает сейчас"};
    List<Companies> resultList=new ArrayList<Companies>();
    /**
     * ThreadEnforcer.MAIN requires register and post calls on the main thread. Both happen in
     * onCreateView and in onReceive, which LocalBroadcastManager runs on the main thread.
     */
    Bus bus=new Bus(ThreadEnforcer.MAIN);
    /**
     * Page index sent in each scroll request; it starts at 0 and goes up by one per arrived page.
     */
    int offset=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.search_fragment,null);
        RelativeLayout layout=(RelativeLayout)v.findViewById(R.id.subbar);
        layout.setVisibility(View.GONE);
        // The fragment must be created with arguments holding "query"; without them getArguments()
        // is null and this line throws.
        query=getArguments().getString("query");
        ((MainActivity) getActivity()).setActionBarTitle("Расширенный поиск");
        context=getActivity();
        // The first page goes through FullSearchService with the plain query string, whereas later
        // pages send a serialized JSON request.
        Intent intentService = new Intent(getActivity(), FullSearchService.class);
        intentService.putExtra("request",query);
        context.startService(intentService);

        Log.d("FSearchService", "put query to service");
        final ArrayAdapter<String> adapter_find = new ArrayAdapter<String>(
                getActivity(),
                R.layout.lux_cart, R.id.filter_item,
                data);
        Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
        spinner.bringToFront();
        spinner.setAdapter(adapter_find);
        spinner.setVisibility(View.INVISIBLE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("FSearchService", "Selected " + position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Registering here lets ShowMessage receive the string the receiver posts when a result
        // fails to parse.
        bus.register(this);
        context=getActivity();
        IntentFilter filter=new IntentFilter(ACTION);
        // Only created here; it is registered in onResume, so broadcasts sent before the fragment
        // resumes are not handled.
        reciever=new BroadCastReciever();
        listView=(ListView)v.findViewById(R.id.list);
        resultAdapter=new CompaniesListAdapter(getActivity(),resultList);
        listView.setAdapter(resultAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen company's id goes both into the intent extra and into the static
                // AppController.detalsId.
                Companies object=(Companies)parent.getItemAtPosition(position);
                Intent intent=new Intent(getActivity(),DetailsActivity.class);
                intent.putExtra("object",object.getId());
                AppController.detalsId=object.getId();
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("FSearchService", "OnScroll");

                // Example: with previousTotal 0 and a pending request, a 20-item page makes
                // totalItemCount 20 > 0, so loading becomes false, previousTotal becomes 20 and
                // offset goes from 0 to 1.
                if (loading) {
                    Log.d("FSearchService", "OnScroll - loading ....");
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        currentPage += AppController.PER_PAGE;
                        offset++;

                    }
               }
               // Fires when the items left below the visible window are within VISIBLE_THRESHOLD.
               // For example, with 20 items, 8 visible and the first at index 10, the left side is
               // 12 and the right is 10 + threshold. With an empty list all counts are 0, so the
               // test reduces to 0 <= VISIBLE_THRESHOLD.
               if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + AppController.VISIBLE_THRESHOLD )){

                   Log.d("FSearchService", "OnScroll - loading ....query = ");

                   // without a token the request is signed with the secret
                   if(AppController.token.equals("")){
                       // Both request forms carry the query, the current offset, an empty string
                       // and the device id. Only the credential part differs.
                       request = new Gson().toJson(new SpeedSearchRequest(query,offset,"",AppController.deviceId,QueryBuilder.getSecret(),QueryBuilder.getDateTime()));

                   }
                   else{
                       request = new Gson().toJson(new SpeedSearchRequestToken(query,offset,"",AppController.deviceId,AppController.token));

                   }

                   Intent intentService = new Intent(getActivity(), QuickSearchService.class);
                   intentService.putExtra("request",request);
                   context.startService(intentService);

                   Log.d("FSearchService", "put query to service");
                   // Set after starting the service, so the next onScroll calls skip the request
                   // until the list grows.
                   loading = true;
                }

            }
        });
        return v;
    }

    @Subscribe
    public void ShowMessage(String s) {
        // Posting to the main looper makes the toast show on the UI thread whatever thread
        // delivers the event.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getActivity(), "Нет заведений по запросу",
                        Toast.LENGTH_SHORT).show();

            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so results are only applied while the fragment is
        // resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reciever, new IntentFilter(ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
        super.onDestroy();

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Uses the platform action bar, unlike the support action bar title set through
        // MainActivity in onCreateView.
        getActivity().getActionBar().setTitle("Поиск заведения");

    }
    private class BroadCastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("FSearchService","BroadCastReciever onReceive ");
            try {
                // The list is cleared before parsing, so each broadcast replaces the shown
                // companies instead of appending to them.
                resultList.clear();
                response=intent.getStringExtra("result");
                query=intent.getStringExtra("query");
                // A missing or malformed "result" makes this parse, or the getCompanies call on
                // its output, throw, which leads to the catch block.
                CompaniesResponce responce=new Gson().fromJson(response, CompaniesResponce.class);
                resultList.addAll(responce.getCompanies());
                resultAdapter.notifyDataSetChanged();
                Log.d("FSearchService", "query == " + query);
            }
            catch (Exception e){
                Log.d("FSearchService", "Reciver --" + e.getMessage());
                // On failure the list is emptied and a bus message is posted, which reaches
                // ShowMessage and shows the no-results toast.
                resultList.clear();
                resultAdapter.notifyDataSetChanged();
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
                bus.post("Нет таких заведений");


            }





        }

    }

}
