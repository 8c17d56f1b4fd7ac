/*
 * Fetches the closest companies. The "request" extra is posted to the CLOSEST_COMPANY endpoint,
 * and the outcome is broadcast locally under ACTION_CLOSEST. Both outcomes use the same "result"
 * key but carry different types. A success carries a CompaniesResponce parsed by Gson. A failure
 * carries a JSON string with a code and a message. A receiver must therefore check the extra's
 * type before using it. The request text is kept in an instance field that getParams reads when
 * Volley builds the body.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.response.CompaniesResponce;
import ua.com.velladex.velladex.response.NewsResponce;

public class ClosestActivityService extends IntentService {

    List<Companies> newsList = new ArrayList<>();
    NewsResponce nr;
    String request;
    String query;

    public ClosestActivityService() {
        super(ClosestActivityService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Stored in the field, not in a local, so getParams reads whatever the field holds when
        // the body is built.
        request = intent.getStringExtra("request");
        StringRequest closestReq = new StringRequest(Request.Method.POST,
                AppController.CLOSEST_COMPANY, createSuccessListener(), createErrorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                // If the intent had no "request" extra, request is null and this line throws while
                // the body is being built.
                Log.d("POST:", request.toString());

                map.put("json", request.toString());

                return map;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(closestReq);
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("NR", "Error Response code: " + error.getMessage());
                Intent localIntent =
                        new Intent(AppController.ACTION_CLOSEST);
                JSONObject err = new JSONObject();
                try {
                    // Code 1 with a message marks a connection failure; this object is sent as a
                    // string, not as a CompaniesResponce.
                    err.put("code",1);
                    err.put("message","Ошибка соединения");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                localIntent.putExtra("result",err.toString());
                LocalBroadcastManager.getInstance(ClosestActivityService.this.getApplicationContext())
                        .sendBroadcast(localIntent);            }
        };
    }

    private Response.Listener<String> createSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    // An empty body makes Gson return null, which is then broadcast unchanged.
                    CompaniesResponce c =  gson.fromJson(response.toString(), CompaniesResponce.class);
                    Intent localIntent =
                            new Intent(AppController.ACTION_CLOSEST);
                    localIntent.putExtra("result",c);
                    LocalBroadcastManager.getInstance(ClosestActivityService.this.getApplicationContext())
                            .sendBroadcast(localIntent);
                } catch (NullPointerException e){
                }
            }
        };
    }

}
