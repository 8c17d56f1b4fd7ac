/*
 * Shows an advanced search screen: on view creation it asks a background service for the available
 * filters, and a local-broadcast receiver, registered between onResume and onPause, turns the
 * service's answer into the category list. The list header holds two checkboxes and two seek bars
 * for opening and closing hours, and the footer holds the submit button. On submit, the selected
 * filter ids kept in AppController's group maps, the hour window, a weekday and optional
 * coordinates are packed into a JSON body. That body is handed to FullSearchFragmentResult as its
 * "query" argument. The weekday comes from an options-menu dialog or, when none was picked, from
 * today's date.
 */
package ua.com.velladex.velladex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.adapter.FilterListAdapter;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.filters.GeneralFilters;
import ua.com.velladex.velladex.interfaces.ActivityFilterCommunicator;
import ua.com.velladex.velladex.interfaces.FragmentCommunicator;
import ua.com.velladex.velladex.model.AdvancesFilters;
import ua.com.velladex.velladex.model.Category;
import ua.com.velladex.velladex.model.QueryJson;
import ua.com.velladex.velladex.request.BaseRequest;
import ua.com.velladex.velladex.service.AdvancedFilterSerivce;
import ua.com.velladex.velladex.utils.QueryBuilder;

public class FullSearchFragment extends Fragment {
    View viewHead,viewFooter;
    String request,response,query;
    SeekBar seekBarOpen,seekBarClose;
    QueryJson queryJson = new QueryJson();
    public Map<Integer, Integer> query_map;
    public Map<Integer,Integer> group_one = new HashMap<>();
    public Map<Integer,Integer> group_two = new HashMap<>();
    public Map<Integer,Integer> group_three = new HashMap<>();
    TextView valueOpen,valueClose;
    CheckBox is_online,is_closest;
    ActivityFilterCommunicator ac;
    BroadCastReciever reciever;
    FragmentCommunicator fc;
    Context context;
    private ListView categoriesList;
    private ArrayList<Category> categories;
    private FilterListAdapter adapter;
    protected Context mContext;
    /**
     * Three-letter weekday code sent in the times block. It stays empty until the day dialog sets
     * it or the first submit fills in today, and it is then kept for later submits.
     */
    String day = "";

