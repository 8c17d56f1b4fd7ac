/*
 * Reports whether the stored user position is still unset, meaning both coordinates are exactly
 * zero.
 */
package ua.com.velladex.velladex.utils;

import ua.com.velladex.velladex.app.AppController;

public class ValidateUtils
{
    static public boolean checkLatLng()
    {
        boolean chkLat = false;
        boolean chkLng = false;
        if(Math.signum(AppController.getInstance().userLatitude)==0) {
            chkLat = true;
        }
        if(Math.signum(AppController.getInstance().userLongitude)==0) {
            chkLng = true;
        }

        // Both must be zero: (0, 0) gives true, (0, 30.5) gives false.
        return chkLat && chkLng;
    }
}
