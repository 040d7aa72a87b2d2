/*
 * Drives the app end to end on a TV-sized screen through a Host that sends remote key presses,
 * relaunches the app, records intents handed to other apps and answers them. Each test logs in or
 * launches a screen, moves through settings, dialogs and onboarding with D-pad and Back keys, then
 * checks what the app shows, stores in its session or hands out. The private helpers at the bottom
 * find views by their exact shown text, walking the current window's view tree depth-first. Every
 * wait is bounded, so a screen that never appears fails its assertion instead of hanging.
 */
package to.vnext.andromeda;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.app.GuidedStepFragment;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.function.Predicate;

import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import to.vnext.andromeda.data.models.GuidedStep;
import to.vnext.andromeda.ui.abonnement.AbonnementActivity;
import to.vnext.andromeda.ui.detail.DetailActivity;
import to.vnext.andromeda.ui.dialog.DialogActivity;
import to.vnext.andromeda.ui.error.ErrorDialog;
import to.vnext.andromeda.ui.install.InstallActivity;
import to.vnext.andromeda.ui.login.LoginActivity;
import to.vnext.andromeda.ui.main.MainActivity;
import to.vnext.andromeda.ui.onboarding.OnboardingActivity;
import to.vnext.andromeda.ui.settings.SettingsActivity;
import to.vnext.andromeda.ui.settings.SettingsFragment;
import to.vnext.andromeda.ui.splashscreen.SplashActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV, shadows = Host.FinishAffinity.class)
public class SettingsTest {
    /**
     * HOME is a row title whose presence means the home screen has loaded; UPDATE is the title of
     * the update dialog that both update tests answer.
     */
    private static final String HOME = "Neue Filme", UPDATE = "Update auf Version 2.2.0";
    /**
     * JUnit makes a new test instance per method, so each test gets its own Host, which stop()
     * shuts down afterwards.
     */
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void settingsScreensOpenAndBeendenClosesTheApp() {
        // Each of the four sub-screens must open under its own key, and Back must return to the
        // root screen, which is the one holding prefs_logout.
        settings();
        for (String key : new String[] {"prefs_playback", "prefs_others", "prefs_subscription", "prefs_version"}) {
            click(key);
            assertEquals(key, screen().getPreferenceScreen().getKey());
            host.press(KEYCODE_BACK);
            assertNotNull(screen().findPreference("prefs_logout"));
        }
        click("prefs_version");
        assertTrue(screen().findPreference("prefs_version_app_info").getSummary().toString().startsWith("Andromeda Version 2.1.2\nAndroid SDK Version: "));
        host.press(KEYCODE_BACK);
        click("prefs_quit");
        // After quitting, no activity is current.
        assertNull(host.current());
    }

    @Test
    public void checkboxesAndListsTakeEffectWhereTheAppReadsThem() {
        settings();
        click("prefs_playback");
        click("prefs_playback_autoplay");
        click("prefs_playback_quality_prefer");
        pick("Alle Versionen anzeigen");
        host.press(KEYCODE_BACK);
        click("prefs_others");
        click("prefs_others_shuffle_option");
        click("prefs_others_double_back_exit");
        // Two Backs leave the preference screen and then the settings activity.
        back(2);
        assertEquals("manual", App.instance().session().getString("prefs_playback_quality_prefer", null));
        // home: Back opens the menu, a second Back leaves
        back(2);
        assertNull(host.current());

        // A fresh launch must pick up the settings changed above; the detail page is expected to
        // offer the quality versions and no single "Film starten" button.
        host.launch();
        open("Sternenstaub");
        see("UHD", "HD", "3D");
        assertNull(find("Film starten"));
        host.press(KEYCODE_BACK);
        menu(R.id.btn_tv);
        open("Hafenwache");
        see("Zufällige Folge");
        assertTrue(shows(host.focus(), "Serie starten"));
        host.press(KEYCODE_DPAD_CENTER);
        // One intent handed out means the episode went to the external player.
        assertTrue(host.waitFor(() -> host.external.size() == 1, 10000));
        // Position equals duration (2,700,000 ms, 45 minutes) with result 1, so the episode reads
        // as played to the end, which brings up the next-episode dialog.
        host.answer(1, new Intent().putExtra("position", 2_700_000).putExtra("duration", 2_700_000));
        assertTrue(host.waitFor(() -> Host.dialog() != null, 10000));
        // without autoplay the next episode waits for an answer
        host.pass(6000);
        assertEquals(1, host.external.size());
    }

