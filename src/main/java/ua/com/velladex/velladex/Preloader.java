/*
 * Splash screen that fetches the company list once at startup, caches it, and then passes control
 * to MainActivity. onCreate prepares the local database and loads the saved token and city into
 * AppController. It then picks a token-based or secret-based request and queues a POST whose
 * single "json" form field is that request serialized with Gson. On success, the raw reply and one
 * row per company go to the content provider, and MainActivity starts with the parsed reply. On
 * failure, DisconnectActivity is started, the cached companies table is counted, and MainActivity
 * starts without data; either way the splash finishes itself after a short delay.
 */
package ua.com.velladex.velladex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.contentprovider.CompaniesProvider;
import ua.com.velladex.velladex.data.CompaniesHelperDb;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.request.BaseRequest;
import ua.com.velladex.velladex.request.CompaniesRequest;
import ua.com.velladex.velladex.request.CompaniesRequestToken;
import ua.com.velladex.velladex.response.CompaniesResponce;
import ua.com.velladex.velladex.utils.QueryBuilder;

public class Preloader extends Activity {
    /**
     * Delay in milliseconds passed to Handler.postDelayed before leaving the splash, so 20 means
     * the switch happens almost at once after a reply arrives.
     */
    private final int SPLASH_DISPLAY_LENGTH = 20;
    /**
     * Holds the activity itself, set in onCreate. The error listener reads this field, because the
     * local variable of the same name in onCreate holds the application context instead.
     */
    Context context;
    /**
     * Kept as a field because Volley calls getParams later, when it builds the request body, not
     * while onCreate is running.
     */
    BaseRequest request;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        context = this;

        // Opening a writable database makes the helper create or upgrade its tables now, before
        // the provider inserts or the raw count in the error listener use them.
        CompaniesHelperDb companiesHelperDb = new CompaniesHelperDb(getApplicationContext());
        companiesHelperDb.getWritableDatabase();

        setContentView(R.layout.preloader_activity);

        // logs the signing key hash
        try {
            // Hashes each signing certificate with SHA and logs it in Base64, one line per
            // signature; both lookup exceptions are swallowed, so startup continues without the
            // log.
            PackageInfo info = getPackageManager().getPackageInfo(
                   "ua.com.velladex.velladex",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:",
                        Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        //sharedData
        final Context context = getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(ua.com.velladex.velladex.app.AppController.PACKAGE, Context.MODE_PRIVATE);
        // An empty string is the no-token marker; the request choice below and the check in
        // PromotionActivity both compare against it.
        AppController.token = sharedPreferences.getString("token", "");
        Log.d("Preloader", "Main Token - " + AppController.token);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A stored 0, or no stored value at all, means no city yet, so city 1 is written and used;
        // otherwise the stored id is loaded. The device language is copied into AppController only
        // on the second branch.
        if (sharedPreferences.getInt("city_id", 0)==0) {
            editor.putInt("city_id", 1);
            AppController.getInstance().city_id = 1;
            editor.commit();
        } else {
            AppController.getInstance().city_id = sharedPreferences.getInt("city_id", 0);
            Log.d("TAGZ", ">> city_id = " + AppController.getInstance().city_id);
            AppController.getInstance().lang = Locale.getDefault().getLanguage();
        }

        //request to server
        if (!AppController.token.equals("")){
            // With a stored token the request carries it; without one it carries QueryBuilder's
            // secret and current date-time instead.
            request = new CompaniesRequestToken(AppController.deviceId, AppController.token, 0,0);
        } else {
            request = new CompaniesRequest(AppController.deviceId, QueryBuilder.getSecret(), QueryBuilder.getDateTime(),0,0);
        }


        // The body is form-encoded with one key, json, whose value is the whole request object;
        // any Gson failure is swallowed and an empty map is sent.
        StringRequest companiesReq = new StringRequest(com.android.volley.Request.Method.POST, AppController.COMPANIES,
                createSuccessListener(), createErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    Log.d("Preloader", "POST::" + new Gson().toJson(request));
                    Log.d("Preloader", new Gson().toJson(request));
                    params.put("json", new Gson().toJson(request));
                } catch (Exception e) {
                }
                return params;
            }
        };
        // The request runs on AppController's shared queue, and Volley calls its listeners back on
        // the main thread, which lets them start activities and create Handlers directly.
        AppController.getInstance().addToRequestQueue(companiesReq);
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // DisconnectActivity is started first, and the delayed MainActivity start further
                // down still follows, so both launches are issued on any error.
                Intent intent = new Intent(Preloader.this, DisconnectActivity.class);

