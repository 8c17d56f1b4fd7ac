package ua.com.velladex.velladex.adapter;

import android.content.Context;

import java.util.List;

import ua.com.velladex.velladex.model.Companies;

/**
 * The recommended companies under a company's details, in the company list's rows. The list
 * passed in is kept, not copied, so callers add to it and call notifyDataSetChanged().
 */
public class RecommendationCompaniestListAdapter extends CompaniesListAdapter {

    public RecommendationCompaniestListAdapter(Context context, List<Companies> movieItems) {
        super(context, movieItems);
    }
}
