/*
 * Binds a list of PromotionDetails to rows of R.layout.promotion_list_row, showing the thumbnail,
 * title, description and start-to-end dates. getView reuses rows through the ViewHolder kept in
 * the view's tag and sets every field on each bind.
 */
package ua.com.velladex.velladex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import ua.com.velladex.velladex.R;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.PromotionDetails;
import ua.com.velladex.velladex.utils.CircleNetworkImageView;

public class PromotionByCompanyListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<PromotionDetails> movieItems;

    /**
     * Loaded once when the adapter is built; getView asks AppController again only if this is
     * null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public PromotionByCompanyListAdapter(Activity activity, List<PromotionDetails> movieItems) {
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
     * Holds the holder of the row being bound; getView reassigns it on each call.
     */
    ViewHolder viewHolder;
    static class ViewHolder {
        CircleNetworkImageView thumbNail;
        TextView title;
        TextView promotion_name;
        TextView promotion_short_desk;
        TextView work_hours;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.promotion_list_row, null);
            viewHolder = new ViewHolder();

            viewHolder.thumbNail = (CircleNetworkImageView) convertView
                    .findViewById(R.id.promotion_thumbnail);
            viewHolder.title = (TextView) convertView.findViewById(R.id.promotion_title);
            viewHolder.promotion_name = (TextView) convertView.findViewById(R.id.promotion_name);
            viewHolder.promotion_short_desk = (TextView) convertView.findViewById(R.id.promotion_shortdesk);
            viewHolder.work_hours = (TextView) convertView.findViewById(R.id.work_hours);

            // The tag carries the holder, so recycled rows skip the lookups in the else branch.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        PromotionDetails m = movieItems.get(position);
        // thumbnail image
        viewHolder.thumbNail.setImageUrl(m.getPromo_mob_thumb(), imageLoader);
        // title
        viewHolder.title.setText(m.getTitle());

        // The title appears in two views, the title view and the promotion_name view.
        viewHolder.promotion_name.setText(m.getTitle());
        viewHolder.promotion_short_desk.setText(m.getDescription());

        // Built by string concatenation, so a null date appears as the text "null", as in "null -
        // <end>".
        viewHolder.work_hours.setText(m.getStart_date()+" - "+m.getEnd_date());

        return convertView;
    }
}
