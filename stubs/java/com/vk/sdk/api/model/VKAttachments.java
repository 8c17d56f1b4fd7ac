// Stand-in for the VK Android SDK (can't be had here): the links attached to a wall post.
package com.vk.sdk.api.model;

import java.util.ArrayList;
import java.util.List;

public class VKAttachments {

    private final List<VKApiLink> links = new ArrayList<VKApiLink>();

    public boolean add(VKApiLink link) {
        return links.add(link);
    }

    /** The attachments as wall.post takes them: the link URLs, comma-separated. */
    public String toAttachParams() {
        StringBuilder sb = new StringBuilder();
        for (VKApiLink link : links) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(link.url);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toAttachParams();
    }
}
