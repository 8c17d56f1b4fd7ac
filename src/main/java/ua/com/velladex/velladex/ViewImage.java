package ua.com.velladex.velladex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import java.util.List;

import ua.com.velladex.velladex.model.Movie;

/**
 * Pages through the images GalleryActivity passes in the "gallery" extra, one GalleryImageFragemnt
 * per image, starting at the "position" extra.
 */
public class ViewImage extends BaseActivity {

    ViewPager pager;
    List<Movie> movieList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        // GalleryActivity always sends the whole list and the tapped position.
        movieList = (List<Movie>) getIntent().getSerializableExtra("gallery");
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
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
            Bundle args = new Bundle();
            args.putString("url", movieList.get(position).getThumbnailUrl());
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
