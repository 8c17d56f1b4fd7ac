package ua.com.velladex.velladex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

import ua.com.velladex.velladex.model.Movie;

/**
 * Pages through the images GalleryActivity passes in the "gallery" extra, one GalleryImageFragemnt
 * per image, starting at the "position" extra. Without a gallery only the "url" image is shown.
 */
public class ViewImage extends BaseActivity {

    ViewPager pager;
    List<Movie> movieList = new ArrayList<Movie>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        Bundle extras = getIntent().getExtras();
        int position = 0;
        if (extras != null) {
            Object gallery = extras.getSerializable("gallery");
            if (gallery instanceof List) {
                for (Object item : (List<?>) gallery) {
                    if (item instanceof Movie) {
                        movieList.add((Movie) item);
                    }
                }
            }
            if (movieList.isEmpty() && extras.getString("url") != null) {
                Movie m = new Movie();
                m.setThumbnailUrl(extras.getString("url"));
                movieList.add(m);
            }
            position = extras.getInt("position", 0);
        }
        if (position < 0 || position >= movieList.size()) {
            position = 0;
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        // On a configuration change the pager restores its own page.
        if (savedInstanceState == null) {
            pager.setCurrentItem(position, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getSupportActionBar().setTitle(getString(R.string.view_image_title));
        return true;
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // GalleryImageFragemnt needs a non-null "url" argument.
            String url = movieList.get(position).getThumbnailUrl();
            Bundle args = new Bundle();
            args.putString("url", url != null ? url : "");
            GalleryImageFragemnt fragment = new GalleryImageFragemnt();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return movieList.size();
        }
    }
}
