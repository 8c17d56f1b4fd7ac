/*
 * Fetches the "how it works" text from the server and shows it as HTML under a fixed local logo.
 * onCreateView builds a JSON body with the device id and either the token or the secret and
 * date_time, then queues a Volley POST that sends the body as one form field. The success listener
 * fills the logo and text once the reply parses. The error listener only logs. onDestroyView
 * cancels the request.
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

public class HowItWorkFragment extends Fragment {
    NetworkImageView logo;
    TextView tv;
    /**
     * Built in onCreateView and read later in getParams, when Volley sends the request.
     */
    JSONObject query=null;
    StringRequest howItWorkReq;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.activity_about_us,null);
        logo=(NetworkImageView)v.findViewById(R.id.logo_image);
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.how_it_works));
        tv=(TextView)v.findViewById(R.id.about_text);

        try {
            query = new JSONObject();
            // An empty token selects signing with the secret and the current date_time; otherwise
            // the stored token is sent.
            if (AppController.token.equals("")){
                query.put("device_id", AppController.deviceId);
                query.put("secret", QueryBuilder.getSecret());
                query.put("date_time", QueryBuilder.getDateTime());
            }else {
                query.put("device_id", AppController.deviceId);
                query.put("token", AppController.token);
            }

        }catch (JSONException e){
            Log.d("AUF", e.getMessage());
        }
        // POSTs to AppController.HOW_IT_WORK; its listeners are created by the two factory methods
        // below.
        howItWorkReq = new StringRequest(Request.Method.POST, AppController.HOW_IT_WORK,
               createSuccessListener(), createErrorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                try {
                    map.put("json", query.toString());

                } catch (Exception e) {
                }
                return map;
            }
        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(howItWorkReq);


        return v;
    }

    @Override
    public void onDestroyView() {
        // A reply that comes after the view is gone is dropped; a new view asks again.
        howItWorkReq.cancel();
        super.onDestroyView();
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so the text view keeps whatever text the layout gives
                // it.
                Log.d("AUF", "Error Response code: " + error.getMessage());

            }
        };
    }

    private Response.Listener<String> createSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                JSONObject result = null;
                try {
                    // A reply that is not a JSON object throws here, so the logo and text stay
                    // unchanged.
                    result = new JSONObject(response);
                    // The logo comes from a local drawable, not from the response, and is set only
                    // when the response parses; it is also the view's default image, which the
                    // view keeps at layout.
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.im_180x180_2);
                    logo.setImageBitmap(bm);
                    logo.setDefaultImageResId(R.drawable.im_180x180_2);
                    // A reply without a "text" field throws JSONException after the logo is
                    // already set, leaving the text as it was.
                    tv.setText(Html.fromHtml(result.getString("text")));


                }catch (JSONException e){
                    e.getStackTrace();
                    Log.d("NewsService", "JSONException ....");
                }





            }

        };
    }
}
