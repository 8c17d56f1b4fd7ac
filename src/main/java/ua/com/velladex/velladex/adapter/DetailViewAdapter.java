/*
 * Adapter over a JSONObject of details, with one row per key in the object. getView returns the
 * view it is given without binding any data, and getItem and getItemId return fixed values.
 */
package ua.com.velladex.velladex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import org.json.JSONObject;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.utils.CircleNetworkImageView;

public class DetailViewAdapter
  extends BaseAdapter
{
  ImageLoader imageLoader;
  private Activity activity;
  private LayoutInflater inflater;
  private LayoutInflater mInflater;
  private JSONObject objectDetals;
  
  /**
   * Package-private, so only classes in this package can create it; the activity and the JSON
   * object are both kept by reference.
   */
  DetailViewAdapter(Activity activity, JSONObject objectDetals)
  {
    this.imageLoader = AppController.getInstance().getImageLoader();
    this.activity = activity;
    this.objectDetals = objectDetals;
    this.imageLoader = AppController.getInstance().getImageLoader();
  }
  
  public int getCount()
  {
    // JSONObject.length counts the object's name/value pairs, so an object with three keys yields
    // three rows.
    return this.objectDetals.length();
  }
  
  public Object getItem(int position)
  {
    return null;
  }
  
  public long getItemId(int position)
  {
    return 0L;
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // BaseAdapter's default getItemViewType returns 0, and the result is not kept.
    getItemViewType(position);
    return convertView;
  }
  
  public static class ViewHolderHeader
  {
    public TextView details_address;
    CircleNetworkImageView details_thumbnail;
    public TextView details_title;
    public TextView details_wn;
    public TextView details_stations;
  }

  public static class ViewHolderRow
  {
    public TextView details_text;
  }

  public static class ViewHolderRating
  {
    public RatingBar ratingBar;
  }
}
