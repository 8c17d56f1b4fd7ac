/*
 * Fragment form of the offline screen: it inflates the same spinner layout, starts its animation
 * and polls connectivity every three seconds on one background thread. When a check succeeds it
 * stops polling and posts ResponceResumed(true) on the app-wide bus, so listeners learn the
 * connection is back instead of a new screen being opened. The fragment is registered on that bus
 * only between onStart and onStop, and the executor lives from onCreateView to onDestroyView.
 */
package ua.com.velladex.velladex;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.ResponceResumed;
import ua.com.velladex.velladex.utils.Connectivity;

public class DisconnectFragment extends Fragment {
    ScheduledThreadPoolExecutor executor;

    @Override
    public void onStart() {
        super.onStart();
        AppController.getInstance().bus.register(this);

    }

    @Override
    public void onStop() {
        AppController.getInstance().bus.unregister(this);
        super.onStop();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.disconnect_activity, null);
        final ImageView thumbNail = (ImageView) v.findViewById(R.id.hipno_spinner);

        Log.d("DISC", "DISCDISCDISC");
        Handler handler = new Handler();
        // This is deferred to the main thread's queue because the view is not attached yet while
        // onCreateView runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable spinnerAnim = (AnimationDrawable) thumbNail.getBackground();
                if(!spinnerAnim.isRunning())
                    spinnerAnim.start();
            }
        });
        // Poll connectivity every 3 seconds and notify the bus once it is back
        executor = new ScheduledThreadPoolExecutor(1);
        executor.scheduleWithFixedDelay(
                new Runnable() {
                    @Override
                    public void run() {
                        // This is checked on the executor thread, and getActivity() supplies the
                        // Context the check needs.
                        if(Connectivity.isConnected(getActivity()))
                        {
                            // Shutting down first keeps later runs from posting the event again.
                            executor.shutdown();
                            AppController.getInstance().bus.post(new ResponceResumed(true));
                        }
                    }
                },
                0,
                3,
                TimeUnit.SECONDS);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Polling belongs to the view; a new view polls on its own.
        executor.shutdown();
        super.onDestroyView();
    }
}
