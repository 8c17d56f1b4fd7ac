/*
 * Shows quick-search results for companies and asks for more as the list scrolls. Results arrive
 * as a local broadcast from QuickSearchService; the inner receiver parses the JSON into resultList
 * and refreshes the adapter. The scroll listener builds the next request from the query and offset
 * that the last broadcast left behind, and starts the service with it. The loading flag and
 * previousTotal stop the next request until the list has grown. When a reply cannot be parsed, the
 * receiver posts to an Otto bus and ShowMessage shows a toast.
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
import ua.com.velladex.velladex.service.QuickSearchService;
import ua.com.velladex.velladex.utils.QueryBuilder;

/**
 * Quick search screen: shows search results delivered by {@link QuickSearchService}
 * and requests further pages while the list is scrolled.
 */
public class SearchFragment extends Fragment {
	private int currentPage = 0;
	private int previousTotal = 0;
	
	/**
	 * Starts true so that no request is sent until the list first reports more items than
	 * previousTotal.
	 */
	boolean loading = true; 

	private String[] data =	{ "LUX CARTE","Со скидками", "Популярные","Рекомендованные","Работает сейчас"};

	/**
	 * Must match the action of the broadcasts sent back by the search service, or the receiver
	 * never fires.
	 */
	public static final String ACTION = "com.example.hp.simplelistview.Search";
	ListView listView;
	CompaniesListAdapter resultAdapter;

	String request, query;
	/**
	 * Shared with the adapter; the receiver replaces its contents in place and then notifies the
	 * adapter.
	 */
	List<Companies> resultList = new ArrayList<Companies>();
	String response;
	BroadCastReciever reciever;
	/**
	 * With ThreadEnforcer.MAIN, Otto requires register and post to run on the main thread. Local
	 * broadcasts are delivered there, so the receiver may post.
	 */
	Bus bus = new Bus(ThreadEnforcer.MAIN);
	Context context;
	/**
	 * Paging offset sent with each request; it goes up by one each time the list grows.
	 */
	private int lastOffset = 0;

	private Toast toast;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_fragment, null);

		((MainActivity) getActivity()).setActionBarTitle("Поиск");
		// Built once with fixed text, so every failure shows this message and not the string
		// posted on the bus.
		toast =  Toast.makeText(getActivity(), "Нет заведений по запросу", Toast.LENGTH_SHORT);

		ArrayAdapter<String> adapter_find = new ArrayAdapter<String>(this.getActivity(), R.layout.lux_cart, R.id.filter_item, data);
		
        Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
        spinner.bringToFront();
        spinner.setAdapter(adapter_find);
        spinner.setVisibility(View.VISIBLE) ; 
	    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d("SearchService", "Selected " + position); 
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// Registers ShowMessage as a subscriber for the String events that the receiver posts.
		bus.register(this);
		context = getActivity();
		IntentFilter mStatusIntentFilter = new IntentFilter(
				"com.example.hp.simplelistview.Search");

		reciever = new BroadCastReciever();
		// The receiver is registered here and again in onResume; onPause and onDestroy each
		// unregister it.
		LocalBroadcastManager.getInstance(
				getActivity().getApplicationContext()).registerReceiver(
				reciever, mStatusIntentFilter);

		listView = (ListView) v.findViewById(R.id.list);

		// Runs after onCreateView returns, so the adapter is set on the list one main-loop turn
		// later.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				resultAdapter = new CompaniesListAdapter(getActivity(),
						resultList);
				listView.setAdapter(resultAdapter);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Companies object = (Companies) adapterView
						.getItemAtPosition(position);

				Intent intent = new Intent(getActivity(),
						DetailsActivity.class);

				// The company id is passed both as an intent extra and through the static
				// AppController.detalsId.
				intent.putExtra("object", object.getId());
				
				AppController.detalsId = object.getId();

				startActivity(intent);
			}
		});
		
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// do nothing
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				Log.d("SearchService", "OnScroll"); 			

				// While a request is pending, a larger totalItemCount means its results have
				// arrived. The code then clears loading, remembers the new size and moves the
				// offset on. For example, 0 to 20 items gives previousTotal 20 and lastOffset 1.
				if (loading) {
					Log.d("SearchService", "OnScroll - loading ...."); 			
					if (totalItemCount > previousTotal) {
						loading = false;
						previousTotal = totalItemCount;
						currentPage += AppController.PER_PAGE;
						lastOffset++;
					}
				}

				// near the end of the list: ask the service for the next page
				if (!loading	&& (totalItemCount - visibleItemCount) <= (AppController.VISIBLE_THRESHOLD + firstVisibleItem)) {
					// Reached when the items left below the screen are at most VISIBLE_THRESHOLD.
					// For example, with 20 items, 8 visible, the first visible at 10 and a
					// threshold of 5, 12 is at most 15, so the next page is requested.
					Log.d("SearchService", "OnScroll - loading ....query = " ); 			
					// A user token is sent when one is set; otherwise the request is signed with
					// the secret and date-time from QueryBuilder.
					if (!AppController.token.equals("")) {
						request = new Gson().toJson(new SpeedSearchRequestToken(query,AppController.PER_PAGE,lastOffset, "", AppController.deviceId, AppController.token));
					} else {
						request = new Gson().toJson(new SpeedSearchRequest(query,AppController.PER_PAGE,lastOffset, "", AppController.deviceId, QueryBuilder.getSecret(), QueryBuilder.getDateTime()));
					}
					Intent intentService = new Intent(getActivity(), QuickSearchService.class);
					intentService.putExtra("request", request);
					context.startService(intentService);
					Log.d("SearchService", "put query to service");
					// Blocks further requests until onScroll sees the list grow past
					// previousTotal.
					loading = true;
				}
			}
		});

		return v;
	}

	@Subscribe
	public void ShowMessage(String message) {
		// Posts to the main looper so the toast is shown on the UI thread, whatever thread the
		// event came from.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				toast.show(); 
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				reciever, new IntentFilter(ACTION));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				reciever);
		// Hides any failure toast still on screen once the fragment leaves the foreground.
		toast.cancel();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				reciever);
		super.onDestroy();
		toast.cancel();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        getActivity().getActionBar().setTitle("Поиск заведения");
	}

	private class BroadCastReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("SearchService", "BroadCastReciever onReceive ");
			try {
				
				// Clearing before adding means each broadcast replaces the shown results and does
				// not append to them.
				resultList.clear();
				response = intent.getStringExtra("result");
				// Kept for the scroll listener, which sends this query with the next offset.
				query = intent.getStringExtra("query");
				CompaniesResponce companiesResponce = new Gson().fromJson(
						response, CompaniesResponce.class);
				resultList.addAll(companiesResponce.getCompanies());
				resultAdapter.notifyDataSetChanged();
				Log.d("SearchService", "query == " + query);
				AppController.getInstance().SEARCH_RESULT = true; 

			} catch (Exception e) {
				// A missing or malformed result lands here. The list is emptied, SEARCH_RESULT is
				// set to false and the bus triggers the empty-result toast.
				Log.d("SearchService", "Reciver --" + e.getMessage());
				resultList.clear();
				resultAdapter.notifyDataSetChanged();
				
				AppController.getInstance().SEARCH_RESULT = false; 
				bus.post("Нет таких заведений");
			}
		}
	}

}
