/*
 * Declares a one-method callback that hands one untyped object to its implementer, who must cast
 * it.
 */
package ua.com.velladex.velladex.interfaces;

public interface ActivityFilterCommunicator {
    public void passDataToActivity(Object obj);

}
