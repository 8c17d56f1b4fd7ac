// Stand-in for the Facebook Android SDK 3.x (can't be had here). The web feed dialog: show()
// logs the story the local account of /social_accounts.json would post with the given
// parameters (tag "FacebookStandIn"), keeps it in FacebookDialog.published and reports the new
// post_id to the OnCompleteListener on the main looper. It needs an open Session.
package com.facebook.widget;

import standin.LocalAccount;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows no web view and ignores the context given to the builder: show() posts to the main looper,
 * records a line with the account id and every parameter in key order through
 * FacebookDialog.publish, and then passes the new post_id, or a FacebookException, to the
 * listener.
 */
public class WebDialog {

    private final Session session;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {

        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.session = session;
            this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(session, parameters, listener);
        }
    }

    private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
        this.session = session;
        this.parameters = parameters;
        this.listener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocalAccount account = LocalAccount.load("facebook");
                if (session == null || !session.isOpened() || account == null) {
                    FacebookException error = new FacebookException("the feed dialog needs an open session");
                    Log.w(FacebookDialog.TAG, error.getMessage());
                    if (listener != null) {
                        listener.onComplete(new Bundle(), error);
                    }
                    return;
                }
                List<String> keys = new ArrayList<String>(parameters.keySet());
                Collections.sort(keys);
                StringBuilder entry = new StringBuilder("feed from=").append(account.id);
                for (String key : keys) {
                    String value = parameters.getString(key);
                    entry.append(' ').append(key).append('=').append(value != null ? value : "");
                }
                Bundle values = new Bundle();
                values.putString(FacebookDialog.EXTRA_POST_ID,
                        FacebookDialog.publish(account, entry.toString()));
                if (listener != null) {
                    listener.onComplete(values, null);
                }
            }
        });
    }
}
