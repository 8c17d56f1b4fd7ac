/*
 * Shows the details of one company, whose id arrives in the "object" intent extra. onCreate sends
 * a JSON request to CompanyDetailService and registers a local broadcast receiver for
 * AppController.ACTION_DETAILS. When an answer for this company arrives, UpdateUI parses it into
 * shared fields off the main thread, fills the views on the main thread, and posts "update" on an
 * Otto bus. recommendationView handles that event: it drops the pending spinner start, hides the
 * promotions button when there are none, and later resizes the recommendation list. The buttons
 * open other screens with details_id or with parsed data, or share the company through a Facebook
 * dialog or a VK wall post after authorization. The lifecycle overrides forward to the Facebook
 * and VK helpers.
 */
package ua.com.velladex.velladex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.badoo.mobile.util.WeakHandler;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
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

import ua.com.velladex.velladex.adapter.RecommendationCompaniestListAdapter;
import ua.com.velladex.velladex.adapter.ReqRestoranListAdapter;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.model.CompanyDetails;
import ua.com.velladex.velladex.model.Gallery;
import ua.com.velladex.velladex.request.BaseRequest;
import ua.com.velladex.velladex.request.CompanyRequest;
import ua.com.velladex.velladex.request.CompanyRequestToken;
import ua.com.velladex.velladex.response.CompanyResponce;
import ua.com.velladex.velladex.service.CompanyDetailService;
import ua.com.velladex.velladex.utils.QueryBuilder;
import ua.com.velladex.velladex.utils.Utility;

public class DetailsActivityX extends ActionBarActivity {

    /**
     * Permission scope used only when the VK token expires (onTokenExpired); the VK share button
     * asks only for "friends" and "wall".
     */
    private static final String[] sMyScope =
            new String[]{"friends", "wall", "photos", "nohttps"};
    ReqRestoranListAdapter adapter;
    /**
     * Company id read from the "object" extra, 0 when absent. It feeds the service request, the
     * receiver's id filter, the share links and the extras for the booking screens.
     */
    int details_id;
    TextView tWorkTime,tWork_now, tServices,look_review, tKitchen,tStations, tTypes,tPhones, tAddress;
    ImageView status;
    ActionBar ab;
    NetworkImageView thumbNail;
    /**
     * Shared Volley image loader from the AppController singleton, used by thumbNail.setImageUrl
     * in onPostExecute.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    Button btnReview,btnGallery, btnNavigator, btnCall, btnBook,btnCheckPlaces,btnAbout;
    String url = "http://service.example/api/company/format/json/";
    JSONArray promo;
    CompanyResponce responce;
    RatingBar ratingBar;
    /**
     * Stay 0 until doInBackground copies the company's coordinates; the map menu item and the
     * navigator button read them.
     */
    float latitude=0,longitude=0;
    int companyId;
    Gallery galleryItemList;
    /**
     * Whole phones string of the parsed company, turned into a tel: URI by the call button.
     */
    String phoneObject;
    /**
     * Static, so every instance shares one field; each onCreate replaces it with a new Bus and
     * registers itself, and UpdateUI posts through whatever Bus the field holds at that moment.
     */
    public static Bus bus;
    private final WeakHandler myHandler = new WeakHandler();
    String result;
    /**
     * Registered in onCreate and unregistered in onDestroy, so answers are taken for the whole
     * life of the screen.
     */
    BroadCastReciever reciever;
    Activity activity=this;
    /**
     * Facebook lifecycle helper built in onCreate; every lifecycle override forwards to it, so it
     * must exist before onResume or onSaveInstanceState run.
     */
    private UiLifecycleHelper uiHelper;
    final Context context=this;
    /**
     * Holds the feed-dialog strings; null until the first answer is parsed, and rebuilt on each
     * later one.
     */
    ShareFacebook sf;
    /**
     * Main-looper handler that runs the spinner runnable and the delayed list refresh;
     * recommendationView removes the spinner runnable from it.
     */
    Handler handlerx = new Handler(Looper.getMainLooper());
    ListView listView;
    String logo_path_global;
    /**
     * Backing list of recommendationAdapter; only the main thread appends to it, in onPostExecute.
     */
    private List<Companies> recommendationList = new ArrayList<Companies>();
    RecommendationCompaniestListAdapter recommendationAdapter;
    Handler handler;

