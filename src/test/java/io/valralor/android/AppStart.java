/*
 * Runs a first start of the app from the splash screen and picks the first entry of the language
 * dialog. It then prints the toolbar title, the visible drawer rows and the page the home web view
 * loaded, and saves a PNG of the whole window to target/home.png.
 */
package io.valralor.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.SplashActivity;

import java.io.FileOutputStream;

/**
 * Starts the app as its host would: `mvn -q test -Dtest=AppStart`. The stub server stands in for
 * the news API; the first start asks for a language, and the first one is picked.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A row view for position 0 is built from the adapter and passed with the click, so no
        // laid-out child of the list is needed.
        languages.performItemClick(languages.getAdapter().getView(0, null, languages), 0, 0);
        HomeActivity home = startNext(HomeActivity.class);

        System.out.println("Toolbar: " + home.getSupportActionBar().getTitle());
        RecyclerView drawer = home.findViewById(R.id.left_drawer);
        // Only rows the drawer has attached as children are printed, not every adapter item.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            System.out.println("Drawer: " + ((TextView) drawer.getChildAt(i).findViewById(R.id.drawer_text)).getText());
        }
        System.out.println("Page: " + shadowOf(home.menuPagesFragment.fragmentToSelect.webView).getLastLoadedUrl());

        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The native graphics mode set on the class is what makes drawing the decor view put real
        // pixels in the bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/home.png");
    }
}
