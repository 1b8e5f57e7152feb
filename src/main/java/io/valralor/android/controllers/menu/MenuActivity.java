/*
 * Shows a single menu entry on its own screen. The entry arrives as a serializable extra, gives
 * the action bar its title and is handed to a MenuPageFragment in the fragment holder of the
 * browser layout.
 */
package io.valralor.android.controllers.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.valralor.android.R;
import io.valralor.android.controllers.BaseActivity;
import io.valralor.android.request.model.MenuItem;

/**
 * One menu entry (right drawer or More page) on its own screen.
 */
public class MenuActivity extends BaseActivity {

    private static final String TAG = "MenuActivity";
    private static final String ARG_MENU_ITEM = "ARG_MENU_ITEM";

    public static void start(Context context, MenuItem item) {
        context.startActivity(new Intent(context, MenuActivity.class).putExtra(ARG_MENU_ITEM, item));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.browser_activity);
        MenuItem item = (MenuItem) getIntent().getSerializableExtra(ARG_MENU_ITEM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(item.title);
        // Only on first creation: after recreation the manager restores the existing fragment, and
        // replacing it would throw away that restored page for a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_holder, MenuPageFragment.getInstance(item), "MenuPageFragment").commit();
        }
    }
}
