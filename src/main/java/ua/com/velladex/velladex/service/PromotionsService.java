/*
 * Fetches promotions. Each intent's "request" JSON is POSTed to AppController.PROMOTIONS as the
 * form field "json" through the shared AppController queue, without waiting for the reply. The
 * success listener parses the reply with Gson and broadcasts its promotions, and the error
 * listener broadcasts a JSON error string. Both use AppController.ACTION_PROMOTION under "result",
 * so receivers get either a Serializable list or a String in the same extra.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.News;
import ua.com.velladex.velladex.response.PromotionsResponce;

public class PromotionsService extends IntentService {

    List<News> newsList = new ArrayList<News>();
    String query;
    public PromotionsService(){
        super(PromotionsService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Captured per intent because getParams reads it only when Volley builds the body.
        final String request = intent.getStringExtra("request");
        StringRequest promotionsReq = new StringRequest(Request.Method.POST,
                AppController.PROMOTIONS, createSuccessListener(), createErrorListener()) {

            protected Map<String, String> getParams()  throws AuthFailureError{

                Map<String, String> map = new HashMap<String, String>();
                try{
                    Log.d("PromotionsService:", "POST:"+ request);
                    map.put("json", request);
                }catch(Exception e){
                }
                return map;
            }

        };

        // IntentService moves on to the next intent once this returns, so several requests can be
        // in flight at once.
        AppController.getInstance().addToRequestQueue(promotionsReq);
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every kind of Volley failure collapses into code 1 with a fixed message.
                Log.d("PromotionsService", "Error Response code: " + error.getMessage());
                Intent localIntent = new Intent(AppController.ACTION_PROMOTION);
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
                PromotionsResponce promotionsResponce= null;
                try {
                    // Any parse failure is caught and leaves the reference null. The code then
                    // goes on to log and attempt the broadcast.
                    promotionsResponce = new Gson().fromJson(response, PromotionsResponce.class);
                }catch (Exception e){
                    e.getStackTrace();
                    Log.d("PromotionsService","JSONException ....");
                }
                // The raw reply is logged whether or not it parsed.
                Log.d("PromotionsService", "data::" + response.toString());
                Intent localIntent = new Intent(AppController.ACTION_PROMOTION);
               try {
                    // With a null parse result the getter throws, the catch below logs it, and no
                    // broadcast is sent. A parsed reply without promotions broadcasts a null
                    // extra.
                    localIntent.putExtra("result" , (Serializable)promotionsResponce.getPromotions());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
                }catch (Exception e){
                    Log.d("PS"," "+e.getMessage());
                }
            }
        };
    }

}
