/*
 * Declares a one-method callback that hands a single string value to its implementer.
 */
package ua.com.velladex.velladex.interfaces;

public interface FragmentCommunicator {
    public void passDataToFragment(String someValue);
    
}
