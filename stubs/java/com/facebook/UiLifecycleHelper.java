// Stand-in for the Facebook Android SDK 3.x (can't be had here). Follows the activity lifecycle:
// while resumed, its StatusCallback hears about the active session; it holds the tracked share
// dialog call and, when that call's result comes back through onActivityResult, reports it to
// the FacebookDialog.Callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    private final Activity activity;
    private final Session.StatusCallback callback;
    private FacebookDialog.PendingCall pendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Nothing is saved across instances by the stand-in.
    }

    public void onResume() {
        if (callback != null) {
            Session.addActiveSessionCallback(callback);
        }
    }

    public void onPause() {
        if (callback != null) {
            Session.removeActiveSessionCallback(callback);
        }
    }

    public void onDestroy() {
        if (callback != null) {
            Session.removeActiveSessionCallback(callback);
        }
        pendingCall = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved across instances by the stand-in.
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        pendingCall = call;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data,
            FacebookDialog.Callback dialogCallback) {
        FacebookDialog.PendingCall call = pendingCall;
        if (call == null || requestCode != call.getRequestCode()) {
            return;
        }
        if (data == null || !call.getCallId().toString().equals(
                data.getStringExtra(FacebookDialog.EXTRA_CALL_ID))) {
            return;
        }
        pendingCall = null;
        if (dialogCallback == null) {
            return;
        }
        Bundle extras = data.getExtras() != null ? data.getExtras() : new Bundle();
        if (resultCode == Activity.RESULT_OK) {
            dialogCallback.onComplete(call, extras);
        } else {
            dialogCallback.onError(call,
                    new FacebookOperationCanceledException("the share dialog was cancelled"), extras);
        }
    }
}
