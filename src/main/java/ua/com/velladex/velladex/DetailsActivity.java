/*
 * Shows one company's details, chosen by the int extra "object", and lets the user book, call,
 * navigate, open related screens and share the company to VK or Facebook. onCreate serializes a
 * request for CompanyDetailService and registers a local receiver for ACTION_DETAILS. When a
 * broadcast for this company arrives, UpdateUI parses it on a worker thread into responce, cd, the
 * coordinates and sf, then fills the header views and the recommendation list on the main thread.
 * Most click handlers read those shared fields, so they do nothing useful until the first reply is
 * parsed. Location callbacks write the user's position into AppController, where the navigator
 * button reads it.
 */
package ua.com.velladex.velladex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.util.VKUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.adapter.RecommendationCompaniestListAdapter;
import ua.com.velladex.velladex.adapter.RestoranListAdapter;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.contentprovider.CompaniesProvider;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.model.CompanyDetails;
import ua.com.velladex.velladex.model.Gallery;
import ua.com.velladex.velladex.reciver.MyLocationUpdateReceiver;
import ua.com.velladex.velladex.request.BaseRequest;
import ua.com.velladex.velladex.request.CompanyRequest;
import ua.com.velladex.velladex.request.CompanyRequestToken;
import ua.com.velladex.velladex.response.CompanyResponce;
import ua.com.velladex.velladex.service.CompanyDetailService;
import ua.com.velladex.velladex.utils.QueryBuilder;

/**
 * Also serves as loader callbacks for a cursor over CompaniesProvider's details table;
 * onCreateLoader builds that cursor for loader id 0.
 */
