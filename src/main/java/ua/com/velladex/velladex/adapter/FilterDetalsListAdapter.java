package ua.com.velladex.velladex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;
import java.util.Map;

import ua.com.velladex.velladex.R;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Category;

/**
 * Adapter for the choices of one filter group in FullSearchDetals. A row is checked when its
 * position is a key of the group's map in AppController (group_one for group 0 ... group_fourth
 * for group 3), which is where FullSearchDetals stores a tapped row.
 */
public class FilterDetalsListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Category> children;
    private int groupPosition;

    public FilterDetalsListAdapter(Context context, List<Category> children, int groupPosition) {
        this.context = context;
        this.children = children;
        this.groupPosition = groupPosition;
    }

    @Override
    public int getCount() {
        return children.size();
    }

    @Override
    public Object getItem(int location) {
        return children.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The map of row position to filter id for this group, or null for an unknown group.
     */
    private Map<Integer, Integer> groupMap() {
        switch (groupPosition) {
            case 0:
                return AppController.group_one;
            case 1:
                return AppController.group_two;
            case 2:
                return AppController.group_three;
            case 3:
                return AppController.group_fourth;
            default:
                return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.filter_detals_row, parent, false);
        }
        CheckedTextView text = (CheckedTextView) convertView.findViewById(R.id.list_item_text_child);
        text.setText(children.get(position).name);
        Map<Integer, Integer> chosen = groupMap();
        text.setChecked(chosen != null && chosen.containsKey(position));
        return convertView;
    }
}
