/*
 * Loads one page of the company list. The intent's "offset" and "request" extras drive a POST to
 * the COMPANIES endpoint. When a reply parses into a non-null company list, three things happen in
 * order. The raw page is cached under its offset, one row per company is bulk-inserted into a
 * second content URI, and the list is broadcast locally under ACTION_COMPANIES with "loading" set
 * to false. Unparsable replies and network errors are only logged, so no broadcast follows them.
 */
package ua.com.velladex.velladex.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.contentprovider.CompaniesProvider;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.response.CompaniesResponce;

public class ListMainActivityService extends IntentService {
    int offset = 0;
    String  response = null;

    public ListMainActivityService() {
        super(ListMainActivityService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The offset defaults to 0 and is passed into the listener as a parameter. Each reply is
        // therefore keyed by its own intent's offset, even if the field is overwritten by a later
        // intent.
        offset = intent.getIntExtra("offset",0);
        Log.d("TAGZ", intent.getStringExtra("request"));
        StringRequest companiesReq = new StringRequest(Request.Method.POST,
                AppController.COMPANIES, createSuccessListener(offset), createErrorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                    // The intent is read when Volley builds the body, not when this method runs.
                    map.put("json",intent.getStringExtra("request"));
                return map;
            }
        };
        AppController.getInstance().addToRequestQueue(companiesReq);
    }

    private Response.Listener<String> createSuccessListener(final int offset) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CompaniesResponce companiesResponce = null;
                try {
                    companiesResponce = new Gson().fromJson(response.toString(), CompaniesResponce.class);
                }catch (Exception e) {
                    Log.d("SLAM", "ER!" + e.getMessage());
                }
                // Requires both a parsed reply and a non-null company list; an empty list still
                // caches the page and broadcasts.
                if(companiesResponce!=null&&companiesResponce.getCompanies() != null){

                    int size = companiesResponce.getCompanies().size();
                    // Cache the raw response page keyed by its offset
                    ContentValues pageRow = new ContentValues();
                    // The raw page is keyed by the offset of the intent that asked for it, so offset
                    // 20 is stored as _id 20. Company rows go to a different URI.
                    pageRow.put("_id", offset);
                    pageRow.put("responce", response);
                    pageRow.put("microtime", System.currentTimeMillis());
                    ListMainActivityService.this.getContentResolver().insert(CompaniesProvider.COMPANIES_CONTENT_URI, pageRow);
                    // One slot per company, filled in list order, so the array passed to
                    // bulkInsert has no null entries.
                    ContentValues[] insertElementsValues = new ContentValues[size];

                    Log.d("SLAM", "update data " + size);
                    ContentValues values;
                    for (int i = 0; i < size; i++) {
                        values = new ContentValues();
                        Companies comp = companiesResponce.getCompanies().get(i);
                        values.put("_id", comp.getId());
                        values.put("name", comp.getName());
                        values.put("image_src", comp.getImage_src());
                        values.put("address", comp.getAddress());
                        // A missing station name is stored as an empty string, not as null.
                        values.put("station_name", comp.getStation_name() == null ? "" : comp.getStation_name());
                        values.put("rating", comp.getRating());
                        values.put("latitude", comp.getLatitude());
                        values.put("longitude", comp.getLongitude());
                        values.put("how_to_get", comp.getHow_to_get());
                        values.put("slug", comp.getSlug());
                        values.put("city_name", comp.getCity_name());
                        values.put("services", comp.getServices());
                        values.put("kitchens", comp.getKitchens());
                        values.put("types", comp.getTypes());
                        // Work hours are stored under the column "day".
                        values.put("day", comp.getWork_hours());
                        insertElementsValues[i] = values;
                    }
                    // Company rows are inserted in a single bulkInsert call, after the page row.
                    ListMainActivityService.this.getContentResolver().bulkInsert(CompaniesProvider.CONTACT_CONTENT_URI, insertElementsValues);



                    Intent localIntent =
                            new Intent(AppController.ACTION_COMPANIES);
                    localIntent.putExtra("loading", false);
                    // The cast works only if the list object is Serializable, as
                    // java.util.ArrayList is.
                    localIntent.putExtra("companies", (Serializable) companiesResponce.getCompanies());
                    LocalBroadcastManager.getInstance(ListMainActivityService.this).sendBroadcast(localIntent);
                }
            }
        };
    }



    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so a screen waiting for this page gets no broadcast.
                Log.d("POST", "Error Response code: " + error.getMessage());
            }
        };
    };
}
