// Stand-in for the VK Android SDK (can't be had here): follows the app's activity lifecycle to
// know the activity on top. Sign-in in the stand-in needs no activity result, so
// onActivityResult has nothing to handle.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

public final class VKUIHelper {

    private static WeakReference<Activity> topActivity;

    private VKUIHelper() {
    }

    public static void onCreate(Activity activity) {
        topActivity = new WeakReference<Activity>(activity);
    }

    public static void onResume(Activity activity) {
        topActivity = new WeakReference<Activity>(activity);
    }

    public static void onDestroy(Activity activity) {
        if (topActivity != null && topActivity.get() == activity) {
            topActivity = null;
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // No VK screen is ever started by the stand-in, so no result belongs to it.
    }

    public static Activity getTopActivity() {
        return topActivity != null ? topActivity.get() : null;
    }
}
