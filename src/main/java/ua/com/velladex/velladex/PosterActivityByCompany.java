/*
 * Lists a company's posters from a JSON array passed in the "posters" extra, which Gson parses
 * into Posters objects. Tapping a row opens DetailsPoster with that poster's id and image source.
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

import ua.com.velladex.velladex.adapter.PosterByCompanyListAdapter;
import ua.com.velladex.velladex.model.Posters;

public class PosterActivityByCompany extends BaseActivity {
    JSONArray jsonPomotions;
    List<Posters> postersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_list_activity_main);
        long time = System.currentTimeMillis();
        Intent intent = getIntent();
        Log.d("posters", "PD - Here " + intent.getStringExtra("posters"));
        Gson gson = new Gson();
        // A missing "posters" extra makes getStringExtra return null, so this line throws. A JSON
        // null parses to a null array, and Arrays.asList then throws.
        Posters[] pd = gson.fromJson(intent.getStringExtra("posters").toString(), Posters[].class);
        // Copied into an ArrayList, since Arrays.asList alone gives a fixed-size view.
        postersList = new ArrayList<>(Arrays.asList(pd));
        long time1 = System.currentTimeMillis();
        // Logs the parse time in milliseconds.
        Log.d("posters", "New parser:" + (time1 - time));
        Log.d("posters", "LIST SIZE - " + postersList.size());
        ListView listView = (ListView) findViewById(R.id.promotion_list);
        PosterByCompanyListAdapter adapter = new PosterByCompanyListAdapter(PosterActivityByCompany.this, postersList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Posters object = (Posters) parent.getItemAtPosition(position);
                Intent intent = new Intent(getApplicationContext(), DetailsPoster.class);
                intent.putExtra("object", object.getId());
                intent.putExtra("src", object.getPoster_src());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Sets the action bar title and returns true so the menu is shown.
        getSupportActionBar().setTitle("Афиши");
        return true;
    }
}
