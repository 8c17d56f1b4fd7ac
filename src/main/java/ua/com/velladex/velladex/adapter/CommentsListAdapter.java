/*
 * Binds a list of Comment reviews to rows of R.layout.comment_row. Each row shows the author, the
 * positive and negative text, the date and five ratings, each as a RatingBar and as its number in
 * text. getView reuses a recycled row through the ViewHolder in its tag and rebinds every field.
 * It then collapses the rating panel and attaches a button listener that toggles it.
 */
package ua.com.velladex.velladex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import ua.com.velladex.velladex.R;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Comment;

public class CommentsListAdapter extends BaseAdapter {
	private Context activity;
	private LayoutInflater inflater;
	/**
	 * Read directly by getCount, getItem and getView; positions are indexes into this list, which
	 * is kept by reference.
	 */
	private List<Comment> movieItems;
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();

	public CommentsListAdapter(Context activity, List<Comment> movieItems) {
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
		// The position doubles as the id, so an id follows the row's place in the list rather than
		// the comment itself.
		return position;
	}
	/**
	 * Overwritten with the holder of the row being bound at the start of each getView call, so it
	 * only has meaning within that call.
	 */
	ViewHolder viewHolder;
	static class ViewHolder
	  {
		
		TextView title;
		TextView text_range;
		TextView positive_comment;
		TextView negative_comment;
		TextView date;
		RatingBar middle_rate;
		RatingBar service_rate;
		RatingBar food_rate;
		RatingBar atm_rate;
		RatingBar price_rate;
		TextView service_rate_value;
		TextView atm_rate_value;
		TextView food_rate_value;
		TextView price_rate_value;
		RelativeLayout expandable;

	  }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The inflater is fetched lazily from the context on the first getView call and kept for
		// later rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_row, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.text_range = (TextView) convertView.findViewById(R.id.text_range);
			viewHolder.positive_comment = (TextView) convertView.findViewById(R.id.positiv);
			viewHolder.negative_comment = (TextView) convertView.findViewById(R.id.negative);
			viewHolder.date = (TextView) convertView.findViewById(R.id.releaseYear);
			viewHolder.middle_rate = (RatingBar)convertView.findViewById(R.id.middle_rate);
			viewHolder.service_rate = (RatingBar)convertView.findViewById(R.id.service_rate);
			viewHolder.food_rate = (RatingBar)convertView.findViewById(R.id.food_rate);
			viewHolder.atm_rate = (RatingBar)convertView.findViewById(R.id.atm_rate);
			viewHolder.price_rate = (RatingBar)convertView.findViewById(R.id.price_rate);
			viewHolder.service_rate_value = (TextView) convertView.findViewById(R.id.service_rate_value);
			viewHolder.atm_rate_value = (TextView) convertView.findViewById(R.id.atm_rate_value);
			viewHolder.food_rate_value = (TextView) convertView.findViewById(R.id.food_rate_value);
			viewHolder.price_rate_value = (TextView) convertView.findViewById(R.id.price_rate_value);
			viewHolder.expandable = (RelativeLayout) convertView.findViewById(R.id.rating_layout);
			// Storing the holder in the tag lets the else branch skip every findViewById lookup
			// when the list hands back a recycled row.
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();

		final Comment m = movieItems.get(position);
		// title
		viewHolder.title.setText(m.getUserName().equals("") ? "Гость": m.getUserName());
		viewHolder.positive_comment.setText(m.getPositiveComment());	
		viewHolder.negative_comment.setText(m.getNegativeComment());	
		viewHolder.date.setText(m.getCreateDate());		
		viewHolder.middle_rate.setRating((float) m.getMiddleRate());
		viewHolder.service_rate.setRating((float) m.getServiceRate());			
		viewHolder.food_rate.setRating((float) m.getFoodRate());
		viewHolder.atm_rate.setRating((float) m.getAtmRate());
		viewHolder.price_rate.setRating((float) m.getPriceRate());	
		// The labels repeat the values given to the bars above, so each bar and its number show
		// the same rating.
		viewHolder.price_rate_value.setText(String.valueOf(m.getPriceRate()));
		viewHolder.atm_rate_value.setText(String.valueOf(m.getAtmRate()));
		viewHolder.food_rate_value.setText(String.valueOf(m.getFoodRate()));	
		viewHolder.service_rate_value.setText(String.valueOf(m.getServiceRate()));	
		viewHolder.text_range.setText(String.valueOf(m.getMiddleRate()));		
		// Each bind starts with the panel collapsed, so a recycled row never keeps the expanded
		// state of the comment it showed before.
		viewHolder.expandable.setVisibility(View.GONE);
		// Looked up by the same id as viewHolder.expandable, so the listener toggles the panel
		// that was just collapsed.
		final RelativeLayout ratingLayout = (RelativeLayout)convertView.findViewById(R.id.rating_layout);
		Button btn = (Button) convertView.findViewById(R.id.btn_look_rating);
		// A new listener replaces the previous one on every bind, so a click acts on this row's
		// panel and logs this row's position.
		btn.setOnClickListener(new View.OnClickListener() {
		public void onClick (View v) {
			Log.d("CLICKV", "Clicked now"+position);
			// isShown is true only when the panel and all its ancestors are visible, so a visible
			// panel is hidden and a hidden one is shown.
			ratingLayout.setVisibility(ratingLayout.isShown()
								                    ? View.GONE
								                    : View.VISIBLE);
			
		}
	});

		return convertView;
	}

}
