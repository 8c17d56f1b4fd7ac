// Stand-in for the VK Android SDK (can't be had here). The stand-in never asks for a captcha;
// if the app shows this dialog anyway, it tells the user about the error on the top activity.
package com.vk.sdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {

    private final VKError captchaError;

    public VKCaptchaDialog(VKError captchaError) {
        this.captchaError = captchaError;
    }

    public void show() {
        Activity activity = VKUIHelper.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            Log.w("VKStandIn", "captcha requested with no activity to show it: " + captchaError);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(String.valueOf(captchaError))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
