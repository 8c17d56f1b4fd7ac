/*
 * Supplies rows for a list of promotions by inflating promotion_list_row once per new view,
 * caching its widgets in a ViewHolder tag, and filling them from the Promotions item at that
 * position. The backing list is the one handed to the constructor, so append and the success
 * listener grow that same list in place, and getCount reflects the new size. Building the adapter
 * needs AppController's onCreate to have run, because the image loader field is fetched from its
 * singleton at construction.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

import java.util.List;

import ua.com.velladex.velladex.R;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Promotions;
import ua.com.velladex.velladex.response.PromotionsResponce;
import ua.com.velladex.velladex.utils.CircleNetworkImageView;
import ua.com.velladex.velladex.utils.DateParser;

public class PromotionListAdapter extends BaseAdapter {
	/**
	 * Reassigned on every getView call, so it only ever refers to the holder of the row most
	 * recently bound, not to any particular row.
	 */
	ViewHolder viewHolder;
	/**
	 * Shared Volley image loader for thumbnails; getView fetches it again if it is null.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	private Activity activity;
	private LayoutInflater inflater;
	private List<Promotions> movieItems;

	static String tmp = null;

	public PromotionListAdapter(Activity activity, List<Promotions> movieItems) {
		this.activity = activity;
		this.movieItems = movieItems;
	}

	/**
	 * Adds to the caller's own list rather than a copy, so anyone else holding that list sees the
	 * rows too; this method does not call notifyDataSetChanged.
	 */
	public void append(List<Promotions> movie) {
		movieItems.addAll(movie);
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
		// The position doubles as the id, so an item's id changes if rows are inserted ahead of
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Context context = parent.getContext();

		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();

		// The inflater is obtained from the activity on the first row and reused for all later
		// rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null convertView means there is no recycled row, so the layout is inflated and its
		// five widgets are looked up once and stored as the tag; recycled rows take them from the
		// tag instead.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.promotion_list_row, null);
			viewHolder = new ViewHolder();
			viewHolder.thumbNail = (CircleNetworkImageView) convertView
					.findViewById(R.id.promotion_thumbnail);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.promotion_title);
			viewHolder.promotion_name = (TextView) convertView
					.findViewById(R.id.promotion_name);
			viewHolder.promotion_short_desk = (TextView) convertView
					.findViewById(R.id.promotion_shortdesk);
			viewHolder.work_hours = (TextView) convertView
					.findViewById(R.id.work_hours);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// getting promotion data for the row
		Promotions m = movieItems.get(position);

		// Any exception while binding is logged under PLA and swallowed, so the row is still
		// returned; because rows are recycled, widgets not reached may keep an earlier item's
		// values.
		try {
			// thumbnail image
			viewHolder.thumbNail.setImageUrl(m.getPromo_mob_thumb(),
					imageLoader);

			// title
			viewHolder.title.setText(m.getTitle());

			viewHolder.promotion_name.setText(m.getName());

			viewHolder.promotion_short_desk.setText(m.getStations());

			// Formats both dates through DateParser with the row's context and joins them, so a
			// start A and end B show as "A - B".
			String dataTime = DateParser.date(m.getStartDate(), context) + " - "
					+ DateParser.date(m.getEndDate(), context);

			viewHolder.work_hours.setText(dataTime);
		} catch (Exception e) {
			Log.d("PLA", " -- " + e.getMessage());
		}

		return convertView;
	}

	/**
	 * Holds the five widgets of one inflated row so binding skips findViewById.
	 */
	static class ViewHolder {
		CircleNetworkImageView thumbNail;
		TextView title;
		TextView promotion_name;
		TextView promotion_short_desk;
		TextView work_hours;
	}

	/**
	 * Builds a Volley error listener that only logs the error message under the tag POST.
	 */
	private Response.ErrorListener createErrorListener() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("POST", "Error Response code: " + error.getMessage());
			}
		};
	}

	/**
	 * Builds a Volley listener for a promotions reply: a non-empty body is parsed with Gson into
	 * PromotionsResponce and its promotions are appended to this adapter's list, while an empty
	 * body only logs "no result".
	 */
	private Response.Listener<String> createSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("PromotionPOST", "Promotion: " + response.toString());
				if (response.length() > 0) {
					Gson gson = new Gson();
					PromotionsResponce promotionsResponce = gson.fromJson(
							response, PromotionsResponce.class);
					movieItems.addAll(promotionsResponce.getPromotions());

				} else {
					Log.d("POST", "no result");
				}
			}
		};
	}

}
