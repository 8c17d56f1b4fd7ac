/*
 * Runs a quick search. The caller's "request" JSON is parsed only to pull out the search string,
 * then sent unchanged as the form field "json" in a Volley POST to AppController.QUICK_SEARCH. The
 * reply text is broadcast locally with ACTION under "result", together with the search string
 * under "query", so a receiver can tell which search a reply belongs to. Failures broadcast a JSON
 * error string under the same "result" key and carry no "query".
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

public class QuickSearchService extends IntentService {

    public static final String ACTION ="com.example.hp.simplelistview.Search";
    public QuickSearchService(){
        super(QuickSearchService.class.getName());
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept per intent: getParams and onResponse read these when Volley runs them, after later
        // intents may have been handled.
        final String request = intent.getStringExtra("request");
        Gson gson = new Gson();
        // The request must be valid JSON. A null or empty extra gives a null object here and the
        // next line fails, and a malformed one throws from Gson.
        SpeedSearchRequest searchRequest = gson.fromJson(request,SpeedSearchRequest.class);
        final String query = searchRequest.getSearchString(); // For response from server
        StringRequest searchReq = new StringRequest(Request.Method.POST,
                AppController.QUICK_SEARCH, createSuccessListener(query), createErrorListener()) {

            protected Map<String, String> getParams()  throws AuthFailureError{

                Map<String, String> map = new HashMap<String, String>();
                try{
                    Log.d("SearchService:", request);
                    map.put("json", request);
                }catch(Exception e){
                    Log.d("PrefService",e.getMessage());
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
                // Since no "query" is attached here, receivers cannot tie an error to a particular
                // search.
                Log.d("SearchService", "Error Response code: " + error.getMessage());

                Intent localIntent = new Intent(ACTION);
                JSONObject err = new JSONObject();
                try {
                    err.put("code", 1);
                    err.put("message", "Ошибка соединения");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                localIntent.putExtra("result", err.toString());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);

            }
        };
    }

    private Response.Listener<String> createSuccessListener(final String query) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("SearchService", "data::" + response.toString());
                    Intent localIntent = new Intent(ACTION);
                    // The reply is passed through unparsed, and receivers decode the text
                    // themselves.
                    localIntent.putExtra("result", response);
                    // query is the value captured when this listener was created, so replies that
                    // arrive out of order still carry their own search string.
                    localIntent.putExtra("query", query);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
                }
        };
    }
}
