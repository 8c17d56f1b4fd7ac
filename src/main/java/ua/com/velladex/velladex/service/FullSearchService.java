/*
 * Runs a full company search. The "request" extra is posted unchanged to the COMPANIES endpoint,
 * the same endpoint the quick search uses. The outcome is broadcast locally under this class's own
 * ACTION, so these results stay separate from quick-search ones. A success forwards the raw reply
 * string with a "query" extra taken from the query field. A failure sends a JSON error string
 * under the same "result" key, so receivers see a String in both cases.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;

public class FullSearchService extends IntentService {

    /**
     * Distinct from CompaniesService.ACTION, so full-search and quick-search receivers do not get
     * each other's results.
     */
    public static final String ACTION = "com.example.hp.simplelistview.FULLSEARCH";
    String query;
    public FullSearchService() {
        super(FullSearchService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Captured per intent, so each queued request posts its own body.
        final String request = intent.getStringExtra("request");
        StringRequest searchReq = new StringRequest(Request.Method.POST,
                AppController.COMPANIES, createSuccessListener(), createErrorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                try {
                    Log.d("FSearchService:", request);
                    // The body has one form field, "json", holding the request as received.
                    map.put("json",request);
                } catch (Exception e){
                    Log.d("FPrefService", e.getMessage());
                }
                return map;
            }
        };
        AppController.getInstance().addToRequestQueue(searchReq);
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("FSearchService", "Error Response code: " + error.getMessage());
                Intent localIntent =
                        new Intent(FullSearchService.ACTION);
                JSONObject err = new JSONObject();
                try {
                    // Code 1 marks a connection failure, matching the error shape the other search
                    // service uses.
                    err.put("code",1);
                    err.put("message","Ошибка соединения");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                localIntent.putExtra("result",err.toString());
                LocalBroadcastManager.getInstance(FullSearchService.this.getApplicationContext())
                        .sendBroadcast(localIntent);            }
        };
    }

    private Response.Listener<String> createSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("FSearchService", "data::" + response.toString());
                Intent localIntent =
                        new Intent(FullSearchService.ACTION);
                // Forwarded unparsed; the receiver decides whether the string is a result or an
                // error object.
                localIntent.putExtra("result",response);
                localIntent.putExtra("query", query);
                LocalBroadcastManager.getInstance(FullSearchService.this.getApplicationContext())
                        .sendBroadcast(localIntent);
            }
        };
    }

}
