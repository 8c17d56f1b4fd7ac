// Stand-in for the Facebook Android SDK 3.x (can't be had here): an error reported by the SDK.
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
