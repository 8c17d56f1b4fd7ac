// Stand-in for the VK Android SDK (can't be had here): a VK access token and the user it
// belongs to.
package com.vk.sdk;

public class VKAccessToken {

    public String accessToken;
    public String userId;

    public VKAccessToken(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "VKAccessToken{userId=" + userId + "}";
    }
}
