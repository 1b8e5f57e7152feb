/*
 * Robolectric tests cover issue viewing and downloading, the saved-issues list, and QR codes that
 * open and save category pages. Issues are opened through an anonymous JSInterfaceBase subclass's
 * openIssue, which starts IssuesActivity or shows a toast after background work. The tests
 * therefore use waitUntil on a started activity or a toast text before checking anything. Saved
 * state is read back through the DBSavedIssuesMainPages, DBSavedIssues and DBSavedCategories
 * singletons, and download requests through the shadow DownloadManager. List and drawer rows are
 * reached with the layout, clickRow and clickLeftMenu helpers shared from AccountTest.
 */
package io.valralor.android;

import static io.valralor.android.AccountTest.clickLeftMenu;
import static io.valralor.android.AccountTest.clickRow;
import static io.valralor.android.AccountTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.QrCodeScanner;
import io.valralor.android.controllers.ResultFragment;
import io.valralor.android.controllers.issues.IssuesActivity;
import io.valralor.android.controllers.menu.MenuPagesFragment;
import io.valralor.android.controllers.saved.DBSavedCategories;
import io.valralor.android.controllers.saved.DBSavedIssues;
import io.valralor.android.controllers.saved.DBSavedIssuesMainPages;
import io.valralor.android.utils.JSInterfaceBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IssuesQrTest extends AppTestBase {

    /**
     * A scanned code or link is this prefix followed by a category id. A numeric id such as 5
     * opens and saves the category/5 page, while "abc" is refused.
     */
    private static final String QR = "https://api.newsroom.example/api/v1/android/qr/";

    /** The saved-data helpers keep the previous test's App and database otherwise. */
    private static IssuesActivity openIssue(HomeActivity home, String id) {
        new JSInterfaceBase(home) {
        }.openIssue(id);
        // openIssue starts the activity only after background work, so the helper waits until a
        // start is recorded before startNext builds it.
        waitUntil(() -> shadowOf(App.INSTANCE).peekNextStartedActivity() != null);
        return startNext(IssuesActivity.class);
    }

    private static IssuesActivity downloadIssue(HomeActivity home) {
        // Storage permission is granted first, and the download_started toast then confirms that
        // the download began.
        shadowOf(App.INSTANCE).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IssuesActivity issue = openIssue(home, "1");
        issue.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        assertEquals(issue.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
        return issue;
    }

    private static String title(AppCompatActivity activity) {
        // Issue screens show the page counter, such as "1/3", as the title and the issue name as
        // the subtitle; joining them lets one string check both.
        return activity.getSupportActionBar().getTitle() + " " + activity.getSupportActionBar().getSubtitle();
    }

    private static List<Integer> highlighted(RecyclerView thumbs) {
        // Laying out first binds every thumbnail row, so findViewHolderForAdapterPosition finds
        // each one.
        layout(thumbs);
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < thumbs.getAdapter().getItemCount(); i++) {
            ColorDrawable background = (ColorDrawable) thumbs.findViewHolderForAdapterPosition(i)
                    .itemView.findViewById(R.id.issue_parent).getBackground();
            // A row counts as highlighted when its background is not opaque white. Because of the
            // cast, any background other than a ColorDrawable throws ClassCastException.
            if (background.getColor() != 0xFFFFFFFF)
                rows.add(i);
        }
        return rows;
    }

    @Test
    public void openIssueShowsPagesAndThumbnailsAndRemembersPage() {
        HomeActivity home = startHome();
        new JSInterfaceBase(home) {
        }.openIssue("9");
        // An unknown issue id starts nothing and only reports through a toast.
        waitUntil(() -> "issue not found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(App.INSTANCE).peekNextStartedActivity());

        IssuesActivity issue = openIssue(home, "1");
        ViewPager pager = issue.findViewById(R.id.page_container);
        // Issue 1 has three pages, and page 1's WebView markup references page-11.svg: the issue
        // id followed by the page number.
        assertEquals(3, pager.getAdapter().getCount());
        WebView page = pager.getChildAt(0).findViewById(R.id.image);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("page-11.svg"));
        assertEquals("1/3 Weekly No. 1", title(issue));
        RecyclerView thumbs = issue.findViewById(R.id.right_drawer);
        // Tapping thumbnail row 2 moves the pager to the third page, updates the counter to 3/3
        // and highlights only that row.
        clickRow(thumbs, 2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3 Weekly No. 1", title(issue));
        assertEquals(Arrays.asList(2), highlighted(thumbs));

        // A new activity built from the same intent opens at the last page viewed, so the position
        // is kept outside the activity instance.
        IssuesActivity again = Robolectric.buildActivity(IssuesActivity.class, issue.getIntent()).setup().get();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.page_container)).getCurrentItem());
        assertEquals("3/3 Weekly No. 1", title(again));
    }

    @Test
    public void downloadSavesPagesThroughDownloadManagerOnce() {
        IssuesActivity issue = downloadIssue(startHome());
        // A second download while the first is running gets an in-progress toast and adds no
        // requests.
        issue.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        assertEquals(issue.getString(R.string.issue_download_is_in_progress), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> issue.getString(R.string.issue_saved_successfully).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Weekly No. 1", DBSavedIssuesMainPages.getInstance(issue).getByID("1").title);
        // Page ids are the issue id followed by the page number: "11", "12" and "13" for issue 1's
        // three pages.
        assertEquals(Arrays.asList("11", "12", "13"), DBSavedIssues.getInstance(issue).getAllIssueIDs("1"));
        List<String> paths = DBSavedIssues.getInstance(issue).getAllImageUrls("1");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) issue.getSystemService(Context.DOWNLOAD_SERVICE));
        // There is one DownloadManager request per page. Request i fetches page-1 followed by i +
        // 1 and .png, so i = 0 fetches page-11.png and saves it to the path recorded for that
        // page.
        assertEquals(3, downloads.getRequestCount());
        for (int i = 0; i < 3; i++) {
            DownloadManager.Request request = downloads.getRequest(i);
            assertEquals("https://news.valralor.example/issues/1/page-1" + (i + 1) + ".png", shadowOf(request).getUri().toString());
            assertEquals(new File(paths.get(i)), new File(shadowOf(request).getDestination().getPath()));
        }
        // Pages are saved under a per-issue directory, .financial/1, inside the public Pictures
        // directory.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".financial/1").isDirectory());

        // Once the issue is saved it is not fetched again, and the request count stays at three.
        issue.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        assertEquals(issue.getString(R.string.issue_is_already_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(3, downloads.getRequestCount());
    }

    private static ViewPager openFirstSavedIssue(HomeActivity home) {
        // The first saved issue's row is opened through its image. The pager loads asynchronously,
        // so the helper waits until it is shown.
        clickLeftMenu(home, 113);
        RecyclerView list = home.findViewById(R.id.list);
        layout(list);
        assertEquals("Weekly No. 1", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        list.getChildAt(0).findViewById(R.id.image).performClick();
        waitUntil(() -> home.findViewById(R.id.saved_issues_view_pager).isShown());
        return home.findViewById(R.id.saved_issues_view_pager);
    }

    @Test
    public void myIssuesOpensSavedIssueWithThumbnailsRemembersPageAndDeletes() {
        HomeActivity home = startHome();
        IssuesActivity issue = downloadIssue(home);
        waitUntil(() -> issue.getString(R.string.issue_saved_successfully).equals(ShadowToast.getTextOfLatestToast()));
        issue.finish();

        ViewPager pager = openFirstSavedIssue(home);
        assertEquals(3, pager.getAdapter().getCount());
        // In the saved-issue view, the counter and the issue name go to the home toolbar's title
        // and subtitle.
        assertEquals("1/3 Weekly No. 1", home.toolbar.getTitle() + " " + home.toolbar.getSubtitle());
        RecyclerView thumbs = home.findViewById(R.id.saved_issues_right_drawer);
        clickRow(thumbs, 1);
        assertEquals(1, pager.getCurrentItem());
        // After the page changes only the title is checked, since the counter is what changes.
        assertEquals("2/3", home.toolbar.getTitle().toString());
        assertEquals(Arrays.asList(1), highlighted(thumbs));

        // The home button leaves the issue view for the list, and reopening the issue returns to
        // page 2 (index 1).
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idleFor(10);
        assertEquals(1, openFirstSavedIssue(home).getCurrentItem());
        assertEquals("2/3", home.toolbar.getTitle().toString());

        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idleFor(10);
        RecyclerView list = home.findViewById(R.id.list);
        layout(list);
        // Deleting runs in the background; once the success toast appears, both the main-page row
        // and the page rows are gone.
        list.getChildAt(0).findViewById(R.id.saved_item_btn_delete).performClick();
        waitUntil(() -> home.getString(R.string.issue_successfully_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DBSavedIssuesMainPages.getInstance(home).getAll().isEmpty());
        assertTrue(DBSavedIssues.getInstance(home).getAllIssueIDs("1").isEmpty());
        layout(list);
        // An empty list still shows one row, which carries the empty-list text.
        assertEquals(home.getString(R.string.saved_issues_list_empty),
                ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    /**
     * Searches only the list rows currently laid out as children, and returns null when no row has
     * that title.
     */
    private static View savedRow(HomeActivity home, String title) {
        RecyclerView list = home.findViewById(R.id.list);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString()))
                return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void myIssuesShowsTheIssueTappedAndPodcastBuildsDelete() {
        HomeActivity home = startHome();
        // Each pair is {issue id, page count}. Issue 1 gets three pages with ids "11" to "13", and
        // issue 2 gets two pages with "21" and "22".
        for (String[] saved : new String[][]{{"1", "3"}, {"2", "2"}}) {
            DBSavedIssuesMainPages.getInstance(home).save(saved[0], 2, "Weekly No. " + saved[0], "cover.png");
            for (int page = 1; page <= Integer.parseInt(saved[1]); page++)
                DBSavedIssues.getInstance(home).save(saved[0] + page, 2, "page", saved[0], "Weekly No. " + saved[0], saved[0], "/saved/page.jpg");
        }
        clickLeftMenu(home, 113);
        savedRow(home, "Weekly No. 1").findViewById(R.id.image).performClick();
        ViewPager pager = home.findViewById(R.id.saved_issues_view_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Another row tapped (as while the first was loading): its own pages show.
        savedRow(home, "Weekly No. 2").findViewById(R.id.image).performClick();
        // The later tap wins: the pager ends with issue 2's two pages and its title.
        waitUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals("1/2 Weekly No. 2", home.toolbar.getTitle() + " " + home.toolbar.getSubtitle());

        // The "podcast" flavor's HomeActivity is then checked for opening and deleting the same
        // row.
        App.flavor = "podcast";
        HomeActivity podcast = Robolectric.buildActivity(HomeActivity.class).setup().get();
        clickLeftMenu(podcast, 113);
        savedRow(podcast, "Weekly No. 1").findViewById(R.id.image).performClick();
        savedRow(podcast, "Weekly No. 1").findViewById(R.id.saved_item_btn_delete).performClick();
        waitUntil(() -> home.getString(R.string.issue_successfully_deleted).equals(ShadowToast.getTextOfLatestToast()));
        // After the delete, the row for issue 1 is no longer in the list.
        assertNull(savedRow(podcast, "Weekly No. 1"));
    }

    @Test
    public void scannedCodeShowsCategoryPageAndMyCategoriesListsIt() {
        // The "mapapp" flavor with camera permission granted is the setup in which the scan button
        // below is clicked.
        App.flavor = "mapapp";
        shadowOf(App.INSTANCE).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = startHome();
        home.findViewById(R.id.fab_scan).performClick();
        // The button starts QrCodeScanner for a result, and the scanner is built from that same
        // intent so its result can be passed back.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        QrCodeScanner scanner = Robolectric.buildActivity(QrCodeScanner.class, scan).setup().get();
        // A decoded QR code with category id 5 makes the scanner finish with its result set.
        scanner.handleResult(new Result(QR + "5", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        // Forwarding the scanner's result code and intent to the home activity puts a
        // ResultFragment in the container, and that fragment loads category 5.
        shadowOf(home).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idleFor(10);
        ResultFragment result = (ResultFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        waitUntil(() -> "https://news.valralor.example/category/5".equals(shadowOf(result.webView).getLastLoadedUrl()));

        // The scanned category was saved, so the categories list has one row, and clicking it
        // starts an activity with the category URL in ARG_URL.
        clickLeftMenu(home, 114);
        RecyclerView list = home.findViewById(R.id.list);
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        clickRow(list, 0);
        Intent open = shadowOf(App.INSTANCE).getNextStartedActivity();
        assertEquals("https://news.valralor.example/category/5", open.getStringExtra("ARG_URL"));
    }

    @Test
    public void viewLinkOpensResultAfterDelayAndNonNumericCodeSavesNothing() throws Exception {
        App.flavor = "mapapp";
        startHome().finish();
        // A view link with category id 6 is resolved through the package manager to the activity
        // that handles it, so the test starts whatever activity the manifest declares.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(QR + "6"));
        String target = App.INSTANCE.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        HomeActivity home = (HomeActivity) Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), link).setup().get();
        // At 2900 ms the home pages still show, and by 3000 ms the ResultFragment has replaced
        // them, so the result opens after a delay between those two times.
        idleFor(2900);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MenuPagesFragment);
        idleFor(100);
        ResultFragment result = (ResultFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        waitUntil(() -> "https://news.valralor.example/category/6".equals(shadowOf(result.webView).getLastLoadedUrl()));
        assertEquals("QR scanner", home.getSupportActionBar().getTitle());
        // Opening the link also saves category 6 as the only saved category.
        waitUntil(() -> DBSavedCategories.getInstance(home).getAll().size() == 1);

        clickLeftMenu(home, 41);
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        // A scan result whose qrcode extra ends in "abc" is refused with a toast, and the saved
        // category count stays at one.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode", QR + "abc"));
        waitUntil(() -> "Category id isn't a number!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, DBSavedCategories.getInstance(home).getAll().size());
    }
}
