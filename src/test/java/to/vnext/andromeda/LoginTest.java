/*
 * Drives login end to end on a TV-configured Robolectric host. It covers the first start with
 * onboarding, password and one-time-code login, and the remember dialog. It also covers logging in
 * again after the backend expires sessions, the splash preloading home, and an update offer at
 * start. Helpers read screen text by view id, fill and submit the login form and wait for screens.
 * Each test gets one Host, stopped after it, and checks what the flows stored in the App's
 * Session.
 */
package to.vnext.andromeda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import to.vnext.andromeda.data.models.GuidedStep;
import to.vnext.andromeda.ui.card.views.MovieCardView;
import to.vnext.andromeda.ui.dialog.DialogActivity;
import to.vnext.andromeda.ui.login.LoginActivity;
import to.vnext.andromeda.ui.main.MainActivity;
import to.vnext.andromeda.ui.onboarding.OnboardingActivity;
import to.vnext.andromeda.ui.profile.ProfileActivity;
import to.vnext.andromeda.ui.splashscreen.SplashActivity;
import to.vnext.andromeda.util.Session;

/** Starting the app from the launcher and logging in, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class LoginTest {
    /**
     * JUnit 4 creates a new instance of the class for each test method, so each test starts its
     * own Host.
     */
    private final Host host = new Host();
    /**
     * Read through App.instance(), so the asserts see the values the app itself wrote during the
     * flow.
     */
    private final Session session = App.instance().session();

    @After
    public void stop() {
        host.stop();
    }

    private String text(int id) {
        View view = host.current().findViewById(id);
        // Gives null when the id is not on the current screen or is not a TextView, so checks
        // written as "literal".equals(text(id)) stay false instead of throwing.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** The home screen with rows from the stand-in: a card has the focus. */
    private boolean home() {
        return host.current() instanceof MainActivity && host.focus() instanceof MovieCardView;
    }

    private void loginScreen() {
        // Without this call the first launch shows OnboardingActivity, as the first test shows;
        // with it the wait for LoginActivity can succeed.
        host.onboardingSeen();
        host.launch();
        assertTrue(host.waitFor(LoginActivity.class, 20000));
    }

    /** The one-time-code screen, reached from the login screen, with max's current code typed in. */
    private void otpScreenWithCode() {
        loginScreen();
        host.current().findViewById(R.id.otp_button).performClick();
        // The code is typed only after the back button has appeared, which marks that the code
        // screen is up.
        assertTrue(host.waitFor(() -> host.current().findViewById(R.id.back_button) != null, 5000));
        ((TextView) host.current().findViewById(R.id.password)).setText(host.backend.otp("max"));
    }

    /**
     * Sets both fields and clicks submit on whatever screen is current; if one of the views is
     * missing, the call on it throws a NullPointerException.
     */
    private void submit(String user, String password) {
        ((TextView) host.current().findViewById(R.id.username)).setText(user);
        ((TextView) host.current().findViewById(R.id.password)).setText(password);
        host.current().findViewById(R.id.submit_button).performClick();
    }

    private void answerRemember(int button) {
        // Waits up to 10 s for the app's AlertDialog, then clicks the given button;
        // BUTTON_NEGATIVE leaves getRememberCredentials false, as the password test checks.
        assertTrue(host.waitFor(() -> Host.dialog() != null, 10000));
        ((AlertDialog) Host.dialog()).getButton(button).performClick();
    }

    /** The login screen stays (no restart loop) and does not hand over to the onboarding. */
    private void staysOnLogin() {
        assertTrue(host.waitFor(LoginActivity.class, 20000));
        // This 3-second wait must time out: if any other activity becomes current in that time,
        // such as a restart through the splash, the assert fails.
        assertFalse(host.waitFor(() -> !(host.current() instanceof LoginActivity), 3000));
    }

    @Test
    public void firstStartShowsTheInitialOnboardingOnceThenTheLoginScreen() {
        assertTrue(host.launch() instanceof SplashActivity);
        // Activity and page title are tested in one predicate, so the title is read only while the
        // onboarding is current.
        assertTrue(host.waitFor(() -> host.current() instanceof OnboardingActivity && "Willkommen".equals(text(R.id.title)), 20000));
        // DPAD_RIGHT moves to the next onboarding page, titled "Anmelden"; DPAD_CENTER there
        // leaves the onboarding.
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(host.waitFor(() -> "Anmelden".equals(text(R.id.title)), 5000));
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        staysOnLogin();
        // The second launch must skip the onboarding and go straight to the login screen, then
        // stay there.
        host.launch();
        staysOnLogin();
    }

    /** Recreated, the onboarding shows its pages again, with frames drawn as on a TV. */
    @Test
    public void recreatedOnboardingStaysInItsActivity() {
        // The flag is set before launch so the onboarding is built with it from the start.
        host.frames = true;
        host.launch();
        assertTrue(host.waitFor(() -> host.current() instanceof OnboardingActivity && "Willkommen".equals(text(R.id.title)), 20000));
        host.recreate();
        // The recreated instance is captured so the next wait fails if the activity is replaced
        // yet again.
        Activity recreated = host.current();
        assertFalse(host.waitFor(() -> host.current() != recreated, 3000));
        assertEquals("Willkommen", text(R.id.title));
    }

    /** Leaving a login screen while its request runs drops the answer with the screen. */
    @Test
    public void leavingWhileTheLoginRequestRunsDropsItsAnswer() {
        otpScreenWithCode();
        // Both clicks run inside a block synchronized on host.backend, which is how the test
        // leaves the screen while its request is in flight.
        synchronized (host.backend) {
            host.current().findViewById(R.id.submit_button).performClick();
            host.current().findViewById(R.id.back_button).performClick();
        }
        // The 2-second wait must time out: no remember dialog appears, and the username below
        // stays empty.
        assertFalse(host.waitFor(() -> Host.dialog() != null, 2000));
        assertEquals("", session.getUsername());
        synchronized (host.backend) {
            // The second round uses the password form and leaves with the BACK key instead of the
            // back button.
            submit("max", "max123");
            host.press(KeyEvent.KEYCODE_BACK);
        }
        assertFalse(host.waitFor(() -> Host.dialog() != null, 2000));
        assertEquals("", session.getUsername());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageThenLoginReachesHomeRows() {
        loginScreen();
        submit("max", "falsch");
        // The error view is polled for visibility, because it shows only once the server has
        // answered.
        assertTrue(host.waitFor(() -> host.current().findViewById(R.id.error).getVisibility() == View.VISIBLE, 10000));
        // The server's message is compared word for word, so a text made up on the client would
        // fail.
        assertEquals("Benutzername oder Passwort ist falsch", text(R.id.error));
        // The rejected password is cleared, so the next submit fills the field anew.
        assertEquals("", text(R.id.password));
        submit("max", "max123");
        answerRemember(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(host.waitFor(this::home, 20000));
        assertFalse(session.getRememberCredentials());
    }

    @Test
    public void rememberedLoginOfAnAccountWithProfilesOpensTheProfileSwitcher() {
        // With true as the third argument the login is remembered, and for anna it ends on
        // ProfileActivity; the session then holds the password.
        assertTrue(host.login("anna", "anna123", true) instanceof ProfileActivity);
        assertTrue(session.getRememberCredentials());
        assertTrue(session.getLoggedin());
        assertEquals("anna123", session.getPassword());
    }

    @Test
    public void otpLoginWithTheStandInsCodeReachesHome() {
        otpScreenWithCode();
        host.current().findViewById(R.id.submit_button).performClick();
        answerRemember(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitFor(this::home, 20000));
        assertEquals("max", session.getUsername());
    }

    @Test
    public void rejectedSessionLogsInAgainWithStoredCredentialsElseOpensLogin() {
        host.login("max", "max123", true);
        assertTrue(host.waitFor(this::home, 20000));
        // A copy of the cookie set, so the later comparison does not look at an object the session
        // may change in place.
        Set<String> cookies = new HashSet<>(session.getStringSet("Cookies", null));
        host.backend.expireSessions();
        boolean[] login = {false};
        host.launch();
        // login[0] latches true the first time a poll sees LoginActivity, and from then on the
        // whole predicate stays false, so the wait succeeds only if home is reached without the
        // login screen being seen.
        assertTrue(host.waitFor(() -> !(login[0] |= host.current() instanceof LoginActivity) && home(), 30000));
        assertNotEquals(cookies, session.getStringSet("Cookies", null));

        // no stored password, as after a restart without "remember"
        session.setPassword("");
        // With the password emptied, the expected outcome after expiry is the login screen with
        // the username field filled in.
        host.backend.expireSessions();
        host.launch();
        staysOnLogin();
        assertEquals("max", text(R.id.username));
    }

    @Test
    public void splashPreloadsHomeInPlaceAndBackSkipsToMainActivity() {
        host.login("max", "max123", false);
        assertTrue(host.waitFor(this::home, 20000));
        // Taken before launch, so the elapsed time covers the whole splash.
        long start = SystemClock.uptimeMillis();
        Activity splash = host.launch();
        assertTrue(host.waitFor(this::home, 20000));
        // assertSame shows the home rows were built inside the splash activity itself rather than
        // in a new activity.
        assertSame(splash, host.current());
        // The splash must last at least splash_min_duration, compared in milliseconds of
        // uptimeMillis.
        assertTrue(SystemClock.uptimeMillis() - start >= App.instance().getResources().getInteger(R.integer.splash_min_duration));

        host.launch();
        host.press(KeyEvent.KEYCODE_BACK);
        // The exact class is compared because the splash itself passes an instanceof MainActivity
        // check, as home() with assertSame above shows.
        assertTrue(host.waitFor(() -> host.current().getClass() == MainActivity.class, 20000));
        assertEquals("Überspringe den Preloader", Host.toast());
    }

    @Test
    public void updateOfferAtStartLeavesHomeInPlace() {
        host.login("max", "max123", false);
        assertTrue(host.waitFor(this::home, 20000));
        // Publishing version 2.2.0 on the "stable" channel before launch makes the start show the
        // update offer as a DialogActivity.
        host.backend.release("stable", "2.2.0");
        host.launch();
        assertTrue(host.waitFor(DialogActivity.class, 20000));
        // The offer's title is read from the GuidedStep extra of the intent that started the
        // dialog screen.
        assertEquals("Update auf Version 2.2.0", ((GuidedStep) host.current().getIntent().getExtras().get("GuidedStep")).getTitle());
        // "ask me another time"
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(this::home, 10000));
        // "0" is the default passed here, so any other value shows the choice to be asked again
        // later was stored.
        assertNotEquals("0", session.getString("IgnoreUpdate", "0"));
    }
}