    /**
     * Builds the list with its header and footer, requests the filter data from the service and
     * wires every control. The list gets its adapter only when the receiver handles the service's
     * broadcast, so until then it shows just the header and footer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.full_search_fragment,null);
        viewHead = getActivity().getLayoutInflater().inflate(R.layout.full_search_fragment_head,null);
        viewFooter = getActivity().getLayoutInflater().inflate(R.layout.full_search_fragment_footer,null);
        setHasOptionsMenu(true);

        Context cxt = getActivity().getApplicationContext();
        SharedPreferences preferences = cxt.getSharedPreferences(AppController.PACKAGE, android.content.Context.MODE_PRIVATE);
        // The stored city id defaults to 0 when none was saved.
        int city_id = preferences.getInt("city_id",0);

        Log.d("FSF","Pref -- " + city_id + " ");

        reciever = new BroadCastReciever();

        JSONObject query = null;

        // The service request carries the city and the device id. It also carries either the token
        // or, when the token is empty, a secret and a timestamp from QueryBuilder; the submit body
        // repeats the same split.
        try {
            query = new JSONObject();
            int city_code = preferences.getInt("city_id",0);
            if (city_code == 1) city_code = 1;
            query.put("city_id",city_code);

            if(AppController.token.equals("")) {
                query.put("device_id", AppController.deviceId);
                query.put("secret", QueryBuilder.getSecret());
                query.put("date_time", QueryBuilder.getDateTime());
            } else {
                query.put("device_id", AppController.deviceId);
                query.put("token", AppController.token);
            }
        } catch (JSONException e){
            Log.d("FSF", e.getMessage());
        }

        Context context = getActivity().getApplicationContext();

        Intent intentService = new Intent(getActivity(), AdvancedFilterSerivce.class);
        // The request JSON travels as a string extra. Results come back through the local
        // broadcast handled by BroadCastReciever, which is registered only while the fragment is
        // resumed.
        intentService.putExtra("request",query.toString());

        context.startService(intentService);

        mContext = getActivity();

        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.detail_search));
        categoriesList = (ListView) v.findViewById(R.id.categories_filter);
        // The header and footer are added here, before the receiver sets an adapter, which older
        // ListView versions require. The header takes position 0, so every category row sits one
        // position later than its index.
        categoriesList.addHeaderView(viewHead);
        categoriesList.addFooterView(viewFooter);

        is_online = (CheckBox) viewHead.findViewById(R.id.is_online);
        is_closest = (CheckBox) viewHead.findViewById(R.id.is_closest);
        seekBarOpen =(SeekBar) viewHead.findViewById(R.id.seek_bar);
        seekBarClose = (SeekBar) viewHead.findViewById(R.id.seek_bar_minutes);
        valueOpen = (TextView) viewHead.findViewById(R.id.open_time);
        valueClose = (TextView) viewHead.findViewById(R.id.close_time);
        Button btn = (Button) viewFooter.findViewById(R.id.submit_query);

        // Maps progress with round(progress × 0.23): 100 gives 23:00, 50 gives 12:00 because 11.5
        // rounds up, and 2 gives 0:00.
        seekBarOpen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Scale the progress to an hour of the day
                int i = (int) Math.round(progress*0.23);
                // The submit handler reads this label text, not the bar, so the label is the value
                // that is sent.
                valueOpen.setText(String.valueOf(i) + ":00");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Uses the same mapping as the opening bar, but writes the closing-hour label.
        seekBarClose.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int i = (int) Math.round(progress*0.23);
                valueClose.setText(String.valueOf(i) + ":00");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Builds the search body from the current form state and opens the result fragment with
        // it. The filter ids come from the maps in AppController, not from this fragment's own
        // group fields.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager fragmentManager  =  getActivity().getSupportFragmentManager();
                FullSearchFragmentResult myFragment = new FullSearchFragmentResult();
                Bundle bundle  =  new Bundle();
                try{
                    Gson gson = new Gson();
                    Map<String, Object> body = new HashMap<>();

                    // The checkboxes become 0/1 flags because Times and Coordinates carry them as
                    // ints.
                    int online_id = 0 ,closest_id = 0;

                    if (is_online.isChecked()) {
                        online_id = 1;
                    }
                    if (is_closest.isChecked()) {
                        closest_id = 1;
                    }

                    // Falls back to today's weekday only when no day was chosen. The result is
                    // stored in the field, so a later submit reuses it even after the date
                    // changes.
                    if(day.equals("")) {
                        Calendar c = Calendar.getInstance();
                        int iday = c.get(Calendar.DAY_OF_WEEK);
                        switch (iday){
                            case Calendar.SUNDAY:
                                day = "Sun";
                                break;
                            case Calendar.MONDAY:
                                day = "Mon";
                                break;
                            case Calendar.TUESDAY:
                                day = "Tue";
                                break;
                            case Calendar.WEDNESDAY:
                                day = "Wed";
                                break;
                            case Calendar.THURSDAY:
                                day = "Thu";
                                break;
                            case Calendar.FRIDAY:
                                day = "Fri";
                                break;
                            case Calendar.SATURDAY:
                                day = "Sat";
                                break;
                            default:
                                break;
                        }
                    }

                    // A coordinate of exactly 0.0 is treated as unknown and sent as an empty
                    // string. Coordinates are sent at all only when the closest box is checked.
                    String lat = (AppController.userLatitude == 0.0f) ? "" : String.valueOf(AppController.userLatitude);
                    String lng = (AppController.userLongitude == 0.0f) ? "" : String.valueOf(AppController.userLongitude);

                    String q;
                        // An empty token selects the guest body, which carries secret and
                        // date_time instead of token. The maps become keys as group_three to
                        // stations, group_two to services, group_one to kitchens and group_fourth
                        // to types. A group with no values is left out of the JSON entirely, and
                        // values() are copied into lists so Gson writes plain arrays.
                        if (AppController.token.equals("")) {
                            if (AppController.group_three.values().size() > 0) {
                                body.put("stations", new ArrayList<>(AppController.group_three.values()));
                            }
                            if (AppController.group_two.values().size() > 0) {
                                body.put("services", new ArrayList<>(AppController.group_two.values()));
                            }
                            if (AppController.group_one.values().size() > 0) {
                                body.put("kitchens", new ArrayList<>(AppController.group_one.values()));
                            }
                            if (AppController.group_fourth.values().size() > 0) {
                                body.put("types", new ArrayList<>(AppController.group_fourth.values()));
                            }
                            // In this branch times is always sent, with is_online set to 0 or 1.
                            // The hour window and the day therefore apply even when the online box
                            // is unchecked.
                            if (online_id == 1) {
                                body.put("times", new Times(valueOpen.getText().toString(), valueClose.getText().toString(), online_id,day));
                            } else {
                                body.put("times", new Times(valueOpen.getText().toString(), valueClose.getText().toString(), online_id, day));
                            }
                            if (closest_id == 1) {
                                body.put("coordinates", new Coordinates(lat, lng, closest_id));
                            }
                            // Results start at offset 0, with AppController.PER_PAGE items per
                            // page.
                            body.put("offset", 0);
                            body.put("per_page", AppController.PER_PAGE);
                            body.put("device_id", AppController.deviceId);
                            body.put("secret", QueryBuilder.getSecret());
                            body.put("date_time", QueryBuilder.getDateTime());

                            // Gson writes the map, and the Times and Coordinates values become
                            // nested objects keyed by their field names.
                            q = gson.toJson(body);

                        } else {
                            if (AppController.group_three.values().size() > 0) {
                                body.put("stations", new ArrayList<>(AppController.group_three.values()));
                            }
                            if (AppController.group_two.values().size() > 0) {
                                body.put("services", new ArrayList<>(AppController.group_two.values()));
                            }
                            if (AppController.group_one.values().size() > 0) {
                                body.put("kitchens", new ArrayList<>(AppController.group_one.values()));
                            }
                            if (AppController.group_fourth.values().size() > 0) {
                                body.put("types", new ArrayList<>(AppController.group_fourth.values()));
                            }
                            // Unlike the guest branch, a signed-in body carries times only when
                            // the online box is checked. Otherwise the hour window and the chosen
                            // day are not sent.
                            if (online_id == 1) {
                                body.put("times", new Times(valueOpen.getText().toString(), valueClose.getText().toString(), online_id,day));
                            }
                            if (closest_id == 1) {
                                body.put("coordinates", new Coordinates(lat, lng, closest_id));
                            }
                            body.put("offset", 0);
                            body.put("per_page", AppController.PER_PAGE);
                            body.put("device_id", AppController.deviceId);
                            body.put("token", AppController.token);

                            q = gson.toJson(body);
                        }

                    // If building the body throws, this line is skipped. The result fragment still
                    // opens, but its arguments hold no query.
                    bundle.putString("query",q);
                    Log.d("FSearchService","Query --" + q);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                myFragment.setArguments(bundle);
                // Replacing the container and adding the transaction to the back stack under
                // FULLSEARCH lets Back return to this form.
                fragmentManager.beginTransaction().replace(R.id.container, myFragment).addToBackStack("FULLSEARCH").commit();
            }
        });

        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("FullSearchFragment","position - " + String.valueOf(position));
                // A tap on the header itself arrives as position 0 and is passed on as -1.
                Intent intent = new Intent(getActivity(),FullSearchDetals.class);
                // The list has a header view, so shift the position by one
                intent.putExtra("item",position-1);
                startActivity(intent);
            }
        });

        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means a broadcast sent while the fragment
        // is paused does not reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reciever,
                new IntentFilter(AppController.ACTION_ADVANCES_FILTERS));
        // Redraws the existing adapter's rows on return. The list it shows is the categories list
        // held in AppController.
        if (adapter != null) {adapter.notifyDataSetChanged();}
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items the activity or other fragments placed in the menu, so only
        // the full-search menu shows.
        menu.clear();
        inflater.inflate(R.menu.full_search_menu, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
           // The pick_event_day item opens the weekday dialog, and every other item goes to the
           // default handling.
           switch (item.getItemId()) {
            case R.id.pick_event_day:
                pickEvent();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Shows a cancelable dialog listing the weekdays from Monday to Sunday, and tapping one stores
     * its code in day for the next submit. Index i maps to the i-th code of Mon through Sun, so
     * item 6 gives Sun. Closing the dialog without a choice leaves day as it was.
     */
    public void pickEvent() {
        String[] mCatsName = new String[]{
                "Понедельник", "Вторник", "Среда",
                "Четверг", "Пятница", "Суббота", "Воскресенье"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("День работы заведения");
        builder.setItems(mCatsName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item){
                    case 0:
                        day = "Mon";
                        break;
                    case 1:
                        day = "Tue";
                        break;
                    case 2:
                        day = "Wed";
                        break;
                    case 3:
                        day = "Thu";
                        break;
                    case 4:
                        day = "Fri";
                        break;
                    case 5:
                        day = "Sat";
                        break;
                    case 6:
                        day = "Sun";
                        break;
                    default:
                        break;
                }
            }
        });
        // The close button only dismisses the dialog and does not clear a day already chosen.
        builder.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create();
        builder.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
    }

    @Override
    public void onDestroy() {
        // Unregisters again here. LocalBroadcastManager ignores a receiver that is not registered,
        // so the second call after onPause has no effect.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciever);
        super.onDestroy();
    }

    /**
     * Hour-window part of the search body. The times hold label texts such as "9:00", is_online
     * holds the 0/1 flag and selected_day holds a three-letter weekday code.
     */
    class Times {
        String start_time;
        String end_time;
        int is_online;
        String selected_day;
        public Times(String start_time, String end_time, int is_online,String selected_day){
            this.start_time = start_time;
            this.end_time = end_time;
            this.is_online = is_online;
            this.selected_day = selected_day;
        }

    }

    /**
     * Location part of the search body. lat and lon are strings so an unknown position can be sent
     * as an empty string, and is_closest is 1 whenever the submit handler adds this object.
     */
    class Coordinates {
        String lat,lon;
        int is_closest;
        public Coordinates(String latitude, String longitude,int is_closest){
            this.lat = latitude;
            this.lon = longitude;
            this.is_closest = is_closest;
        }
    }

    /** Receives the advanced filters from the service and fills the category list. */
    private class BroadCastReciever extends BroadcastReceiver{
        /**
         * Runs for each ACTION_ADVANCES_FILTERS broadcast, casting the serializable "result" extra
         * to AdvancesFilters. A wrongly typed extra, or any exception in these steps, ends in the
         * catch and shows an error toast instead of a list.
         */
        @Override
        public void onReceive(final Context context, Intent intent){
            Log.d("FSF","BroadCastReciever onReceive ");
            try {
                AdvancesFilters filters = (AdvancesFilters) intent.getSerializableExtra("result");
                String lang =  Locale.getDefault().getLanguage();
                String filter_lang;
                // Russian and Ukrainian ("uk") locales get the "ru" filter texts; every other
                // language falls back to "en".
                if (lang.equals("ru") || lang.equals("uk")) {
                    filter_lang = "ru";
                } else {
                    filter_lang = "en";
                }

                // The parsed filters replace AppController.generalFilters on every broadcast, so
                // they follow the latest service answer.
                AppController.generalFilters = new GeneralFilters(filters,filter_lang);

                // Categories are built once and then shared through AppController, but a new
                // adapter is still created for each broadcast.
                if(AppController.categories == null) AppController.categories = Category.getCategories();
                FullSearchFragment.this.categories = AppController.categories;
                FullSearchFragment.this.adapter = new FilterListAdapter(getActivity(), FullSearchFragment.this.categories);
                FullSearchFragment.this.categoriesList.setAdapter(FullSearchFragment.this.adapter);

            } catch (final Exception e) {
                Log.d("FSF", "Err " + e);
                // The toast is posted to the main looper and uses the receiver's context rather
                // than the fragment's.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Ошибка...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Typed form of the signed-in search body. It has the same filter, time, coordinate and paging
     * fields the submit handler puts in its map, plus the token. The constructor's station
     * parameter and setStation both fill the stations field.
     */
    class FullSearchRequestToken extends BaseRequest{
        ArrayList<Integer> stations;
        ArrayList<Integer> services;
        ArrayList<Integer> kitchens;
        ArrayList<Integer> types;

        Times times;
        Coordinates coordinates;
        int offset;
        int per_page;
        String device_id;
        String token;

        FullSearchRequestToken(ArrayList<Integer> station, ArrayList<Integer> services,
                          ArrayList<Integer> kitchens,ArrayList<Integer> types,
                          Times times, Coordinates coordinates,int offset, int per_page,
                          String device_id,String token){
            this.stations = station;
            this.services = services;
            this.kitchens = kitchens;
            this.types = types;
            this.times = times;
            this.offset = offset;
            this.per_page = per_page;
            this.device_id = device_id;
            this.token = token;
            this.coordinates = coordinates;
        }

        public void setStation(ArrayList<Integer> station) {
            this.stations = station;
        }

        public void setServices(ArrayList<Integer> services) {
            this.services = services;
        }

        public void setKitchens(ArrayList<Integer> kitchens) {
            this.kitchens = kitchens;
        }

        public void setTypes(ArrayList<Integer> types) {
            this.types = types;
        }

        public void setTimes(Times times) {
            this.times = times;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setPer_page(int per_page) {
            this.per_page = per_page;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public void setToken(String token) {
            this.token = token;
        }
        public void setCoordinates(Coordinates coordinates) {this.coordinates = coordinates;}
    }

    /**
     * Guest counterpart of FullSearchRequestToken, matching the empty-token branch of the submit
     * handler. It has the same filter, time, coordinate and paging fields, but secret and
     * date_time take the place of the token.
     */
    class FullSearchRequest extends BaseRequest {
        ArrayList<Integer> stations;
        ArrayList<Integer> services;
        ArrayList<Integer> kitchens;
        ArrayList<Integer> types;
        Times times;
        Coordinates coordinates;
        int offset;
        int per_page;
        String device_id;
        String secret;
        String date_time;

        FullSearchRequest(ArrayList<Integer> station, ArrayList<Integer> services,
                               ArrayList<Integer> kitchens,ArrayList<Integer> types,
                               Times times, Coordinates coordinates,int offset, int per_page,
                               String device_id,String secret,String date_time){
            this.stations = station;
            this.services = services;
            this.kitchens = kitchens;
            this.types = types;
            this.times = times;
            this.offset = offset;
            this.per_page = per_page;
            this.device_id = device_id;
            this.secret = secret;
            this.date_time = date_time;
            this.coordinates = coordinates;
        }

        public void setStation(ArrayList<Integer> station) {
            this.stations = station;
        }

        public void setServices(ArrayList<Integer> services) {
            this.services = services;
        }

        public void setKitchens(ArrayList<Integer> kitchens) {
            this.kitchens = kitchens;
        }

        public void setTypes(ArrayList<Integer> types) {
            this.types = types;
        }

        public void setTimes(Times times) {
            this.times = times;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setPer_page(int per_page) {
            this.per_page = per_page;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }

        public void setDate_time(String date_time) {
            this.date_time = date_time;
        }

        public void setCoordinates(Coordinates coordinates) {this.coordinates = coordinates;}

    }

}
