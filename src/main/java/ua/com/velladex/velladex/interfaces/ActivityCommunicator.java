/*
 * Declares a one-method callback that hands a single string value to its implementer.
 */
package ua.com.velladex.velladex.interfaces;

public interface ActivityCommunicator {
    public void passDataToActivity(String someValue);
    
}
