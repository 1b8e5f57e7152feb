/*
 * Lists the saved issues from the local saved-issue tables and, when one is tapped, replaces the
 * list with a page-by-page reader for that issue. loadItems feeds SavedAdapter from
 * DBSavedIssuesMainPages. A tap on a cover runs showWholeIssue on a worker thread, which builds
 * the pager and thumbnail-drawer adapters and then posts initWholeIssuesUI to the UI thread. Each
 * page change goes through showInfo, which updates the toolbar counter and subtitle, moves the
 * drawer highlight through the shared selectedItemPosition, and stores the page index under the
 * issue title so initViewPager can reopen that issue at the same page. Deleting an issue removes
 * its database rows and stored images off the UI thread and then reloads the list.
 */
package io.valralor.android.controllers.saved;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.AppBarLayout;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.controllers.BaseFragment;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.base.EmptyViewHolder;
import io.valralor.android.controllers.issues.IssuesActivity.RightDropdownMenuItemViewHolder;
import io.valralor.android.controllers.saved.model.SavedIssue;
import io.valralor.android.controllers.saved.model.SavedIssueMainPage;
import io.valralor.android.utils.AudienceAnalytics;
import io.valralor.android.utils.Constants;
import io.valralor.android.utils.DotMetricsAnalytics;
import io.valralor.android.utils.FirebaseAnalytics;
import io.valralor.android.utils.Global;
import io.valralor.android.utils.ImageSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SavedIssuesFragment extends BaseFragment {
    /**
     * Read by onPrepareOptionsMenu and changed only through showDropdownIcon and hideDropdownIcon,
     * which also invalidate the menu.
     */
    boolean showDropdownIcon = false;
    private static final String TAG = "SavedIssuesFragment";
    /**
     * Checked in onResume and cleared by loadItems.
     */
    private boolean refreshList = false;

    /**
     * Page IDs of the issue being read; its size is the total in the toolbar counter and the
     * number of thumbnails the drawer gets.
     */
    List<String> currentIssueIDs = new ArrayList<>();
    /**
     * Same list instance that loadItems hands to SavedAdapter, so adapter positions index straight
     * into it.
     */
    private List<SavedIssueMainPage> allSaved = new ArrayList<>();
    SavedIssue currentIssue;
    private ViewPagerFragmentAdapter viewPagerFragmentAdapter;
    /**
     * Read by SavedAdapter as it creates row views, to decide whether rows show the
     * still-downloading placeholder instead of a clickable issue.
     */
    final SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(App.INSTANCE);
    RecyclerView listView;
    PhotoView photoView;
    View progressBar;
    ViewPager viewPager;
    RightDropdownMenuAdapter rightDropdownMenuAdapter;
    RecyclerView rightDrawer;
    DrawerLayout drawerLayout;
    View rootView;
    /**
     * Index of the page on screen; RightDropdownMenuAdapter reads it while binding to pick the
     * highlighted row.
     */
    int selectedItemPosition;
    /**
     * Title of the tapped issue, set before showWholeIssue runs; it is the key for the stored page
     * index and the subtitle fallback.
     */
    String selectedIndexTitle = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.saved_issue_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        // Kept because initElements, initViewPager and ViewPagerFragmentAdapter look up views and
        // size from it after this method returns.
        rootView = view;
        initElements();

        listView = view.findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        final int margin = getResources().getDimensionPixelSize(R.dimen.activity_margin);
        // Gives every row except the first a top gap of activity_margin; with a 16 px margin, row
        // 0 gets 0 and rows 1, 2 and so on get 16 px above them.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                outRect.top = position == 0 ? 0 : margin;
            }
        });

        listView.setHasFixedSize(true);

        // Needs listView to be set up first, since loadItems attaches a new adapter to it.
        loadItems();
    }

    /**
     * Called for each selected pager page and when a whole issue opens; it uses the drawer adapter
     * and rightDrawer, so it only works after showWholeIssue has built them.
     */
    void showInfo(int position) {
        if (currentIssue == null && position < allSaved.size())
            currentIssue = DBSavedIssues.getInstance(getActivity()).getFirst(allSaved.get(position).id);

        HomeActivity activity = (HomeActivity) getActivity();
        activity.logo.setVisibility(View.GONE);
        // The counter is one-based over currentIssueIDs, so page index 2 of an issue with 12 page
        // IDs shows "3/12".
        activity.toolbar.setTitle(position + 1 + "/" + currentIssueIDs.size());
        int previousPosition = selectedItemPosition;
        selectedItemPosition = position;
        // Rebinds the previous and the new row so only the current page keeps the selected-page
        // background.
        rightDropdownMenuAdapter.notifyItemChanged(previousPosition);
        rightDropdownMenuAdapter.notifyItemChanged(position);
        ((LinearLayoutManager) rightDrawer.getLayoutManager()).scrollToPositionWithOffset(position, 0);

        if (currentIssue != null)
            activity.toolbar.setSubtitle(currentIssue.issueTitle);
        else
            activity.toolbar.setSubtitle(selectedIndexTitle);

        // Stores the index under the issue title only when the list has items, so reopening the
        // same issue restores this page; deleteIssues resets the same key to -1.
        if (allSaved != null && allSaved.size() != 0) {
            Log.e("TAG", "selectedIndexTitle " + selectedIndexTitle);
            Global.SaveInt(requireContext(), selectedIndexTitle, position);
        }
    }

    /**
     * Clears the toolbar's AppBarLayout scroll flags so it stays fixed while issue pages are
     * shown.
     */
    private void setDrawerLayoutMargins() {
        Toolbar appToolbar = getActivity().findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) appToolbar.getLayoutParams();
        params.setScrollFlags(0);
        appToolbar.setLayoutParams(params);
    }

    /**
     * Caches the progress bar and sets the thumbnail drawer up as a vertical list with dividers;
     * showWholeIssue checks the same podcast condition, so that path never reaches the unset
     * drawer.
     */
    private void initElements() {
        progressBar = rootView.findViewById(R.id.saved_issues_progress_bar);
        // Podcast builds return here, which leaves the drawer layout and right drawer null.
        if (App.isPodcast())
            return;

        drawerLayout = rootView.findViewById(R.id.saved_issues_drawer);
        rightDrawer = rootView.findViewById(R.id.saved_issues_right_drawer);
        rightDrawer.addItemDecoration(new DividerItemDecoration(FacebookSdk.getApplicationContext(), DividerItemDecoration.VERTICAL));
        rightDrawer.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
    }

    /**
     * Runs on a worker thread started from the delete button, so the database and file work stay
     * off the UI thread; only the list reload and toast are posted back.
     */
    void deleteIssues(int position) {
        String issueID = allSaved.get(position).id;
        String title = allSaved.get(position).title;

        DBSavedIssues.getInstance(getContext()).deleteByIssueID(issueID);
        DBSavedIssuesMainPages.getInstance(getContext()).deleteByID(issueID);

        // Stored images for the issue sit in a hidden per-issue folder, named by issue ID, under
        // the public Pictures directory.
        @SuppressWarnings("deprecation") File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + ".financial" + File.separator + issueID);

        if (dir.exists()) {
            // A directory can only be removed once it is empty, so the dir.delete after each
            // successful file delete succeeds only after the last file is gone.
            for (File file : dir.listFiles()) {
                if (file.delete())
                    dir.delete();
            }
        }

        // UI work is posted only when the host is HomeActivity; otherwise the progress bar stays
        // visible and the list is not reloaded.
        if (getActivity() instanceof HomeActivity) {
            requireActivity().runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                loadItems();
                Toast.makeText(getContext(), getResources().getString(R.string.issue_successfully_deleted), Toast.LENGTH_SHORT).show();
                // Resets the stored page index for this title to -1, the value initViewPager
                // treats as no saved page.
                Global.SaveInt(requireContext(), title, -1);
            });
        }
    }

    /**
     * Runs on a worker thread started from a cover tap. It reads the page IDs, first page, image
     * URLs and thumbnails there, all keyed by the main page ID, and hands the view work to
     * initWholeIssuesUI on the UI thread.
     */
    void showWholeIssue(int position) {
        if (App.isPodcast())
            return;
        SavedIssueMainPage mainPage = allSaved.get(position);
        currentIssueIDs = DBSavedIssues.getInstance(getActivity()).getAllIssueIDs(mainPage.id);
        currentIssue = DBSavedIssues.getInstance(getActivity()).getFirst(mainPage.id);

        List<Bitmap> bitmaps = new ArrayList<>();
        List<String> currentIssueImgUrls = DBSavedIssues.getInstance(getActivity()).getAllImageUrls(mainPage.id);

        ImageSaver.getInstance(getActivity());
        // Builds one small bitmap per page ID, in the same order, so drawer row i shows the
        // thumbnail of page i.
        for (int i = 0; i < currentIssueIDs.size(); i++) {
            bitmaps.add(i, ImageSaver.getSmallImageFromId(currentIssueIDs.get(i), mainPage.id));
        }

        // Reset before the adapters bind so the first thumbnail is highlighted until showInfo
        // moves the selection.
        selectedItemPosition = 0;

        // Both adapters are made for the issue tapped; the views take them on the UI thread.
        rightDropdownMenuAdapter = new RightDropdownMenuAdapter(bitmaps, getActivity());
        viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), currentIssueImgUrls);
        requireActivity().runOnUiThread(this::initWholeIssuesUI);
    }

    /**
     * The drawer adapter is attached before initViewPager, whose showInfo call rebinds drawer rows
     * and scrolls rightDrawer.
     */
    private void initWholeIssuesUI() {
        rightDrawer.setAdapter(rightDropdownMenuAdapter);
        initViewPager();
        drawerLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        setDrawerLayoutMargins();

        showDropdownIcon();
        progressBar.setVisibility(View.GONE);
        ActionBar supportActionBar = ((HomeActivity) requireActivity()).getSupportActionBar();
        // Swaps the up indicator for a back arrow while an issue is open.
        Objects.requireNonNull(supportActionBar).setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
    }

    void initViewPager() {
        viewPager = rootView.findViewById(R.id.saved_issues_view_pager);
        viewPager.setAdapter(viewPagerFragmentAdapter);
        // Every page selection, whether from a swipe or a drawer tap, is routed to showInfo.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                Log.e("TAG", "OnPageSelected Position " + i);
                showInfo(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        if (allSaved != null && allSaved.size() != 0) {
            int savedIndex;
            // A stored value of -1 means there is no page to restore, since deleteIssues writes
            // it; any other value reopens that page. If page 5 was last seen, the pager jumps
            // there and showInfo(5) updates the toolbar.
            if (Global.GetInt(requireContext(), selectedIndexTitle) != -1) {
                savedIndex = Global.GetInt(requireContext(), selectedIndexTitle);
                Log.e("TAG", "Saved Index " + savedIndex);
                viewPager.setCurrentItem(savedIndex, true);
                // Also called directly because ViewPager fires onPageSelected only when the item
                // changes, so a stored index of 0 would otherwise leave the toolbar and drawer
                // unset.
                showInfo(savedIndex);
            } else
                showInfo(0);
        } else {
            showInfo(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // loadItems clears refreshList, so one setting of the flag causes at most one reload.
        if (refreshList) {
            loadItems();
        }
    }

    /**
     * True once initWholeIssuesUI has made the pager visible; false before any issue is opened.
     */
    public boolean isIssueShown() {
        return viewPager != null && viewPager.getVisibility() == View.VISIBLE;
    }

    /**
     * Replaces the adapter on each call instead of notifying the old one, so the list reflects the
     * current main-page table.
     */
    private void loadItems() {
        refreshList = false;
        Log.d(TAG, "loadItems: " + DBSavedIssues.getInstance(getActivity()).toString());
        allSaved = DBSavedIssuesMainPages.getInstance(getActivity()).getAll();
        listView.setAdapter(new SavedAdapter(allSaved));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        this.setHasOptionsMenu(true);
        // Paired with the unregister in onDestroy, so the registration lasts the fragment's whole
        // life.
        App.BUS.register(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.dropdown_icon).setVisible(showDropdownIcon);
        // The cart action is always hidden on this screen.
        menu.findItem(R.id.action_right_cart).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dropdown icon only becomes visible through initWholeIssuesUI, so drawerLayout is set
        // by the time this toggles it.
        if (item.getItemId() == R.id.dropdown_icon) {
            if (!drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.openDrawer(Gravity.END);
            } else {
                drawerLayout.closeDrawer(Gravity.END);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    void showDropdownIcon() {
        showDropdownIcon = true;
        // Invalidating makes the activity call onPrepareOptionsMenu again, which applies the new
        // flag.
        requireActivity().invalidateOptionsMenu();
    }

    void hideDropdownIcon() {
        showDropdownIcon = false;
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
        FirebaseAnalytics.sendScreen(getActivity(), "MyIssues");
        DotMetricsAnalytics.send(getActivity(), "MyIssues");
        AudienceAnalytics.send(getActivity(), "MyIssues");
    }

    @Override
    public void onDestroy() {
        App.BUS.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the drawer toggle once this view is gone, so it does not stay in the host's menu.
        hideDropdownIcon();
    }

    /**
     * Shows one row per saved issue, or a single empty-state row when the list is empty.
     */
    class SavedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_EMPTY = 0;

        /**
         * Same list object as the fragment's allSaved; the click lambdas below read this field.
         */
        List<SavedIssueMainPage> allSaved;

        SavedAdapter(List<SavedIssueMainPage> allSaved) {
            this.allSaved = allSaved;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_EMPTY:
                    return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout._empty_list_item, parent, false));
                case TYPE_ITEM:
                    // The download flag is read when a row view is created, so while it is set,
                    // new rows get the still-downloading holder with no click or delete handlers.
                    if (sharedPreference.getBoolean(Constants.PREF_KEY_IS_ISSUE_CURRENTLY_DOWNLOADING, false)) {
                        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_issue_fragment_item, parent, false);
                        return new StillBeingDownloadedItemViewHolder(v);
                    } else {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_issue_fragment_item, parent, false);

                        view.getRootView().findViewById(R.id.image).setOnClickListener(v -> {
                            // The position is looked up at click time, not at creation, so a
                            // recycled view still maps to the row it currently shows.
                            int position = listView.getChildAdapterPosition(view);
                            progressBar.setVisibility(View.VISIBLE);
                            // The title is stored before the worker starts so showWholeIssue and
                            // initViewPager use it as the saved-page key.
                            selectedIndexTitle = allSaved.get(position).title;
                            new Thread(() -> showWholeIssue(position)).start();
                        });
                        ImageButton deleteButton = view.getRootView().findViewById(R.id.saved_item_btn_delete);
                        deleteButton.setVisibility(View.VISIBLE);
                        deleteButton.setOnClickListener(v -> {
                            int position = listView.getChildAdapterPosition(view);
                            // The spinner is shown here and hidden by deleteIssues once the reload
                            // is posted.
                            new Thread(() -> deleteIssues(position)).start();
                            progressBar.setVisibility(View.VISIBLE);
                        });
                        return new SavedItemViewHolder(view);
                    }
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Binding is chosen by holder class, matching the three holder kinds that
            // onCreateViewHolder creates.
            if (holder instanceof SavedItemViewHolder)
                ((SavedItemViewHolder) holder).showIssue(allSaved.get(position));
            else if (holder instanceof EmptyViewHolder)
                ((EmptyViewHolder) holder).emptyText(R.string.saved_issues_list_empty);
            else if (holder instanceof StillBeingDownloadedItemViewHolder) {
                ((StillBeingDownloadedItemViewHolder) holder).showIssue();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // All positions share one type; only an empty list yields TYPE_EMPTY.
            if (!allSaved.isEmpty())
                return TYPE_ITEM;
            else
                return TYPE_EMPTY;
        }

        @Override
        public int getItemCount() {
            // Reports one row for an empty list so the empty-state message can appear.
            return allSaved.isEmpty() ? 1 : allSaved.size();
        }
    }

    class SavedItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView textView, textDate;

        SavedItemViewHolder(View itemView) {
            super(itemView);

            this.imageView = itemView.findViewById(R.id.image);
            this.textView = itemView.findViewById(R.id.text);
            this.textDate = itemView.findViewById(R.id.date);

        }

        /**
         * Loads the cover with a placeholder until the image arrives; in isVecer builds the title
         * is hidden and only the cover remains.
         */
        void showIssue(SavedIssueMainPage model) {
            textView.setText(model.title);
            if (App.isVecer())
                textView.setVisibility(View.GONE);
            Glide.with(imageView.getContext()).load(model.image).placeholder(R.drawable.empty_image_placeholder).into(imageView);
        }
    }

    class StillBeingDownloadedItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView textView;

        StillBeingDownloadedItemViewHolder(View itemView) {
            super(itemView);

            this.imageView = itemView.findViewById(R.id.image);
            this.textView = itemView.findViewById(R.id.text);
        }

        /**
         * Shows the downloading message with the placeholder as the cover, whatever issue sits at
         * this position.
         */
        void showIssue() {
            textView.setText(getResources().getString(R.string.issue_is_still_downloading));
            Glide.with(imageView.getContext()).load(R.drawable.empty_image_placeholder).placeholder(R.drawable.empty_image_placeholder).into(imageView);
        }
    }

    /**
     * Creates every page fragment up front, one per image URL, and serves them by index.
     */
    class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> imageUrls = new ArrayList<>();

        public ViewPagerFragmentAdapter(FragmentManager fm, List<String> urls) {
            super(fm);
            for (String url : urls) {
                imageUrls.add(url);
                // Each page gets its image URL plus the root view's width and height at the time
                // the adapter is built.
                fragments.add(new IssueSavedPageFragment(url, 2776, 4134, rootView.getWidth(), rootView.getHeight()));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the URL list, which has one entry per fragment.
            return imageUrls.size();
        }
    }

    /**
     * Drawer list of page thumbnails: tapping one moves the pager, and the highlight follows
     * selectedItemPosition.
     */
    class RightDropdownMenuAdapter extends RecyclerView.Adapter<RightDropdownMenuItemViewHolder> {
        private final Bitmap[] bitmaps;
        private Context context;

        public RightDropdownMenuAdapter(List<Bitmap> thumbnails, Context context) {
            // Copies the thumbnails into an array in order, so index i is page i.
            bitmaps = new Bitmap[thumbnails.size()];
            for (int i = 0; i < thumbnails.size(); i++) {
                bitmaps[i] = thumbnails.get(i);
            }
            this.context = context;
        }

        @NonNull
        @Override
        public RightDropdownMenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RightDropdownMenuItemViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_right_item_issues, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RightDropdownMenuItemViewHolder holder, int position) {
            // Rows are labelled one-based, so position 0 shows "1".
            holder.textView.setText(String.valueOf(position + 1));
            Glide.with(FacebookSdk.getApplicationContext()).load(bitmaps[position]).into(holder.imageView);
            // The highlight depends on selectedItemPosition at bind time, which is why showInfo
            // notifies both the old and the new row.
            if (position == selectedItemPosition)
                holder.relativeLayout.setBackgroundColor(Color.parseColor("#a2f2b8"));
            else
                holder.relativeLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

            holder.itemView.setOnClickListener(view -> {
                // Changing the pager page fires onPageSelected, so showInfo updates the toolbar
                // and the highlight, and then the drawer closes.
                viewPager.setCurrentItem(position);
                drawerLayout.closeDrawer(Gravity.END);
            });
        }

        @Override
        public int getItemCount() {
            return bitmaps.length;
        }

    }
}
