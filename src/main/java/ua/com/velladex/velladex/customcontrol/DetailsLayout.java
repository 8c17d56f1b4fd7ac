/*
 * Builds a details header as a RelativeLayout by inflating activity_details_info into itself. It
 * keeps references to the header's text fields, review button, rating bar and network thumbnail
 * for same-package code to fill in.
 */
package ua.com.velladex.velladex.customcontrol;

import android.content.Context;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import ua.com.velladex.velladex.R;

public class DetailsLayout extends RelativeLayout{


    /**
     * These are package-private, so code in customcontrol sets their content directly; each is
     * null if the inflated layout lacks its id.
     */
    TextView tServices,tKitchen, tTypes, tStations, tPhones, tWork_now, tAddress, tWorkTime;
    Button look_review;
    RatingBar ratingBar;
    NetworkImageView thumbNail;

    /**
     * Inflates the details header into this layout, then looks up its child views by id.
     */
    public DetailsLayout(Context context) {
        super(context);
        // Passing this as root attaches the inflated views as children; the findViewById calls
        // below depend on this step coming first.
        inflate(context, R.layout.activity_details_info, this);
        tServices = (TextView) findViewById(R.id.details_services);
        tKitchen = (TextView) findViewById(R.id.details_kitchens);
        tTypes = (TextView) findViewById(R.id.details_types);
        tStations = (TextView) findViewById(R.id.details_stations);
        tPhones = (TextView) findViewById(R.id.details_phone);
        tWork_now = (TextView) findViewById(R.id.details_wn); // currently_open
        tAddress = (TextView) findViewById(R.id.details_address);
        tWorkTime = (TextView) findViewById(R.id.details_time); // current_open_time

        look_review = (Button) findViewById(R.id.look_review);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        // A Volley NetworkImageView loads its picture once it is given a URL and an ImageLoader
        // through setImageUrl.
        thumbNail = (NetworkImageView) findViewById(R.id.details_thumbnail);
    }


}
