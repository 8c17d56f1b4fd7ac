/*
 * A service that does no work. onBind returns null, so it cannot be bound.
 */
package ua.com.velladex.velladex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ProviderSync extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
