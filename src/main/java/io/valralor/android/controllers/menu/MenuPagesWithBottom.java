/*
 * Shows a list of menu entries as swipeable pages in a ViewPager2, with a matching
 * BottomNavigationView tab for each page. When there are more than five entries, only the first
 * four get their own page and tab, and the rest go to a fifth "More" page. onCreate splits the
 * list, and onViewCreated builds the pager and tabs. Tapping a tab moves the pager. Moving the
 * pager fires a page callback that checks the matching tab, updates the right-hand drawer menu and
 * calls onSelected on the page fragment.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.valralor.android.R;
import io.valralor.android.controllers.BaseFragment;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.MoreFragment;
import io.valralor.android.request.model.MenuItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuPagesWithBottom extends BaseFragment implements BottomNavigationView.OnNavigationItemSelectedListener {
    private ViewPager2 viewPager;
    private BottomNavigationView bottomNavigation;
    private PagerAdapter viewPagerAdapter;
    /**
     * The page most recently selected. backIfCan asks it to go back before another tab is shown,
     * and it is only ever set to a MenuPageFragment.
     */
    public MenuPageFragment currentFrag;

    private static final String TAG = "MenuPagesWithBottom";

    private MenuItem[] menuItems;
    private MenuItem[] menuItemsMore;
    private PagerAdapterWithMore pagerAdapterWithMore;
    /**
     * Set once in onCreate. It picks the adapter, the selection handler and whether a "More" tab
     * is added.
     */
    private boolean hasMore = false;

    /**
     * Taken from the options menu in onPrepareOptionsMenu. Until then it stays null, and the
     * selection handlers skip the right-menu visibility and drawer updates.
     */
    private android.view.MenuItem rightMenuItem;

    /**
     * Puts the array into the fragment arguments under "menus", which is the key onCreate reads it
     * back from.
     */
    public static MenuPagesWithBottom getInstance(MenuItem[] menuItems) {
        MenuPagesWithBottom frag = new MenuPagesWithBottom();

        Bundle bundle = new Bundle();
        bundle.putSerializable("menus", menuItems);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        setHasOptionsMenu(true);

        Object menus = getArguments().getSerializable("menus");
        // The stored value can come back either as a typed MenuItem[] or as a plain Object[], so
        // both forms are handled.
        if(menus instanceof MenuItem[]) {
            this.menuItems = (MenuItem[]) menus;
        }else if(menus instanceof Object[]) {
            // Elements that are not MenuItem are dropped.
            ArrayList<MenuItem> menuItemList = new ArrayList<>();
            for(Object obj: (Object[]) menus) {
                if(obj instanceof MenuItem) {
                    menuItemList.add((MenuItem) obj);
                }
            }

            this.menuItems = menuItemList.toArray(new MenuItem[0]);
        }
        // Five entries or fewer each get a tab. With 7 entries, entries 0–3 stay as tabs and
        // entries 4–6 go to menuItemsMore, giving 4 tabs plus "More" at index 4.
        if(this.menuItems.length > 5) {
            hasMore = true;

            List<MenuItem> bottomMenuItems = new ArrayList<>(Arrays.asList(menuItems).subList(0, 4));
            List<MenuItem> moreItems = new ArrayList<>(Arrays.asList(menuItems).subList(4, menuItems.length));
            this.menuItemsMore = moreItems.toArray(new MenuItem[0]);
            this.menuItems = bottomMenuItems.toArray(new MenuItem[0]);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_pages_with_bottom, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.page_container);
        // Keeps up to two pages on each side of the current one alive, so nearby page fragments
        // stay cached in the adapters.
        viewPager.setOffscreenPageLimit(2);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                if(hasMore) {
                    hasBottomMorePageSelected(position);
                }else {
                    hasBottomPageSelected(position);
                }
            }
        });
        // Swiping between pages is switched on or off by a boolean resource; tabs work either way.
        viewPager.setUserInputEnabled(getActivity().getResources().getBoolean(R.bool.can_swipe_bottom_category));

        bottomNavigation = view.findViewById(R.id.bottom_navigation);
        setupBottom();
    }

    private void setupBottom() {
        if(hasMore) {
            pagerAdapterWithMore = new PagerAdapterWithMore(getActivity());
            viewPager.setAdapter(pagerAdapterWithMore);
        }else {
            viewPagerAdapter = new PagerAdapter(getActivity());
            viewPager.setAdapter(viewPagerAdapter);
        }

        // Tab item ids are their indices 0–4, which onNavigationItemSelected maps directly to
        // pager positions.
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        int i = 0;
        for(MenuItem menuItem: this.menuItems) {
            // After the split in onCreate, menuItems has at most five entries, so every entry gets
            // a tab. The icon is looked up by drawable name, with ic_home used when no name is
            // given.
            if(i < 5) {
                if(menuItem.icon != null) {
                    int drawableID = getActivity().getResources().getIdentifier(menuItem.icon, "drawable", getActivity().getPackageName());
                    bottomNavigation.getMenu().add(Menu.NONE, i, Menu.NONE, menuItem.title).setIcon(drawableID);
                }else {
                    bottomNavigation.getMenu().add(Menu.NONE, i, Menu.NONE, menuItem.title).setIcon(R.drawable.ic_home);
                }
            }

            i++;
        }

        // After the loop, i equals menuItems.length, which is 4 here, so the "More" tab gets id 4,
        // matching the MoreFragment position in PagerAdapterWithMore.
        if(hasMore) {
            bottomNavigation.getMenu().add(Menu.NONE, i, Menu.NONE, getContext().getString(R.string.more)).setIcon(getContext().getResources().getDrawable(R.drawable.ic_more));
        }
    }

    /**
     * Runs on page change when there is no "More" tab. Nothing past the tab check happens until
     * the adapter has created and cached a fragment for this position.
     */
    private void hasBottomPageSelected(int position) {
        android.view.MenuItem item = bottomNavigation.getMenu().getItem(position);
        item.setChecked(true);

        if(viewPagerAdapter.getFragment(position) != null) {
            MenuItem[] submenu = this.menuItems[position].rightMenu;

            if(rightMenuItem != null) {
                // The right-menu action is shown only when this entry has a non-empty rightMenu,
                // and the drawer gets that same list (possibly null).
                rightMenuItem.setVisible(submenu != null && submenu.length > 0);

                if(getActivity() != null) {
                    ((HomeActivity) getActivity()).getDrawerLayout().showRightMenu(submenu);
                }
            }

            MenuPageFragment frag = viewPagerAdapter.getFragment(position);
            if (frag != null) {
                currentFrag = frag;
                currentFrag.onSelected();
            }
        }
    }

    private void hasBottomMorePageSelected(int position) {
        // Position 4 is the "More" page, which has no entry in menuItems. Its submenu is forced to
        // null, which hides the right-menu action.
        MenuItem[] submenu = position != 4 ? this.menuItems[position].rightMenu : null;
        if (rightMenuItem != null) {
            rightMenuItem.setVisible(submenu != null && submenu.length > 0);

            if (getActivity() != null) {
                ((HomeActivity) getActivity()).getDrawerLayout().showRightMenu(submenu);
            }
        }

        bottomNavigation.getMenu().getItem(position).setChecked(true);
        Fragment frag = pagerAdapterWithMore.getFragment(position);
        // Only real menu pages become currentFrag. Selecting "More" leaves currentFrag pointing at
        // the page shown before it.
        if (frag instanceof MenuPageFragment) {
            if (frag != null) {
                currentFrag = (MenuPageFragment) frag;
                currentFrag.onSelected();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull android.view.MenuItem menuItem) {
        // Before switching pages, the current page is asked to step back if it can. The switch
        // itself goes through the pager, whose callback checks the tab.
        switch (menuItem.getItemId()) {
            case 0:
                backIfCan();
                viewPager.setCurrentItem(0);
                break;
            case 1:
                backIfCan();
                viewPager.setCurrentItem(1);
                break;
            case 2:
                backIfCan();
                viewPager.setCurrentItem(2);
                break;
            case 3:
                backIfCan();
                viewPager.setCurrentItem(3);
                break;
            case 4:
                backIfCan();
                viewPager.setCurrentItem(4);

                break;
        }

        // Returning false tells BottomNavigationView not to mark the item itself. The check is set
        // in the page-change callback instead, so swipes and taps update the tab the same way.
        return false;
    }

    private void backIfCan() {
        //Check current frag can back
        if(currentFrag != null && currentFrag.canGoback())
            currentFrag.getBack();
    }

    /**
     * Pager adapter used when every entry has its own tab. It keeps each created page in
     * pageReferenceMap by position so the selection handler can find it.
     */
    class PagerAdapter extends FragmentStateAdapter {
        private SparseArray<MenuPageFragment> pageReferenceMap = new SparseArray<>();

        public PagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        private MenuPageFragment getFragment(int position) {
            return pageReferenceMap.get(position);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Reuses a cached fragment if there is one. Either way the navigation listener is
            // registered again on each call.
            MenuPageFragment frag = getFragment(position);
            if(frag == null) {
                frag = MenuPageFragment.getInstance(menuItems[position]);
                pageReferenceMap.put(position, frag);
            }

            // When a page asks to open another menu id, this searches menuItems for it. For
            // example, if menuID matches menuItems[2].id, the pager moves to position 2. An id
            // with no match does nothing.
            frag.setOnMenuPageSelectedListener(menuID -> {
                for(int i = 0; i < menuItems.length; i++) {
                    if(menuItems[i].id == menuID) {
                        int idInt = i;
                        // The page change is posted with a short delay, so it happens after the
                        // listener returns instead of while it is still running.
                        viewPager.postDelayed(() -> {
                            viewPager.setCurrentItem(idInt);
                        }, 10);
                        break;
                    }
                }
            });

            return frag;
        }

        @Override
        public int getItemCount() {
            return menuItems.length;
        }
    }

    /**
     * Pager adapter used with the "More" tab. Positions 0–3 are menu pages and position 4 holds
     * MoreFragment with the overflow entries.
     */
    class PagerAdapterWithMore extends FragmentStateAdapter {
        private SparseArray<Fragment> pageReferenceMap = new SparseArray<>();

        public PagerAdapterWithMore(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        Fragment getFragment(int position) {
            return pageReferenceMap.get(position);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment frag;

            switch (position) {
                case 0:
                    frag = getFragment(position);
                    if(frag == null) {
                        frag = MenuPageFragment.getInstance(menuItems[position]);
                    }

                    // Each created fragment is stored by position so hasBottomMorePageSelected can
                    // fetch it with getFragment.
                    pageReferenceMap.put(position, frag);

                    return frag;
                case 1:
                    frag = getFragment(position);
                    if(frag == null) {
                        frag = MenuPageFragment.getInstance(menuItems[position]);
                    }

                    pageReferenceMap.put(position, frag);

                    return frag;
                case 2:
                    frag = getFragment(position);
                    if(frag == null) {
                        frag = MenuPageFragment.getInstance(menuItems[position]);
                    }

                    pageReferenceMap.put(position, frag);

                    return frag;
                case 3:
                    frag = getFragment(position);
                    if(frag == null) {
                        frag = MenuPageFragment.getInstance(menuItems[position]);
                    }

                    pageReferenceMap.put(position, frag);

                    return frag;
                case 4:
                    frag = getFragment(position);
                    if(frag == null) {
                        frag = MoreFragment.getInstance(menuItemsMore);
                    }

                    pageReferenceMap.put(position, frag);

                    return frag;
            }

            return null;
        }

        @Override
        public int getItemCount() {
            // Four tabbed entries plus the "More" page gives 5 positions, matching the five tabs.
            return menuItems.length + 1;
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The right-menu action is only looked up when hosted in HomeActivity, which the selection
        // handlers also cast to.
        if(getActivity() instanceof HomeActivity) {
            rightMenuItem = menu.findItem(R.id.action_right_menu);
        }
    }
}
