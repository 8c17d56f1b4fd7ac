/*
 * Loads one company's details, cache first. The details_id extra selects a row in the details
 * content provider. If that row exists and sync is not "update", the cached raw JSON is parsed and
 * broadcast straight away. Otherwise a POST is queued to the COMPANY endpoint, and its success
 * listener stores the reply in the same table before broadcasting. Both paths broadcast
 * ACTION_DETAILS with the same three extras: the raw response, a Gallery built from the company's
 * images, and the CompanyDetails. sync and details_id are instance fields. sync is overwritten
 * only when the extra is present, so it keeps its last non-null value across intents handled by
 * the same instance.
 */
package ua.com.velladex.velladex.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.contentprovider.CompaniesProvider;
import ua.com.velladex.velladex.model.CompanyDetails;
import ua.com.velladex.velladex.model.Gallery;
import ua.com.velladex.velladex.model.GalleryDetails;
import ua.com.velladex.velladex.model.GalleryItem;
import ua.com.velladex.velladex.model.News;
import ua.com.velladex.velladex.response.CompanyResponce;

public class CompanyDetailService extends IntentService {

    List<News> newsList = new ArrayList<>();
    String sync = "";
    int details_id = 0;

    public CompanyDetailService() {
        super(CompanyDetailService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Captured per intent, because getParams reads it only when Volley builds the body.
        final String request = intent.getStringExtra("request");
        // Built before the cache check but queued only on a cache miss or an update; on a cache
        // hit it is discarded.
        StringRequest companyReq = new StringRequest(Request.Method.POST,
                AppController.COMPANY, createSuccessListener(), createErrorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                try {
                    Log.d("CDS_TAG:", "POST : " + request);
                    map.put("json",request);
                } catch (Exception e){
                }
                return map;
            }
        };
        // Defaults to 0 when the extra is missing, and the query then looks for _id 0.
        details_id = intent.getIntExtra("details_id", 0);
        if(intent.getStringExtra("sync") != null){
            sync = intent.getStringExtra("sync");
        }

        // Use the cached details unless an update was requested
        Cursor cursor;
        // The id is concatenated into the selection with no selection arguments.
        cursor = getContentResolver().query(CompaniesProvider.DETAILS_CONTENT_URI, null, " _id = " + details_id, null, null);
        if(!sync.equals("update")) {
            // At least one row counts as a hit, and only the first row is read.
            if (cursor.getCount() > 0&&cursor!=null) {
                Log.d("CDS", "SYNC = "+sync);

                String response = null;
                try {
                    cursor.moveToFirst();
                    String microtime = cursor.getString(cursor.getColumnIndex("microtime"));
                    Long longTime = Long.parseLong(microtime);
                    Long currentTime = System.currentTimeMillis();
                    Long difTime = currentTime - longTime;
                    // Age is split into hours (mod 24) and minutes (mod 60); for example 5,400,000
                    // ms gives hour 1 and minute 30. Only the minute is logged, and the age does
                    // not decide whether the cache is used.
                    int hour = (int) ((difTime / (1000 * 60 * 60)) % 24);
                    int minute = (int) ((difTime / (1000 * 60)) % 60);
                    Log.d("CDS_TEST", String.valueOf(minute));
                    response = cursor.getString(cursor.getColumnIndex("responce"));
                } finally {
                    // The finally block closes the cursor even if reading the timestamp throws, so
                    // the parsing below works only from the copied string.
                    cursor.close();

                }
                Gallery galleryItemList = new Gallery();
                CompanyResponce cs = new Gson().fromJson(response, CompanyResponce.class);
                CompanyDetails cd = cs.getCompany();
                // Requires a non-null gallery; every item becomes a GalleryItem built with its src
                // in both arguments.
                int size = cd.getGallery().size();
                for (int i = 0; i < size; i++) {
                    galleryItemList.put(new GalleryItem(cs.getCompany().getGallery().get(i).getSrc(), cs.getCompany().getGallery().get(i).getSrc()));
                }
                Intent localIntent =
                        new Intent(AppController.ACTION_DETAILS);
                // Same extras as the network path, so a receiver cannot tell a cached result from
                // a fresh one.
                localIntent.putExtra("response", response);
                localIntent.putExtra("galleryItemList", galleryItemList);
                localIntent.putExtra("cd", cd);
                LocalBroadcastManager.getInstance(CompanyDetailService.this.getApplicationContext())
                        .sendBroadcast(localIntent);

            }else {
                // The cursor is closed before queuing, because the request's reply arrives after
                // this method has returned.
                cursor.close();
                AppController.getInstance().addToRequestQueue(companyReq);
            }
        } else {
            cursor.close();
            AppController.getInstance().addToRequestQueue(companyReq);
        }
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; nothing is broadcast, so a waiting receiver gets no
                // reply.
                Log.d("CDS_TAG", "Error Response code: " + error.getMessage());
            }
        };
    }

    private Response.Listener<String> createSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("CDS_TAG", "createSuccessListener()");
                Gallery galleryItemList = new Gallery();

                CompanyResponce cs = null;
                try {
                    cs = new Gson().fromJson(response, CompanyResponce.class);
                } catch (JsonParseException e) {
                    Log.d("CDS_TAG", "malformed reply: " + e.getMessage());
                }
                // An empty or malformed reply is neither cached nor broadcast, as with errors.
                if (cs == null || cs.getCompany() == null) {
                    return;
                }
                CompanyDetails cd = cs.getCompany();
                ContentValues detailsRow = new ContentValues();
                // Keyed by the id in the reply, not by details_id, so a later cache lookup finds
                // this row only if the two match.
                detailsRow.put("_id", cd.getId());
                detailsRow.put("responce", response.toString());
                // Stored in milliseconds; the cache path parses this value back as a long to
                // compute the age.
                detailsRow.put("microtime", System.currentTimeMillis());
                // The row is written before the broadcast, so a later intent can be served from
                // the cache even if this broadcast is not received.
                CompanyDetailService.this.getContentResolver().insert(CompaniesProvider.DETAILS_CONTENT_URI, detailsRow);
                int size = cd.getGallery().size();
                for (int i = 0; i < size; i++) {
                    Log.d("CDS_TAG","gallery size: "+ size);
                    galleryItemList.put(new GalleryItem(cs.getCompany().getGallery().get(i).getSrc(), cs.getCompany().getGallery().get(i).getSrc()));

                }
                Log.d("CDS_TAG","start Intent: "+ size);
                Intent localIntent =
                        new Intent(AppController.ACTION_DETAILS);
                localIntent.putExtra("response", response);
                localIntent.putExtra("galleryItemList", galleryItemList);
                localIntent.putExtra("cd", cd);
                LocalBroadcastManager.getInstance(CompanyDetailService.this.getApplicationContext())
                        .sendBroadcast(localIntent);
            }


        };
    }
}
