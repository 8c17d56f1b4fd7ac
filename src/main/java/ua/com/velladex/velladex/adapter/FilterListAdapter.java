package ua.com.velladex.velladex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ua.com.velladex.velladex.R;
import ua.com.velladex.velladex.model.Category;

/**
 * Adapter for the filter groups of the advanced search (Кухня, Сервисы, Метро, Тип). Each row
 * shows the group name and, under it, the names chosen so far in that group. The list passed in
 * is kept, not copied, so notifyDataSetChanged() shows selections made in FullSearchDetals.
 */
public class FilterListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Category> categories;

    public FilterListAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int location) {
        return categories.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView name;
        TextView selection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.filter_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.filter_name);
            viewHolder.selection = (TextView) convertView.findViewById(R.id.filter_selection);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Category category = categories.get(position);
        viewHolder.name.setText(category.name);
        if (category.selection == null || category.selection.isEmpty()) {
            viewHolder.selection.setText("");
            viewHolder.selection.setVisibility(View.GONE);
        } else {
            viewHolder.selection.setText(TextUtils.join(", ", category.selection));
            viewHolder.selection.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
