/*
 * Lets the user tick filter values of one search group and records each choice in static state on
 * AppController. The group index comes from the "item" extra, and that group's children fill the
 * list. Each tap toggles a row, adds or removes its text in the group's selection list, and adds
 * or removes the matching filter id in the group's query map, keyed by row position. The submit
 * button only goes back, since every tap has already been stored.
 */
package ua.com.velladex.velladex;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import ua.com.velladex.velladex.adapter.FilterDetalsListAdapter;
import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Category;

public class FullSearchDetals extends BaseActivity {

    Button btn;
    ListView listView;
    CheckedTextView checkbox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_list_activity_main);

        listView = (ListView) findViewById(R.id.list);
        btn = (Button) findViewById(R.id.btn_submit_filter);

        btn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                onBackPressed();

            }
        });

        // Defaults to 0, the first group, when the extra is missing.
        final int groupPosition = getIntent().getIntExtra("item",0);

        final FilterDetalsListAdapter filterDetalsListAdapter = new FilterDetalsListAdapter(this, Category.getCategories().get(groupPosition).children, groupPosition);
               listView.setAdapter(filterDetalsListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("DetailSearch"," -> "+position+" ");

                CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.list_item_text_child);
                ctv.toggle();
                // Pick the query map that belongs to this filter group
                switch (groupPosition) {
                    case 0:
                        AppController.query_map = AppController.group_one;
                        break;
                    case 1:
                        AppController.query_map = AppController.group_two;
                        break;
                    case 2:
                        AppController.query_map = AppController.group_three;
                        break;
                    case 3:
                        AppController.query_map = AppController.group_fourth;
                        break;
                }
                if(ctv.isChecked()) {
                    AppController.categories.get(groupPosition).selection.add(ctv.getText().toString());
                    Log.d("DetailSearch", "groupPosition = " + groupPosition);

                    // Starts as kitchen so that an unmatched group index still has a map to
                    // search.
                    Map<Integer, String> testMap = AppController.generalFilters.kitchen;
                    switch (groupPosition) {
                        case 0:
                            testMap = AppController.generalFilters.kitchen;
                            break;
                        case 1:
                            testMap = AppController.generalFilters.services;
                            break;
                        case 2:
                            testMap = AppController.generalFilters.metro;
                            break;
                        case 3:
                            testMap = AppController.generalFilters.types;
                            break;
                    }
                    // Store the filter id matching the selected text under the item position
                    for (Map.Entry<Integer, String> entry : testMap.entrySet()) {
                        if (entry.getValue().equals(ctv.getText().toString()))
                            if (AppController.query_map.get(position) == null)
                                AppController.query_map.put(position, entry.getKey());
                    }
                    // Keeps the selection list in alphabetical order after each addition.
                    Collections.sort(AppController.categories.get(groupPosition).selection,
                            new CustomComparator());
                }else{
                    // Removes only the first equal string, and clears the id stored for this row
                    // position whatever it was.
                    AppController.categories.get(groupPosition).selection.remove(ctv.getText().toString());
                    AppController.query_map.remove(position);
                }

            }

        });

    }

    /**
     * Gives the same order as String's natural ordering. It compares UTF-16 code units, so it is
     * case-sensitive; for example, "Z" sorts before "a".
     */
    public class CustomComparator implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            return o1.compareTo(o2);
        }
    }
}
