// Stand-in for the Facebook Android SDK 3.x (can't be had here): reports an operation the user
// cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    private static final long serialVersionUID = 1L;

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
