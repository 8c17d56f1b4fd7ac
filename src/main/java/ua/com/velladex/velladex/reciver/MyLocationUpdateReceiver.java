/*
 * Copies each location-change broadcast into AppController's shared user coordinates, narrowing
 * the doubles to floats.
 */
package ua.com.velladex.velladex.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import ua.com.velladex.velladex.app.AppController;

public class MyLocationUpdateReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Location loc=(Location)intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
        // A broadcast without a location leaves loc null. The resulting NullPointerException is
        // caught, so the previously stored coordinates stay as they were.
        try {
            AppController.getInstance().userLatitude=(float)loc.getLatitude();
            AppController.getInstance().userLongitude=(float)loc.getLongitude();
        }catch (NullPointerException e){}
    }

}
