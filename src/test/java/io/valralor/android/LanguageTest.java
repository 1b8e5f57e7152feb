/*
 * Robolectric tests cover the two ways to switch language: a toolbar menu item for each other
 * language, and a radio group on the settings page. Either choice stores the language code through
 * LanguageManager and restarts the app at SplashActivity. The first test follows the restart
 * through to a new HomeActivity that fetches German content.
 */
package io.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.SplashActivity;
import io.valralor.android.request.model.Language;
import io.valralor.android.ui.LanguageSelectView;
import io.valralor.android.utils.LanguageManager;

public class LanguageTest extends AppTestBase {

    private static android.view.MenuItem titled(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares the String with the item's CharSequence title; the first
            // match is returned, or null if there is none.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** The app restarted: SplashActivity on a new, cleared task. */
    private static void assertRestarted() {
        Intent restart = shadowOf(App.INSTANCE).peekNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking ignores any other flags, and both bits must be set.
        assertEquals(flags, restart.getFlags() & flags);
    }

    @Test
    public void toolbarLanguageButtonSwitchesLanguageAndRestarts() {
        HomeActivity home = startHome();
        Menu menu = home.getMenu();
        // The menu offers only languages other than the current one: no EN item while English is
        // active, and a DE item with an icon.
        assertNull(titled(menu, "EN"));
        android.view.MenuItem german = titled(menu, "DE");
        assertNotNull(german.getIcon());

        menu.performIdentifierAction(german.getItemId(), 0);
        assertEquals("de", LanguageManager.getInstance(App.INSTANCE).getSelectedLanguage());
        assertRestarted();
        startNext(SplashActivity.class);
        waitUntil(() -> shadowOf(App.INSTANCE).peekNextStartedActivity() != null);
        HomeActivity again = startNext(HomeActivity.class);
        // After the restart, the server received the language header and the left menu is German,
        // and the toolbar now offers EN instead of DE.
        assertEquals("de", server.lastHeader("X-Language"));
        assertEquals("Start", App.INSTANCE.settings.getSelectedLanguage().leftMenus[0].title);
        assertNotNull(titled(again.getMenu(), "EN"));
        assertNull(titled(again.getMenu(), "DE"));
    }

    @Test
    public void settingsLanguageChoiceSwitchesLanguageAndRestarts() {
        HomeActivity home = startHome();
        Language french = new Language();
        french.code = "fr";
        french.name = "Français";
        Language[] languages = App.INSTANCE.settings.languages;
        // A third language is added so the radio group has one button per language, with French at
        // child 3.
        App.INSTANCE.settings.languages = new Language[]{languages[0], languages[1], french};
        RecyclerView drawer = home.findViewById(R.id.left_drawer);
        // Drawer position 5 opens the settings page.
        drawer.findViewHolderForAdapterPosition(5).itemView.performClick();
        idleFor(100);
        LanguageSelectView select = find(home.findViewById(R.id.container), LanguageSelectView.class);
        RadioButton english = (RadioButton) select.getChildAt(1);
        RadioButton german = (RadioButton) select.getChildAt(2);
        assertEquals("English", english.getText().toString());
        assertTrue(english.isChecked());
        // Showing the current choice starts nothing.
        assertNull(shadowOf(App.INSTANCE).peekNextStartedActivity());

        german.performClick();
        assertEquals("de", LanguageManager.getInstance(App.INSTANCE).getSelectedLanguage());
        assertRestarted();
        // A second choice before the restart: the group unchecks German, which stays unchosen.
        select.getChildAt(3).performClick();
        assertEquals("fr", LanguageManager.getInstance(App.INSTANCE).getSelectedLanguage());
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Depth-first search: returns the view itself if it matches, otherwise the first match
        // among its descendants in child order, or null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
