/*
 * ArrayAdapter over Movie items that shows each item's thumbnail in the NetworkImageView with id
 * R.id.icon. That view is found in the layout passed to the constructor. Images load through the
 * app's shared Volley ImageLoader.
 */
package ua.com.velladex.velladex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import ua.com.velladex.velladex.R;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Movie;

public class GalleryAdaptor extends ArrayAdapter<Movie> {

    ImageLoader imageLoader;
    private List<Movie> list;
    private int resource;

    public GalleryAdaptor(Context context, int resource, List<Movie> list) {
        // The superclass holds the same list, so getItem(position) in getView reads from it.
        super(context, resource, list);
        imageLoader = AppController.getInstance().getImageLoader();
        this.resource = resource;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        Movie t = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call; passing parent with attachToRoot false gives the row
        // the parent's layout params without adding it to the parent.
        View view = inflater.inflate(resource, parent, false);
        NetworkImageView thumbNail = (NetworkImageView) view.findViewById(R.id.icon);
        thumbNail.setImageUrl(t.getThumbnailUrl(), imageLoader);
        return view;
    }
    static public class ViewHolder {
        public TextView textWide;
        public ImageView image;
        public TextView text;
        public TextView text1;
    }
}
