// Stand-in for the Facebook Android SDK 3.x (can't be had here). A Facebook sign-in session:
// openActiveSession() opens it for the local account of /social_accounts.json and reports
// SessionState.OPENED to the StatusCallback on the main looper, as the real sign-in would return
// later. The token and state are kept in memory until closeAndClearTokenInformation().
package com.facebook;

import standin.LocalAccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private static final String TAG = "FacebookStandIn";

    private static Session activeSession;
    /** Callbacks of resumed UiLifecycleHelpers; told about state changes of the active session. */
    private static final List<StatusCallback> activeSessionCallbacks = new ArrayList<StatusCallback>();

    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** A new session in state CREATED; the context is not needed by the stand-in. */
    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Reuses the active session when it is open; otherwise, when login UI is allowed, signs in
     * with the local account in a new active session. Without login UI and without an open
     * session there is nothing to open from, and null is returned.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = activeSession;
        if (session != null && session.isOpened()) {
            session.report(callback, null);
            return session;
        }
        if (!allowLoginUI) {
            return null;
        }
        session = new Session(activity);
        setActiveSession(session);
        LocalAccount account = LocalAccount.load("facebook");
        if (account == null) {
            session.state = SessionState.CLOSED_LOGIN_FAILED;
            Log.w(TAG, "no Facebook account in " + LocalAccount.RESOURCE);
            session.report(callback,
                    new FacebookException("no Facebook account in " + LocalAccount.RESOURCE));
        } else {
            session.state = SessionState.OPENED;
            session.accessToken = account.accessToken;
            Log.i(TAG, "session opened for user " + account.id);
            session.report(callback, null);
        }
        return session;
    }

    public final SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    /** The account's access token while the session is open, else null. */
    public final String getAccessToken() {
        return accessToken;
    }

    public final void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
        Log.i(TAG, "session closed, token cleared");
        report(null, null);
    }

    /** Sign-in never goes through an activity in the stand-in, so no result is this session's. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    static void addActiveSessionCallback(StatusCallback callback) {
        synchronized (activeSessionCallbacks) {
            if (!activeSessionCallbacks.contains(callback)) {
                activeSessionCallbacks.add(callback);
            }
        }
    }

    static void removeActiveSessionCallback(StatusCallback callback) {
        synchronized (activeSessionCallbacks) {
            activeSessionCallbacks.remove(callback);
        }
    }

    /** Tells callback (if any) and, for the active session, the helpers' callbacks the current state. */
    private void report(final StatusCallback callback, final Exception exception) {
        final SessionState reported = state;
        final List<StatusCallback> targets = new ArrayList<StatusCallback>();
        if (callback != null) {
            targets.add(callback);
        }
        if (this == activeSession) {
            synchronized (activeSessionCallbacks) {
                for (StatusCallback c : activeSessionCallbacks) {
                    if (!targets.contains(c)) {
                        targets.add(c);
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback c : targets) {
                    c.call(Session.this, reported, exception);
                }
            }
        });
    }
}