public class DetailsActivity extends ActionBarActivity  implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Minimum time in milliseconds and distance in meters between updates for the listeners that
     * registerListener requests. A time of 0 lets updates arrive as often as the provider sends
     * them, limited only by the 1 m distance.
     */
    private static int minUpdateTime = 0;
    private static int minUpdateDistance = 1; // in meters

    /**
     * VK permission scope used to authorize again when the token expires; the share button itself
     * asks only for friends and wall.
     */
    private static final String[] sMyScope =         new String[] {
            "friends",
            "wall",
            "photos",
            "nohttps"
    };

    /**
     * VK user id of the logged-in user, as a string. getUserId_2 sets it and shareIt posts to that
     * wall as owner_id; it stays empty until the id lookup succeeds.
     */
    String shareWall = "";

    /**
     * Facebook lifecycle helper; the lifecycle methods and onActivityResult forward to it, so a
     * tracked share dialog can report its result.
     */
    private UiLifecycleHelper uiHelper;

    private final Handler myHandler = new Handler();

    /**
     * Both fields refer to this activity; activity is the owner passed to the Facebook
     * ShareDialogBuilder.
     */
    Activity activity = this;
    final Context context = this;
    RestoranListAdapter adapter;
    public static Bus bus;
    Criteria criteria;
    CompanyResponce responce;
    Button btnGallery, btnNavigator, btnCheckPlaces, btnBook, btnCall, btnAbout, btnReview, btnPosters;
    /**
     * Feed dialog data built in UpdateUI.doInBackground; it is null until then, and
     * publishFeedDialog returns early while it is null.
     */
    ShareFacebook sf;
    TextView tKitchen, tServices, tTypes, tStations, tWorkTime,
            tWork_now, tAddress, tPhones, look_review;

    NetworkImageView thumbNail;
    ListView listView;
    View viewHead;
    Gallery galleryItemList;
    /**
     * Company part of the last parsed reply; UpdateUI sets it, and its onPostExecute and the
     * schedule dialog read it.
     */
    CompanyDetails cd = null;
    ImageView status;
    BroadCastReciever reciever;
    ActionBar ab;
    String result, phoneObject;
    RatingBar ratingBar;
    JSONArray promo;
    /**
     * Company id from the "object" extra, 0 when absent; it selects the request, the loader row
     * and which broadcast replies this screen accepts.
     */
    int details_id;
    /**
     * Starts the thumbnail's background spinner; posted to handlerx in onCreate, stopped in
     * UpdateUI.onPostExecute, and a still-pending post is dropped by recommendationView.
     */
    Runnable preload_animation;
    String logo_path_global;
    Handler handler;
    Handler handlerx = new Handler(Looper.getMainLooper());
    /**
     * Company coordinates from the reply; both are 0 until UpdateUI parses one, and they go to
     * MapActivity and into the navigator URL.
     */
    float longitude, latitude;
    RecommendationCompaniestListAdapter recommendationAdapter;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Company slug from the intent, used to build the share links for VK and Facebook.
     */
    String slug;
    /**
     * Backing list of recommendationAdapter; UpdateUI appends the companies of each accepted reply
     * to it.
     */
    private List<Companies> recommendationList = new ArrayList<Companies>();

    int companyId;

    private static final String TAG = "DYANAMIC_LOCATION_PROVIDER";
    LocationManager locationManager;

    /**
     * Plain holder for the feed dialog's name, caption, description, link and picture parameters.
     */
    private static class ShareFacebook {

        public String caption;
        public String description;
        public String link;
        public String name;
        public String picture;

    }

    private class SessionStatusCallback implements Session.StatusCallback
    {
        @Override
        public void call(Session session, SessionState state, Exception exception) {

        }

    }



    /**
     * Receives the results of VKSdk.authorize. A new or accepted token continues the share with
     * getUserId_2, an expired token asks for authorization again with sMyScope, a captcha error
     * shows the SDK's captcha dialog, and a denial is ignored.
     */
    private final VKSdkListener sdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
            new VKCaptchaDialog(captchaError).show();
        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            VKSdk.authorize(sMyScope);
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            Log.d("TAGD", "newToken onReceiveNewToken");
            getUserId_2();
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token)
        {
            Log.d("TAGD", "newToken onAcceptUserToken");
            getUserId_2();
        }

    };

    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns a loader only for id 0; any other id gives null. The selection inlines
        // details_id, so an id of 42 gives " _id = 42" and no selection args are passed.
        String[] projection = {"_id", "responce"};
        String[] mSelectionArgs = { "_id" };
        int[] layoutItems =
                {
                        2
                };
        CursorLoader loader = null;

        switch(id) {
            case 0:Log.d("DA_LOADER", "case 0");
                loader = new CursorLoader(
                        this,
                        CompaniesProvider.DETAILS_CONTENT_URI,
                        projection,
                        " _id = " + details_id,
                        null, null
                );
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if(data.getCount() > 0) {
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    /**
     * The location listeners are registered here and removed in onPause. The details receiver is
     * registered in onCreate and removed in onDestroy, so a reply sent while paused is still
     * handled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        VKUIHelper.onResume(this);
        // registerListener removes both listeners first, so repeated resumes do not stack
        // duplicate registrations.
        registerListener();
        Log.d("CSD","onResume .... MAIN");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        Log.d("CSD","onSaveInstanceState .... MAIN");

    }

    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        // Location listeners stop while the screen is paused, and onResume sets them up again.
        unregisterAllListener();
        Log.d("CSD","onPause .... MAIN");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        VKUIHelper.onDestroy(this);
        // Undoes the registrations made in onCreate: the local broadcast receiver and the bus
        // subscription.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(reciever);
        AppController.getInstance().bus.unregister(this);
        Log.d("CSD","onDestroy .... MAIN");

    }


    /**
     * Builds a Volley error listener that only logs the error message.
     */
    public Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Log.d("POST", "Error Response code: " + error.getMessage());
            }
        };
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        // action_list opens MainActivity and home closes this screen. action_map passes the
        // company coordinates, which are 0 until a reply has been parsed. Other items go to the
        // superclass.
        switch(id){
            case R.id.action_list:
                Intent listIntent = new Intent(DetailsActivity.this, MainActivity.class);
                startActivity(listIntent);
                result = true;
                break;
            case android.R.id.home:
                finish();
                result = true;
                break;
            case R.id.action_map:
                Intent intent = new Intent(this, MapActivity.class);
                intent.putExtra("longitude",longitude );
                intent.putExtra("latitude", latitude);
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return  result;
    }


    /**
     * Fallback when the native share dialog cannot be shown. It does nothing until UpdateUI has
     * set sf. The session opens with the login UI allowed. The feed dialog appears only when the
     * state name is exactly "OPENED". Any other state, including a closed or failed one, shows
     * nothing.
     */
    private void publishFeedDialog() {
        if (sf == null) return;
        Session.openActiveSession(this, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (exception != null) Log.d("DActiv", exception.getMessage());
                Log.d("DActiv", "Session State: " + session.getState());
                if (session.getState().toString().equals("OPENED")) {
                    // Parameters come from sf, so the link is the company web site and the picture
                    // is its logo URL as parsed by UpdateUI.
                    Bundle params = new Bundle();
                    params.putString("name", sf.name);
                    params.putString("caption", sf.caption);
                    params.putString("description", sf.description);
                    params.putString("link", sf.link);
                    params.putString("picture",sf.picture);

                    WebDialog feedDialog = (
                            new WebDialog.FeedDialogBuilder(DetailsActivity.this,
                                    Session.getActiveSession(),
                                    params))
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                                @Override
                                public void onComplete(Bundle values,
                                                       FacebookException error) {
                                    // Toasts map the outcome: no error with a post_id is a
                                    // successful publication; no error without a post_id, or a
                                    // cancel exception, is shown as cancelled; any other error is
                                    // shown as a publication error.
                                    if (error == null) {
                                        // When the story is posted, report the success
                                        final String postId = values.getString("post_id");
                                        if (postId != null) {
                                           Toast.makeText(getApplicationContext(), "Успешная публикация ", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // User clicked the Cancel button
                                            Toast.makeText(getApplicationContext(),
                                                    "Публикация отменена",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (error instanceof FacebookOperationCanceledException) {
                                        // User clicked the "x" button
                                        Toast.makeText(getApplicationContext(),
                                                "Публикация отменена",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Generic, ex: network error
                                        Toast.makeText(getApplicationContext(),
                                                "Ошибка публикации",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                            })
                            .build();
                    feedDialog.show();
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.details_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both SDKs see every result. The Facebook helper matches the share call tracked by the
        // fb_share button, and VKUIHelper handles its own authorization result.
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("ActivityShare", String.format("Error: %s", error.toString()));
                Toast.makeText(getApplicationContext(), String.format("Error: %s", error.toString()), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("ActivityShare", "Success!");
            }
        });
        VKUIHelper.onActivityResult(this, requestCode, resultCode, data);

    }



    /**
     * Fetches the current VK user with users.get and takes the id of the first element of the
     * response array, so {"response":[{"id":123}]} sets shareWall to "123" before shareIt posts.
     * If the JSON lacks that shape, the exception is swallowed and nothing is posted.
     */
    private  void getUserId_2(){
        VKRequest request = VKApi.users().get();
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.d("TAG", response.json.toString());
                try {
                    JSONArray res = new JSONArray(response.json.getString("response"));
                    JSONObject user = new JSONObject(res.get(0).toString());
                    shareWall = String.valueOf(user.getInt("id"));
                    shareIt();
                } catch (JSONException e) {
                    // not json
                }

            }
        });
    }

    /**
     * Posts a link to the company page, domain + "/zavedeniya/view/" + slug + "/", to the wall of
     * shareWall with a fixed message. A toast confirms the post on completion, and errors are
     * ignored.
     */
    private  void shareIt(){
        VKAttachments attachments = new VKAttachments();
        VKApiLink link = new VKApiLink();
        link.url = AppController.domain + "/zavedeniya/view/"+slug+"/";
        link.description = "Ресторан";
        attachments.add(link);
        VKApiMessage message = new  VKApiMessage();
        message.body = "Хороший ресторан";
        VKRequest req = VKApi.wall().post(VKParameters.from("owner_id",shareWall,"attachments",attachments,  "message", "посетил, мне понравилось"));
        VKRequest.VKRequestListener vkRequestListener;
        VKApi.users().get();
        vkRequestListener = new VKRequest.VKRequestListener() {
            public void onComplete(VKResponse response) {
                Log.d("TAGD", response.json.toString());
                Toast.makeText(getApplicationContext(), "Публикация размещена на вашей стене", Toast.LENGTH_SHORT).show();
            }
            public void onError(VKError error) {

            }
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {

            }
        };
        req.executeWithListener(vkRequestListener);
    }



    /**
     * Otto subscriber for String posts on the app bus; any value but "update" is ignored. It
     * cancels a still-pending spinner start and hides the promotions and posters buttons when
     * those lists are empty, reading responce as set by UpdateUI.
     */
    @Subscribe
    public void recommendationView(String status){
        if(status.equals("update")){
            handlerx.removeCallbacks(preload_animation);
            if(responce.getCompany().getPromotions().size()==0){
                btnAbout.setVisibility(View.GONE);}
            if(responce.getCompany().getPoster().size()==0){
                btnPosters.setVisibility(View.GONE);}
        }

    }

    /**
     * Only logs login and logout; it reaches the first UiLifecycleHelper through callback.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            Log.i("DAactiv", "Logged in...");
        } else if (state.isClosed()) {
            Log.i("DAactiv", "Logged out...");
        }
    }

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_recomm);
        // The company id arrives as "object" and the slug as "slug"; the id picks the request and
        // the replies this screen accepts.
        details_id = getIntent().getIntExtra("object",0);
        slug = getIntent().getStringExtra("slug");
        // Registering with the bus lets recommendationView receive posts, until onDestroy.
        AppController.getInstance().bus.register(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        // Criteria for location provider for best accuracy and paremeters
        locationManager =  (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Fine accuracy at low power, with no altitude, bearing or speed, and cost allowed;
        // registerListener reuses these same criteria.
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);

        // Best enabled provider. If none is enabled, best is null, no updates are requested here
        // and location stays null.
        String best = locationManager.getBestProvider(criteria, true);
        Location location = null;
        int minTime = 500;
        int minDistanceChange = 50;
        int requestCode = 0;
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time the
        // screen is created, with its extras updated. That PendingIntent delivers updates for
        // every 500 ms or 50 m to MyLocationUpdateReceiver.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        Intent detailsIntent = new Intent(this, MyLocationUpdateReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, detailsIntent, flags);

        if (best != null) {
            locationManager.requestLocationUpdates(best, minTime, minDistanceChange, pendingIntent);
            location = locationManager.getLastKnownLocation(best);
        }

        // The last known fix seeds the shared user coordinates that the navigator button checks;
        // without a fix they keep their previous values.
        if(location!=null) {
            AppController.getInstance().userLatitude = (float) location.getLatitude();
            AppController.getInstance().userLongitude = (float) location.getLongitude();
            Log.d("GIS", AppController.getInstance().userLatitude+"  "+AppController.getInstance().userLongitude);
        } else {
            Log.d("GIS", "return null");
        }

        Log.d("DETAILS_DEBUG", "OBJID == "+details_id+" "+AppController.getInstance().city_id );

        BaseRequest request;

        // A non-empty stored token selects the token request; otherwise the request carries
        // QueryBuilder's secret and current date-time. Both carry details_id and 1.
        if(!AppController.getInstance().token.equals("")){
            request = new CompanyRequestToken(
                    AppController.deviceId,
                    AppController.getInstance().token, details_id, 1);

        } else {
            request = new CompanyRequest(
                    AppController.deviceId,
                    QueryBuilder.getSecret(),
                    QueryBuilder.getDateTime(), details_id, 1);

        }
        // The request travels to CompanyDetailService as a Gson JSON string, together with the id
        // and sync "update". BroadCastReciever, registered later in this method, handles
        // ACTION_DETAILS broadcasts that carry the reply.
        Context context = getApplicationContext();
        Intent intentService = new Intent(context, CompanyDetailService.class);
        intentService.putExtra("request", new Gson().toJson(request));
        intentService.putExtra("details_id",details_id);
        intentService.putExtra("sync", "update");
        context.startService(intentService);

        listView = (ListView) findViewById(R.id.list_recommendation);
        // The details layout becomes the header view of the recommendation list, so every detail
        // widget is looked up in viewHead rather than in the activity layout.
        viewHead = getLayoutInflater().inflate(R.layout.activity_details_info, null);
        tServices = (TextView) viewHead.findViewById(R.id.details_services);
        tKitchen = (TextView) viewHead.findViewById(R.id.details_kitchens);
        tTypes = (TextView) viewHead.findViewById(R.id.details_types);
        tStations = (TextView) viewHead.findViewById(R.id.details_stations);
        tPhones = (TextView) viewHead.findViewById(R.id.details_phone);
        tWork_now = (TextView) viewHead.findViewById(R.id.details_wn);
        tAddress = (TextView) viewHead.findViewById(R.id.details_address);
        tWorkTime = (TextView) viewHead.findViewById(R.id.details_time);
        look_review = (Button) viewHead.findViewById(R.id.look_review);
        ratingBar = (RatingBar) viewHead.findViewById(R.id.ratingbar);
        thumbNail = (NetworkImageView) viewHead.findViewById(R.id.details_thumbnail);
        btnPosters = (Button) viewHead.findViewById(R.id.posters);
        btnPosters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // responce is null until the first reply is parsed; until then the tap does nothing.
                if (responce == null) return;
                Intent buyIntent = new Intent(getApplicationContext(), PosterActivityByCompany.class);
                buyIntent.putExtra("posters", new Gson().toJson(responce.getCompany().getPoster()));
                Log.d("posters ",responce.getCompany().getPoster().size()+" --"+new Gson().toJson(responce.getCompany().getPoster()));
                startActivity(buyIntent);
            }
        });


        // Casts the thumbnail background to AnimationDrawable, so thumbNail needs an
        // animation-list background; the start is skipped if the spinner is already running.
        preload_animation = new Runnable() {
            @Override
            public void run() {
                final AnimationDrawable spinnerAnim = (AnimationDrawable) thumbNail.getBackground();
                if( !spinnerAnim.isRunning() ) {
                    spinnerAnim.start();
                }
            }
        };

        // Posting defers the start until the main looper runs it, after onCreate has returned.
        handlerx.post(preload_animation);

        btnGallery = (Button) viewHead.findViewById(R.id.show_gallery);
        btnNavigator = (Button) viewHead.findViewById(R.id.show_navigator);
        btnCheckPlaces = (Button) viewHead.findViewById(R.id.btn_book_offline);
        btnBook = (Button) viewHead.findViewById(R.id.btn_book_online);
        btnCall = (Button) viewHead.findViewById(R.id.do_call_now);
        btnReview = (Button) viewHead.findViewById(R.id.look_review);
        status = (ImageView) viewHead.findViewById(R.id.details_online);
        // Stays empty until an accepted reply replaces it with the "galleryItemList" extra.
        galleryItemList = new Gallery();

        // Loads the Lato font from assets and applies it to four of the buttons.
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Lato-Medium.ttf");
        btnGallery.setTypeface(type);
        btnNavigator.setTypeface(type);
        btnCall.setTypeface(type);
        btnBook.setTypeface(type);

        Button vk_share = (Button) viewHead.findViewById(R.id.btn_vk_share);
        Button fb_share = (Button) viewHead.findViewById(R.id.btn_fb_share);
        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable
                = new ColorDrawable(getResources().getColor(R.color.green));
        ab.setBackgroundDrawable(colorDrawable);

        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);

        VKSdk.initialize(sdkListener, "YOUR_VK_APP_ID");
        VKUIHelper.onCreate(this);
        String[] fingerprints = VKUtil.getCertificateFingerprint(this, this.getPackageName());

        Log.d("Fingerprint", fingerprints[0]);
        handler = new Handler(getBaseContext().getMainLooper());
        recommendationAdapter = new RecommendationCompaniestListAdapter(getApplicationContext(), recommendationList);
        listView.setFocusable(false);
        // The header is added before setAdapter, so list position 0 is viewHead and
        // recommendations start at position 1.
        listView.addHeaderView(viewHead);
        listView.setAdapter(recommendationAdapter);
        reciever = new BroadCastReciever();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                reciever, new IntentFilter(AppController.ACTION_DETAILS));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Companies object = (Companies) parent.getItemAtPosition(position);
                // The header at position 0 has no company; a tap on it opens nothing.
                if (object == null) return;
                Intent intent = new Intent(getApplication() , DetailsActivity.class);
                intent.putExtra("object", object.getId());
                // Stores the tapped id on the shared AppController as well as in the intent extra.
                AppController.getInstance().detalsId = object.getId();

                startActivity(intent);
            }
        });

        vk_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result arrives through sdkListener; a new or accepted token continues with
                // getUserId_2.
                VKSdk.authorize("friends", "wall");

            }
        });

        fb_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the native share dialog when the Facebook app can present it, and tracks
                // the call so onActivityResult can report it; otherwise it falls back to the web
                // feed dialog.
                if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
                        FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

                    // The Facebook link has no trailing slash, unlike the VK link in shareIt, and
                    // the picture is a fixed URL rather than the company logo.
                    String share_url = AppController.domain + "/zavedeniya/view/"+slug;
                    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
                            .setLink(share_url)
                            .setPicture("http://restaurants.example/assets/img/logo_green.jpg")
                            .build();
                    uiHelper.trackPendingDialogCall(shareDialog.present());
                }else{
                    publishFeedDialog();
                }

            }
        });



        btnAbout = (Button) viewHead.findViewById(R.id.actions);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // responce is null until the first reply is parsed; until then the tap does nothing.
                if (responce == null) return;
                Intent buyIntent = new Intent(getApplicationContext(), PromotionActivityByCompany.class);
                buyIntent.putExtra("promotion", new Gson().toJson(responce.getCompany().getPromotions()));
                Log.d("Promotions ",responce.getCompany().getPromotions().size()+"");
                startActivity(buyIntent);
            }
        });

        btnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("DETAL", "LookReview");
            }
        });

        // The free-places screen, like the booking screen below, receives only details_id under
        // "object".
        btnCheckPlaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent freeIntent = new Intent(getApplicationContext(), ActivityPreBooking.class);
                freeIntent.putExtra("object", details_id);
                startActivity(freeIntent);
            }
        });

        final Button more = (Button) viewHead.findViewById(R.id.about);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception, including a null responce before the first reply, is swallowed,
                // so the tap then does nothing. Html.fromHtml turns the description's markup into
                // plain text.
                try {
                    Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                    intent.putExtra("short_description", Html.fromHtml(responce.getCompany().getShortDescription()).toString());
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        // R.id.look_review is the same view already held as look_review and btnReview. A view
        // keeps one click listener, so this listener replaces the logging one set on btnReview.
        final Button comment = (Button) viewHead.findViewById(R.id.look_review);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // responce is null until the first reply is parsed; until then the tap does nothing.
                if (responce == null) return;
                Intent legacyIntent = new Intent(getApplicationContext(), ActivityComments.class);
                // Comments go as Gson JSON, with details_id passed as company_id.
                legacyIntent.putExtra("comments", new Gson().toJson(responce.getCompany().getComments()));
                legacyIntent.putExtra("company_id", details_id);
                startActivity(legacyIntent);
                legacyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        });


        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent booking = new Intent(getApplicationContext(), BookingActivity.class);
                booking.putExtra("object", details_id);
                startActivity(booking);
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials whatever text the phone view holds, prefixed with "tel:"; before a reply
                // is parsed that is the layout's text. ACTION_CALL places the call directly
                // instead of opening the dialer.
                String number = "tel:" + tPhones.getText();
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                startActivity(callIntent);
            }
        });

        btnNavigator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user coordinate of exactly 0 counts as an unknown position, and a toast asks
                // to turn on GPS. Otherwise a Maps directions URL is built: user 50.45,30.52 and
                // company 50.4,30.6 give saddr=50.45,30.52&daddr=50.4,30.6. The intent names the
                // Maps app's class explicitly.
                if (AppController.getInstance().userLatitude != 0 & AppController.getInstance().userLongitude != 0) {
                    String uri = "http://maps.google.com/maps?saddr=" + AppController.getInstance().userLatitude + "," + AppController.getInstance().userLongitude + "&daddr=" + latitude + "," + longitude;
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(uri));

                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplication().getApplicationContext(), "Включите GPS в устройстве ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent legacyIntent = new Intent(getApplicationContext(), GalleryActivity.class);
                // Passes the current galleryItemList, which is an empty Gallery before the first
                // accepted reply.
                legacyIntent.putExtra("gallery", galleryItemList);
                startActivity(legacyIntent);

            }
        });

        TextView detailTime = (TextView) viewHead.findViewById(R.id.details_time);
        detailTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cd is null until the first reply is parsed; until then the tap does nothing.
                if (cd == null) return;
                // Builds one dialog line per schedule entry. Times are normalized to HH:mm:
                // "09:00:00" parses as 09:00, because parsing stops after the pattern, and prints
                // as "09:00". A time that fails to parse stays as received.
                String[] mCatsName = new String[cd.getSchedule().size()];

                Log.d("DACT", "on TIME CLICK");

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                for (int i = 0; i < cd.getSchedule().size(); i++) {
                    String day = cd.getSchedule().get(i).getDay();
                    String begin = cd.getSchedule().get(i).getStartTime();
                    String end = cd.getSchedule().get(i).getEndTime();

                    try {
                        Date dateTime = sdf.parse(begin);
                        begin = sdf.format(dateTime);

                        dateTime = sdf.parse(end);
                        end = sdf.format(dateTime);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Maps English three-letter day names to Russian abbreviations, and any other
                    // value is kept as is. For example, Mon with 09:00 and 22:00 gives the line
                    // "Пн 09:00 -  22:00 ".
                    switch (day) {
                        case "Mon":
                            day = "Пн";
                            break;
                        case "Tue":
                            day = "Вт";
                            break;
                        case "Wed":
                            day = "Ср";
                            break;
                        case "Thu":
                            day = "Чт";
                            break;
                        case "Fri":
                            day = "Пт";
                            break;
                        case "Sat":
                            day = "Сб";
                            break;
                        case "Sun":
                            day = "Вс";
                            break;
                    }

                    mCatsName[i] = day + " " + begin + " -  " + end + " ";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(DetailsActivity.this);

                builder.setTitle("Время работы заведения");
                builder.setItems(mCatsName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                    }
                });

                builder.setPositiveButton(
                        "Закрыть",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.setCancelable(true);
                builder.create();
                builder.show();

            }
        });
    }

    // Parses the company response in the background and fills the views afterwards
    private class UpdateUI extends AsyncTask<String, Void, Void> {
        /**
         * Runs on the main thread after doInBackground has set responce, cd and sf, so it can
         * touch views and read those fields.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A logo of "empty.jpg" means there is no image, so the bundled drawable is shown
            // instead of loading a URL. Without a URL, NetworkImageView puts its default image
            // back at every layout, so the bundled drawable is also its default.
            if (!cd.getLogo_image().equals("empty.jpg") ) {
                thumbNail.setImageUrl(cd.getLogo_image(), imageLoader);
            } else {
                final Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.tumb);
                thumbNail.setImageBitmap(bm);
                thumbNail.setDefaultImageResId(R.drawable.tumb);
            }

            // The action bar shows the company name with its types as subtitle, and the address
            // line is the city name, a comma, then the street address.
            ab.setTitle(cd.getName());
            ab.setSubtitle(cd.getTypes());
            tAddress.setText(cd.getCity_name() + ", "+cd.getAddress());
            // The review button shows the number of comments in the reply; three comments give
            // "Отзывы 3 >".
            look_review.setText("Отзывы " + cd.getComments().size() + " >");

            ratingBar.setRating(cd.getRating());
            // Recommendations are appended rather than replaced, so a second accepted reply adds
            // its companies after those of the first.
            recommendationList.addAll(responce.getCompanies());
            recommendationAdapter.notifyDataSetChanged();

            String work_start = cd.getWorkHours();
            tWorkTime.setText(" "+work_start);
            tServices.setText(cd.getServices());
            tKitchen.setText((cd.getKitchens()));
            tTypes.setText(cd.getTypes());
            tStations.setText(cd.getStations());
            tPhones.setText(cd.getPhones());

            Log.d("WORKNOW", cd.getIs_works_now()+"");

            // Is_works_now 0 shows the red icon and "Закрыто" (closed); any other value shows
            // green and "Открыто" (open).
            if (cd.getIs_works_now() == 0) {
                status.setImageResource(R.drawable.ic_red);
                tWork_now.setText("Закрыто");
                tWork_now.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red, 0, 0, 0);
            } else {
                status.setImageResource(R.drawable.ic_green);
                tWork_now.setText("Открыто");
                tWork_now.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green, 0, 0, 0);
            }

            // The booking buttons are only switched to visible here, when the flag equals 1; any
            // other value leaves the visibility the layout gives them.
            if(cd.getOrderPossible() == 1) {
                btnBook.setVisibility(View.VISIBLE);
            }

            if(cd.getFreePlacePossible() == 1) {
                btnCheckPlaces.setVisibility(View.VISIBLE);
            }

            if(cd.getPromotions().size()==0){
                btnAbout.setVisibility(View.GONE);}
            if(cd.getPoster().size()==0){
                btnPosters.setVisibility(View.GONE);}

            // Stops the spinner that preload_animation started.
            final AnimationDrawable spinnerAnim = (AnimationDrawable) thumbNail.getBackground();
            spinnerAnim.stop();
        }

        /**
         * Runs on a worker thread and writes activity fields directly. params[0] is the reply
         * JSON, parsed into CompanyResponce, and the coordinates and the Facebook share fields
         * come from its company part.
         */
        @Override
        protected Void doInBackground(String... params) {
            responce = new Gson().fromJson(params[0], CompanyResponce.class);
            cd = responce.getCompany();
            longitude = cd.getLongitude();
            latitude = cd.getLatitude();

            sf = new ShareFacebook();
            sf.name = cd.getName();
            sf.caption = cd.getName();
            sf.description = "Отличный ресторан";
            sf.link = cd.getWeb_site();
            sf.picture = cd.getLogo_image();

            return null;
        }
    }

    /**
     * Writes the new fix, as floats, into the shared AppController user coordinates that the
     * navigator button reads.
     */
    private void reactToLocationChange(Location location) {
        Log.d("GIS", "LOCATION CHANGED ..."+ location.getLatitude());

        AppController.getInstance().userLatitude = (float) location.getLatitude();
        AppController.getInstance().userLongitude = (float) location.getLongitude();
    }

    /**
     * Attached to the best provider overall when it differs from the best enabled one, and to
     * every provider when none is enabled, so that a provider turning on triggers a new choice.
     */
    private LocationListener bestProviderListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            reactToLocationChange(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            Log.d("GIS", "status = " + i);
        }

        @Override
        public void onProviderEnabled(String s) {
            // A provider became available, re-evaluate the listeners.
            registerListener();
        }

        @Override
        public void onProviderDisabled(String s) {
            Log.d("GIS", "onProviderDisabled = " + s);
        }
    };

    /**
     * Attached to the best enabled provider; when that provider is turned off, registerListener
     * picks another one.
     */
    private LocationListener bestAvaliableProviderListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            reactToLocationChange(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
            // Current provider is disabled, try to find new one.
            registerListener();
        }
    };

    /**
     * Removes every request made with either listener; the PendingIntent request from onCreate is
     * a separate registration and stays in place.
     */
    private void unregisterAllListener() {
        locationManager.removeUpdates(bestProviderListener);
        locationManager.removeUpdates(bestAvaliableProviderListener);
    }

    /**
     * bestPrivider is the best provider even if it is disabled; bestAvaliablePrivider is the best
     * enabled one, or null. If they match, only the available listener runs. If they differ, the
     * best provider is also watched, so that its onProviderEnabled can re-run this method, and
     * when nothing is enabled every provider is requested with no time or distance limit. If
     * bestPrivider is null, nothing is requested.
     */
    private void registerListener() {
        unregisterAllListener();
        String bestPrivider = locationManager.getBestProvider(criteria, false);
        String bestAvaliablePrivider = locationManager.getBestProvider(criteria, true);
        if (bestPrivider != null) {
            if (bestPrivider.equals(bestAvaliablePrivider)) {
                locationManager.requestLocationUpdates(bestAvaliablePrivider, minUpdateTime, minUpdateDistance, bestAvaliableProviderListener);
            } else {
                locationManager.requestLocationUpdates(bestPrivider, minUpdateTime, minUpdateDistance, bestProviderListener);
                if (bestAvaliablePrivider != null) {
                    locationManager.requestLocationUpdates(bestAvaliablePrivider, minUpdateTime, minUpdateDistance, bestAvaliableProviderListener);
                } else {
                    List<String> allProviders = locationManager.getAllProviders();
                    for (String s : allProviders) {
                        locationManager.requestLocationUpdates(s, 0L, 0.0F, bestProviderListener);
                    }
                }
            }
        }
    }

    /**
     * Handles ACTION_DETAILS local broadcasts from onCreate until onDestroy. Each intent must
     * carry the company as "cd", the reply JSON as "response" and the gallery as
     * "galleryItemList".
     */
    private class BroadCastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // This check only affects logging. UpdateUI runs for every delivered intent of this
            // company, and the receiver is registered only for ACTION_DETAILS.
            if (intent.getAction()!=null & intent.getAction().equals(AppController.ACTION_DETAILS)) {
                Log.d("SearchService", "BroadCastReciever onReceive ");
            }

            Log.d("SearchService", "BroadCastReciever onReceive ");

            // Every open details screen hears every reply; this one takes only its own company's.
            if (((CompanyDetails) intent.getSerializableExtra("cd")).getId() != details_id) return;

            try {
                // UpdateUI runs asynchronously, so the gallery is replaced before the reply has
                // finished parsing. An exception here is only logged, and the screen keeps its
                // previous state.
                new UpdateUI().execute(intent.getStringExtra("response"));
                galleryItemList = (Gallery) intent.getSerializableExtra("galleryItemList");
            } catch(Exception e) {
                Log.d("DEBUx", e.getMessage());
            }
        }
    }
}
