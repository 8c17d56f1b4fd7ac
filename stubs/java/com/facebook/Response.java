// Stand-in for the Facebook Android SDK 3.x (can't be had here): the answer to a Graph request,
// either the JSON body or the error.
package com.facebook;

public class Response {

    private final String body;
    private final FacebookException error;

    Response(String body, FacebookException error) {
        this.body = body;
        this.error = error;
    }

    @Override
    public String toString() {
        return error != null ? "Response{error=" + error.getMessage() + "}" : "Response{" + body + "}";
    }
}
