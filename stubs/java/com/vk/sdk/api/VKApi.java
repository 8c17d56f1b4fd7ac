// Stand-in for the VK Android SDK (can't be had here): makes the VK API requests the app uses
// (users.get, wall.post). What wall.post publishes is kept in VKApi.published.
package com.vk.sdk.api;

import java.util.ArrayList;
import java.util.List;

public final class VKApi {

    /** One line per wall post made through the stand-in, oldest first. */
    public static final List<String> published = new ArrayList<String>();

    private VKApi() {
    }

    public static Users users() {
        return new Users();
    }

    public static Wall wall() {
        return new Wall();
    }

    public static final class Users {

        /** users.get for the signed-in user. */
        public VKRequest get() {
            return new VKRequest("users.get", new VKParameters());
        }
    }

    public static final class Wall {

        public VKRequest post(VKParameters parameters) {
            return new VKRequest("wall.post", parameters);
        }
    }
}
