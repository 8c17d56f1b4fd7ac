/*
 * Shows the text passed in the launching intent's "short_description" extra and sets a fixed
 * action-bar title when the options menu is built.
 */
package ua.com.velladex.velladex;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView about_desk = (TextView) findViewById(R.id.about_desk);
        about_desk.setText(getIntent().getStringExtra("short_description"));


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The title is set here rather than in onCreate, so it is applied each time the options
        // menu is created.
        getSupportActionBar().setTitle("О заведении");
        return true;
    }

}
