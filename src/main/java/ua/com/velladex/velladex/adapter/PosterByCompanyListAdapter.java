/*
 * Binds a list of Posters to rows of R.layout.poster_list_row, showing the thumbnail, title, short
 * description, full description and a date range. getView reuses rows through the ViewHolder in
 * the view's tag and rebinds every field from the poster at that position. The date line carries
 * an optional day prefix.
 */
package ua.com.velladex.velladex.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import ua.com.velladex.velladex.R;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Posters;
import ua.com.velladex.velladex.utils.CircleNetworkImageView;

public class PosterByCompanyListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Posters> movieItems;

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public PosterByCompanyListAdapter(Activity activity, List<Posters> movieItems) {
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
        return position;
    }

    /**
     * Replaced with the current row's holder at the start of each getView call.
     */
    ViewHolder viewHolder;
    static class ViewHolder {
        CircleNetworkImageView thumbNail;
        TextView title;
        TextView shortDesk;
        TextView desk;
        TextView date;
        TextView day;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The loader and the inflater are fetched lazily, which covers a null left by the field
        // initializer and the first call.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.poster_list_row, null);
            viewHolder = new ViewHolder();
            viewHolder.thumbNail = (CircleNetworkImageView) convertView
                    .findViewById(R.id.promotion_thumbnail);
            viewHolder.title = (TextView) convertView.findViewById(R.id.promotion_title);
            viewHolder.shortDesk = (TextView) convertView.findViewById(R.id.promotion_name);
            viewHolder.desk = (TextView) convertView.findViewById(R.id.promotion_shortdesk);
            viewHolder.date = (TextView) convertView.findViewById(R.id.work_hours);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups in
            // the else branch.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Posters m = movieItems.get(position);
        // thumbnail image
        Log.d("posters", "->>"+m.getPoster_mob_thumb());
        viewHolder.thumbNail.setImageUrl(m.getPoster_mob_thumb(), imageLoader);
        // title
        viewHolder.title.setText(m.getTitle());
        viewHolder.shortDesk.setText(m.getShort_description());
        viewHolder.desk.setText(m.getDescription());
        // Any exception from the date getters is caught and ignored, which leaves the date text as
        // it was before this bind.
        try{
            // With a non-empty day the text reads "<day>, <start> - <end>"; with a null or empty
            // day only "<start> - <end>" is shown.
            if(m.getDay()!=null&&m.getDay().length()>0){
                viewHolder.date.setText(m.getDay()+", "+m.getStart_date()+" - "+m.getEnd_date());
            }else{
                viewHolder.date.setText(m.getStart_date()+" - "+m.getEnd_date());
            }
        }catch (Exception ex){
        }

        return convertView;
    }
}
