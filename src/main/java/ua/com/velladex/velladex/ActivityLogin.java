package ua.com.velladex.velladex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.QueryJson;
import ua.com.velladex.velladex.response.SocialTokenResponce;
import ua.com.velladex.velladex.service.PreferencesService;
import ua.com.velladex.velladex.utils.QueryBuilder;
import ua.com.velladex.velladex.utils.UserProfile;

/**
 * Sign-in screen. E-mail and password are posted to LOGIN; with a first and last name as well they
 * are posted to REGISTER. Both replies carry code 0 and a token on success, or code 1 and a message.
 * VK sign-in is left to VkLogin; Facebook sign-in opens a session here and exchanges the Facebook
 * user for the app's token at LOGIN_SOCIAL.
 */
public class ActivityLogin extends BaseActivity {

    EditText email, password, firstName, lastName;
    Button btnLogin, btnRegister, btnVk, btnFb;

    final UserProfile userProfile = new UserProfile();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        email = (EditText) findViewById(R.id.login_email);
        password = (EditText) findViewById(R.id.login_password);
        firstName = (EditText) findViewById(R.id.login_first_name);
        lastName = (EditText) findViewById(R.id.login_last_name);

        btnLogin = (Button) findViewById(R.id.btn_login);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnVk = (Button) findViewById(R.id.btn_vk_login);
        btnFb = (Button) findViewById(R.id.btn_fb_login);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject query = createAuthQuery();
                sendAuthRequest(AppController.LOGIN, query);
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject query = createAuthQuery();
                try {
                    query.put("first_name", firstName.getText().toString().trim());
                    query.put("last_name", lastName.getText().toString().trim());
                } catch (JSONException e) {
                    Log.d("Login", e.getMessage());
                }
                sendAuthRequest(AppController.REGISTER, query);
            }
        });

        btnVk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VkLogin signs in, stores the profile and opens MainActivity by itself.
                Intent intent = new Intent(getApplicationContext(), VkLogin.class);
                startActivity(intent);
            }
        });

        btnFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLogin();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getSupportActionBar().setTitle(getString(R.string.drawer_login));
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login screen reports back here; the session finishes opening with it.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * The anonymous part of a login or register query, signed with secret and date_time.
     */
    private JSONObject createAuthQuery() {
        JSONObject query = new JSONObject();
        try {
            query.put("device_id", AppController.deviceId);
            query.put("secret", QueryBuilder.getSecret());
            query.put("date_time", QueryBuilder.getDateTime());
            query.put("email", email.getText().toString().trim());
            query.put("password", password.getText().toString());
        } catch (JSONException e) {
            Log.d("Login", e.getMessage());
        }
        return query;
    }

    private void sendAuthRequest(String url, final JSONObject query) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                createAuthSuccessListener(), createErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("json", query.toString());
                return map;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    private Response.Listener<String> createAuthSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Login", "response: " + response);
                JSONObject result;
                try {
                    result = new JSONObject(response);
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                    return;
                }

                String token = replyString(result, "token", "");
                if (result.optInt("code", 1) != 0 || token.equals("")) {
                    // Refused: wrong password, taken e-mail or empty fields. The user stays here.
                    String message = replyString(result, "message", getString(R.string.login_failed));
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    return;
                }

                SharedPreferences preferences = getSharedPreferences(AppController.PACKAGE, MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("token", token);
                editor.putString("firstname", replyString(result, "first_name", firstName.getText().toString().trim()));
                editor.putString("lastname", replyString(result, "last_name", lastName.getText().toString().trim()));
                editor.putString("email", replyString(result, "email", email.getText().toString().trim()));
                editor.putBoolean("register_show", false);
                editor.commit();
                AppController.token = token;

                Toast.makeText(getApplicationContext(), getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
    }

    /**
     * A reply field as text, or the fallback when it is missing or null.
     */
    private String replyString(JSONObject result, String key, String fallback) {
        if (result.isNull(key)) {
            return fallback;
        }
        return result.optString(key, fallback);
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Login", "Error Response code: " + error.getMessage());
                Toast.makeText(getApplicationContext(), getString(R.string.login_connection_error), Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void facebookLogin() {
        Session.openActiveSession(this, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (state == SessionState.OPENED) {
                    userProfile.setFbToken(session.getAccessToken());
                    requestFacebookUser(session);
                } else if (exception != null) {
                    Log.d("Login", "Facebook: " + exception.getMessage());
                    Toast.makeText(getApplicationContext(), getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void requestFacebookUser(Session session) {
        com.facebook.Request.newMeRequest(session, new com.facebook.Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, com.facebook.Response response) {
                if (user == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                userProfile.setFbId(user.getId());
                userProfile.setFirstName(user.getFirstName());
                userProfile.setLastName(user.getLastName());
                requestSocialToken(user);
            }
        }).executeAsync();
    }

    /**
     * Exchanges the Facebook user for the app's token, as VkLogin does for VK.
     */
    private void requestSocialToken(GraphUser user) {
        final JSONObject objectQuery = new JSONObject();
        QueryJson queryJson = new QueryJson();
        try {
            objectQuery.put("device_id", AppController.deviceId);
            queryJson.setDevice_id(AppController.deviceId);

            objectQuery.put("secret", queryJson.getSecret());

            objectQuery.put("date_time", queryJson.getDateTime());
            objectQuery.put("social", "FB");
            objectQuery.put("first_name", user.getFirstName());
            objectQuery.put("last_name", user.getLastName());
            objectQuery.put("user_id", user.getId());
            objectQuery.put("device_type", 1);
        } catch (JSONException e) {
            Log.d("Login", e.getMessage());
        }

        StringRequest request = new StringRequest(Request.Method.POST, AppController.LOGIN_SOCIAL,
                createSocialSuccessListener(), createErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("json", objectQuery.toString());
                return map;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    private Response.Listener<String> createSocialSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Login", "social response: " + response);
                SocialTokenResponce data = null;
                try {
                    data = new Gson().fromJson(response, SocialTokenResponce.class);
                } catch (Exception e) {
                    Log.d("Login", "bad social reply");
                }
                if (data == null || data.getToken() == null || data.getToken().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                    return;
                }

                userProfile.setToken(data.getToken().toString());

                Toast.makeText(getApplicationContext(), getString(R.string.login_success), Toast.LENGTH_SHORT).show();

                SharedPreferences preferences = getSharedPreferences(AppController.PACKAGE, MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("register_show", false);
                editor.commit();

                // PreferencesService stores the profile and the token.
                Context cntx = getApplicationContext();
                Intent intentService = new Intent(cntx, PreferencesService.class);
                intentService.putExtra("userProfile", new Gson().toJson(userProfile));
                intentService.putExtra("social", "fb");
                cntx.startService(intentService);

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
    }
}
