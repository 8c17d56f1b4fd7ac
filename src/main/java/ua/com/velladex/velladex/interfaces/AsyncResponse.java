/*
 * Declares a single callback, processFinish, through which an implementer receives one string
 * output.
 */
package ua.com.velladex.velladex.interfaces;

public interface AsyncResponse {
    void processFinish(String output);
}