                startActivity(intent);

                NetworkResponse networkResponse = error.networkResponse;
                // networkResponse is null when no reply came at all, such as on a timeout, so only
                // real server replies are inspected, and only a 400 body is logged.
                if (networkResponse != null && networkResponse.data != null) {
                    switch (networkResponse.statusCode) {
                        case 400:
                            String json = new String(networkResponse.data);
                            Log.d("Preloader", "VOLLEY ERROR" + json);
                            break;
                    }
                }

                Log.d("Preloader", "Preloader. Error Response code: " + error.getMessage());

                // Counts the cached rows in the companies table and logs the number; the cursor
                // and database are closed right after.
                CompaniesHelperDb companiesHelperDb = new CompaniesHelperDb(context);
                SQLiteDatabase db = companiesHelperDb.getWritableDatabase();
                Cursor curr = db.rawQuery("select * from companies", null);
                Log.d("Preloader", "SIZE: " + curr.getCount());
                curr.close();

                db.close();
                // Uses the same short delay as the success path, but attaches no companies extra,
                // so MainActivity receives no data from this path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Preloader", "in in Preloader Thread...");
                        Intent mainIntent = new Intent(Preloader.this, MainActivity.class);
                        Preloader.this.startActivity(mainIntent);
                        Preloader.this.finish();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
        };
    }

    private Response.Listener<String> createSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Preloader", "Success got list" + response.toString());
                // Parsed before anything is stored, so a reply Gson cannot parse throws here and
                // nothing gets cached.
                final CompaniesResponce companiesResponce = new Gson().fromJson(response.toString(), CompaniesResponce.class);

                // The raw reply is cached as one row with the fixed _id 0 and the current time in
                // milliseconds under microtime.
                ContentValues contentValues = new ContentValues();
                contentValues.put("_id", 0);
                contentValues.put("responce", response);
                contentValues.put("microtime", System.currentTimeMillis());
                getContentResolver().insert(CompaniesProvider.COMPANIES_CONTENT_URI, contentValues);


                AppController.restoranList = companiesResponce.getCompanies();

                // Builds one ContentValues per company in list order; for example, a reply with 3
                // companies gives an array of length 3 sent in a single bulkInsert. A null station
                // name is stored as an empty string, and other fields pass through unchanged.
                ContentValues[] contentValues1 = new ContentValues[companiesResponce.getCompanies().size()];
                for (int i = 0; i < companiesResponce.getCompanies().size(); i++) {
                    ContentValues contentValues2 = new ContentValues();
                    Companies comp = companiesResponce.getCompanies().get(i);
                    contentValues2.put("_id", comp.getId());
                    contentValues2.put("name", comp.getName());
                    contentValues2.put("image_src", comp.getImage_src());
                    contentValues2.put("address", comp.getAddress());
                    contentValues2.put("station_name", comp.getStation_name() == null ? "" : comp.getStation_name());
                    contentValues2.put("rating", comp.getRating());
                    contentValues2.put("latitude", comp.getLatitude());
                    contentValues2.put("longitude", comp.getLongitude());
                    contentValues2.put("how_to_get", comp.getHow_to_get());
                    contentValues2.put("slug", comp.getSlug());
                    contentValues2.put("city_name", comp.getCity_name());
                    contentValues2.put("services", comp.getServices());
                    contentValues2.put("kitchens", comp.getKitchens());
                    contentValues2.put("types", comp.getTypes());
                    // Work hours are written to the column named day.
                    contentValues2.put("day", comp.getWork_hours());
                    contentValues1[i] = contentValues2;
                }
                getContentResolver().bulkInsert(CompaniesProvider.CONTACT_CONTENT_URI, contentValues1);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Preloader", "in in Preloader Thread...");
                        Intent mainIntent = new Intent(Preloader.this, MainActivity.class);
                        // This putExtra overload compiles only because CompaniesResponce is
                        // Serializable or Parcelable; the whole parsed list travels inside the
                        // intent.
                        mainIntent.putExtra("companiesResponce", companiesResponce);
                        Preloader.this.startActivity(mainIntent);
                        // finish removes the splash from the back stack, so Back from MainActivity
                        // does not return here.
                        Preloader.this.finish();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
        };
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.d("PreloaderTag", "protected void onStop() ");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("PreloaderTag", "protected void onSaveInstanceState() ");
    }
}
