/*
 * Saves a user profile locally and then sends it to the server. The caller passes the profile as
 * JSON in "userProfile" and the kind of update in "social". The profile is written to
 * SharedPreferences, its token becomes AppController.token, and an update request built from it is
 * POSTed to AppController.UPDATE_PREFERENCES. The reply text, or a JSON error string on failure,
 * is broadcast locally with BROADCAST_ACTION under "result". The local save and the token change
 * happen before the network call, so they stand even when the upload fails.
 */
package ua.com.velladex.velladex.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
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
import ua.com.velladex.velladex.request.UpdateProfileRequest;
import ua.com.velladex.velladex.utils.UserProfile;

public class PreferencesService extends IntentService {

    public static final String BROADCAST_ACTION ="com.example.hp.simplelistview.PREF";

    public PreferencesService(){
        super(PreferencesService.class.getName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // The "userProfile" extra must be present; it is parsed before anything else runs. It
        // carries the tokens, so only the kind of update is logged.
        Log.d("PrefService", "" + intent.getStringExtra("social"));


        Gson gson = new Gson();
        final UserProfile userProfile = gson.fromJson(intent.getStringExtra("userProfile"), UserProfile.class);

        // One private preferences file, named by AppController.PACKAGE, holds all these keys, and
        // any other code that opens the same name shares them.
        SharedPreferences sPref = getSharedPreferences(AppController.PACKAGE,MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        // Switching on a String needs a non-null value, so without the "social" extra this throws
        // NullPointerException. An unknown value matches no case: nothing is written, but the
        // commit, token and upload below still run.
        switch (intent.getStringExtra("social")) {
            // Both social branches store their own id and token plus the name and the app token.
            // "vk" keeps the id as an int, and "fb" keeps it as a string.
            case "vk":
                editor.putInt("vkId", userProfile.getVkId());
                editor.putString("vkToken",userProfile.getVkToken());

                editor.putString("firstname",userProfile.getFirstName());
                editor.putString("lastname",userProfile.getSecondName());
                editor.putString("token",userProfile.getToken());
                break;
            case "fb":
                editor.putString("fbToken",userProfile.getFbToken());
                editor.putString("fbId",userProfile.getFbId());

                editor.putString("firstname",userProfile.getFirstName());
                editor.putString("lastname",userProfile.getSecondName());
                editor.putString("token",userProfile.getToken());
                break;
            // Only this branch writes birthday, city, email and gender. The social branches
            // leave those keys as they were.
            case "profile":
                Log.d("PrefServiceBirthday", "" + userProfile.getBirthDay());
                editor.putString("firstname",userProfile.getFirstName());
                editor.putString("lastname",userProfile.getSecondName());
                editor.putString("birthday",userProfile.getBirthDay());
                editor.putString("city",userProfile.getCity());
                editor.putString("email",userProfile.getEmail());
                editor.putString("token",userProfile.getToken());
                editor.putString("gender",userProfile.getGender());
                break;}
        // commit blocks until the values are written. This runs on the worker thread, so the main
        // thread is not held.
        editor.commit();
        // The profile must carry a non-null token, since toString is called on it. The value goes
        // into a static field that lasts for the process.
        AppController.token = userProfile.getToken().toString();
        // The request carries every profile field whatever the "social" value, with the device id
        // from AppController first.
        final UpdateProfileRequest updateProfileRequest = new UpdateProfileRequest(
                AppController.deviceId,userProfile.getFirstName(),userProfile.getSecondName(),userProfile.getGender(),
                userProfile.getEmail(),userProfile.getCity(),userProfile.getBirthDay(),userProfile.getToken());
        StringRequest profileReq = new StringRequest(Request.Method.POST,
                AppController.UPDATE_PREFERENCES, createSuccessListener(), createErrorListener()) {

            protected Map<String, String> getParams()  throws AuthFailureError{

                Map<String, String> map = new HashMap<String, String>();
                try{
                    // The body carries the token, so it is not logged.
                    Log.d("PrefService:", "update_user_info");
                    // Serialization happens when Volley builds the body on its own thread, using
                    // the final request object captured above.
                    map.put("json", new Gson().toJson(updateProfileRequest));
                }catch(Exception e){
                    Log.d("PrefService",e.getMessage());
                }
                return map;
            }
        };
         AppController.getInstance().addToRequestQueue(profileReq);
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("PrefService", "Error Response code: " + error.getMessage());
                Intent localIntent = new Intent(BROADCAST_ACTION);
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
                Log.d("PrefService", "SUCCESS MAIN LIST: " + response.toString());

                Log.d("PrefService", "is result");
                Intent localIntent = new Intent(BROADCAST_ACTION);
                // The raw reply text is broadcast without parsing, so receivers decode it
                // themselves. The error branch uses the same key with its own JSON.
                localIntent.putExtra("result" , response);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
            }
        };
    }
}
