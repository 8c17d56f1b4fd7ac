/*
 * Fetches the news list for a caller that starts the service with a JSON string in the "request"
 * extra. Each intent becomes one Volley POST to AppController.NEWS, queued on the shared
 * AppController queue, so onHandleIntent returns before any reply arrives. The success listener
 * turns the reply into the news array, and the error listener into a JSON error string. Both
 * broadcast locally with ACTION under the same "result" key, so a receiver tells them apart by the
 * extra's type.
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
import ua.com.velladex.velladex.response.NewsResponce;

public class NewsService extends IntentService {

    public static final String ACTION ="com.example.hp.simplelistview.NEWS";
    NewsResponce nr;
    List<News> newsList = new ArrayList<News>();
    String query;
    public NewsService(){
        super(NewsService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Kept per intent because getParams reads it later, when Volley builds the body, after
        // later intents may have been handled.
        final String request = intent.getStringExtra("request");
        // The server gets the request as a form body with the single field "json". A caller
        // passing "{...}" sends json= followed by that text, URL-encoded.
        StringRequest newsReq = new StringRequest(Request.Method.POST,
                AppController.NEWS, createSuccessListener(), createErrorListener()) {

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

        AppController.getInstance().addToRequestQueue(newsReq);
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure ends here, such as a timeout or an HTTP status outside 2xx.
                // Each one is reported with code 1 and the same fixed message, so the cause
                // reaches only the log.
                Log.d("NR", "Error Response code: " + error.getMessage());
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

    private Response.Listener<String> createSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Gson returns null for an empty body and throws for a malformed one; either
                    // exception is caught and nothing is broadcast.
                    NewsResponce nr = new Gson().fromJson(response, NewsResponce.class);
                    Intent localIntent = new Intent(ACTION);
                    // If the parsed reply has no news array, a null extra is still broadcast, so
                    // receivers must handle a null list.
                    localIntent.putExtra("result" , (Serializable)nr.getNews_array());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
                }catch(NullPointerException | JsonParseException e){}
             }
        };
    }
}