    /**
     * Forwards to the Facebook and VK helpers so their UI state follows this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        VKUIHelper.onResume(this);

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the Facebook helper save its pending dialog state with the activity's state.
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        VKUIHelper.onDestroy(this);
        // Undoes the registration made in onCreate; after this no further UpdateUI is started for
        // this instance.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(reciever);
    }
    /**
     * Builds a Volley error listener that only logs the error message; nothing is retried and the
     * UI is not changed.
     */
    public Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("POST", "Error Response code: " + error.getMessage());
            }
        };
    }

    /**
     * Home closes the screen. Map passes the stored coordinates, still 0 before the first answer,
     * to MapActivity. List opens MainActivity. Any other item goes to the superclass, whose result
     * is returned, while the handled ones return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_map:
                Intent intent=new Intent(this,MapActivity.class);
                intent.putExtra("longitude", longitude);
                intent.putExtra("latitude",latitude);
                startActivity(intent);
                Log.d("ActivityShare","MAP CLICKED");
                break;
            case R.id.action_list:
                Intent listIntent=new Intent(this,MainActivity.class);
                startActivity(listIntent);
                break;
            default:
                result=super.onOptionsItemSelected(item);
        }
        return result;
    }
    /**
     * Plain holder for the five strings that publishFeedDialog puts into the feed-dialog Bundle;
     * filled in doInBackground.
     */
    private static class ShareFacebook {
        public   String name;
        public  String caption;
        public  String description;
        public  String link;
        public  String picture;
    }
    /**
     * Does nothing until UpdateUI has set sf. It reads Session.getActiveSession() for the feed
     * dialog.
     */
    private void publishFeedDialog() {
        if (sf == null) return;
        // The keys "name", "caption", "description", "link" and "picture" are the feed-dialog
        // parameters read by the Facebook builder.
        Bundle params = new Bundle();
        params.putString("name",sf.name);
        params.putString("caption", sf.caption);
        params.putString("description", sf.description);
        params.putString("link", sf.link);
        params.putString("picture", sf.picture);


        // Builds the web feed dialog on the active session. The listener maps outcomes to three
        // toasts: a post id means success, no id or a cancel exception means cancelled, and any
        // other error means failure.
        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (error == null) {
                            // When the story is posted, echo the success
                            // and the post Id.
                            final String postId = values.getString("post_id");
                            if (postId != null) {
                                Toast.makeText(getApplicationContext(),
                                        "Успешная публикация ",
                                        Toast.LENGTH_SHORT).show();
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

                }).build();
        feedDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.details_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first, then the Facebook helper resolves the share dialog tracked in
        // the fb_share handler, then VK gets the result of its authorization screen.
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("ActivityShare", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("ActivityShare", "Success!");
            }
        });
        VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
    }
    /**
     * Builds a link attachment to this company's page from details_id and posts it to a VK wall
     * with fixed message text. Runs only from the sdkListener token callbacks, so it comes after
     * authorization. A completed post is only logged; onError and attemptFailed have empty bodies.
     */
    private void shareIt() {
                VKAttachments attachments = new VKAttachments();
                VKApiLink link = new VKApiLink();
                link.url = "http://places.example/companies/view/"+details_id;
                link.description = "Ресторан";
                attachments.add(link);

                VKApiMessage message = new VKApiMessage();
                message.title = "BeerFish";
                message.body = "Хороший ресторан";

                VKRequest req = VKApi.wall().post(VKParameters.from("owner_id", "YOUR_VK_OWNER_ID","attachments", attachments,"message", "посетил, мне понравилось"));
                VKApi.users().get();


                req.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        Log.d("TAGD", response.json.toString());
                    }

                    @Override
                    public void onError(VKError error) {

                    }

                    @Override
                    public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {

                    }
                });

    }
     /**
      * Set in onCreate to start the thumbnail's background animation; recommendationView removes
      * it from handlerx once the answer is shown.
      */
     Runnable preload_animation;
    /**
     * Parsed company details; null until the first doInBackground, which is why the schedule
     * dialog checks it.
     */
    CompanyDetails cd=null;
    /**
     * Parses the company JSON off the main thread, then fills the views on the main thread.
     * doInBackground writes the shared fields cd, responce, latitude, longitude, phoneObject and
     * sf. Click handlers that read them before the first response arrives see null or zero.
     */
    private class UpdateUI extends AsyncTask<String, Void, Void> {


           /**
            * Runs on the main thread after doInBackground has set cd and responce, so the views
            * are filled without null checks. "update" is posted last so that recommendationView
            * sees a set responce, and the MAIN thread enforcer on the bus accepts the post here.
            */
           @Override
           protected void onPostExecute(Void aVoid) {
               super.onPostExecute(aVoid);

               // Loads the logo URL through the shared image loader into the network image view.
               thumbNail.setImageUrl(cd.getLogo_image(), imageLoader);
               ab.setTitle(cd.getName());
               ab.setSubtitle(cd.getTypes());

               tAddress.setText(cd.getCity_name() + ", " + cd.getAddress());
               // recommendationAdapter is backed by this list, so it is filled and the adapter told
               // here on the main thread. Nothing here clears it, so each delivered response
               // appends its companies to the ones already shown.
               recommendationList.addAll(responce.getCompanies());
               recommendationAdapter.notifyDataSetChanged();
               // Example: a company with 12 comments shows "Отзывы 12 >".
               look_review.setText("Отзывы " + cd.getComments().size() + " >");
               ratingBar.setRating(cd.getRating());
               // Example: daily 10:00 to 22:00 and weekend 11:00 to 23:00 give "ПН-ПТ: 10:00-22:00
               // СБ-ВС: 11:00-23:00"; the times are shown exactly as the server sent them.
               tWorkTime.setText("ПН-ПТ: " + cd.getStart_work_daily() + "-" + cd.getEnd_work_daily() + " СБ-ВС: " + cd.getStart_work_weekend() + "-" + cd.getEnd_work_weekend());
               tServices.setText(cd.getServices());
               tKitchen.setText(cd.getKitchens());
               tTypes.setText(cd.getTypes());
               tStations.setText(cd.getStations());
               // The text is set before the null check. A null stations value hides the row, and
               // nothing here makes it visible again.
               if(cd.getStations() == null) {
                   tStations.setVisibility(View.GONE);
               }
               tPhones.setText(cd.getPhones());
               // A value of 0 shows the red icon and "Закрыто"; any other value, such as 1, shows
               // green and "Открыто".
               if (cd.getIs_works_now() == 0) {
                   status.setImageResource(R.drawable.ic_red);
                   tWork_now.setText("Закрыто");
               } else {
                   status.setImageResource(R.drawable.ic_green);
                   tWork_now.setText("Открыто");
               }
               // Stops the animation that preload_animation started; the cast requires the
               // thumbnail's background to be an AnimationDrawable.
               AnimationDrawable spinnerAnim = (AnimationDrawable) thumbNail.getBackground();
                          spinnerAnim.stop();
               bus.post("update");
           }

           /**
            * params[0] is the JSON string from the broadcast's "response" extra. Gson maps it onto
            * CompanyResponce, and the company part is copied into the shared fields before
            * onPostExecute reads them.
            */
           @Override
           protected Void doInBackground(String... params) {
               responce= new Gson().fromJson(params[0],CompanyResponce.class);
                cd = responce.getCompany();
               longitude = cd.getLongitude();
               latitude = cd.getLatitude();
               phoneObject = cd.getPhones();


               // A fresh holder is built for each answer, so the feed dialog always uses the
               // latest company's name, site and logo.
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
	 * Otto subscriber for String events on the bus; any string other than "update" is ignored.
	 * responce is set at this point because "update" is posted only after parsing.
	 */
	@Subscribe
	public void recommendationView(String s){
        if(s.equals("update")){
            handlerx.removeCallbacks(preload_animation);
            // An empty promotion list hides the promotions button; a non-empty list leaves its
            // visibility as it was.
            if(responce.getCompany().getPromotions().size()==0){
                btnAbout.setVisibility(View.GONE);
            }
            // 1500 ms after the update the adapter is told again and the list gets resized to fit
            // its rows.
            handlerx.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recommendationAdapter.notifyDataSetChanged();
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN)Utility.setListViewHeightBasedOnChildren(listView);
                }
            },1500);
        }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order of setup: register on the bus, start the service request, look up the views,
		// initialise Facebook and VK, attach the adapter, register the receiver, then wire the
		// click handlers.
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
		// A new main-thread Bus replaces the static one; registering this instance is what routes
		// "update" to recommendationView.
		bus= new Bus(ThreadEnforcer.MAIN);
		bus.register(this);
        details_id=getIntent().getIntExtra("object",0);
        BaseRequest request;
        // With a non-empty AppController.token the request carries the device id and token.
        // Otherwise it carries the device id, a secret that QueryBuilder derives from it and the
        // current date-time.
        if(!AppController.token.equals("")){
            request=new CompanyRequestToken(AppController.deviceId,AppController.token,details_id,1);
        }else{
            request=new CompanyRequest(AppController.deviceId, QueryBuilder.getSecret(AppController.deviceId),QueryBuilder.getDateTime(),details_id,1);
        }
        // This local context is the application context and hides the activity field of the same
        // name; the service is started through it.
        final Context context=getApplicationContext();
        Intent intentService = new Intent(context, CompanyDetailService.class);
        // The request goes to CompanyDetailService as JSON in the "request" extra; the answer
        // comes back through the local broadcast.
        intentService.putExtra("request", new Gson().toJson(request));
        context.startService(intentService);
        Log.d("DetailsActivity","put query to service");
       //list view
        listView=(ListView)findViewById(R.id.list_recommendation);


		tServices=(TextView)findViewById(R.id.details_services);
		tKitchen=(TextView)findViewById(R.id.details_kitchens);
	    tTypes=(TextView)findViewById(R.id.details_types);
        tStations=(TextView)findViewById(R.id.details_stations);
        tPhones=(TextView)findViewById(R.id.details_phone);
		tWork_now=(TextView)findViewById(R.id.details_wn);
		tAddress=(TextView)findViewById(R.id.details_address);
		tWorkTime=(TextView)findViewById(R.id.details_time);
        look_review=(Button)findViewById(R.id.look_review);
		ratingBar=(RatingBar)findViewById(R.id.ratingbar);
        thumbNail = (NetworkImageView) findViewById(R.id.details_thumbnail);
        // Starts the background animation only when it is not already running, so a repeated post
        // does not restart it.
        preload_animation=new Runnable() {
            @Override
            public void run() {
                AnimationDrawable spinnerAnim = (AnimationDrawable) thumbNail.getBackground();
                if(!spinnerAnim.isRunning()){
                    spinnerAnim.start();
                }
            }
        };
        // Posting queues the start on the main looper, so it runs after onCreate returns.
        handlerx.post(preload_animation);
        btnGallery=(Button )findViewById(R.id.show_gallery);
        btnNavigator=(Button )findViewById(R.id.show_navigator);
        btnCheckPlaces=(Button)findViewById(R.id.btn_book_offline);
        btnBook=(Button)findViewById(R.id.btn_book_online);
        btnCall=(Button)findViewById(R.id.do_call_now);
        btnReview=(Button)findViewById(R.id.look_review);
        status=(ImageView) findViewById(R.id.details_online);
        // Starts as an empty Gallery; the receiver replaces it with the service's
        // "galleryItemList" extra, and the gallery button sends whichever one is current.
        galleryItemList=new Gallery();
        // One font from the assets folder is applied to the gallery, navigator, call and book
        // buttons.
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Lato-Medium.ttf");
        btnGallery.setTypeface(type);
        btnNavigator.setTypeface(type);
        btnCall.setTypeface(type);
        btnBook.setTypeface(type);

        Button vk_share=(Button)findViewById(R.id.btn_vk_share);

        Button fb_share=(Button)findViewById(R.id.btn_fb_share);
        // Kept in a field because onPostExecute later sets the title and subtitle from the parsed
        // company.
        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.green));
        ab.setBackgroundDrawable(colorDrawable);
            //initialise Facebook
           uiHelper = new UiLifecycleHelper(this, null);
           uiHelper.onCreate(savedInstanceState);
			// Registers sdkListener, whose token callbacks trigger shareIt.
			VKSdk.initialize(sdkListener, "YOUR_VK_APP_ID");
			VKUIHelper.onCreate(this);
         // Logs the first certificate fingerprint of this package; index 0 requires at least one
         // fingerprint.
         Log.d("Fingerprint", VKUtil.getCertificateFingerprint(this,getPackageName())[0]);
         handler = new Handler(getBaseContext().getMainLooper());
		//list view
		recommendationAdapter = new RecommendationCompaniestListAdapter(this.getApplicationContext(), recommendationList);
        listView.setFocusable(false);
		listView.setAdapter(recommendationAdapter);
        // Only broadcasts with AppController.ACTION_DETAILS reach the receiver.
        IntentFilter intentFilter = new IntentFilter(AppController.ACTION_DETAILS);
        reciever=new BroadCastReciever();
        // The service's answer arrives as a local broadcast. The receiver stays registered until
        // onDestroy, so an answer sent while the screen is paused is not lost.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(reciever, intentFilter);
		//setup listner on list item
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// selected item
                Companies object = (Companies) parent.getItemAtPosition(position);
				// Opens another instance of this screen for the tapped company. It also overwrites
				// the global AppController.detalsId.
				Intent intent =new Intent(getApplication(),DetailsActivityX.class);
                intent.putExtra("object",object.getId());
                AppController.detalsId=object.getId();
                startActivity(intent);
			}
		});
		// Only starts VK authorization; the wall post itself is made by sdkListener once a token
		// is received or accepted.
		vk_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                VKSdk.authorize("friends","wall");

            }
		});

     fb_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Uses the native share dialog when Facebook can present it. Otherwise it falls
                // back to the web feed dialog, which needs sf and so does nothing until the first
                // response is parsed.
                if(FacebookDialog.canPresentShareDialog(getApplicationContext(),
                        FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                    // Built from details_id alone, so the native dialog works even before the
                    // answer arrives.
                    String share_url="http://service.example/companies/view/"+details_id;
                    // Publish the post using the Share Dialog
                    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
                            .setLink(share_url)
                            .build();
                    // Tracking the pending call lets onActivityResult route the dialog's outcome
                    // to the callback that logs success or error.
                    uiHelper.trackPendingDialogCall(shareDialog.present());

                } else {
                    publishFeedDialog();
                }
            }
		});
        // Opens the promotions screen; recommendationView hides it when the company has none.
        btnAbout=(Button)findViewById(R.id.actions);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // responce is set only after the first response is parsed; until then the tap does
                // nothing.
                if (responce == null) return;
                Intent intent=new Intent(getApplicationContext(),PromotionActivityByCompany.class);
                // Promotions go to the next screen as a JSON array in the "promotion" extra.
                intent.putExtra("promotion",new Gson().toJson(responce.getCompany().getPromotions()));
                Log.d("Promotions ",""+responce.getCompany().getPromotions().size());
                startActivity(intent);
            }
        });
        // btnReview and comment look up the same look_review view, so the handler set on comment
        // further down replaces this logging one.
        btnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("DETAL","LookReview");
            }
        });
        // Needs only details_id, so pre-booking opens before the answer arrives.
        btnCheckPlaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(getApplicationContext(),ActivityPreBooking.class);
                intent.putExtra("object",details_id);
                startActivity(intent);
            }
        });
        // Turns the company's HTML content into plain text for AboutActivity. Any exception,
        // including a null responce before the first answer, is caught and the tap does nothing.
        final Button more=(Button)findViewById(R.id.about);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent=new Intent(getApplicationContext(),AboutActivity.class);
                    intent.putExtra("info", Html.fromHtml(responce.getCompany().getContent()).toString());

                    startActivity(intent);
                }catch (Exception e){

                }
            }
        });

        //comments
        final Button comment=(Button)findViewById(R.id.look_review);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // responce is set only after the first response is parsed; until then the tap does
              // nothing.
              if (responce == null) return;
                Intent intent=new Intent(getApplicationContext(),ActivityComments.class);
              // Comments are sent as JSON together with the company id, so the comments screen
              // knows which company they belong to.
              intent.putExtra("comments",new Gson().toJson(responce.getCompany().getComments()));
                intent.putExtra("company_id",details_id);
                startActivity(intent);
            }
        });
		// Opens BookingActivity with details_id; no parsed data is needed.
		btnBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),BookingActivity.class);
                intent.putExtra("object",details_id);
                startActivity(intent);

			}
		});
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The whole phones string becomes the number. ACTION_CALL places the call
					// directly and needs the CALL_PHONE permission.
					String number = "tel:" + phoneObject;
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
					startActivity(callIntent);

			}
		});
		btnNavigator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // GPS counts as available only when both stored user coordinates are non-zero. For
                // example, a user latitude of 0 with any longitude shows the toast.
                boolean isGPSAutoEnabled= AppController.getInstance().userLatitude!=0f & AppController.getInstance().userLongitude!=0f;
                if(isGPSAutoEnabled) {
                    // Example: user 50.45,30.52 gives saddr=50.45,30.52 and daddr set to the
                    // company's latitude and longitude as floats.
                    String uri = "http://maps.google.com/maps?saddr=" + AppController.getInstance().userLatitude+","+AppController.getInstance().userLongitude+ "&daddr=" + latitude + "," + longitude;
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    // Setting the class name sends the intent straight to the Google Maps app
                    // instead of offering a chooser.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplication().getApplicationContext(),"Включите GPS в устройстве ",Toast.LENGTH_SHORT).show();
                }


			}
		});
		btnGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getApplicationContext(),GalleryActivity.class);
				// The gallery goes in as an extra; the receiver reads it with
				// getSerializableExtra, so it travels as a Serializable.
				intent.putExtra("gallery",galleryItemList);
				startActivity(intent);
			}
		});

        // Same view as tWorkTime; tapping the summary line opens the full schedule.
        final TextView detailTime = (TextView) findViewById(R.id.details_time);
        detailTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one dialog row per schedule entry, in the order the server sent them.
                // Until the first response has set cd, the tap does nothing.
                if (cd == null) return;
                final String[] mCatsName=new String[cd.getSchedule().size()];
                Log.d("DACT","on TIME CLICK");
                // Parsing and re-formatting with HH:mm normalises times. "9:00" becomes "09:00",
                // and "10:00:00" becomes "10:00" because parse stops after the matched prefix. On
                // a ParseException the values that failed keep their raw text.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                for(int i=0;i<cd.getSchedule().size();i++){
                    String day =cd.getSchedule().get(i).getDay();
                    String begin=cd.getSchedule().get(i).getStartTime();
                    String end=cd.getSchedule().get(i).getEndTime();
                    Date dateTime;
                    try {
                        dateTime = sdf.parse(begin);
                        begin=sdf.format(dateTime);
                        dateTime = sdf.parse(end);
                        end=sdf.format(dateTime);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Three-letter English day names map to Russian short forms; any other value
                    // is shown unchanged.
                    switch (day){
                        case "Mon":
                            day="Пн";
                            break;
                        case "Tue":
                            day="Вт";
                            break;
                        case "Wed":
                            day="Ср";
                            break;
                        case "Thu":
                            day="Чт";
                            break;
                        case "Fri":
                            day="Пт";
                            break;
                        case "Sat":
                            day="Сб";
                            break;
                        case "Sun":
                            day="Вс";
                            break;

                    }
                    // Example: "Mon", "09:00", "18:00" gives the row "Пн 09:00 -  18:00 ".
                    mCatsName[i]=day+" "+begin+" -  "+end+" ";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(DetailsActivityX.this);
                builder.setTitle("Время работы заведения");
                // Tapping a row only toasts its text; the dialog stays open until it is closed or
                // cancelled.
                builder.setItems(mCatsName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Do something with the selection
                        Toast.makeText(getApplicationContext(), "Ваш выбор: " + mCatsName[item], Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User clicked the close button
                        dialog.dismiss();

                    }
                });

                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                builder.show();
            }

        });
	}
	/**
	 * Every delivered intent for this screen's company starts a new UpdateUI, whatever its action.
	 * The action check only adds a log line.
	 */
	private class BroadCastReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            if(intent.getAction() != null&intent.getAction().equals(AppController.ACTION_DETAILS)){
                Log.d("SearchService", "BroadCastReciever onReceive ");
            }
            Log.d("SearchService", "BroadCastReciever onReceive ");
            // Every open details screen hears every answer; this one takes only its own company's.
            if (((CompanyDetails) intent.getSerializableExtra("cd")).getId() != details_id) return;
            // UpdateUI runs asynchronously, so the gallery is replaced on the main thread before
            // the new details appear. A failure in starting the task or in the cast is only
            // logged.
            try {
                new UpdateUI().execute(intent.getStringExtra("response"));
                galleryItemList=(Gallery)intent.getSerializableExtra("galleryItemList");
            }catch (Exception e){
                Log.d("DEBUx",e.getMessage());
            }

        }
    }
    /**
     * Both token callbacks call shareIt, so a VK post follows each successful authorization. An
     * expired token asks again with sMyScope, a captcha error shows the VK captcha dialog, and a
     * denied authorization does nothing.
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
             shareIt();
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
            Log.d("TAGD", "newToken onAcceptUserToken");
            shareIt();
        }
    };
}
