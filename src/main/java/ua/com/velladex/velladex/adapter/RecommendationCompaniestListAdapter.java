package ua.com.velladex.velladex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import ua.com.velladex.velladex.R;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Companies;
import ua.com.velladex.velladex.utils.CircleNetworkImageView;

/**
 * Adapter for the recommended companies under a company's details. Rows use the same list_row
 * layout and binding as CompaniesListAdapter. The list passed in is kept, not copied, so callers
 * add to it and call notifyDataSetChanged().
 */
public class RecommendationCompaniestListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Companies> movieItems;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public RecommendationCompaniestListAdapter(Context context, List<Companies> movieItems) {
        this.context = context;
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
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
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
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        Companies m = movieItems.get(position);

        viewHolder.title.setText(m.getName());

        // No image, or one containing "empty.jpg", shows the bundled placeholder.
        if (m.getImage_src() == null || m.getImage_src().contains("empty.jpg")) {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.tumb);
            viewHolder.thumbNail.setImageBitmap(bm);
        } else {
            viewHolder.thumbNail.setImageUrl(m.getImage_src(), imageLoader);
        }

        viewHolder.address.setText(m.getAddress());
        viewHolder.service.setText(m.getServices());
        viewHolder.ratingBar.setRating(m.getRating());
        viewHolder.work_hours.setText(m.getWork_hours());
        // The releaseYear view shows the types, as in CompaniesListAdapter.
        viewHolder.year.setText(m.getTypes());
        return convertView;
    }
}
