/*
 * Signs the user in through the VK SDK and then registers that login with the app's backend. When
 * the SDK reports a new or accepted token, getUserApi stores it, reads the user's name and id with
 * users.get and posts them as one JSON form field to LOGIN_SOCIAL through Volley. On success, the
 * backend token goes into the shared UserProfile and the "register_show" preference is cleared.
 * PreferencesService then gets the profile, and MainActivity is opened. A network error or a reply
 * without a token shows a toast and closes the activity.
 */
package ua.com.velladex.velladex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.util.VKUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.QueryJson;
import ua.com.velladex.velladex.response.SocialTokenResponce;
import ua.com.velladex.velladex.service.PreferencesService;
import ua.com.velladex.velladex.utils.UserProfile;

public class VkLogin extends Activity {
	
	/**
	 * Scope used only when the SDK reports an expired token; onCreate's first authorize asks for
	 * "friends" alone.
	 */
	private static final String[] sMyScope = new String[] { "friends", "wall", "photos", "nohttps",};
	
	final UserProfile userProfile = new UserProfile();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener must be installed here, before authorize, because the token callbacks drive
		// the rest of the login.
		VKSdk.initialize(sdkListener, "YOUR_VK_APP_ID");
		VKUIHelper.onCreate(this);
		String[] fingerprints = VKUtil.getCertificateFingerprint(this,this.getPackageName());
		Log.d("Fingerprint", fingerprints[0]);
		VKSdk.authorize("friends");
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    VKUIHelper.onResume(this);
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    VKUIHelper.onDestroy(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Hands the login result back to the VK SDK, which then calls sdkListener.
	    VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
	}
	
	private final VKSdkListener sdkListener = new VKSdkListener() {
	    @Override
	    public void onCaptchaError(VKError captchaError) {
	        new VKCaptchaDialog(captchaError).show();
	    }
	    @Override
	    public void onTokenExpired(VKAccessToken expiredToken) {
	        VKSdk.authorize(sMyScope);
	    }
	    @Override
	    public void onAccessDenied(VKError authorizationError) {
	        new AlertDialog.Builder(VKUIHelper.getTopActivity())
	                .setMessage(authorizationError.toString())
	                .show();
	    }
	    @Override
	    public void onReceiveNewToken(VKAccessToken newToken) {
	        Log.d("TAG", "newToken onReceiveNewToken");
	        // The VK token is kept on userProfile, which is later serialized to JSON for
	        // PreferencesService.
	        userProfile.setVkToken(newToken.accessToken);
	        getUserApi();
	    }
		
	    @Override
	    public void onAcceptUserToken(VKAccessToken token) {
	    	Log.d("TAG", "newToken onAcceptUserToken");
	        userProfile.setVkToken(token.accessToken);
	        getUserApi();
	    }

	};
	
	private void getUserApi() {
	  final VKRequest request = VKApi.users().get();
	  request.executeWithListener(new VKRequest.VKRequestListener() {
	    @Override
	    public void onComplete(VKResponse response) {
	      Log.d("TAG", response.json.toString());
	      try {
			// The "response" field holds an array, and its first element is the signed-in user. If
			// parsing fails, the exception is swallowed, the profile keeps whatever values it had,
			// and the backend request is still sent.
			JSONArray res = new JSONArray(response.json.getString("response"));
			JSONObject user = new JSONObject(res.get(0).toString());
			userProfile.setFirstName(user.getString("first_name"));
			userProfile.setLastName(user.getString("last_name"));
			userProfile.setVkId(user.getInt("id"));
			} catch (JSONException e1) {}
	      
	      
			JSONObject objectQuery = new JSONObject();
			QueryJson queryJson = new QueryJson();
			try {
				objectQuery.put("device_id", AppController.deviceId);
				// QueryJson is given the device id before its secret and date-time are read into
				// the payload.
				queryJson.setDevice_id(AppController.deviceId);

				objectQuery.put("secret", queryJson.getSecret());

				objectQuery.put("date_time", queryJson.getDateTime());
				objectQuery.put("social", "VK");
				objectQuery.put("first_name", userProfile.getFirstName());
				objectQuery.put("last_name", userProfile.getSecondName());
				objectQuery.put("user_id", userProfile.getVkId());
				// The backend reads this payload as a VK login from device type 1.
				objectQuery.put("device_type", 1);
			} catch (JSONException e1) {
				Log.d("Debug", e1.getMessage());
			}
			
			// Volley sends the request as a form POST to the social-login endpoint; exactly one of
			// the two listeners below handles the result.
			StringRequest request = new StringRequest(Request.Method.POST, AppController.LOGIN_SOCIAL,
					createSuccessListener(), createErrorListener()) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Volley calls this to build the form body; the whole payload travels as the
					// single parameter "json".
					Map<String, String> map = new HashMap<String, String>();
					try {
						Log.d("PrefService:",objectQuery.toString());
						map.put("json", objectQuery.toString());
					} catch (Exception e) {
						Log.d("PrefService", e.getMessage());
					}
					return map;
				}
			};
			
			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(request);
		
		}

		@Override
	    public void onError(VKError error) {
	    }
	    @Override
	    public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
	    }
	});
	}
	
	
	/**
	 * Each call returns a new listener. It is also called directly by the success listener when
	 * the reply has no token.
	 */
	private Response.ErrorListener createErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("PrefService", "Error Response code: " + error.getMessage());
                // The JSON object only holds the user-facing message, which optString reads back
                // for the toast.
                JSONObject err = new JSONObject();
				try {
					err.put("code", 1);
					err.put("message", "Ошибка соединения");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), err.optString("message"), Toast.LENGTH_SHORT).show();
				// The activity closes on every failure, so the user has to start the login again.
				finish();
			}
		};
	}

	private Response.Listener<String> createSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("PrefService", "SUCCESS MAIN LIST");

				// Gson returns null for an empty reply, and the token is null when the field is
				// missing. Both cases go to the error path.
				SocialTokenResponce data =  new Gson().fromJson(response, SocialTokenResponce.class);
				// An empty reply or one without a token is a failed login.
				if (data == null || data.getToken() == null) {
					createErrorListener().onErrorResponse(new VolleyError(response));
					return;
				}

				userProfile.setToken(data.getToken().toString());
				Log.d("PrefService", "New Token  api secret received");
				
				Toast.makeText(getApplicationContext(), "Успешная авторизация", Toast.LENGTH_SHORT).show();

				// Writes "register_show" as false. commit writes synchronously, before
				// MainActivity is started.
				SharedPreferences preferences = getSharedPreferences(
						AppController.PACKAGE, MODE_PRIVATE);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("register_show", false);
				editor.commit();	
				
				Context cntx = getApplicationContext();
				Intent intentService = new Intent(cntx, PreferencesService.class);
				 // The service receives the full profile as JSON, together with the name of the
				 // social network.
				 intentService.putExtra("userProfile", new Gson().toJson(userProfile));
				 intentService.putExtra("social", "vk");
				 cntx.startService(intentService);
				
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				finish();


			}
		};
	}
	
	
}
