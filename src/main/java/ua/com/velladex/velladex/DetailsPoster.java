/*
 * Shows a full poster image whose URL arrives as the "src" extra of the launching intent, and sets
 * the action bar title. It also carries a Volley listener pair and a ParserInfo task. Given a
 * non-empty reply, these read a "promotion" object on a background thread and then fill the title,
 * description, date range and work-hours views.
 */
package ua.com.velladex.velladex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;

public class DetailsPoster extends BaseActivity {

    JSONObject queryObject = null;
    Button btnBack;
    Button btnLookCompany;
    /**
     * Used by ParserInfo for the thumbnail; onCreate fetches the loader from AppController
     * directly.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Private methods
     */
    private Response.ErrorListener createErrorListener() {
        // Only logs the Volley error message; the views keep their layout content.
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
        setContentView(R.layout.poster_details);

        NetworkImageView poster = (NetworkImageView)findViewById(R.id.promotion_detal_thumbnail);
        // getStringExtra gives null when the extra is absent, and the value is handed to the view
        // as it is.
        String imgSrc = getIntent().getStringExtra("src");

        poster.setImageUrl(imgSrc, AppController.getInstance().getImageLoader());
    }

    /**
     * Create and initialize options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // set title page
        getSupportActionBar().setTitle("Афиша");
        return true;
    }
    /**
     * This class parsing
     *
     */
    private class ParserInfo extends
            AsyncTask<String, String, Void> {
        /**
         * These fields are written in doInBackground on a worker thread and read in onPostExecute
         * on the UI thread; any field whose key was not reached stays null.
         */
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
            thumbNail.setImageUrl(imageSrc, imageLoader);

            TextView etitlePost = (TextView) findViewById(R.id.promotion_detail_title);
            TextView edescriptionPost = (TextView) findViewById(R.id.promotion_detail_post);
            TextView promotionRange = (TextView) findViewById(R.id.promotion_details_range);
            TextView workHourse = (TextView) findViewById(R.id.promotion_work_hourse);

            // If filling any text throws, the company button is hidden instead, while texts set
            // before the throw stay on screen.
            try {
                etitlePost.setText(Html.fromHtml(titlePost).toString());
                edescriptionPost.setText(Html.fromHtml(descriptionPost).toString());
                promotionRange.setText(promotionRangeDate);
                workHourse.setText(workHourseRange);
            } catch (Exception ex) {
                Button lookCompany = (Button) findViewById(R.id.btn_look_company);
                lookCompany.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                JSONObject response = new JSONObject(params[0]);
                JSONObject resp = response.getJSONObject("promotion");
                Log.d("TAG_BG", resp.toString());
                titlePost = resp.getString("title");
                descriptionPost = resp.getString("description");
                imageSrc = resp.getString("promo_src");
                // The dates are joined as given, so start "01.05" and end "31.05" give "01.05 -
                // 31.05".
                promotionRangeDate = resp.getString("start_date") + " - " + resp.getString("end_date");
                JSONObject tmpWorkHours = resp.getJSONObject("work_hours");
                // Day, start and end are joined with commas, so "Mon", "09:00" and "18:00" give
                // "Mon, 09:00, 18:00".
                workHourseRange = tmpWorkHours.getString("day") + ", " + tmpWorkHours.getString("start") + ", " + tmpWorkHours.getString("end");
                // Stores the company id in the static AppController.detalsId. It is read last, so
                // any earlier missing key leaves that field unchanged.
                AppController.detalsId = resp.getInt("company_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
