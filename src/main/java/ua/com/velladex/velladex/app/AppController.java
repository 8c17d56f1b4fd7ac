/*
 * Sets up process-wide services and holds shared state in static fields for the rest of the app.
 * onCreate starts ACRA crash reporting, builds a placeholder cache, creates an Otto event bus,
 * reads the device id and, last, publishes itself for getInstance. The Volley request queue,
 * backed by OkHttpStack, and an image loader over an LruBitmapCache are created on first request
 * and then reused; other classes reach them through getInstance, so those calls work only after
 * onCreate has set the instance. Endpoint URLs are built once from the backend domain when the
 * class loads.
 */
package ua.com.velladex.velladex.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

import ua.com.velladex.velladex.R;
import ua.com.velladex.velladex.filters.GeneralFilters;
import ua.com.velladex.velladex.model.Category;
import ua.com.velladex.velladex.model.Comment;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.model.Promotions;
import ua.com.velladex.velladex.transport.OkHttpStack;
import ua.com.velladex.velladex.utils.LruBitmapCache;

/**
 * Crash reports go out as JSON by POST with basic auth, carrying only the listed fields, and the
 * user sees the toast_crash text as a toast; onCreate may replace the form address at run time.
 */
@ReportsCrashes(
        formUri = "https://crash-reports.example/acra-myapp/_design/acra-storage/_update/report",
        reportType = HttpSender.Type.JSON,
        httpMethod = HttpSender.Method.POST,
        formUriBasicAuthLogin = "acra-user",
        formUriBasicAuthPassword = "YOUR_ACRA_PASSWORD",
        formKey = "",
        customReportContent = {
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.PACKAGE_NAME,
                ReportField.REPORT_ID,
                ReportField.BUILD,
                ReportField.STACK_TRACE
        },
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.toast_crash
)

public class AppController extends Application {

    // Default tag for queued requests, so cancelPendingRequests(TAG) cancels every request that
    // was added without its own tag.
    public static final String TAG = AppController.class.getSimpleName();
    public static final String FONT = "fonts/Lato-Medium.ttf";
    // Set by initMockCache during onCreate and null before that.
    public static Cache sMockCache;
    public static GeneralFilters generalFilters;
    public static ArrayList<Category> categories;
    public static List<Companies> restoranList = new ArrayList<Companies>();
    public static Comment COMMENT_NEW;
    public List<Promotions> newsList;
    public static String DETAILS;
    public static int detalsId = 0;
    public static String token ="";
    // Filled in onCreate from Settings.Secure.ANDROID_ID and empty until then.
    public static String deviceId ="";
    public static String PACKAGE = "ua.com.velladex.velladex";
    public boolean SEARCH_RESULT = false;

    public static int VB_APP_ID;
    public static int FB_APP_ID;

    // The setting velladex.domain points the app at another backend, such as a local stand-in.
    public static String domain = System.getProperty("velladex.domain", "https://api-host.example");
    public static String EMPTY = "http://dummyimage.com/80/117300/fff&text=";
    public static String APP_PACKAGE_ID = "com.example.hp.simplelistview.";

    // URI methods
    public static String DOMAIN_URI = domain + "/api/";
    // Endpoints take the form domain + "/api/" + name + URI_END, e.g. "login" gives domain +
    // "/api/login/format/json"; all these strings are fixed when the class initializes, so the
    // velladex.domain property must be set before AppController is first loaded, and changing
    // domain later leaves them unchanged.
    public static String URI_END = "/format/json";
    public static String QUICK_SEARCH = DOMAIN_URI + "speed_search" + URI_END;
    public static String LOGIN = DOMAIN_URI + "login" + URI_END;
    public static String REGISTER = domain + "/api/register/format/json";
    public static String PROMOTIONS = domain + "/api/promotions/format/json";
    public static String PROMOTION = domain + "/api/promotion/format/json";
    public static String COMPANY = domain + "/api/company/format/json";
    public static String COMPANIES = domain + "/api/companies/format/json";
    public static String ADD_COMMENT = domain + "/api/add_comment/format/json";
    public static String CHECK_PLACES = domain + "/api/neworder/format/json";
    public static String ADVANCES_FILTERS = domain + "/api/all_city_filters/format/json";
    public static String ABOUT_US = domain + "/api/about_us/format/json";
    public static String HOW_IT_WORK = domain + "/api/how_to_work/format/json";
    public static String POSTERS = domain + "/api/posters/format/json";
    public static String NEW = domain + "/api/onenews/format/json";
    public static String NEWS = domain + "/api/news/format/json";
    public static String LOGIN_SOCIAL = domain + "/api/login_social/format/json";
    public static String UPDATE_PREFERENCES = domain + "/api/update_user_info/format/json";

