// Stand-in for the Facebook Android SDK 3.x (can't be had here). The Graph "me" request,
// answered on the main looper with the user of the local account of /social_accounts.json when
// the given session is open.
package com.facebook;

import standin.LocalAccount;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    private static final String TAG = "FacebookStandIn";

    private final Session session;
    private final GraphUserCallback callback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Unlike the SDK, whose executeAsync returns a RequestAsyncTask and sends the request over the
     * network, this stub returns nothing and also fails when the session's token differs from the
     * local account's.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocalAccount account = LocalAccount.load("facebook");
                if (session == null || !session.isOpened() || account == null
                        || !account.accessToken.equals(session.getAccessToken())) {
                    FacebookException error = new FacebookException("/me needs an open session");
                    Log.w(TAG, error.getMessage());
                    if (callback != null) {
                        callback.onCompleted(null, new Response(null, error));
                    }
                    return;
                }
                JSONObject body = new JSONObject();
                try {
                    body.put("id", account.id);
                    body.put("first_name", account.firstName);
                    body.put("last_name", account.lastName);
                    body.put("email", account.email);
                } catch (JSONException e) {
                    throw new IllegalStateException("could not build the /me answer", e);
                }
                GraphUser user = new GraphUser(account.id, account.firstName, account.lastName);
                if (callback != null) {
                    callback.onCompleted(user, new Response(body.toString(), null));
                }
            }
        });
    }
}
