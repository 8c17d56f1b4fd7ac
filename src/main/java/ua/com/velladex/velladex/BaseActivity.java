/*
 * Gives its subclasses a green action bar with an Up button and a default title, and makes the Up
 * button behave like the Back key.
 */
package ua.com.velladex.velladex;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public class BaseActivity extends ActionBarActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Фильтр поиска");
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.green));
        actionBar.setBackgroundDrawable(colorDrawable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

        }

        // The base result decides whether the options menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button's id is android.R.id.home. Returning true marks it handled, so the
            // superclass never sees that tap.
            case android.R.id.home:
                Log.d("FILTER", "CLICK  ");
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



}
