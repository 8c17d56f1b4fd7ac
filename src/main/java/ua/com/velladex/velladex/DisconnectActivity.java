/*
 * Shows a spinning animation while the device is offline and checks connectivity every three
 * seconds on one background thread. When a check succeeds it stops polling and opens MainActivity.
 * The executor is created in onCreate and shut down by the successful check or in onDestroy,
 * whichever comes first; a second shutdown call does nothing.
 */
package ua.com.velladex.velladex;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.widget.ImageView;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ua.com.velladex.velladex.utils.Connectivity;

public class DisconnectActivity extends BaseActivity {
    ScheduledThreadPoolExecutor executor;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disconnect_activity);

        final ImageView thumbNail = (ImageView) this.findViewById(R.id.hipno_spinner);

        Log.d("DISC", "DISCDISCDISC");
        Handler handler = new Handler();
        // The start is posted to the main thread's queue rather than done inline, because an
        // AnimationDrawable started in onCreate, before the window is attached, may not run. The
        // cast assumes the view's background is an AnimationDrawable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable spinnerAnim = (AnimationDrawable) thumbNail.getBackground();
                if(!spinnerAnim.isRunning())
                    spinnerAnim.start();
            }
        });

        // Poll connectivity every 3 seconds and return to the main screen once it is back
        executor = new ScheduledThreadPoolExecutor(1);
        executor.scheduleWithFixedDelay(
                new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the executor thread, not the UI thread. With an initial
                        // delay of 0 the first check happens at once, and each later one starts 3
                        // seconds after the previous one finishes.
                        if(Connectivity.isConnected(DisconnectActivity.this))
                        {
                            Log.d("DISC", "IS CONNECTED....");
                            // Shutting down stops the periodic task from being rescheduled, so
                            // MainActivity is started only once.
                            executor.shutdown();
                            Intent intent = new Intent(DisconnectActivity.this, MainActivity.class);
                            DisconnectActivity.this.startActivity(intent);
                        }
                    }
                },
                0,
                3,
                TimeUnit.SECONDS);

    }

    @Override
    protected void onDestroy() {
        // A destroyed screen stops polling; a recreated one polls on its own.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getSupportActionBar().setTitle("Возникла ошибка...");
        return true;
    }

}
