// Stand-in for the VK Android SDK (can't be had here): a message's title and body text.
package com.vk.sdk.api.model;

public class VKApiMessage {

    public String title;
    public String body;
}
