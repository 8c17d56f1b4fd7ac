package ua.com.velladex.velladex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import ua.com.velladex.velladex.model.Companies;

/**
 * Plain list of requested companies, one line per item (Companies.toString()).
 */
public class ReqRestoranListAdapter extends ArrayAdapter<Companies> {

    public ReqRestoranListAdapter(Context context, List<Companies> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
