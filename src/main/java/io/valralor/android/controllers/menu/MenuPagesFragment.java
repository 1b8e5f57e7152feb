/*
 * Takes the top-menu entries as a serializable array and shows one MenuPageFragment for each in a
 * tabbed ViewPager. It keeps the right-menu action and the host's drawer in step with the selected
 * page. The adapter records each attached page by position, and pageSelected reads that map.
 * pageSelected runs on every page change, and for the first page from instantiateItem once that
 * page is attached. fragmentToSelect holds the last selected page and also marks that the initial
 * selection has run. Pages ask to switch tabs through the listener the adapter sets on them.
 */
package io.valralor.android.controllers.menu;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.valralor.android.R;
import io.valralor.android.controllers.BaseFragment;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.request.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Home without a bottom bar: one tab and pager page per top-menu entry, with the ad slot below.
 */
public class MenuPagesFragment extends BaseFragment {

    private static final String TAG = "MenuPagesFragment";
    private static final String ARG_MENUS = "menus";
    /**
     * The last page passed to pageSelected; it is null until the first selection, which
     * instantiateItem relies on.
     */
    public MenuPageFragment fragmentToSelect;
    private MenuItem[] menuItems;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Captured in onPrepareOptionsMenu and null until then, so pageSelected can only update it
     * after the menu has been prepared.
     */
    private android.view.MenuItem rightMenuItem;

    public static MenuPagesFragment getInstance(MenuItem[] topMenus) {
        MenuPagesFragment fragment = new MenuPagesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MENUS, topMenus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Needed for onPrepareOptionsMenu to be called on this fragment.
        setHasOptionsMenu(true);
        // After a parcel round trip the array comes back as Object[].
        List<MenuItem> items = new ArrayList<>();
        Object menus = getArguments().getSerializable(ARG_MENUS);
        if (menus instanceof Object[]) {
            for (Object menu : (Object[]) menus) {
                if (menu instanceof MenuItem) {
                    items.add((MenuItem) menu);
                }
            }
        }
        // A missing or unreadable argument leaves an empty array, which gives an empty pager with
        // no tabs.
        menuItems = items.toArray(new MenuItem[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_pages_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        viewPager = view.findViewById(R.id.menu_pages_pager);
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This fires only on changes; the page shown first is handled in instantiateItem.
                pageSelected(position);
            }
        });
        ((TabLayout) view.findViewById(R.id.menu_pages_tabs)).setupWithViewPager(viewPager);
    }

    private void pageSelected(int position) {
        MenuPageFragment page = pagerAdapter.getFragment(position);
        // Nothing happens while no page is attached at this position.
        if (page == null) {
            return;
        }
        fragmentToSelect = page;
        page.onSelected();
        // The right-menu action shows only when this entry has at least one right-menu item; the
        // drawer receives the array even when it is null.
        MenuItem[] rightMenu = menuItems[position].rightMenu;
        if (rightMenuItem != null) {
            rightMenuItem.setVisible(rightMenu != null && rightMenu.length > 0);
        }
        // Only a HomeActivity host has the drawer; with any other host the drawer step is skipped.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).getDrawerLayout().showRightMenu(rightMenu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        rightMenuItem = menu.findItem(R.id.action_right_menu);
        if (rightMenuItem != null && viewPager != null) {
            // Reads the pager's current page, so the visibility is correct whenever the menu is
            // rebuilt, even before any page change.
            MenuItem[] rightMenu = menuItems[viewPager.getCurrentItem()].rightMenu;
            rightMenuItem.setVisible(rightMenu != null && rightMenu.length > 0);
        }
    }

    class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps positions to attached pages and is kept in step by instantiateItem and destroyItem.
         */
        private final SparseArray<MenuPageFragment> pageReferenceMap = new SparseArray<>();

        PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        MenuPageFragment getFragment(int position) {
            return pageReferenceMap.get(position);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return MenuPageFragment.getInstance(menuItems[position]);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MenuPageFragment page = (MenuPageFragment) super.instantiateItem(container, position);
            pageReferenceMap.put(position, page);
            // Set on every instantiation, restored fragments included, because the listener is a
            // plain field that does not survive recreation.
            page.setOnMenuPageSelectedListener(menuId -> {
                // Jumps to the first entry with the requested id, and an unknown id leaves the
                // pager where it is. Example: ids [10, 20, 30] and menuId 20 select position 1.
                for (int i = 0; i < menuItems.length; i++) {
                    if (menuItems[i].id == menuId) {
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            });
            // ViewPager fires no onPageSelected for the page it shows first, so that page is
            // selected here once attached; after that fragmentToSelect is set and this is skipped.
            if (fragmentToSelect == null && position == viewPager.getCurrentItem()) {
                pageSelected(position);
            }
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            pageReferenceMap.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return menuItems.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menuItems[position].title;
        }
    }
}
