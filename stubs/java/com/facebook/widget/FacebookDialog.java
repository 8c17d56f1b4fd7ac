// Stand-in for the Facebook Android SDK 3.x (can't be had here). The native share dialog:
// present() logs what the local account of /social_accounts.json would share (tag
// "FacebookStandIn"), keeps it in FacebookDialog.published (the feed dialog adds there too),
// and then returns the result to the activity's onActivityResult on the main looper, the way the
// Facebook app would, so UiLifecycleHelper can report success to the FacebookDialog.Callback.
package com.facebook.widget;

import standin.LocalAccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;


import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FacebookDialog {

    static final String TAG = "FacebookStandIn";

    /** One line per share or feed post made through the stand-in, oldest first. */
    public static final List<String> published = new ArrayList<String>();

    /** Extra of the result Intent naming the PendingCall it answers. */
    public static final String EXTRA_CALL_ID = "call_id";
    /** Extra of the result Intent / result Bundle with the id of the new post. */
    public static final String EXTRA_POST_ID = "post_id";

    private static final int REQUEST_CODE = 0xFB0;

    private final Activity activity;
    private final String link;
    private final String picture;

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {

        private final UUID callId = UUID.randomUUID();
        private final int requestCode;

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }

        public UUID getCallId() {
            return callId;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    public static class ShareDialogBuilder {

        private final Activity activity;
        private String link;
        private String picture;

        public ShareDialogBuilder(Activity activity) {
            if (activity == null) {
                throw new IllegalArgumentException("activity must not be null");
            }
            this.activity = activity;
        }

        public ShareDialogBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, link, picture);
        }
    }

    private FacebookDialog(Activity activity, String link, String picture) {
        this.activity = activity;
        this.link = link;
        this.picture = picture;
    }

    /** The stand-in can always share for the local account. */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return true;
    }

    /**
     * Shares on the main looper, as the Facebook app would once started, and then returns the
     * result to the activity's onActivityResult with this call's request code.
     */
    public PendingCall present() {
        final PendingCall call = new PendingCall(REQUEST_CODE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent result = new Intent();
                result.putExtra(EXTRA_CALL_ID, call.getCallId().toString());
                int resultCode;
                LocalAccount account = LocalAccount.load("facebook");
                if (account == null) {
                    Log.w(TAG, "no Facebook account in " + LocalAccount.RESOURCE
                            + ", nothing shared");
                    resultCode = Activity.RESULT_CANCELED;
                } else {
                    String entry = "share from=" + account.id
                            + " link=" + (link != null ? link : "")
                            + " picture=" + (picture != null ? picture : "");
                    result.putExtra(EXTRA_POST_ID, publish(account, entry));
                    result.putExtra("completionGesture", "post");
                    resultCode = Activity.RESULT_OK;
                }
                deliverResult(activity, call.getRequestCode(), resultCode, result);
            }
        });
        return call;
    }

    /** Logs and keeps one published entry; returns the new post's id. */
    static String publish(LocalAccount account, String entry) {
        int number;
        synchronized (published) {
            published.add(entry);
            number = published.size();
        }
        Log.i(TAG, entry);
        return account.id + "_" + number;
    }

    /** Hands the result to the activity's (protected) onActivityResult, as the system would. */
    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            Method method;
            try {
                method = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.setAccessible(true);
                method.invoke(activity, requestCode, resultCode, data);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            }
            return;
        }
    }
}
