/*
 * Binds a list of News items to rows of R.layout.news_list_row, showing the thumbnail, start date,
 * title and short description. A row passed back by the ListView is reused, but each call looks
 * its views up again with findViewById instead of keeping a holder. All binding runs in one try
 * block, so a failing field stops the rest for that row.
 */
package ua.com.velladex.velladex.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import ua.com.velladex.velladex.R;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.News;
import ua.com.velladex.velladex.utils.CircleNetworkImageView;
import ua.com.velladex.velladex.utils.DateParser;

public class NewsListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<News> movieItems;

    ImageLoader imageLoader = AppController.getInstance()
            .getImageLoader();

    public NewsListAdapter(Activity activity, List<News> movieItems) {
        this.activity = activity;
        this.movieItems = movieItems;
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
        // The position serves as the id, so ids change when items move in the list.
        return position;
    }

    ViewHolder viewHolder;
    static class ViewHolder {
        RatingBar atm_rate;
        TextView atm_rate_value;
        TextView date;
        RelativeLayout expandable;
        RatingBar food_rate;
        TextView food_rate_value;
        RatingBar middle_rate;
        TextView negative_comment;
        TextView positive_comment;
        RatingBar price_rate;
        TextView price_rate_value;
        RatingBar service_rate;
        TextView service_rate_value;
        TextView text_range;
        TextView title;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a missing row is inflated; a recycled row keeps the texts of its earlier item until
        // they are overwritten below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.news_list_row, null);
        }
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        CircleNetworkImageView thumbNail = (CircleNetworkImageView) convertView
                .findViewById(R.id.news_thumbnail);
        TextView title = (TextView) convertView.findViewById(R.id.news_title);
        TextView news_name = (TextView) convertView.findViewById(R.id.news_name);
        TextView news_shortdesk = (TextView) convertView.findViewById(R.id.news_shortdesk);
        TextView year = (TextView) convertView.findViewById(R.id.news_releaseYear);

        TextView work_hours = (TextView) convertView.findViewById(R.id.work_hours);

        News m = movieItems.get(position);

        // thumbnail image
        try {
            thumbNail.setImageUrl(m.getMob_thumb(), imageLoader);
            // The raw start date is passed with the parent's context to DateParser.date, and its
            // result is shown.
            year.setText(DateParser.date(m.getStart_date(), parent.getContext()));
            // title
            title.setText(m.getTitle());
            news_shortdesk.setText(m.getShort_description());
        }catch (Exception ex){
            Log.d("NLA", ex.getMessage());
        }

        return convertView;
    }
}
