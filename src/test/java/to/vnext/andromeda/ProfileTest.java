/*
 * Robolectric tests of profiles, QR-code login and parental control, run on a TV-configured host.
 * Helpers walk the view tree for ImageCardViews tagged with a Card and click them by title, answer
 * GuidedStepFragment questions by action title, open settings screens and decode QR codes with
 * ZXing. A phone's confirmation is done either by posting to the decoded URL or through
 * host.backend.confirm with the last request id of a kind such as "login", "parental" or "buy".
 * paid() can replace the host field, so the helpers read it at call time and stop() ends whichever
 * host is current.
 */
package to.vnext.andromeda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.ImageCardView;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.backend.Backend;

import to.vnext.andromeda.data.models.Avatar;
import to.vnext.andromeda.data.models.Profile;
import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.dialog.DialogActivity;
import to.vnext.andromeda.ui.login.LoginActivity;
import to.vnext.andromeda.ui.main.MainActivity;
import to.vnext.andromeda.ui.profile.ProfileActivity;
import to.vnext.andromeda.ui.settings.SettingsActivity;
import to.vnext.andromeda.ui.settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class ProfileTest {
    /**
     * Not final, because paid() replaces it with a Host built from an edited catalog.
     */
    private Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    /** Runs the test against a stand-in whose data gives the account a running subscription, as after paying. */
    private void paid(String user) throws java.io.IOException {
        // The first host is stopped before the second is built, so the two do not run side by
        // side.
        host.stop();
        JsonObject catalog = Backend.catalog();
        for (JsonElement account : catalog.getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("username").getAsString().equals(user)) {
                // Sets abo_end to 30 days from today; LocalDate.toString gives the yyyy-MM-dd
                // form.
                account.getAsJsonObject().addProperty("abo_end", java.time.LocalDate.now().plusDays(30).toString());
            }
        }
        host = new Host(catalog, 0);
    }

    /**
     * Depth-first and pre-order: a view is added before its children, so the list follows the
     * layout's child order; the same list is filled and returned so callers can pass in a new one
     * and use the result.
     */
    private static <T extends View> List<T> views(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, found);
        return found;
    }

    /** The profile or avatar cards on screen, in order. */
    private List<ImageCardView> cards() {
        List<ImageCardView> cards = views(host.current().getWindow().getDecorView(), ImageCardView.class, new ArrayList<>());
        // Cards without a Card tag are dropped, so the later casts of getTag() to Card cannot
        // fail.
        cards.removeIf(card -> !(card.getTag() instanceof Card));
        return cards;
    }

    /** The avatar cards of the edit screen (the switcher's cards may still be leaving). */
    private List<ImageCardView> avatars() {
        List<ImageCardView> cards = cards();
        // Keeps only cards whose model is an Avatar, dropping profile cards that may still be in
        // the tree.
        cards.removeIf(card -> !(((Card) card.getTag()).getObject() instanceof Avatar));
        return cards;
    }

    private ImageCardView card(String title) {
        // Returns the first card with that title, or null while none is on screen, which click()
        // and the waits rely on.
        for (ImageCardView card : cards()) if (title.equals(((Card) card.getTag()).getTitle())) return card;
        return null;
    }

    private void click(String title) {
        assertTrue("no card " + title, host.waitFor(() -> card(title) != null, 10000));
        card(title).performClick();
        // Gives the host 10 ms after each click before the next step.
        host.pass(10);
    }

    /** Logs in to the account with profiles and waits until the switcher shows them. */
    private void openSwitcher() {
        host.login("anna", "anna123", false);
        // Ben is one of anna's profiles, so its card shows that the switcher has loaded them.
        assertTrue(host.waitFor(() -> card("Ben") != null, 10000));
    }

    /** Focuses a button of the current screen and presses OK on it. */
    private void press(int id) {
        // The focus is moved first because DPAD_CENTER acts on the focused view.
        host.current().findViewById(id).requestFocus();
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** Answers the app's dialog screen with the button of that title. */
    private void answer(String title) {
        assertTrue(host.waitFor(() -> host.current() instanceof DialogActivity && shown() != null, 10000));
        GuidedStepFragment step = (GuidedStepFragment) shown();
        // Calls onGuidedActionClicked for each action whose title matches instead of moving focus
        // to it; a title that matches nothing leaves the question unanswered, and later waits
        // fail.
        for (GuidedAction action : step.getActions()) if (action.getTitle().toString().equals(title)) step.onGuidedActionClicked(action);
        host.pass(10);
    }

    /** The shown platform fragment: the settings, or the question of the dialog screen. */
    private android.app.Fragment shown() {
        // Looks in the platform FragmentManager, where both the settings and the dialog question
        // sit in fragment_container.
        return host.current().getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private Preference setting(String key) {
        return ((SettingsFragment) shown()).findPreference(key);
    }

    /** Opens the settings from the main menu (Back opens it) and there the screen with that key. */
    private void openSettings(String screen) {
        host.press(KeyEvent.KEYCODE_BACK);
        press(R.id.btn_settings);
        // Waits until the fragment exists and has the preference, since setting() casts shown() to
        // SettingsFragment and would fail earlier.
        assertTrue(host.waitFor(() -> host.current() instanceof SettingsActivity && shown() != null && setting(screen) != null, 10000));
        setting(screen).performClick();
        // One entry on the child back stack means the sub-screen has been pushed.
        assertTrue(host.waitFor(() -> shown().getChildFragmentManager().getBackStackEntryCount() == 1, 5000));
    }

    /** Picks an entry of the parental list and answers its question. */
    private void chooseParental(int index, String button) {
        setting("prefs_others_parental_control").performClick();
        assertTrue(host.waitFor(() -> Host.dialog() != null, 5000));
        // The Robolectric shadow clicks the list item by index; in the parental test index 1 ends
        // as "12y" and index 4 as "disabled".
        shadowOf((AlertDialog) Host.dialog()).clickOnItem(index);
        answer(button);
    }

    /** The address the QR code in that image names. */
    private static String qr(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the pixels as ARGB ints with a row stride equal to the width, the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the luminance into black and white, and QRCodeReader.decode throws
        // if it finds no code.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** What the phone does on the page the QR code names. */
    private static void confirmOnPhone(String url, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The form body is sent without URL encoding, so it only works for values that need no
        // escaping, such as the ones these tests use.
        c.getOutputStream().write(("username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        // Reading the response completes the request, and the page must contain "Bestätigt".
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Bestätigt"));
    }

    private ImageView loginQr() {
        host.onboardingSeen();
        host.launch();
        assertTrue(host.waitFor(LoginActivity.class, 20000));
        View wrapper = host.current().findViewById(R.id.qr_wrapper);
        // The wrapper becomes visible later than the screen itself, so its visibility is polled
        // for up to 10 s.
        assertTrue("no QR code", host.waitFor(() -> wrapper.getVisibility() == View.VISIBLE, 10000));
        return host.current().findViewById(R.id.qr_image);
    }

    @Test
    public void qrLoginRenewsExpiredCodeAndLogsInAfterPhoneConfirms() throws Exception {
        ImageView image = loginQr();
        String first = qr(image);
        Object shown = image.getDrawable();
        // The decoded address must end with /confirm/ plus the id of the last "login" request the
        // backend saw.
        assertTrue(first, first.endsWith("/confirm/" + host.backend.lastRequest("login")));
        // After the backend expires its requests, the screen must fetch a new code; comparing the
        // drawable object by identity shows the image was replaced.
        host.backend.expireRequests();
        assertTrue("not renewed", host.waitFor(() -> image.getDrawable() != shown, 15000));
        String renewed = qr(image);
        // The renewed address must name the newest login request and differ from the first one.
        assertTrue(renewed, renewed.endsWith("/confirm/" + host.backend.lastRequest("login")) && !renewed.equals(first));
        // Confirming the renewed code as max must log in and lead to MainActivity.
        confirmOnPhone(renewed, "max", "max123");
        assertTrue(host.waitFor(MainActivity.class, 15000));
        assertEquals("max", App.instance().session().getUsername());
    }

    @Test
    public void failedConfirmationHidesQr() {
        loginQr();
        // With the backend stopped, the expected result is the QR wrapper hidden as GONE within 15
        // s.
        host.backend.stop();
        View wrapper = host.current().findViewById(R.id.qr_wrapper);
        assertTrue(host.waitFor(() -> wrapper.getVisibility() == View.GONE, 15000));
    }

    @Test
    public void switchProfileAsksPhoneWhenLeavingParentalProfile() throws Exception {
        // Gives anna a running subscription; the test without premium shows the profile button is
        // hidden otherwise.
        paid("anna");
        assertTrue(host.login("anna", "anna123", false) instanceof ProfileActivity);
        click("Ben");
        assertTrue(host.waitFor(MainActivity.class, 10000));
        // Ben's profile has id 2 here, and Anna's has id 1, as the last assert checks.
        assertEquals(2, (int) App.instance().session().getProfile().getId());
        host.press(KeyEvent.KEYCODE_BACK);
        press(R.id.btn_profile);
        assertTrue(host.waitFor(ProfileActivity.class, 10000));
        click("Anna*");
        // Picking Anna* from Ben's profile shows a dialog with a QR code instead of switching at
        // once.
        assertTrue("no QR", host.waitFor(() -> Host.dialog() != null && qrImage() != null, 10000));
        host.pass(3000);
        // Three seconds later the app must still be on the switcher, because the switch waits for
        // the phone.
        assertTrue(host.current() instanceof ProfileActivity);
        // Confirming the last "parental" request as anna completes the switch to profile 1.
        assertTrue(host.backend.confirm(host.backend.lastRequest("parental"), "anna"));
        assertTrue(host.waitFor(MainActivity.class, 15000));
        assertEquals(1, (int) App.instance().session().getProfile().getId());
    }

    @Test
    public void createEditAndDeleteProfileWithAvatar() {
        openSwitcher();
        press(R.id.manage_button);
        click("Neues Profil");
        ((TextView) host.current().findViewById(R.id.profile_name)).setText("Lena");
        // the avatar opens the picker once the avatars have loaded
        assertTrue(host.waitFor(() -> {
            // While one avatar card is shown, clicking it opens the picker; the predicate clicks
            // again on each poll until more than two avatars are present.
            if (avatars().size() == 1) avatars().get(0).performClick();
            return avatars().size() > 2;
        }, 10000));
        // The third avatar is read before it is clicked, so its id can be compared with the saved
        // profile's avatar.
        Avatar avatar = (Avatar) ((Card) avatars().get(2).getTag()).getObject();
        avatars().get(2).performClick();
        press(R.id.save_button);
        assertTrue(host.waitFor(() -> card("Lena") != null, 10000));
        // The new Lena card's Profile model must carry the avatar that was picked.
        assertEquals(avatar.getId(), ((Profile) ((Card) card("Lena").getTag()).getObject()).getAvatar().getId());

        press(R.id.manage_button);
        click("Lena");
        ((TextView) host.current().findViewById(R.id.profile_name)).setText("Lea");
        press(R.id.save_button);
        // Renaming must replace the card rather than add one: Lea is present and Lena is gone.
        assertTrue(host.waitFor(() -> card("Lea") != null && card("Lena") == null, 10000));

        press(R.id.manage_button);
        click("Lea");
        press(R.id.delete_button);
        // The delete question is answered with its confirming action.
        answer("Ja, Profil löschen!");
        assertTrue(host.waitFor(() -> host.current() instanceof ProfileActivity && card("Ben") != null && card("Lea") == null, 10000));
    }

    /** The template of a new profile, with no id and no default flag, survives being parceled. */
    @Test
    public void newProfileSurvivesParcel() {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        Profile.getRandom().writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        Profile profile = Profile.CREATOR.createFromParcel(parcel);
        assertNull(profile.getId());
        assertFalse(profile.getDefault());
        // getName(true) must end with the plain name, so the flag only adds text in front of it.
        assertTrue(profile.getName(true).endsWith(profile.getName()));
    }

    @Test
    public void deleteAnsweredNoOpensOneDialogAndKeepsProfile() {
        openSwitcher();
        press(R.id.manage_button);
        click("Kinder");
        press(R.id.delete_button);
        // Answering no must return to the switcher with Kinder kept.
        answer("Nein, lieber doch nicht");
        assertTrue(host.waitFor(() -> host.current() instanceof ProfileActivity && card("Ben") != null, 10000));
        // The check after one more second catches a second dialog or screen opening late.
        host.pass(1000);
        assertTrue(host.current() instanceof ProfileActivity);
        assertNotNull(card("Kinder"));
    }

    @Test
    public void manageBeforeProfilesArriveThenRecreatedWhileEditing() {
        openSwitcher();
        // Inside a block synchronized on host.backend, a new switcher is launched and manage is
        // pressed before its profiles can arrive.
        synchronized (host.backend) {
            host.launch(new Intent(host.current(), ProfileActivity.class));
            press(R.id.manage_button);
        }
        click("Ben");
        assertNotNull(host.current().findViewById(R.id.profile_name));
        // After recreating, the edit form must be gone and the switcher must show its cards again.
        host.recreate();
        assertTrue(host.waitFor(() -> card("Kinder") != null, 10000));
        assertNull(host.current().findViewById(R.id.profile_name));
    }

    @Test
    public void cancelReturnsToOneSwitcher() {
        openSwitcher();
        press(R.id.manage_button);
        click("Ben");
        // Captured so the wait needs a different ProfileActivity instance on screen.
        android.app.Activity editing = host.current();
        press(R.id.cancel_button);
        assertTrue(host.waitFor(() -> host.current() != editing && host.current() instanceof ProfileActivity && card("Ben") != null, 10000));
        host.pass(1000);
        // One back press must leave ProfileActivity entirely, which shows there is only one
        // switcher on the stack.
        host.current().onBackPressed();
        assertTrue(host.waitFor(() -> !(host.current() instanceof ProfileActivity), 5000));
    }

    @Test
    public void parentalControlNeedsPremiumAndPhoneToLoosen() throws Exception {
        paid("anna");
        host.login("anna", "anna123", false);
        click("Anna*");
        assertTrue(host.waitFor(MainActivity.class, 10000));
        openSettings("prefs_others");
        // Tightening to index 1 needs only the confirming answer and sets the list to "12y".
        chooseParental(1, "Kindersicherung einrichten");
        ListPreference list = (ListPreference) setting("prefs_others_parental_control");
        assertTrue(host.waitFor(() -> "12y".equals(list.getValue()), 10000));
        // Loosening to index 4 must go through the phone instead of applying at once.
        chooseParental(4, "Kindersicherung deaktivieren");
        assertTrue("no QR", host.waitFor(() -> Host.dialog() != null && qrImage() != null, 10000));
        host.pass(3000);
        // The value stays "12y" while the phone has not confirmed.
        assertEquals("12y", list.getValue());
        assertTrue(host.backend.confirm(host.backend.lastRequest("parental"), "anna"));
        // After anna confirms the last "parental" request, the list reads "disabled" and the
        // dialog is gone.
        assertTrue(host.waitFor(() -> "disabled".equals(list.getValue()), 15000));
        assertNull(Host.dialog());
    }

    @Test
    public void withoutPremiumNoProfileMenuAndParentalLocked() {
        host.login("anna", "anna123", false);
        click("Anna*");
        assertTrue(host.waitFor(MainActivity.class, 10000));
        // Without a subscription the profile button is GONE and the parental preference is
        // disabled.
        assertEquals(View.GONE, host.current().findViewById(R.id.btn_profile).getVisibility());
        openSettings("prefs_others");
        assertFalse(setting("prefs_others_parental_control").isEnabled());
    }

    @Test
    public void buyCreditsRestartsAppWithoutPremium() throws Exception {
        host.login("max", "max123", false);
        openSettings("prefs_subscription");
        setting("prefs_subscription_buy").performClick();
        assertTrue("no QR", host.waitFor(() -> Host.dialog() != null && qrImage() != null, 10000));
        // The QR code in the buy dialog must name the last "buy" request.
        assertTrue(qr(qrImage()).endsWith("/confirm/" + host.backend.lastRequest("buy")));
        assertTrue(host.backend.confirm(host.backend.lastRequest("buy"), "max"));
        assertTrue(host.waitFor(MainActivity.class, 15000));
        // Once the purchase is confirmed the app restarts into MainActivity, and max still has no
        // premium.
        assertFalse(App.instance().session().getPremium());
    }

    /** The QR code in the shown dialog, once it shows one. */
    private static ImageView qrImage() {
        // Host.dialog() must not be null here; the callers test it first in the same &&
        // expression, which short-circuits. The first ImageView holding a BitmapDrawable is taken
        // as the code.
        for (ImageView image : views(Host.dialog().getWindow().getDecorView(), ImageView.class, new ArrayList<>()))
            if (image.getDrawable() instanceof BitmapDrawable) return image;
        return null;
    }
}