    @Test
    public void vpnOnlyBlocksRequestsWithoutAVpn() {
        settings();
        click("prefs_others");
        click("prefs_others_vpn_only");
        back(2);
        menu(R.id.btn_movies);
        // With VPN-only on, loading the movie lists reports this error text.
        see("MainFragmentLists : Zugriff nur mit VPN");
    }

    @Test
    public void logoutAsksFirstAndEndsTheSession() {
        settings();
        click("prefs_logout");
        choose("Abmelden", "Nein");
        assertTrue(host.waitFor(SettingsActivity.class, 10000));
        // Answering "Nein" keeps the user logged in and returns to settings.
        assertTrue(App.instance().session().getLoggedin());
        click("prefs_logout");
        choose("Abmelden", "Ja");
        assertTrue(host.waitFor(LoginActivity.class, 10000));
        assertFalse(App.instance().session().getLoggedin());
        // Logging out also drops every cookie the session held for the backend's address.
        assertTrue(App.instance().session().getCookieJar().loadForRequest(HttpUrl.get(host.backend.url())).isEmpty());
        host.press(KEYCODE_BACK);
        assertNull(host.current());
    }

    @Test
    public void resetWatchedClearsTheProgressOnHome() {
        // Gives user max watch progress on the backend so that home shows the "Weiterschauen" row.
        host.backend.watched("max", 3, 40);
        home();
        see("Weiterschauen");
        menu(R.id.btn_settings);
        click("prefs_others");
        click("prefs_others_reset_watched");
        choose("Gesehene Inhalte zurücksetzen", "Ja");
        assertTrue(host.waitFor(() -> "Die gesehenen Inhalte wurden zurückgesetzt".equals(Host.toast()), 10000));
        back(2);
        see(HOME);
        assertNull(find("Weiterschauen"));
    }

