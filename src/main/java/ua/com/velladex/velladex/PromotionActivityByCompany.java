/*
 * Activity that lists one company's promotions from data passed in its intent, with no network
 * call. onCreate uses Gson to parse the promotion extra, a JSON array string, into
 * PromotionDetails objects and shows them through PromotionByCompanyListAdapter. Tapping a row
 * opens DetailsPromotion with that promotion's id.
 */
package ua.com.velladex.velladex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import ua.com.velladex.velladex.adapter.PromotionByCompanyListAdapter;
import ua.com.velladex.velladex.model.PromotionDetails;

public class PromotionActivityByCompany extends BaseActivity {
    List<PromotionDetails> promotionList;
    JSONArray jsonPomotions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_list_activity_main);
        // Start time for the parse duration, logged in milliseconds after parsing.
        long startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        Log.d("Promotionsx", "PD - Here " + intent.getStringExtra("promotion"));
        // The launching intent must carry the promotion extra, because a missing one makes
        // toString throw; an empty array string gives an empty list.
        PromotionDetails[] promotions = new Gson().fromJson(intent.getStringExtra("promotion").toString(), PromotionDetails[].class);
        // Copied into an ArrayList so the list can be resized, which the fixed-size list from
        // Arrays.asList alone would not allow.
        promotionList = new ArrayList<PromotionDetails>(Arrays.asList(promotions));
        Log.d("TimerXparser", "New parser:" + (System.currentTimeMillis() - startTime));
        Log.d("Promotionsx", "LIST SIZE - " + promotionList.size());

        ListView listView = (ListView) findViewById(R.id.promotion_list);
        PromotionByCompanyListAdapter adapter = new PromotionByCompanyListAdapter(this, promotionList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PromotionDetails object = (PromotionDetails) parent.getItemAtPosition(position);
                Intent intent = new Intent(getApplicationContext(), DetailsPromotion.class);
                // As in PromotionActivity, only the promotion id is passed on to DetailsPromotion.
                intent.putExtra("object", object.getId());
                startActivity(intent);

            }
        });
    }


    /**
     * Returning true shows the menu, and the action bar title is set to a fixed string each time
     * the menu is created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getSupportActionBar().setTitle("Акции");
        return true;
    }
}
