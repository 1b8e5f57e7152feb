/*
 * Presents an issue reader made of a ViewPager of IssueFragment pages, built from a serialized
 * IssueResponse, plus a right-hand drawer of page thumbnails. onCreate reads the issue from the
 * intent and, if it is present, setData attaches both adapters and restores the last page viewed,
 * which Global stores per issue name. Each page selection goes through showInfo, which updates the
 * action bar, moves the drawer highlight and saves the position. The download action checks the
 * permission, an in-progress flag in shared preferences and the saved-issues database before
 * queuing one ImageDownloader task per page.
 */
package io.valralor.android.controllers.issues;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.controllers.BaseActivity;
import io.valralor.android.controllers.issues.model.IssueResponse;
import io.valralor.android.controllers.saved.DBSavedIssuesMainPages;
import io.valralor.android.utils.Constants;
import io.valralor.android.utils.DownloadFile;
import io.valralor.android.utils.Global;
import io.valralor.android.utils.ImageDownloader;

public class IssuesActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = "IssuesActivity";

    /**
     * Initialized at construction from the application instance, so it is usable before onCreate
     * runs.
     */
    private final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.INSTANCE);
    /**
     * Mirrors the PREF_KEY_IS_ISSUE_CURRENTLY_DOWNLOADING preference. onCreate writes its initial
     * false value there, so opening this activity resets the stored flag.
     */
    private boolean downloadInProgress = false;
    private static final String ARG_ISSUE = "issue";
    ViewPager viewPager;
    IssueResponse issueResponse;
    private RecyclerView rightDrawer;
    RightMenuAdapterDrawer rightMenuAdapterDrawer;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Index of the page highlighted in the drawer. showInfo updates it, and the drawer adapter
     * compares each bound row against it.
     */
    int selectedItemPosition = 0;
    DrawerLayout drawerLayout;

    public static void start(Context context, IssueResponse issueResponse) {
        Intent intent = new Intent(context, IssuesActivity.class);
        intent.putExtra(ARG_ISSUE, issueResponse);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        sharedPreferences.edit().putBoolean(Constants.PREF_KEY_IS_ISSUE_CURRENTLY_DOWNLOADING, downloadInProgress).apply();
        setContentView(R.layout.issues_activity);
        viewPager = findViewById(R.id.page_container);
        drawerLayout = findViewById(R.id.issues_drawer);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Without extras, issueResponse stays null and setData is skipped, so neither the pager
        // nor the drawer gets an adapter.
        if (getIntent().getExtras() != null) {
            issueResponse = (IssueResponse) getIntent().getSerializableExtra(ARG_ISSUE);
        }

        rightDrawer = findViewById(R.id.right_drawer);
        rightDrawer.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));

        rightDrawer.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Keeps three pages on each side of the current one alive, so nearby web views are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);
        rightMenuAdapterDrawer = new RightMenuAdapterDrawer();
        if (issueResponse != null) {
            viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), issueResponse);
            setData();
        }
    }

    private void setData() {
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(this);
        rightDrawer.setAdapter(rightMenuAdapterDrawer);

        // The code treats -1 as no stored position for this issue name and starts at page 0. Any
        // other value jumps straight to the saved page.
        int currentPos = Global.GetInt(this, issueResponse.issue.name);
        if (currentPos == -1) {
            showInfo(0);
        } else {
            viewPager.setCurrentItem(currentPos, true);
            showInfo(currentPos);
        }
    }


    @Override
    public void onPageSelected(int position) {
        showInfo(position);

    }

    private void showInfo(int position) {
        logo.setVisibility(View.GONE);
        // The title is 1-based: position 4 in a 20-page issue shows "5/20".
        String title = ((position + 1) + "/" + issueResponse.pages.size());
        getSupportActionBar().setTitle(title);
        int previousPosition = selectedItemPosition;
        selectedItemPosition = position;
        // Rebind the previously highlighted item so only the current page stays highlighted
        rightMenuAdapterDrawer.notifyItemChanged(previousPosition);
        rightMenuAdapterDrawer.notifyItemChanged(position);
        ((LinearLayoutManager) rightDrawer.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        String subtitle = issueResponse.issue.name;
        getSupportActionBar().setSubtitle(subtitle);
        // The position is saved on every selection, keyed by issue name, and setData reads it back
        // the next time this issue opens.
        Global.SaveInt(this, issueResponse.issue.name, position);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.issues_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The three early returns stop the download when the permission is missing, when the
            // preference says an issue download is already running, or when this issue id already
            // exists in the saved-issues database.
            case R.id.action_download:
                if (!isStoragePermissionGranted()) {
                    return true;
                }

                if (sharedPreferences.getBoolean(Constants.PREF_KEY_IS_ISSUE_CURRENTLY_DOWNLOADING, false)) {
                    Toast.makeText(this, getResources().getString(R.string.issue_download_is_in_progress), Toast.LENGTH_SHORT).show();
                    return true;
                }

                if (DBSavedIssuesMainPages.getInstance(this).getByID(issueResponse.issue.id) != null) {
                    Toast.makeText(this, getResources().getString(R.string.issue_is_already_saved), Toast.LENGTH_SHORT).show();
                    return true;
                }

                downloadInProgress = true;
                Toast.makeText(this, getResources().getString(R.string.download_started), Toast.LENGTH_SHORT).show();
                // The downloaded-count preference is reset to 0 and the in-progress flag is stored
                // before any task starts. Each ImageDownloader is then given the total page count.
                sharedPreferences.edit().putInt(Constants.PREF_KEY_CURRENTLY_DOWNLOADED_ISSUES, 0).putBoolean(Constants.PREF_KEY_IS_ISSUE_CURRENTLY_DOWNLOADING, downloadInProgress).apply();
                int numberOfFiles = issueResponse.pages.size();
                // Records the first page's PNG, together with the issue id and name, in the
                // saved-issues database before the page tasks are queued. Because pages.get(0) is
                // read here, the issue needs at least one page.
                downloadMainPage(issueResponse.issue.id, issueResponse.issue.name, issueResponse.pages.get(0).media.png);

                for (int i = 0; i < numberOfFiles; i++) {
                    IssueResponse.Page p = issueResponse.pages.get(i);
                    Log.d(TAG, "p.media.svg=" + p.media.svg);
                    // Each image name is built from its page id; for example, page id 17 gives
                    // financial_17.
                    String imgName = "financial_" + p.id;
                    new ImageDownloader(getBaseContext(), numberOfFiles)
                            .execute(p.media.png, p.id, imgName, issueResponse.issue.id, issueResponse.issue.name, issueResponse.issue.id);
                }
                return true;
            // Toggles the right-hand thumbnail drawer between open and closed.
            case R.id.action_dropdown:
                if (!drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    drawerLayout.openDrawer(GravityCompat.END);
                } else {
                    drawerLayout.closeDrawer(GravityCompat.END);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Below API 23 the write permission is granted at install time, so the method returns true.
     * From API 23 on, a missing permission triggers a request with code 1 and the method returns
     * false at once, so the user must tap download again after granting it.
     */
    private boolean isStoragePermissionGranted() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                runOnUiThread(() -> Toast.makeText(this, getResources().getString(R.string.error_permission_denied), Toast.LENGTH_SHORT).show());
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void downloadMainPage(String id, String name, String imgUrl) {
        DBSavedIssuesMainPages.getInstance(this).save(id, 2, name, imgUrl);
    }

    /**
     * Hands the file type and key straight to a new DownloadFile task; a new task instance is
     * created for each call.
     */
    public void download(String fileType, String key) {
        new DownloadFile().execute(fileType, key);
    }

    /**
     * Holds the page-number label, the thumbnail image and the row container whose background
     * shows the highlight.
     */
    public static class RightDropdownMenuItemViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public AppCompatImageView imageView;
        public RelativeLayout relativeLayout;

        public RightDropdownMenuItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.issue_number);
            imageView = itemView.findViewById(R.id.thumb_image);
            relativeLayout = itemView.findViewById(R.id.issue_parent);
        }
    }

    /**
     * Lists every page of the issue in the drawer. It reads the enclosing activity's
     * issueResponse, viewPager, drawerLayout and selectedItemPosition directly.
     */
    class RightMenuAdapterDrawer extends RecyclerView.Adapter<RightDropdownMenuItemViewHolder> {

        @Override
        public RightDropdownMenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new RightDropdownMenuItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_right_item_issues, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RightDropdownMenuItemViewHolder holder, int position) {
            Log.d("TAG", "Thumb URL at holder" + issueResponse.pages.get(position).media.thumb);
            holder.textView.setText(String.valueOf(position + 1));
            Glide.with(getApplicationContext()).load(issueResponse.pages.get(position).media.thumb).into(holder.imageView);

            // Only the row whose position equals selectedItemPosition gets the green tint. Every
            // other row is explicitly set to white because recycled holders would otherwise keep
            // their previous row's color.
            if (position == selectedItemPosition) {
                holder.relativeLayout.setBackgroundColor(Color.parseColor("#a2f2b8"));
            } else {
                holder.relativeLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            // Tapping a row moves the pager, and a resulting page change reaches showInfo through
            // onPageSelected. The drawer is then closed.
            holder.itemView.setOnClickListener(view -> {
                viewPager.setCurrentItem(position);
                drawerLayout.closeDrawer(GravityCompat.END);
            });
        }

        @Override
        public int getItemCount() {
            return issueResponse.pages == null ? 0 : issueResponse.pages.size();
        }
    }


    /**
     * Builds one IssueFragment per page, choosing the content form by API level, and caches
     * created fragments by position until destroyItem removes them.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * getItem checks this cache first and returns a stored fragment instead of building a new
         * one.
         */
        private SparseArray<IssueFragment> pageReferenceMap = new SparseArray<IssueFragment>();
        private IssueResponse issueResponse;

        ViewPagerAdapter(FragmentManager fm, IssueResponse issueResponse) {
            super(fm);
            this.issueResponse = issueResponse;
        }

        @Override
        public Fragment getItem(int i) {
            IssueFragment page = getFragment(i);
            if (page == null) {
                // Below API 28, a page uses its html_png markup when present and otherwise its PNG
                // URL. From API 28 on, it uses the html markup when present and otherwise the SVG
                // URL. Only fragments from the API 28+ branch are put into pageReferenceMap.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    String html_png = issueResponse.pages.get(i).media.html_png;
                    if (html_png != null) {
                        page = IssueFragment.newInstanceHtml(html_png);
                    } else {
                        page = IssueFragment.newInstanceUrl(issueResponse.pages.get(i).media.png);
                    }
                } else {
                    String html = issueResponse.pages.get(i).media.html;
                    if (html != null) {
                        page = IssueFragment.newInstanceHtml(html);
                    } else {
                        page = IssueFragment.newInstanceUrl(issueResponse.pages.get(i).media.svg);
                    }

                    pageReferenceMap.put(i, page);
                }
            }
            return page;
        }

        private IssueFragment getFragment(int pos) {
            return pageReferenceMap.get(pos);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removing the entry means a later getItem for this position builds a fresh fragment
            // rather than returning one whose view was torn down.
            pageReferenceMap.remove(position);
        }

        @Override
        public int getCount() {
            // Uses the IssueResponse handed to the constructor, which shadows the activity's field
            // of the same name.
            return issueResponse.pages.size();
        }
    }
}