    @Test
    public void updateAndVimuFromSettingsGoToTheInstaller() throws Exception {
        settings();
        click("prefs_version");
        click("prefs_version_update");
        // Without the beta channel, no newer version is offered and a toast says so.
        assertTrue(host.waitFor(() -> "Du verwendest bereits die neuste Version".equals(Host.toast()), 10000));
        // Turning on the beta channel makes the next check offer 2.2.0.
        click("prefs_version_beta");
        click("prefs_version_update");
        choose(UPDATE, "Jetzt Updaten");
        see("Update zu Version 2.2.0");
        installed(1, "/download/andromeda-2.2.0.apk");

        back(2);
        click("prefs_playback");
        // the setting downloads from the app's built-in address: this device's network leads it to the stand-in
        URI standIn = URI.create(host.backend.url());
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Only requests to port 8080 go through an HTTP proxy pointing at the backend's
                // host and port; every other port connects directly.
                return List.of(uri.getPort() != 8080 ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(standIn.getHost(), standIn.getPort())));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            click("prefs_playback_vimu_sideload");
            installed(2, "/dl/vimu");
        } finally {
            // The system selector is restored even when the assertions fail, so later tests
            // connect as usual.
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void updateAtStartIsOfferedOrPostponedForThreeDays() throws Exception {
        home();
        // The release is published only after the first login, so the next launch finds it at
        // start.
        host.backend.release("stable", "2.2.0");
        host.launch();
        choose(UPDATE, "Frag mich ein andermal");
        see(HOME);
        host.launch();
        // This second launch must reach home from the splash screen without the dialog asking
        // again.
        assertTrue(host.waitFor(() -> host.current() instanceof SplashActivity && find(HOME) != null, 20000));
        assertEquals("0", App.instance().session().getString("LastUpdateCheck", null));

        // the login screen asks whenever it opens: next start, the session has ended and the password is forgotten
        host.backend.expireSessions();
        App.instance().session().setPassword("");
        host.launch();
        choose(UPDATE, "Jetzt Updaten");
        installed(1, "/download/andromeda-2.2.0.apk");
    }

    @Test
    public void subscriptionHistoryShowsTheAccountsSubscription() throws Exception {
        settings();
        click("prefs_subscription");
        click("prefs_subscription_history");
        // The expected range is formatted with the device's default date format, e.g. the parsed
        // date 2023-03-01 printed in that format, so the text matches whatever locale the test
        // runs under.
        DateFormat date = DateFormat.getDateInstance(), day = new SimpleDateFormat("yyyy-MM-dd");
        see("Benutzer: max\nCredits: 0\nAbonnement: " + date.format(day.parse("2023-03-01")) + " bis " + date.format(day.parse("2023-08-31")));
        assertTrue(host.current() instanceof AbonnementActivity);
        host.press(KEYCODE_BACK);
        see(HOME);
    }

    @Test
    public void changelogPagesShowOnceAndLeadHome() {
        home();
        // Clearing this flag makes the next launch show the 2.1.2 changelog pages again.
        App.instance().session().setBoolean("completed_onboarding_changelog_2_1_2", false);
        host.launch();
        see("Willkommen");
        assertTrue(host.current() instanceof OnboardingActivity);
        ImageView image = (ImageView) ((ViewGroup) host.current().findViewById(androidx.leanback.R.id.content_container)).getChildAt(0);
        // the page's image from the stand-in (40 px wide), not the blank one shown while it loads
        assertTrue(host.waitFor(() -> image.getDrawable() instanceof GlideBitmapDrawable && ((GlideBitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40, 10000));
        host.press(KEYCODE_DPAD_RIGHT);
        see("Weiterschauen");
        host.press(KEYCODE_DPAD_RIGHT);
        see("Profile");
        // Focus is set on the start button directly, so the page needs no key presses to reach it.
        host.current().findViewById(androidx.leanback.R.id.button_start).requestFocus();
        host.press(KEYCODE_DPAD_CENTER);
        see(HOME);
        assertTrue(App.instance().session().getBoolean("completed_onboarding_changelog_2_1_2", false));
    }

    @Test
    public void onboardingBackOnlyWhereAllowedAndUnknownIdsAreDone() {
        // Back on the initial onboarding is ignored: the same activity stays current and is not
        // finishing.
        Activity initial = host.launch(onboarding("initial"));
        see("Willkommen");
        host.press(KEYCODE_BACK);
        assertTrue(host.current() == initial && !initial.isFinishing());
        host.launch(onboarding("changelog_2_1_2"));
        see("Schön, dass du da bist. Hier siehst du, was neu ist.");
        host.press(KEYCODE_BACK);
        // Back leaves the changelog onboarding and returns to the initial one under it.
        assertTrue(host.waitFor(() -> host.current() == initial, 5000));

        // An unknown onboarding id counts as done: the flag is stored and the app goes on to the
        // splash screen.
        host.launch(onboarding("gibt_es_nicht"));
        assertTrue(host.waitFor(SplashActivity.class, 10000));
        assertTrue(App.instance().session().getBoolean("completed_onboarding_gibt_es_nicht", false));
    }

    @Test
    public void errorScreenShowsWhatTheCallerAskedFor() {
        home();
        // The error screen shows the default headline and text plus the caller's two values joined
        // as "Liste : kaputt".
        App.instance().Error("Liste", "kaputt");
        see("Oh nein...", "Es ist ein unbekannter Fehler aufgetreten", "Liste : kaputt");
        assertTrue(host.current().findViewById(R.id.image).isShown());
        select("Erneut versuchen");
        assertEquals("App wird neu geladen", Host.toast());
        see(HOME);

        // setErrorCode("HTTP 500") called itself forever
        host.launch(new ErrorDialog().setErrorCode("HTTP 500").setButton("back").intent());
        see("Der Andromeda Server hat einen Fehler gemeldet", "HTTP 500");
        select("Zurück");
        assertNull(host.current());
        // A null image hides the image view, and the "quit" button closes the app.
        host.launch(new ErrorDialog().setHeadline("Kaputt").setImage(null).setButton("quit").intent());
        assertFalse(host.current().findViewById(R.id.image).isShown());
        select("App Beenden");
        assertNull(host.current());
    }

    @Test
    public void guidedStepDialogAnswersWithTheChosenButtonsId() {
        // The buttons carry ids 7 and 9, so the activity's result code reveals which one was
        // pressed.
        Activity dialog = host.launch(new Intent(App.instance(), DialogActivity.class)
                .putExtra("GuidedStep", new GuidedStep().setTitle("Frage").setText("Wirklich?").addButton(7, "Nein").addButton(9, "Ja")));
        see("Wirklich?");
        choose("Frage", "Ja");
        assertTrue(dialog.isFinishing());
        // Choosing "Ja" finishes the dialog with that button's id, 9, as its result code.
        assertEquals(9, shadowOf(dialog).getResultCode());
    }

    private void home() {
        host.login("max", "max123", false);
        see(HOME);
    }

    private void settings() {
        home();
        menu(R.id.btn_settings);
    }

    /** Opens the menu with Back and chooses the item as a remote does. */
    private void menu(int item) {
        // The menu opens only from MainActivity, so the helper first waits for it.
        assertTrue(host.waitFor(MainActivity.class, 10000));
        host.press(KEYCODE_BACK);
        // Up to 10 DOWN presses move the focus to the item; if it is not reached by then, OK is
        // pressed on whatever has the focus.
        for (int i = 0; i < 10 && host.focus().getId() != item; i++) {
            host.press(KEYCODE_DPAD_DOWN);
        }
        host.press(KEYCODE_DPAD_CENTER);
        // For items other than settings the left side is true and nothing is waited for; for
        // settings it waits until the preference fragment exists.
        assertTrue(item != R.id.btn_settings || host.waitFor(() -> host.current() instanceof SettingsActivity && screen() != null, 10000));
    }

    private void back(int times) {
        for (int i = 0; i < times; i++) {
            host.press(KEYCODE_BACK);
        }
    }

    private void open(String title) {
        // The title must show on a focusable, visible card before it can be selected.
        assertTrue(host.waitFor(() -> find(host.current().getWindow().getDecorView(), item(title)) != null, 20000));
        select(title);
        // loaded when the rows below the buttons (cast, similar titles) are there
        assertTrue(host.waitFor(() -> host.current() instanceof DetailActivity && ((DetailsSupportFragment) ((FragmentActivity) host.current())
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getAdapter().size() > 1, 20000));
    }

    private static Intent onboarding(String id) {
        return new Intent(App.instance(), OnboardingActivity.class).putExtra("onboardingId", id);
    }

    private SettingsFragment.PrefFragment screen() {
        android.app.Fragment settings = host.current().getFragmentManager().findFragmentById(R.id.fragment_container);
        // The preference screen sits as a child fragment in widget_frame inside the settings
        // fragment; the method returns null while no settings fragment is attached.
        return settings == null ? null : (SettingsFragment.PrefFragment) settings.getChildFragmentManager().findFragmentById(android.R.id.widget_frame);
    }

    /** Clicks the preference's row on the shown screen. */
    private void click(String key) {
        // The short pass lets pending layout and fragment work finish before the row is looked up,
        // and the one after the click lets its effect run.
        host.pass(100);
        RecyclerView list = screen().getListView();
        // The adapter maps the key to its row position, which works only for preferences on the
        // screen now shown.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.pass(100);
    }

    /** Picks an entry of the shown list dialog. */
    private void pick(String entry) {
        assertTrue(host.waitFor(() -> Host.dialog() instanceof AlertDialog, 10000));
        ListView list = ((AlertDialog) Host.dialog()).getListView();
        // The entry's TextView is found first, and getPositionForView turns it into the row index
        // that performItemClick needs.
        View item = find(list, v -> shows(v, entry));
        list.performItemClick(item, list.getPositionForView(item), 0);
        host.pass(100);
    }

    /** Moves to the button of the guided-step dialog with that title and presses it. */
    private void choose(String title, String button) {
        assertTrue(host.waitFor(() -> host.current() instanceof DialogActivity && find(title) != null, 20000));
        GuidedStepFragment step = (GuidedStepFragment) host.current().getFragmentManager().findFragmentById(R.id.fragment_container);
        // At most 5 DOWN presses are made, comparing the selected action's title each time; for
        // example, with "Nein" selected, one press moves to "Ja".
        for (int i = 0; i < 5 && !button.equals(step.getActions().get(step.getSelectedActionPosition()).getTitle().toString()); i++) {
            host.press(KEYCODE_DPAD_DOWN);
        }
        host.press(KEYCODE_DPAD_CENTER);
    }

    /** The n-th intent the package installer got: the downloaded file, readable through the app's FileProvider. */
    private void installed(int n, String download) throws IOException {
        // The check is at least n, since earlier installs in the same test stay in the list.
        assertTrue(host.waitFor(() -> host.external.size() >= n, 20000));
        assertTrue(host.current() instanceof InstallActivity);
        Intent install = host.external.get(n - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://to.vnext.andromeda.fileprovider", install.getScheme() + "://" + install.getData().getAuthority());
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        // Masking with all three flags requires each of them to be set while allowing any others.
        assertEquals(flags, install.getFlags() & flags);
        // (closing a content stream fails under Robolectric on Java 17: it stays open)
        try (InputStream expected = new URL(host.backend.url() + download).openStream()) {
            // The bytes served at the backend's download path must equal those the install
            // intent's content URI returns.
            assertArrayEquals(expected.readAllBytes(), App.instance().getContentResolver().openInputStream(install.getData()).readAllBytes());
        }
    }

    /** A text on a shown item (a card, a button) that takes the focus. */
    private static Predicate<View> item(String text) {
        // The text view itself need not be focusable; its nearest focusable ancestor must be
        // shown.
        return v -> shows(v, text) && focusable(v) != null && focusable(v).isShown();
    }

    /** Focuses the item with that text and presses OK (a view that is just being replaced refuses the focus). */
    private void select(String text) {
        // requestFocus runs inside the predicate, so a match that refuses the focus is skipped and
        // the search goes on to the next one.
        assertNotNull(find(host.current().getWindow().getDecorView(), item(text).and(v -> focusable(v).requestFocus())));
        host.press(KEYCODE_DPAD_CENTER);
    }

    private static View focusable(View view) {
        // Walks up the parents until a focusable view is found; it returns null after the root,
        // whose parent is not a View.
        while (view != null && !view.isFocusable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static boolean shows(View view, String text) {
        return view instanceof TextView && text.equals(((TextView) view).getText().toString());
    }

    /** Waits until the current screen shows all these texts. */
    private void see(String... texts) {
        // On timeout the failure message lists every text that was expected.
        assertTrue(String.join(", ", texts), host.waitFor(() -> List.of(texts).stream().allMatch(text -> find(text) != null), 20000));
    }

    private View find(String text) {
        // Returns null once the app has no current activity, and only shown views count.
        return host.current() == null ? null : find(host.current().getWindow().getDecorView(), v -> v.isShown() && shows(v, text));
    }

    /**
     * Depth-first and pre-order: the first match in child order wins, and the view itself is
     * tested before its children.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
