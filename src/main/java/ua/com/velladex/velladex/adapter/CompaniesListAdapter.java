/*
 * Binds a list of Companies to rows of R.layout.list_row, showing the name, thumbnail, address,
 * services, rating, work hours and types. getView reuses recycled rows through the ViewHolder in
 * the view's tag and then sets every field from the company at that position. The thumbnail loads
 * the company's image url through the shared Volley ImageLoader. For a placeholder image path it
 * shows the bundled tumb drawable instead.
 */
package ua.com.velladex.velladex.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ua.com.velladex.velladex.R;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.utils.CircleNetworkImageView;

public class CompaniesListAdapter extends BaseAdapter {
    private Context activity;
    private LayoutInflater inflater;
    /**
     * Read on each getCount and getView call; positions index straight into this list.
     */
    private List<Companies> movieItems;
    private Cursor c;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public CompaniesListAdapter(Context activity, List<Companies> movieItems) {
        this.activity = activity;
        this.movieItems = movieItems;
    }
    public CompaniesListAdapter(Activity activity, List<Companies> movieItems, Cursor c) {
        this.activity = activity;
        this.movieItems = movieItems;
        this.c = c;
    }

    @Override
    public int getCount() {
        return movieItems.size();
    }

    @Override
    public Object getItem(int location) {
        return movieItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Overwritten with the holder of the row being bound at the start of each getView call.
     */
    ViewHolder viewHolder;
    static class ViewHolder {
        CircleNetworkImageView thumbNail;
        TextView title;
        TextView year;
        RatingBar ratingBar;
        TextView work_hours;
        TextView address;
        TextView service;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is taken from the context once, on the first getView call.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address);
            viewHolder.service = (TextView) convertView.findViewById(R.id.services);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
            viewHolder.work_hours = (TextView) convertView.findViewById(R.id.work_hours);
            viewHolder.year = (TextView) convertView.findViewById(R.id.releaseYear);
            viewHolder.thumbNail = (CircleNetworkImageView) convertView.findViewById(R.id.thumbnail);
            // Keeping the holder in the tag means a recycled row skips all findViewById calls in
            // the else branch.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Covers the case where the field initializer got no loader; the request is repeated on
        // each bind until a loader is returned.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();


        Companies m = movieItems.get(position);

        viewHolder.title.setText(m.getName());

        // Any image path containing "empty.jpg" counts as having no picture, so the row gets the
        // local drawable instead of a network load.
        if(m.getImage_src().contains("empty.jpg")){
            // Without a url the view would show its default image at the next layout, and a
            // recycled row would load the previous company's url again.
            viewHolder.thumbNail.setDefaultImageResId(R.drawable.tumb);
            viewHolder.thumbNail.setImageUrl(null, imageLoader);
            // The drawable is decoded from resources on every bind of such a row and set directly
            // on the view.
            Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.tumb);
            viewHolder.thumbNail.setImageBitmap(bm);
        }else{
            // The url is set again on every bind, including for recycled rows.
            viewHolder.thumbNail.setImageUrl(m.getImage_src(), imageLoader);
        }

        viewHolder.address.setText( m.getAddress() );
        viewHolder.service.setText( m.getServices() );
        // Passed straight to the bar; the bar's own star count and step size decide how the value
        // is drawn.
        viewHolder.ratingBar.setRating(m.getRating());

        String[] ss  = new String[]{"Пн", "Вт","Ср", "Чт","Пт","Cб", "Вс"};
        Map DayConvert = new HashMap();
        DayConvert.put("Mon", "Пн");
        DayConvert.put("Tue", "Вт");
        DayConvert.put("Wed", "Ср");
        DayConvert.put("Thu", "Чт");
        DayConvert.put("Fri", "Пт");
        DayConvert.put("Sat", "Cб");
        DayConvert.put("Sun", "Вс");
        viewHolder.work_hours.setText(m.getWork_hours());
        // The types text goes into the view with id releaseYear.
        viewHolder.year.setText(m.getTypes());
        return convertView;
    }

}
