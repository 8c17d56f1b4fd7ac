/*
 * Declares a one-method callback that delivers a list of Companies objects to its implementer.
 */
package ua.com.velladex.velladex.interfaces;

import java.util.List;

import ua.com.velladex.velladex.model.Companies;

public interface ActivityMapCommunicator {
    public void passDataToActivity(List<Companies> companies);

}
