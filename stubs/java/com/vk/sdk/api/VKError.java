// Stand-in for the VK Android SDK (can't be had here): an error reported to the app's listeners.
package com.vk.sdk.api;

public class VKError {

    /** VK API error code for a missing or refused authorization. */
    public static final int VK_API_ERROR_AUTHORIZATION_FAILED = 5;
    /** VK API error code for an unknown method. */
    public static final int VK_API_ERROR_UNKNOWN_METHOD = 3;

    public final int errorCode;
    public final String errorMessage;

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError{code=" + errorCode + ", message=" + errorMessage + "}";
    }
}
