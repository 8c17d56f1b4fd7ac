/*
 * Declares a one-method callback that delivers a list of Restoran objects to its implementer.
 */
package ua.com.velladex.velladex.interfaces;

import java.util.List;

import ua.com.velladex.velladex.model.Restoran;

public interface ActivityRestoranList {
    public void passDataToActivity(List<Restoran> restaurants);

}
