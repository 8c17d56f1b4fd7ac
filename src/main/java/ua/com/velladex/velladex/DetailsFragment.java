/*
 * Fetches one company's details as a raw string and shows it in a text field. LoaderDrone forces a
 * load as soon as it is built. Its background load builds a JSON query with a fixed device id,
 * company id and related flag, plus a secret and date time from QueryJson, and queues it on the
 * app's Volley queue as a form POST. The background load returns at once without a value, and the
 * Volley callback later pushes the response through deliverResult, so onLoadFinished can be
 * reached both with null and with the response text.
 */
package ua.com.velladex.velladex;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.QueryJson;

/**
 * Shows AppController.resultReq in the address field. The loader sends a POST, and its response is
 * stored in that same field and delivered to onLoadFinished, which shows it.
 */
public class DetailsFragment extends Fragment implements  LoaderManager.LoaderCallbacks<String> {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_details, null);
        TextView textView = (TextView) v.findViewById(R.id.details_address);
        // Read when the view is created. A response that arrives later is shown by onLoadFinished.
        textView.setText(AppController.resultReq);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader 0 instead of creating a new one; startLoading then
        // marks it as started.
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().getLoader(0).startLoading();
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new LoaderDrone(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // getView() must still exist when a result arrives. A null result sets the field to empty
        // text.
        Log.d("DF", "onLoadFinish...");
        Log.d("DF", "RESULT DATA SET " + data);
        Log.d("DF", "RESULT DATA SET Loader " + loader.toString());
        ((TextView) getView().findViewById(R.id.details_address)).setText(data);
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }


    public static class LoaderDrone extends AsyncTaskLoader<String> {

        public LoaderDrone(Context context) {
            super(context);
            // Forcing the load here starts the background task as soon as the loader is built,
            // before startLoading is called.
            onForceLoad();

        }

        /**
         * Errors are only logged and nothing is delivered, so the field keeps its current text.
         */
        public Response.ErrorListener createErrorListener() {
            return new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("POST", "Error Response code: " + error.getMessage());

                }
            };
        }

        public Response.Listener<String> createSuccessListener() {
            return new Response.Listener<String>() {
                public void onResponse(String responset) {
                    // An empty body is logged and dropped, which leaves AppController.resultReq
                    // unchanged.
                    if (responset.length() > 0) {
                        Log.d("DF", "RESULT from DET" + responset.toString());
                        AppController.resultReq = responset;
                        // Pushes the response to the loader callbacks from the Volley listener,
                        // because loadInBackground has already returned.
                        deliverResult(responset);

                    } else {
                        Log.d("DF", "FAIL:");

                    }
                }
            };
        }




        @Override
        public String loadInBackground() {
            // Never assigned, so the load itself finishes with null. The response reaches
            // onLoadFinished later, when the success listener delivers it.
            String results = null;
            Log.d("DF", "loadInBackGround loader....");

            JSONObject queryObject = new JSONObject();
            // A JSONException is ignored, and the query is sent with whatever fields were put
            // before it.
            try {
                QueryJson qj = new QueryJson();
                qj.setDevice_id("100");

                // The device id, company id and related flag are fixed values; only the secret and
                // date time come from QueryJson.
                queryObject.put("device_id", "100");
                queryObject.put("secret", qj.getSecret());
                queryObject.put("date_time", qj.getDateTime());
                queryObject.put("company_id", 1);
                queryObject.put("related", 1);

            } catch (JSONException e) {

            }

          final String url = AppController.COMPANY;
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url, createSuccessListener(), createErrorListener()
            ) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();
                    try {
                        Log.d("DF", "SEND" + queryObject.toString());
                        // The body is one form parameter named "json" that holds the whole query
                        // as text.
                        params.put("json", queryObject.toString());

                    } catch (Exception e) {
                    }
                    return params;
                    }


            };

            // The request is queued and not awaited; its listeners run when Volley delivers the
            // result.
            AppController.getInstance().addToRequestQueue(stringRequest);
            return results;

        }
    }
}
