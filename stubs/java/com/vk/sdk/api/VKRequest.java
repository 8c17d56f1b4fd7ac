// Stand-in for the VK Android SDK (can't be had here). A VK API call answered locally, on the
// main looper as the real call would return later: users.get answers with the signed-in account
// of /social_accounts.json ({"response":[{"id":..,"first_name":..,"last_name":..}]}); wall.post
// logs what it would publish (tag "VKStandIn"), adds it to VKApi.published and answers
// {"response":{"post_id":n}}. Both need a VKSdk sign-in first, as on VK.
package com.vk.sdk.api;

import standin.LocalAccount;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKAttachments;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {

    private static final String TAG = "VKStandIn";

    private final String methodName;
    private final VKParameters parameters;

    public VKRequest(String methodName, VKParameters parameters) {
        this.methodName = methodName;
        this.parameters = parameters != null ? parameters : new VKParameters();
    }

    public abstract static class VKRequestListener {

        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }
    }

    /**
     * Unlike the VK SDK, which sends the call to VK and may retry it, this stub answers locally on
     * the main looper and never retries, so attemptFailed is never called.
     */
    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VKResponse response;
                try {
                    response = answer();
                } catch (VKException e) {
                    Log.w(TAG, methodName + " failed: " + e.error);
                    if (listener != null) {
                        listener.onError(e.error);
                    }
                    return;
                } catch (JSONException e) {
                    throw new IllegalStateException("could not build the " + methodName + " answer", e);
                }
                if (listener != null) {
                    listener.onComplete(response);
                }
            }
        });
    }

    private VKResponse answer() throws VKException, JSONException {
        VKAccessToken token = VKSdk.getAccessToken();
        LocalAccount account = LocalAccount.load("vk");
        if (token == null || account == null
                || !String.valueOf(account.userId).equals(token.userId)) {
            throw new VKException(new VKError(VKError.VK_API_ERROR_AUTHORIZATION_FAILED,
                    "User authorization failed: no access_token passed."));
        }
        if ("users.get".equals(methodName)) {
            JSONObject user = new JSONObject();
            user.put("id", account.userId);
            user.put("first_name", account.firstName);
            user.put("last_name", account.lastName);
            JSONArray users = new JSONArray();
            users.put(user);
            JSONObject json = new JSONObject();
            json.put("response", users);
            return new VKResponse(json);
        }
        if ("wall.post".equals(methodName)) {
            Object owner = parameters.get("owner_id");
            String ownerId = owner != null ? String.valueOf(owner) : String.valueOf(account.userId);
            Object message = parameters.get("message");
            Object attachments = parameters.get("attachments");
            String attachText = attachments instanceof VKAttachments
                    ? ((VKAttachments) attachments).toAttachParams()
                    : (attachments != null ? String.valueOf(attachments) : "");
            String entry = "wall.post from_id=" + account.userId
                    + " owner_id=" + ownerId
                    + " message=" + (message != null ? message : "")
                    + " attachments=" + attachText;
            // post_id is the count of entries in VKApi.published after this one is added, so the
            // third post gets 3, not an id from VK.
            int postId;
            synchronized (VKApi.published) {
                VKApi.published.add(entry);
                postId = VKApi.published.size();
            }
            Log.i(TAG, entry);
            JSONObject result = new JSONObject();
            result.put("post_id", postId);
            JSONObject json = new JSONObject();
            json.put("response", result);
            return new VKResponse(json);
        }
        // Any method but users.get and wall.post gets error 3 here, while the VK SDK would send it
        // to VK.
        throw new VKException(new VKError(VKError.VK_API_ERROR_UNKNOWN_METHOD,
                "Unknown method passed: " + methodName));
    }

    private static final class VKException extends Exception {

        private static final long serialVersionUID = 1L;

        final VKError error;

        VKException(VKError error) {
            super(error.toString());
            this.error = error;
        }
    }
}
