/*
 * Lets the user write a review of the company whose id arrives in the "company_id" extra. On
 * submit, onCreate's click handler reads four rating bars and averages them. It stores the ratings
 * and both texts in a Comment kept in AppController.COMMENT_NEW, builds a JSON query with the same
 * token-or-secret choice used elsewhere, and POSTs it as a "json" form field. A non-empty reply
 * counts as success. The success listener then posts SuccessComment on the bus, hides the submit
 * button and starts CompanyDetailService with a serialized company request for this company. Back
 * navigation goes to DetailsActivity rather than simply finishing this screen.
 */
package ua.com.velladex.velladex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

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
import ua.com.velladex.velladex.event.SuccessComment;
import ua.com.velladex.velladex.model.Comment;
import ua.com.velladex.velladex.request.BaseRequest;
import ua.com.velladex.velladex.request.CompanyRequest;
import ua.com.velladex.velladex.request.CompanyRequestToken;
import ua.com.velladex.velladex.service.CompanyDetailService;
import ua.com.velladex.velladex.utils.QueryBuilder;

public class ActivityMakeComment extends BaseActivity {
    EditText  positive_comment, negative_comment;
    RatingBar rb_atmo, rb_price, rb_service, rb_eat;
    Button btn;
    /**
     * A single instance is reused: each click overwrites its fields and stores the same object in
     * AppController.COMMENT_NEW again.
     */
    Comment comment = new Comment();
    int company_id;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_comment);
        // getExtras() returns null when the intent has no extras, which makes this line throw; a
        // missing key only yields 0.
        company_id = getIntent().getExtras().getInt("company_id");
        Log.d("COMMENTMAKER", "" + company_id);
        rb_atmo = (RatingBar) findViewById(R.id.rb_atmo);
        rb_price = (RatingBar) findViewById(R.id.rb_price);
        rb_service = (RatingBar) findViewById(R.id.rb_service);
        rb_eat = (RatingBar) findViewById(R.id.rb_eat);
        positive_comment = (EditText) findViewById(R.id.positive_textedit);
        negative_comment = (EditText) findViewById(R.id.negative_textedit);

        btn = (Button) findViewById(R.id.submit_comment);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                float atmo = rb_atmo.getRating(),
                        price = rb_price.getRating(),
                        service = rb_service.getRating(),
                        eat = rb_eat.getRating();

                // For ratings 4, 3.5, 5 and 2 the sum is 14.5 and the average is 3.625. A bar the
                // user never touched adds its current rating to the sum.
                float avr = (atmo + price + service + eat) / 4;
                String positive = positive_comment.getText().toString(),
                        negative = negative_comment.getText().toString();
                comment.setAtmRate(atmo);
                comment.setPriceRate(price);
                comment.setServiceRate(service);
                comment.setFoodRate(eat);
                comment.setMiddleRate(avr);
                comment.setPositiveComment(positive);
                comment.setNegativeComment(negative);
                AppController.COMMENT_NEW = comment;
                JSONObject queryObject = new JSONObject();
                try {
                    // HashMap iteration order is unspecified, so the key order inside rate_array
                    // may vary; JSON object keys carry no order anyway.
                    Map<String,Float> map = new HashMap<>();
                    map.put("price_rate",price);
                    map.put("atm_rate",atmo);
                    map.put("service_rate",service);
                    map.put("food_rate",eat);

                    JSONObject rate_array = new JSONObject();
                    // Copies the four ratings into a nested object, for example
                    // {"price_rate":3.5,"atm_rate":4,...}, which is sent as rate_array.
                    for(Map.Entry<String, Float> entry : map.entrySet()){
                        rate_array.put(entry.getKey().toString(),entry.getValue());
                    }
                    // The two branches differ only in the auth fields: secret and date_time when
                    // there is no token, or the token itself when one exists.
                    if (AppController.token.equals("")) {
                        queryObject.put("device_id", AppController.deviceId);
                        queryObject.put("secret", QueryBuilder.getSecret());
                        queryObject.put("date_time", QueryBuilder.getDateTime());
                        queryObject.put("company_id",company_id);
                        // user_name and user_id are always sent as empty strings from this screen.
                        queryObject.put("user_name","");
                        queryObject.put("user_id","");
                        queryObject.put("positive_comment",positive);
                        queryObject.put("negative_comment",negative);
                        queryObject.put("middle_rate",avr);
                        queryObject.put("rate_array", rate_array);
                    } else {
                        queryObject.put("device_id", AppController.deviceId);
                        queryObject.put("token", AppController.token);
                        queryObject.put("company_id",company_id);
                        queryObject.put("user_name","");
                        queryObject.put("user_id","");
                        queryObject.put("positive_comment",positive);
                        queryObject.put("negative_comment",negative);
                        queryObject.put("middle_rate",avr);
                        queryObject.put("rate_array", rate_array);
                    }
                } catch (JSONException e) {
                    Log.d("CommentMaker", e.getMessage());
                }

               // A new request is queued on every click, so repeated taps before the button hides
               // send the review more than once. The anonymous class can read queryObject because
               // the variable is never reassigned.
               StringRequest sr = new StringRequest(Request.Method.POST, AppController.ADD_COMMENT, createSuccessListener(), createErrorListener()){
                   @Override
                   protected Map<String, String> getParams() throws AuthFailureError {
                       Map<String, String> map = new HashMap();
                       try {
                           Log.d("CommentMaker", "SEND");
                           // The entire query is sent as a single URL-encoded form field named
                           // "json".
                           map.put("json", queryObject.toString());
                       }catch(Exception e){}
                       return map;
                   }
               };
               AppController.getInstance().addToRequestQueue(sr);
            }
        });
    }
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors only reach this log; the user sees no toast for them.
                Log.d("CommentMaker", "Error Response code: " + error.getMessage());
            }
        };

    }
    private Response.Listener<String> createSuccessListener(){
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("CommentMaker",response.toString() +"");
                // Any non-empty body takes the success path, including a body whose code field
                // reports a failure.
                if(response.length()>0) {
                    Log.d("CommentMaker", "is result");
                    // Only objects registered on the bus at this moment receive the event.
                    AppController.getInstance().bus.post(new SuccessComment());
                    Toast.makeText(getApplicationContext(), "Ваш отзыв добавлен", Toast.LENGTH_SHORT).show();
                    // INVISIBLE hides the button but keeps its space in the layout, and it blocks
                    // further submits after a success.
                    btn.setVisibility(View.INVISIBLE);
                    try{
                        JSONObject result = new JSONObject(response);
                        // The server message is shown only when code equals "0". A missing key or
                        // a body that is not JSON throws, the exception is ignored, and the
                        // refresh below still runs.
                        if(result.getString("code").equals("0")){
                            Toast.makeText(getApplicationContext(),result.getString("message").toString(), Toast.LENGTH_SHORT).show();
                        }
                        Log.d("CommentMaker", " CommentMaker in CallBacks");
                    }catch(JSONException e){

                    }
                    // The same token check as in the query picks which request type the detail
                    // service receives.
                    BaseRequest p;
                    if(!AppController.token.equals("")) {
                        p = new CompanyRequestToken(AppController.deviceId,
                                AppController.token, company_id, 1);
                    }
                    else {
                        p = new CompanyRequest(AppController.deviceId, QueryBuilder.getSecret(),
                                QueryBuilder.getDateTime(), company_id, 1);

                    }
                    Context context = getApplicationContext();
                    Intent intentService = new Intent(context, CompanyDetailService.class);
                    // The request object is passed to the service as a Gson JSON string, together
                    // with the company id and the "update" value in the "sync" extra.
                    intentService.putExtra("request", new Gson().toJson(p));
                    intentService.putExtra("details_id", company_id);
                    intentService.putExtra("sync" ,"update");
                    context.startService(intentService);

                }else{
                    Log.d("CommentMaker", "no result");
                    // Only an empty body reaches this branch.
                    Toast.makeText(getApplicationContext(),"Ошибка добавление отзыва", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getSupportActionBar().setTitle("Оставить отзыв");
        return true;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // While started, the activity is registered on the app's bus, and it unregisters in
        // onStop.
        AppController.getInstance().bus.register(this);
    }

    @Override
    protected void onStop() {
        AppController.getInstance().bus.unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; CLEAR_TOP removes every activity above an existing
        // DetailsActivity in the task, this one included, and the company id travels in the
        // "object" extra.
        Intent intent = new Intent(this, DetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("object", company_id);
        startActivity(intent);
    }

}
