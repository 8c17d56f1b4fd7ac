/*
 * Fetches one promotion by the int id in the launching intent's "object" extra, then shows its
 * text, image, validity dates and work hours and links to its company. onCreate wires the close
 * and company buttons, then posts a JSON query with Volley. A non-empty reply goes to ParserInfo,
 * which parses it off the UI thread and fills the views afterwards. The company button depends on
 * companyId, which only the parse sets, so it opens DetailsActivity only after a reply that
 * includes company_id.
 */
package ua.com.velladex.velladex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.utils.DateParser;
import ua.com.velladex.velladex.utils.QueryBuilder;

public class DetailsPromotion extends BaseActivity {

    /**
     * Built once in onCreate; getParams reads this field when Volley sends the request.
     */
    JSONObject queryObject = null;
    Button btnBack;
    Button btnLookCompany;
    /**
     * This promotion's company, 0 until ParserInfo has read it from the reply.
     */
    int companyId;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Private methods
     */
    private Response.ErrorListener createErrorListener() {
        // Only logs the error. companyId then stays 0, so the company button does nothing.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("POST", "Error Response code: " + error.getMessage());
            }
        };
    }

    private Response.Listener<String> createSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("POST", "NEWS: " + response.toString());
                // An empty reply is logged and skipped. Any other reply gets a new task, because
                // an AsyncTask can run only once.
                if (response.length() > 0) {
                    Log.d("POST", "is result");
                    ParserInfo parserInfo = new ParserInfo();
                    parserInfo.execute(response);
                } else {
                    Log.d("POST", "no result");
                }
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting content view
        setContentView(R.layout.promotion_details);
        btnBack = (Button) findViewById(R.id.btn_close);
        btnLookCompany = (Button)findViewById(R.id.btn_look_company);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button behaves like the system back action.
                DetailsPromotion.this.onBackPressed();
            }
        });

        btnLookCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until ParserInfo has read this promotion's company, the tap does nothing.
                if (companyId == 0) return;
                Intent intent = new Intent(getApplicationContext(), DetailsActivity.class);
                // The company id is sent as an int extra named "object", the same name this screen
                // uses to read its own id.
                intent.putExtra("object", companyId);
                startActivity(intent);
            }
        });
        // A missing extra gives 0, and that 0 is then sent as promotion_id.
        int object = getIntent().getIntExtra("object", 0);

        // create query object
        try {
            queryObject = new JSONObject();
            // An empty AppController.token selects the anonymous form with a secret and timestamp
            // from QueryBuilder; otherwise the token replaces both.
            if (AppController.token.equals("")) {
                queryObject.put("device_id", AppController.deviceId);
                queryObject.put("secret", QueryBuilder.getSecret());
                queryObject.put("date_time", QueryBuilder.getDateTime());
            }else {
                queryObject.put("device_id", AppController.deviceId);
                queryObject.put("token", AppController.token);
            }
            queryObject.put("promotion_id", object);
        } catch (JSONException e) {
        }

        queryObject.toString();
        StringRequest promotionReq = new StringRequest(Request.Method.POST,
                AppController.PROMOTION, createSuccessListener(),
                createErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The POST body is a single form field named json that holds the query text.
                Map<String, String> params = new HashMap<String, String>();

                try {
                    params.put("json", queryObject.toString());
                } catch (Exception e) {
                }

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(promotionReq);

    }

    /**
     * Create and initialize options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // set title page
        getSupportActionBar().setTitle("Подробная информация");
        return true;
    }
    /**
     * This class parsing
     *
     */
    private class ParserInfo extends
            AsyncTask<String, String, Void> {
        String titlePost;
        String descriptionPost;
        String imageSrc;
        String datePublish;
        String categoryPost;
        String promotionRangeDate;
        String workHourseRange;

        @Override
        protected void onPostExecute(Void aVoid) {

            NetworkImageView thumbNail = (NetworkImageView) findViewById(R.id.promotion_detal_thumbnail);
            // The image URL comes from the reply's "promo_src" key.
            thumbNail.setImageUrl(imageSrc, imageLoader);

            TextView etitlePost = (TextView) findViewById(R.id.promotion_detail_title);
            TextView edescriptionPost = (TextView) findViewById(R.id.promotion_detail_post);
            TextView promotionRange = (TextView) findViewById(R.id.promotion_details_range);
            TextView workHourse = (TextView) findViewById(R.id.promotion_work_hourse);

            // If filling any text throws, the company button is hidden. company_id is parsed after
            // every displayed field, so a reply that lacks one leaves companyId at 0.
            try {
                etitlePost.setText(Html.fromHtml(titlePost).toString());
                edescriptionPost.setText(Html.fromHtml(descriptionPost).toString());
                promotionRange.setText(promotionRangeDate);
                workHourse.setText(workHourseRange);
            } catch (Exception ex){
                Button lookCompany = (Button)findViewById(R.id.btn_look_company);
                lookCompany.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                JSONObject response = new JSONObject(params[0]);
                JSONObject resp = response.getJSONObject("promotion");
                Log.d("TAG_BG", resp.toString());
                // Reading stops at the first missing or mistyped key. Every field after it stays
                // null, and companyId stays 0.
                titlePost = resp.getString("title");
                descriptionPost = resp.getString("description");
                imageSrc = resp.getString("promo_src");
                // Each date is formatted by DateParser.date with the application context, giving
                // "Действует с <start> по <end>".
                promotionRangeDate = "Действует с " + DateParser.date(resp.getString("start_date"), getApplicationContext()) + " по " + DateParser.date(resp.getString("end_date"), getApplicationContext());
                JSONObject tmpWorkHours = resp.getJSONObject("work_hours");
                // Day, start and end are joined with commas, so "Mon", "09:00" and "18:00" give
                // "Mon, 09:00, 18:00".
                workHourseRange = tmpWorkHours.getString("day") + ", " + tmpWorkHours.getString("start") + ", " + tmpWorkHours.getString("end");
                // Written on the background thread; the company button reads companyId later on
                // the UI thread.
                AppController.detalsId = resp.getInt("company_id");
                companyId = AppController.detalsId;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
