/*
 * Runs one advanced-filter lookup per start intent. The "request" extra is posted as a form field
 * to the ADVANCES_FILTERS endpoint through the app-wide Volley queue. onHandleIntent returns as
 * soon as the request is queued, and one of the two listeners runs later, when the request
 * completes. On success the reply is parsed with Gson into AdvancesFilters and broadcast locally
 * under ACTION_ADVANCES_FILTERS. On failure a ResponceError is posted on the app bus instead, and
 * the service stops itself.
 */
package ua.com.velladex.velladex.service;

import android.app.IntentService;
import android.content.Intent;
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
import ua.com.velladex.velladex.model.AdvancesFilters;
import ua.com.velladex.velladex.model.News;
import ua.com.velladex.velladex.model.ResponceError;

public class AdvancedFilterSerivce extends IntentService {
    List<News> newsList = new ArrayList<>();
    String query;

    public AdvancedFilterSerivce() {
        super(AdvancedFilterSerivce.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Registers this instance with the shared bus each time an intent is handled, before the
        // request is built.
        AppController.getInstance().bus.register(this);
        // Captured per intent because getParams runs later, when Volley builds the body, not
        // inside this method.
        final String request = intent.getStringExtra("request");
        StringRequest filtersReq = new StringRequest(Request.Method.POST,
                AppController.ADVANCES_FILTERS, createSuccessListener(), createErrorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                try {
                    Log.d("NewsService:", "POST:" + request);
                    // The whole request string travels as the single form field "json"; a missing
                    // extra puts a null value under that key.
                    map.put("json", request);
                } catch (Exception e) {
                }
                return map;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(filtersReq);
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("AFS", "Error Response code: " + error.getMessage());
                // Failures reach listeners through the bus, not through a broadcast, so receivers
                // of ACTION_ADVANCES_FILTERS see only successful replies.
                ResponceError re = new ResponceError("FullSearchFragment.class", "fragment");
                AppController.getInstance().bus.post(re);
                // Stops the service only on the error path; the success path never calls stopSelf.
                AdvancedFilterSerivce.this.stopSelf();
            }
        };
    }

    private Response.Listener<String> createSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("AFS", "data::" + response.toString());
                Gson gson = new Gson();
                AdvancesFilters af = null;
                try {
                    // Gson returns null for an empty body, and the catch leaves af null for a
                    // malformed one.
                    af = gson.fromJson(response, AdvancesFilters.class);
                } catch (JsonParseException e) {
                    Log.d("AFS", "malformed reply: " + e.getMessage());
                }
                // A reply without stations, an empty or a malformed body is broadcast as it
                // parsed; the receiver reports it.
                Log.d("AFS", (af == null || af.getStations() == null ? 0 : af.getStations().size()) + " -- size");
                Intent localIntent =
                        new Intent(AppController.ACTION_ADVANCES_FILTERS);
                // af is sent as-is, so the receiver may get null under "result".
                localIntent.putExtra("result", af);
                LocalBroadcastManager.getInstance(AdvancedFilterSerivce.this.getApplicationContext())
                        .sendBroadcast(localIntent);
            }
        };
    }
}
