/*
 * Fetches the poster list. Each intent's "request" JSON string is sent as one Volley POST to
 * AppController.POSTERS through the shared AppController queue, and onHandleIntent returns without
 * waiting. Replies arrive in the listeners, which broadcast locally with
 * AppController.ACTION_POSTERS under the "result" key. A success carries the posters from the
 * parsed reply as a Serializable, and a failure carries a JSON error string, so receivers check
 * the extra's type. A reply that cannot be parsed sends nothing.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.News;
import ua.com.velladex.velladex.response.PosterResponce;

public class PosterService extends IntentService {

    List<News> newsList = new ArrayList<News>();
    String query;
    public PosterService(){
        super(PosterService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Read later by getParams, when Volley builds the body, so it is captured here rather
        // than kept in a field that later intents overwrite.
        final String request = intent.getStringExtra("request");
        // The body is form-encoded with one field, "json", holding the caller's string unchanged.
        StringRequest postersReq = new StringRequest(Request.Method.POST,
                AppController.POSTERS, createSuccessListener(), createErrorListener()) {

            protected Map<String, String> getParams()  throws AuthFailureError{

                Map<String, String> map = new HashMap<String, String>();
                try{
                    Log.d("NewsService:", "POST:"+ request);
                    map.put("json", request);
                }catch(Exception e){
                }
                return map;
            }

        };

        AppController.getInstance().addToRequestQueue(postersReq);
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley routes timeouts, lost connections and non-2xx statuses here. Each is
                // flattened into the same code 1 and fixed message, so the cause reaches only the
                // log.
                Log.d("NewsService", "Error Response code: " + error.getMessage());
                Intent localIntent = new Intent(AppController.ACTION_POSTERS);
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

    private Response.Listener<String> createSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson=new Gson();
                PosterResponce posters = null;
                try {
                    // A JsonParseException is caught and logged, so the method still reaches the
                    // null check below instead of ending in an exception.
                    posters = gson.fromJson(response, PosterResponce.class);
                } catch (JsonParseException e) {
                    Log.d("NewsService", "malformed reply: " + e.getMessage());
                }
                // This runs for every reply, parsed or not, so the raw body is logged even when
                // nothing will be broadcast.
                Log.d("NewsService", "data::" + response.toString());
                Intent localIntent = new Intent(AppController.ACTION_POSTERS);
                // Gson yields null for an empty body, and a malformed one leaves it null. In that
                // case no broadcast is sent, so receivers hear nothing.
                if (posters != null) {
                    // When the reply parses but lacks a posters field, the extra is null and a
                    // broadcast still goes out.
                    localIntent.putExtra("result", (Serializable) posters.getPosters());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);

                }

            }
        };
    }

}
