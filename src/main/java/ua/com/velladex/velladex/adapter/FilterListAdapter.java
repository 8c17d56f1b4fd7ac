package ua.com.velladex.velladex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ua.com.velladex.velladex.R;
import ua.com.velladex.velladex.model.Category;

/**
 * Adapter for the filter groups of the advanced search (Кухня, Сервисы, Метро, Тип), one row
 * with the group name each.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.filter_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.filter_name)).setText(categories.get(position).name);
        return convertView;
    }
}
