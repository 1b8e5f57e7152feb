/*
 * Robolectric tests for the account screen, reached through the left-menu row with id 107 and run
 * against the server at App.apiServer. Helpers type into and click views by id the way a user
 * would, then run the main looper until the toast from each server answer appears.
 * assertLoggedInView checks that the stored UserAuth token agrees with which form is visible.
 * Network failures come from pointing App.apiServer at a port that was just freed.
 */
package io.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.utils.UserAuth;

import java.net.ServerSocket;

public class AccountTest extends AppTestBase {

    /** Clicks the left-menu row with the given menu id, as a finger would. */
    static void clickLeftMenu(HomeActivity home, long menuId) {
        RecyclerView left = home.findViewById(R.id.left_drawer);
        int position = 0;
        // Scans adapter item ids from position 0 until the wanted id turns up, so the row is found
        // by its id rather than its place in the menu.
        while (left.getAdapter().getItemId(position) != menuId) {
            position++;
        }
        clickRow(left, position);
    }

    static void layout(RecyclerView list) {
        // Measuring and laying out at a fixed 480 by 800 makes the list bind view holders even
        // without a real window; without this, findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets the click's posted work run on the main looper before the caller checks the screen.
        idleFor(10);
    }

    private static HomeActivity openAccount() {
        HomeActivity home = startHome();
        clickLeftMenu(home, 107);
        return home;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    private static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void assertLoggedInView(Activity activity, boolean loggedIn) {
        // The stored token and both forms must agree: exactly one of login_form and user_logged_in
        // is shown.
        assertEquals(loggedIn, UserAuth.isLoggedIn(activity));
        assertEquals(!loggedIn, shown(activity, R.id.login_form));
        assertEquals(loggedIn, shown(activity, R.id.user_logged_in));
    }

    private static void logIn(Activity activity, String password) {
        type(activity, R.id.et_email, "reader@valralor.example");
        type(activity, R.id.et_password, password);
        click(activity, R.id.btn_login);
    }

    @Test
    public void emailLoginShowsLoggedInViewAndLogoutShowsLoginForm() {
        HomeActivity home = openAccount();
        assertLoggedInView(home, false);
        logIn(home, "secret123");
        waitForToast("Welcome, Rita");
        assertLoggedInView(home, true);

        click(home, R.id.btn_logout);
        waitForToast("logged out");
        assertLoggedInView(home, false);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndFailedLogoutKeepsUser() throws Exception {
        HomeActivity home = openAccount();
        click(home, R.id.btn_login);
        // With both fields empty, the error toast is already there right after the click, so it is
        // checked without waiting.
        assertEquals(home.getString(R.string.error_enter_email_and_password), ShadowToast.getTextOfLatestToast());
        logIn(home, "wrong");
        waitForToast("wrong email or password");
        assertLoggedInView(home, false);

        logIn(home, "secret123");
        waitForToast("Welcome, Rita");
        // ServerSocket(0) takes a free port and closes it when the block ends, so requests sent to
        // that port fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            App.apiServer = "http://127.0.0.1:" + socket.getLocalPort();
        }
        click(home, R.id.btn_logout);
        // The progress bar must show while logout is pending and hide after the failure, and the
        // user must stay logged in.
        assertTrue(shown(home, R.id.progressBar));
        waitUntil(() -> !shown(home, R.id.progressBar));
        assertEquals(home.getString(R.string.error_network_connection), ShadowToast.getTextOfLatestToast());
        assertLoggedInView(home, true);
    }

    @Test
    public void registrationChecksPasswordsThenCreatesAccountOnce() {
        HomeActivity home = openAccount();
        click(home, R.id.tv_sign_up);
        assertTrue(shown(home, R.id.registration_form));
        type(home, R.id.edit_name_registration, "Nina");
        type(home, R.id.edit_surname_registration, "New");
        type(home, R.id.edit_email_registration, "nina@valralor.example");
        type(home, R.id.edit_password_registration, "sixsix");
        type(home, R.id.edit_password_reenter_registration, "sixsix");
        click(home, R.id.registrationButton);
        // Six characters are refused as too short; seven pass that check and then fail on the
        // mismatch with the re-entered password.
        assertEquals(home.getString(R.string.password_to_short), ShadowToast.getTextOfLatestToast());
        type(home, R.id.edit_password_registration, "seven77");
        click(home, R.id.registrationButton);
        assertEquals(home.getString(R.string.reenter_password_error), ShadowToast.getTextOfLatestToast());

        type(home, R.id.edit_password_reenter_registration, "seven77");
        click(home, R.id.registrationButton);
        waitForToast(home.getString(R.string.registration_success));
        assertTrue(shown(home, R.id.login_form));
        assertFalse(shown(home, R.id.registration_form));

        // Reopening the registration form and submitting again must end in the registration error
        // toast and keep that form shown.
        click(home, R.id.tv_sign_up);
        click(home, R.id.registrationButton);
        waitForToast(home.getString(R.string.error_registration));
        assertTrue(shown(home, R.id.registration_form));
    }

    @Test
    public void forgotPasswordChecksEmailAndShowsServerAnswer() {
        HomeActivity home = openAccount();
        click(home, R.id.tv_forgot_pass);
        assertTrue(shown(home, R.id.forgot_password_form));
        // A value that is not a valid email gets an immediate toast; the two valid addresses then
        // get the server's own messages.
        type(home, R.id.et_forgot_pass_email, "reader");
        click(home, R.id.btn_forgotPasswordSend);
        assertEquals(home.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());
        type(home, R.id.et_forgot_pass_email, "reader@valralor.example");
        click(home, R.id.btn_forgotPasswordSend);
        waitForToast("a link to reset your password was sent to reader@valralor.example");
        type(home, R.id.et_forgot_pass_email, "nobody@valralor.example");
        click(home, R.id.btn_forgotPasswordSend);
        waitForToast("no account with email nobody@valralor.example");

        click(home, R.id.btn_forgotPasswordCancel);
        assertTrue(shown(home, R.id.login_form));
    }

    @Test
    public void googleSignInLogsInAndFacebookCancelKeepsLoginForm() {
        HomeActivity home = openAccount();
        // This button's handler ends in the cancel toast here and must leave the user logged out.
        click(home, R.id.btn_facebook_wrapper);
        assertEquals("You canceled your loging in", ShadowToast.getTextOfLatestToast());
        assertLoggedInView(home, false);

        click(home, R.id.sign_in_button_wrapper);
        // The sign-in button starts an activity for result; the test hands that same intent back
        // as the result data with RESULT_OK.
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, signIn);
        waitForToast("Welcome, Rita");
        assertLoggedInView(home, true);
        assertEquals(home.getString(R.string.user_logged_in),
                ((TextView) home.findViewById(R.id.tv_you_are_logged_in)).getText().toString());
    }

    @Test
    public void vecerHasNoSignUpAndShowsNameAfterLoginThenRestartsHome() {
        // Set before openAccount so the screen is built with this flavor.
        App.flavor = "vecer";
        HomeActivity home = openAccount();
        assertFalse(shown(home, R.id.tv_forgot_pass));
        assertFalse(shown(home, R.id.ll_you_dont_have_an_account));
        logIn(home, "secret123");
        waitForToast("Welcome, Rita");
        // For this flavor, the logged-in text adds the full name and the email on separate lines.
        assertEquals(home.getString(R.string.user_logged_in) + "\nRita Reader\nreader@valralor.example",
                ((TextView) home.findViewById(R.id.tv_you_are_logged_in)).getText().toString());
        // Logging in here must also start HomeActivity again.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
