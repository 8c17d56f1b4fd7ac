/*
 * Loads the "about us" text from the server when its view is created and shows it as HTML under a
 * bundled logo image. onCreateView builds a JSON query holding the device id plus either the
 * session token or, when the token is empty, a secret and date-time pair. It then queues a Volley
 * POST that sends that JSON as one form field. The success listener parses the reply and fills the
 * views, and the error listener only logs. The request is cancelled when the view is destroyed, so
 * each new view sends its own request.
 */
package ua.com.velladex.velladex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.utils.QueryBuilder;

public class AboutUsFragment extends Fragment {

    NetworkImageView logo;
    TextView tv;
    /**
     * Filled in onCreateView and read later by getParams when Volley builds the request body, so
     * it must be complete before the request is queued.
     */
    JSONObject query = null;
    /**
     * Kept as a field so onDestroyView can cancel the request that is still in flight.
     */
    StringRequest aboutUsReq;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container.
        View v = inflater.inflate(R.layout.activity_about_us,null);
        // The cast requires the host activity to be a MainActivity; any other host throws
        // ClassCastException here.
        MainActivity mActivity = (MainActivity)getActivity();
            mActivity.setActionBarTitle(getResources().getString(R.string.about_us));
        logo = (NetworkImageView)v.findViewById(R.id.logo_image);
        tv = (TextView)v.findViewById(R.id.about_text);

        try {
            query = new JSONObject();
            // An empty token selects the secret and date-time fields in place of the token;
            // device_id is sent in both cases.
            if (AppController.token.equals("")) {
                query.put("device_id", AppController.deviceId);
                query.put("secret", QueryBuilder.getSecret());
                query.put("date_time", QueryBuilder.getDateTime());
            } else {
                query.put("device_id", AppController.deviceId);
                query.put("token", AppController.token);
            }
        }catch(JSONException e){
            // On a JSONException the query may be only partly filled, and the request below is
            // still sent with it.
            Log.d("AUF", e.getMessage());
        }

        aboutUsReq = new StringRequest(Request.Method.POST, AppController.ABOUT_US, createSuccessListener(), createErrorListener()){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap();
                try{
                    // The whole query travels as a single form field named "json", which Volley
                    // URL-encodes into the POST body.
                    map.put("json",query.toString());
                }catch(Exception e){

                }
                return map;
            }
        };
        AppController.getInstance().addToRequestQueue(aboutUsReq);

        return v;
    }

    @Override
    public void onDestroyView() {
        // A reply that comes after the view is gone is dropped; a new view asks again.
        aboutUsReq.cancel();
        super.onDestroyView();
    }
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves both views as the layout defines them.
                Log.d("AUF", "Error Response code: " + error.getMessage());

            }
        };

    }
    private Response.Listener<String> createSuccessListener(){
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // The logo is always the bundled drawable, also set as the view's default
                    // image so that the view keeps it at layout; only the text comes from the
                    // response.
                    Bitmap bm = BitmapFactory.decodeResource(getResources(),
                            R.drawable.im_180x180_2);
                    logo.setImageBitmap(bm);
                    logo.setDefaultImageResId(R.drawable.im_180x180_2);
                    // The "text" value is HTML and Html.fromHtml turns its tags into styled text.
                    // A missing key throws JSONException, which leaves the text unchanged even
                    // though the logo has already been set.
                    tv.setText(Html.fromHtml(result.getString("text")));
                }catch(JSONException e){
                    e.getStackTrace();
                    Log.d("NewsService", "JSONException ....");
                }
            }
        };
    }
}
