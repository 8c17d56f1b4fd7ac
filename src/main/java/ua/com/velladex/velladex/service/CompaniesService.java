/*
 * Runs a quick company search. The "request" JSON is first parsed with Gson into a
 * SpeedSearchRequest only to read its search string. The raw request is then posted unchanged to
 * the COMPANIES endpoint. On success the raw reply string and the search text are broadcast
 * locally under ACTION. On failure a JSON error string is broadcast under the same "result" key,
 * without "query". A receiver therefore gets a String either way and has to tell the two apart by
 * content.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.request.SpeedSearchRequest;

public class CompaniesService extends IntentService {

    /**
     * Action used by both listeners for their local broadcasts, so receivers must register for
     * exactly this string.
     */
    public static final String ACTION = "com.example.hp.simplelistview.Fetcher";
    public CompaniesService() {
        super(CompaniesService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        final String request = intent.getStringExtra("request");
        Gson gson = new Gson();
        // Gson returns null for a null request extra, and the next line then throws before
        // anything is queued.
        SpeedSearchRequest queryObject = gson.fromJson(request, SpeedSearchRequest.class);
        final String query =queryObject.getSearchString();
        StringRequest companiesReq = new StringRequest(Request.Method.POST,
                AppController.COMPANIES, createSuccessListener(query), createErrorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                try {
                    Log.d("SearchService:", request);
                    // The body has a single form field, "json", holding the request exactly as
                    // received.
                    map.put("json",request);
                } catch (Exception e){
                    Log.d("PrefService", e.getMessage());
                }
                return map;
            }
        };
        AppController.getInstance().addToRequestQueue(companiesReq);
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("SearchService", "Error Response code: " + error.getMessage());
                Intent localIntent =
                        new Intent(CompaniesService.ACTION);
                JSONObject err = new JSONObject();
                try {
                    // Code 1 marks a connection failure; no "query" extra accompanies this result.
                    err.put("code",1);
                    err.put("message","Ошибка соединения");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                localIntent.putExtra("result",err.toString());
                LocalBroadcastManager.getInstance(CompaniesService.this.getApplicationContext())
                        .sendBroadcast(localIntent);            }
        };
    }

    private Response.Listener<String> createSuccessListener(final String query) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("SearchService", "data::" + response.toString());
                Intent localIntent =
                        new Intent(CompaniesService.ACTION);
                // The reply is forwarded unparsed, so parsing and validation are left to the
                // receiver.
                localIntent.putExtra("result",response);
                localIntent.putExtra("query", query);
                LocalBroadcastManager.getInstance(CompaniesService.this.getApplicationContext())
                        .sendBroadcast(localIntent);
            }
        };
    }

}
