package ua.com.velladex.velladex;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The side menu of MainActivity. It lists the sections in the order MainActivity's
 * onNavigationDrawerItemSelected expects them: 0 companies, 1 promotions, 2 posters, 3 map,
 * 4 advanced search, 5 news, 6 about us, 7 how it works, 8 profile, 9 login.
 * The host activity must implement NavigationDrawerCallbacks. The action bar's home button
 * opens and closes the drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that hosts this fragment.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION, 0);
        }
        // Needed to receive the home button of the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        String[] titles = new String[]{
                getString(R.string.compaines),
                getString(R.string.promotions),
                getString(R.string.posters),
                getString(R.string.drawer_map),
                getString(R.string.detail_search),
                getString(R.string.drawer_news),
                getString(R.string.about_us),
                getString(R.string.how_it_works),
                getString(R.string.preferences),
                getString(R.string.drawer_login)
        };
        mDrawerListView.setAdapter(new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_list_item_activated_1,
                android.R.id.text1,
                titles));
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first section is opened once, when the activity starts. After a configuration change
        // the fragment manager restores the shown fragments itself, so nothing is selected again.
        if (savedInstanceState == null) {
            selectItem(mCurrentSelectedPosition);
        }
    }

    /**
     * Called by the activity once its layout is set.
     *
     * @param fragmentId   the id of this fragment in the activity's layout
     * @param drawerLayout the DrawerLayout holding this fragment
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // Redraw the action bar when the drawer opens or closes: the activity hides its items
        // while the drawer is open.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateMenu();
            }
        });
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mFragmentContainerView != null
                && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private void invalidateMenu() {
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null && mFragmentContainerView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null && mFragmentContainerView != null) {
            if (mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            } else {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
}
