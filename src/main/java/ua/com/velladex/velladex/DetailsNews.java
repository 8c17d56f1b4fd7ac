/*
 * Loads one news item chosen on the previous screen, shows it, and lets the reader share its web
 * link to Facebook or VK. onCreate builds a JSON query from the News extra and posts it with
 * Volley. The success listener hands the reply text to ParserInfo, which parses it off the UI
 * thread and then fills the views and the params Bundle. That Bundle is what the Facebook feed
 * dialog sends, so the fallback share carries the news only after parsing has finished. The VK
 * path runs through sdkListener: a token leads to a user lookup in getUserId_2, whose id becomes
 * shareWall and the wall owner in shareIt.
 */
package ua.com.velladex.velladex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.util.VKUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.News;
import ua.com.velladex.velladex.utils.QueryBuilder;

public class DetailsNews extends BaseActivity {
    /**
     * Kept so the anonymous click listener can hand the activity to the share dialog builder,
     * where this would mean the listener itself.
     */
    Activity activity = this;
    /**
     * Set in onCreate from the intent and used to build the share link domain + "/news/view/" +
     * id, both in the share paths and in params.
     */
    int news_id;
    /**
     * Built once in onCreate; getParams reads this field when Volley sends the request.
     */
    JSONObject queryObject = null;
    /**
     * Holds the Facebook feed-dialog fields and is filled by ParserInfo.onPostExecute, so it is
     * empty until a reply has been parsed. The local variables named params in getParams and
     * doInBackground hide this field.
     */
    Bundle params = new Bundle();
    /**
     * VK user id as text, set by getUserId_2 and used by shareIt as owner_id; it is empty until
     * the lookup succeeds.
     */
    String shareWall = "";
    VKAccessToken token;
    /**
     * Taken from the AppController singleton when the activity is constructed; ParserInfo uses it
     * for the thumbnail.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Private methods
     */
    private Response.ErrorListener createErrorListener() {
        // Only logs the Volley error message, so when the request fails the views keep their
        // layout defaults.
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
                // An empty body is logged and skipped. A non-empty reply that is not JSON still
                // reaches the parser and fails there.
                if (response.length() > 0) {
                    Log.d("POST", "is result");
                    // A new task is made for each reply because an AsyncTask can be executed only
                    // once.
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
        setContentView(R.layout.news_details);

        // init uiHelper for fb share
        uiHelper = new UiLifecycleHelper(this, null);
        // The helper must receive this and each later lifecycle call so that a share dialog's
        // result can be matched in onActivityResult; it is created with no session callback.
        uiHelper.onCreate(savedInstanceState);

        //Login with VK
        VKSdk.initialize(sdkListener, "YOUR_VK_APP_ID", token);
        // VKSdk is given sdkListener just above, and that listener drives the whole VK share once
        // authorization succeeds.
        VKUIHelper.onCreate(this);
        // Logs the first entry of the fingerprint array returned for this package; it affects
        // nothing but the log.
        Log.d("Fingerprint", VKUtil.getCertificateFingerprint(this, this.getPackageName())[0]);
        // get news object
        News object = (News) getIntent().getSerializableExtra("object");
        // create query object
        try {
            queryObject = new JSONObject();

            // An empty AppController.token selects the anonymous form, which carries a secret and
            // timestamp from QueryBuilder; any other token is sent in place of both. For example,
            // token "" gives device_id, secret, date_time and news_id, while token "abc" gives
            // device_id, token "abc" and news_id.
            if (AppController.token.equals("")) {
                queryObject.put("device_id", AppController.deviceId);
                queryObject.put("secret", QueryBuilder.getSecret());
                queryObject.put("date_time", QueryBuilder.getDateTime());
            } else {
                queryObject.put("device_id", AppController.deviceId);
                queryObject.put("token", AppController.token);
            }
            queryObject.put("news_id", object.getId());
            news_id = object.getId();
        } catch (JSONException e) {
        }
        // creating make request
        StringRequest newsReq = new StringRequest(Request.Method.POST,
                AppController.NEW, createSuccessListener(),
                createErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The POST body is a single form field named json that holds the whole query
                // object as text.
                Map<String, String> params = new HashMap<String, String>();

                try {
                    params.put("json", queryObject.toString());
                } catch (Exception e) {
                }

                return params;
            }
        };

        // for handle network request
        AppController.getInstance().addToRequestQueue(newsReq);
        Button vk_share = (Button) findViewById(R.id.btn_vk_share);
        Button fb_share = (Button) findViewById(R.id.btn_fb_share);

        vk_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts VK login. The post itself follows from sdkListener once a token
                // arrives, via getUserId_2 and then shareIt.
                VKSdk.authorize("friends", "wall");
            }
        });

        fb_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The native share dialog is used when it can be presented; otherwise the web feed
                // dialog in publishFeedDialog opens with the parsed params.
                if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
                        FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                    String share_url = AppController.domain + "/news/view/" + news_id;
                    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
                            .setLink(share_url)
                            .build();
                    // present() returns the pending call, and tracking it lets uiHelper pass the
                    // dialog's result to the callback in onActivityResult.
                    uiHelper.trackPendingDialogCall(shareDialog.present());
                } else {
                    publishFeedDialog();
                }
            }
        });

    }

    /**
     * Create and initialize options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // set title page
        getSupportActionBar().setTitle("Новости");
        return true;
    }

    //Start facebook share
    private UiLifecycleHelper uiHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for both SDKs arrive through this method, so every result goes first to the
        // Facebook helper and then to VKUIHelper.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                // Share errors and successes are only logged; the user sees no message on this
                // path.
                Log.e("ActivityShare", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("ActivityShare", "Success!");
            }
        });

        //Start vkontakte share
        VKUIHelper.onActivityResult(this, requestCode, resultCode, data);

    }
    //End facebook share

    /**
     * This class parsing
     *
     */
    private class ParserInfo extends
            AsyncTask<String, String, Void> {
        /**
         * These fields are written on the background thread in doInBackground and read on the UI
         * thread in onPostExecute.
         */
        String titlePost;
        String descriptionPost;
        String imageSrc;
        String datePublish;
        String categoryPost;

        @Override
        protected void onPostExecute(Void aVoid) {
            // A reply that could not be read up to the description leaves the screen as it is.
            if (titlePost == null || descriptionPost == null) return;
            TextView etitlePost = (TextView) findViewById(R.id.news_detail_title);
            TextView ecategoryPost = (TextView) findViewById(R.id.news_detail_category);
            TextView edescriptionPost = (TextView) findViewById(R.id.news_detail_post);
            NetworkImageView thumbNail = (NetworkImageView) findViewById(R.id.new_detal_thumbnail);
            // The image URL comes from the reply's "src" key.
            thumbNail.setImageUrl(imageSrc, imageLoader);

            // Html.fromHtml turns markup into styled text and toString drops the styling, so
            // "<b>Sale</b>" is shown as "Sale".
            etitlePost.setText(Html.fromHtml(titlePost).toString());
            ecategoryPost.setText(categoryPost);
            edescriptionPost.setText(Html.fromHtml(descriptionPost).toString());

            // The same plain title serves as both name and caption of the Facebook story, and the
            // link matches the one the share button builds.
            params.putString("name", Html.fromHtml(titlePost).toString());
            params.putString("caption", Html.fromHtml(titlePost).toString());
            params.putString("description", Html.fromHtml(descriptionPost).toString());
            params.putString("link", AppController.domain + "/news/view/" + news_id);
            params.putString("picture", imageSrc);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Keys are read in order. The first missing or mistyped key throws and ends the
                // read, leaving that field and every later one null, while onPostExecute checks
                // only the title and description.
                JSONObject response = new JSONObject(params[0]);
                titlePost = response.getString("title");
                descriptionPost = response.getString("description");
                imageSrc = response.getString("src");
                datePublish = response.getString("src");
                categoryPost = response.getString("category_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    private void publishFeedDialog() {
        // Passing true lets the SDK show Facebook login when no session is open; the callback runs
        // on each change of session state.
        Session.openActiveSession(this, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (exception != null) {
                    Log.d("DActiv", exception.getMessage());
                }
                Log.d("DActiv", "Session State: " + session.getState());
                // Only a state named exactly OPENED shows the dialog, so calls for other states do
                // nothing beyond logging.
                if (session.getState().toString().equals("OPENED")) {
                    // The dialog sends the params Bundle filled by ParserInfo, so before the news
                    // is parsed the story has no fields.
                    WebDialog feedDialog = (
                            new WebDialog.FeedDialogBuilder(DetailsNews.this,
                                    Session.getActiveSession(),
                                    params))
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                                @Override
                                public void onComplete(Bundle values,
                                                       FacebookException error) {
                                    // A null error with no post_id counts as cancelled, the same
                                    // as the cancellation exception; any other error gives the
                                    // failure toast.
                                    if (error == null) {
                                        // When the story is posted, report the success
                                        final String postId = values.getString("post_id");
                                        if (postId != null) {
                                            Toast.makeText(getApplicationContext(),
                                                    "Успешная публикация ",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            // User clicked the Cancel button
                                            Toast.makeText(getApplicationContext(),
                                                    "Публикация отменена",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (error instanceof FacebookOperationCanceledException) {
                                        // User clicked the "x" button
                                        Toast.makeText(getApplicationContext(),
                                                "Публикация отменена",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Generic, ex: network error
                                        Toast.makeText(getApplicationContext(),
                                                "Ошибка публикации",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                            })
                            .build();
                    feedDialog.show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both the Facebook and VK helpers are resumed here. Pause goes only to the Facebook
        // helper, and destroy goes to both.
        uiHelper.onResume();
        VKUIHelper.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the Facebook helper keep its pending dialog call when the activity is recreated.
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        VKUIHelper.onDestroy(this);
    }

    /**
     * This wider scope list is used only to re-authorize after a token expires; the share button
     * asks only for friends and wall.
     */
    private static final String[] sMyScope = new String[]{
            "friends",
            "wall",
            "photos",
            "nohttps"
    };
    /**
     * Callbacks from VKSdk: a captcha error opens the captcha dialog, an expired token starts
     * login again, and a denied login is ignored.
     */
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
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            Log.d("TAGD", "newToken onReceiveNewToken");
            // A new token and an accepted existing token both lead to the user lookup and then the
            // wall post, with no further tap.
            getUserId_2();
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
            Log.d("TAGD", "newToken onAcceptUserToken");
            getUserId_2();
        }
    };

    private void getUserId_2() {
        // Called with no parameters, users().get asks for the logged-in user.
        VKRequest request = VKApi.users().get();
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.d("TAG", response.json.toString());
                try {
                    // The reply holds an array under "response" whose first entry is the user, so
                    // {"response":[{"id":12345}]} gives shareWall "12345". A parse failure is
                    // swallowed and nothing is posted.
                    JSONArray res = new JSONArray(response.json.getString("response"));
                    JSONObject user = new JSONObject(res.get(0).toString());
                    shareWall = String.valueOf(user.getInt("id"));
                    shareIt();
                } catch (JSONException e) {
                }
            }
        });
    }

    private void shareIt() {
        // The post carries only a link attachment and an empty message; for news_id 42 the link is
        // domain + "/news/view/42".
        VKAttachments attachments = new VKAttachments();
        VKApiLink link = new VKApiLink();
        link.url = AppController.domain + "/news/view/" + news_id;
        attachments.add(link);

        VKApiMessage msg = new VKApiMessage();
        // owner_id is the user's own id, so the post lands on that user's wall.
        VKRequest req = VKApi.wall().post(VKParameters.from(
                "owner_id", shareWall,
                "attachments", attachments,
                "message", ""));

        VKApi.users().get();
        req.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.d("TAGD", response.json.toString());
                // The toast appears only on completion. onError and attemptFailed are empty, so a
                // failed post gives no feedback.
                Toast.makeText(getApplicationContext(), "Публикация размещена на вашей стене",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VKError error) {
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
            }
        });
    }
}
