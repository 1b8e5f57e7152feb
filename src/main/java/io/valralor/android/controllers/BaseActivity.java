/*
 * Gives every screen that extends it a language override, a toolbar with an optional logo, and
 * shared menu handling. attachBaseContext wraps the base context through LanguageManager, and
 * onCreate and onResume then rewrite the resource configuration's locale from the stored language.
 * setContentView runs setupToolbar after inflation, so toolbar, logo and centerLogo are filled
 * only once a layout containing R.id.toolbar is set, and setupLogo relies on them. A logo tap goes
 * to onLogoClick, which restarts HomeActivity in a fresh task.
 */
package io.valralor.android.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import io.valralor.android.R;
import io.valralor.android.utils.FontSizeUtils;
import io.valralor.android.utils.LanguageManager;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {


    private static final String TAG = "BaseActivity";
    public Toolbar toolbar;
    public ImageView logo;
    public View centerLogo;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageManager.getInstance(base).applyLanguage(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that views inflated during creation, restored fragments
        // included, read resources already in the selected locale.
        setLocale();
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on each resume, so a language picked while this activity was in the
        // background holds for resources read afterwards.
        setLocale();
    }


    private void setLocale() {
        // With no language chosen yet the device's stays.
        if (TextUtils.isEmpty(LanguageManager.getInstance(this).getSelectedLanguage())) {
            return;
        }
        Resources resources = getResources();
        final Configuration configuration = resources.getConfiguration();
        // Built from the stored value as a language code only, with no country; a stored "hr"
        // gives Locale("hr").
        final Locale locale = new Locale(LanguageManager.getInstance(this).getSelectedLanguage());
        // Changes the configuration object held by these resources, then pushes it back together
        // with the current display metrics.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Must follow super.setContentView, because the toolbar lookup needs the layout already
        // inflated.
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and the font-size item opens the shared controls; any other
        // id goes to super.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.action_font_size: {
                FontSizeUtils.getInstance(this).showFontSizeControls(this);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // For layouts without a toolbar view, toolbar stays null, logo and centerLogo are left
        // unset, and no support action bar is installed.
        if (toolbar == null) {
            return;
        }
        logo = toolbar.findViewById(R.id.toolbarLogo);
        centerLogo = toolbar.findViewById(R.id.toolbarCenterLogo);
        if (getResources().getBoolean(R.bool.actionbar_background_image)) {
            toolbar.setBackground(ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.actionbar_background, getApplicationContext().getTheme()));
        }
        setSupportActionBar(toolbar);
        setupLogo();
    }

    private void setupLogo() {
        // With header_logo off, neither logo is shown. With header_logo_center on, the centered
        // view is shown using its layout image. Otherwise the side logo is shown with ic_logo.
        if (getResources().getBoolean(R.bool.header_logo)) {
            if (getResources().getBoolean(R.bool.header_logo_center)) {
                centerLogo.setVisibility(View.VISIBLE);
                centerLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLogoClick();
                    }
                });
            } else {
                logo.setVisibility(View.VISIBLE);
                logo.setImageResource(R.drawable.ic_logo);
                logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLogoClick();
                    }
                });
            }
        }
    }

    /**
     * Does nothing on HomeActivity itself; elsewhere the clear-task flags drop the whole back
     * stack, so Home becomes the only activity.
     */
    protected void onLogoClick() {
        if (!(this instanceof HomeActivity)) {
            startActivity(new Intent(this, HomeActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }
}
