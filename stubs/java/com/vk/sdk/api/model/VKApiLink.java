// Stand-in for the VK Android SDK (can't be had here): a link to attach to a wall post.
package com.vk.sdk.api.model;

public class VKApiLink {

    public String url;
    public String description;

    @Override
    public String toString() {
        return url;
    }
}
