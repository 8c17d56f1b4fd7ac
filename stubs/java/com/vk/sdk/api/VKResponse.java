// Stand-in for the VK Android SDK (can't be had here): the JSON answer to a VK API call.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {

    public final JSONObject json;

    public VKResponse(JSONObject json) {
        this.json = json;
    }
}
