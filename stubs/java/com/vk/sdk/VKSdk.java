// Stand-in for the VK Android SDK (can't be had here). Sign-in answers with the local account
// of /social_accounts.json: authorize() hands that account's token to the listener given to
// initialize(), posted on the main looper as the real sign-in would return later. The token is
// kept in memory until logout().
package com.vk.sdk;

import standin.LocalAccount;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vk.sdk.api.VKError;

import java.util.Arrays;

public final class VKSdk {

    private static final String TAG = "VKStandIn";

    private static VKSdkListener listener;
    private static String appId;
    private static VKAccessToken accessToken;

    private VKSdk() {
    }

    public static void initialize(VKSdkListener sdkListener, String vkAppId) {
        initialize(sdkListener, vkAppId, null);
    }

    /** A non-null token is taken as the signed-in user's and accepted (onAcceptUserToken). */
    public static void initialize(VKSdkListener sdkListener, String vkAppId, final VKAccessToken token) {
        if (sdkListener == null) {
            throw new NullPointerException("VKSdkListener must not be null");
        }
        listener = sdkListener;
        appId = vkAppId;
        if (token != null) {
            accessToken = token;
            final VKSdkListener target = sdkListener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onAcceptUserToken(token);
                }
            });
        }
    }

    public static void authorize(String... scope) {
        final VKSdkListener target = listener;
        if (target == null) {
            throw new IllegalStateException("VKSdk.initialize must be called before authorize");
        }
        Log.i(TAG, "authorize app " + appId + " scope " + Arrays.toString(scope));
        final LocalAccount account = LocalAccount.load("vk");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    Log.w(TAG, "no VK account in " + LocalAccount.RESOURCE);
                    target.onAccessDenied(new VKError(VKError.VK_API_ERROR_AUTHORIZATION_FAILED,
                            "no VK account in " + LocalAccount.RESOURCE));
                    return;
                }
                VKAccessToken token = new VKAccessToken(account.accessToken,
                        String.valueOf(account.userId));
                accessToken = token;
                Log.i(TAG, "signed in as user " + account.userId);
                target.onReceiveNewToken(token);
            }
        });
    }

    public static VKAccessToken getAccessToken() {
        return accessToken;
    }

    public static boolean isLoggedIn() {
        return accessToken != null;
    }

    public static void logout() {
        Log.i(TAG, "logout");
        accessToken = null;
    }
}