    public static String CLOSEST_COMPANY = domain + "/api/closest_companies/format/json";

    // DESTINATIONS
    public static String ACTION_COMPANIES = APP_PACKAGE_ID + "ACTION_COMPANIES";
    // Each action name is APP_PACKAGE_ID with the action's own name appended.
    public static String ACTION_DETAILS = APP_PACKAGE_ID + "ACTION_DETAILS";
    public static String ACTION_PROMOTION = APP_PACKAGE_ID + "ACTION_PROMOTION";
    public static String ACTION_ADVANCES_FILTERS = APP_PACKAGE_ID + "ACTION_ADVANCES_FILTERS";
    public static String ACTION_CLOSEST = APP_PACKAGE_ID + "ACTION_CLOSEST";
    public static String ACTION_POSTERS = APP_PACKAGE_ID + "ACTION_POSTERS";


    public static int PER_PAGE = 10;
    public static int VISIBLE_THRESHOLD = 2; // The minimum amount of items to have below your current scroll position before loading more
    public static float userLatitude = 0.0f;
    public static float userLongitude = 0.0f;

    public int city_id;
    public static String query = null;
    public static String resultReq;
    public String lang;


    ///IMAGE Cache
    private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 20;
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    private static int DISK_IMAGECACHE_QUALITY = 100;


    private OkHttpClient mOkHttpClient;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Network mNetwork;
    private Cache mHttpCache;


    private static final String DEFAULT_CACHE_DIR = "volley";

    // Assigned at the end of onCreate; getInstance returns null before that.
    private static AppController mInstance;


    // Pass inter Fragment
    public static Map<Integer, Integer> query_map;

    // Search Filters
    public static Map<Integer, Integer> group_one = new HashMap<Integer, Integer>();
    // Like group_one, these maps are created at class load, so they are never null, unlike
    // query_map, and their entries are shared across the whole process until removed.
    public static Map<Integer, Integer> group_two = new HashMap<Integer, Integer>();
    public static Map<Integer, Integer> group_three = new HashMap<Integer, Integer>();
    public static Map<Integer, Integer> group_fourth = new HashMap<Integer, Integer>();


    // Created in onCreate with ThreadEnforcer.ANY, so posting and registering are allowed from any
    // thread.
    public Bus bus;

    // Only logs; the platform calls onTerminate in emulated process environments, not on real
    // devices.
    @Override
    public void onTerminate() {
        Log.d("APP", "onTerminate");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ACRA is initialized first so that crashes in the rest of onCreate are reported too.
        ACRA.init(this);
        // The setting velladex.formUri points the crash reports at another address.
        ACRA.getConfig().setFormUri(System.getProperty("velladex.formUri", ACRA.getConfig().formUri()));
        // The placeholder cache is built here, before anything can read sMockCache.
        initMockCache();

        this.bus = new Bus(ThreadEnforcer.ANY);
        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Log.d("AppController", "Device_ID"+deviceId);

        // Published last, so while onCreate is still running, getInstance returns null to any code
        // it reaches.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    // Creates the queue on first call with OkHttpStack as the HTTP stack and returns that same
    // queue afterwards.
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(),new OkHttpStack());
        }

        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called for its side effect: it ensures mRequestQueue exists, since the field is read
        // directly when the loader is built.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue,
                    new LruBitmapCache());
        }
        return this.mImageLoader;
    }

    // A null or empty tag falls back to TAG, so every request carries a tag that
    // cancelPendingRequests can match.
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    // Does nothing if no request has been queued yet, because the queue only exists after
    // getRequestQueue has run.
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    // Builds an anonymous Volley Cache whose put, invalidate, remove, clear and initialize do
    // nothing, so nothing written to it is ever kept.
    private void initMockCache() {
        sMockCache = new Cache() {

            // One entry shared by all keys: get ignores the key and returns this field, or null
            // while it is unset.
            public Entry cacheDb;

            @Override
            public void put(String key, Entry entry) {
            }

            @Override
            public Entry get(String key) {
                return null == cacheDb ? null : (cacheDb);
            }

            @Override
            public void invalidate(String key, boolean fullExpire) {
            }

            @Override
            public void remove(String key) {
            }

            @Override
            public void clear() {
            }

            @Override
            public void initialize() {
            }

        };

    }

}
