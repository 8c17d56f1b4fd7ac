package ua.com.velladex.velladex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import ua.com.velladex.velladex.model.Restoran;

/**
 * Plain list of restaurants, one line per item (Restoran.toString()).
 */
public class RestoranListAdapter extends ArrayAdapter<Restoran> {

    public RestoranListAdapter(Context context, List<Restoran> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
