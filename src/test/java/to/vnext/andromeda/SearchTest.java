/*
 * Tests search: the menu's search bar, the exported SearchActivity started from outside, the
 * global-search suggestion cursor, DetailActivity opened by id, and spoken input. shown() and
 * collect() read the screen by walking the decor view. With id 0 they list movie card titles plus
 * a ribbon mark; with any other id they list the text of shown views that have it. Expected hits
 * come from the backend's catalog and are compared as exact ordered lists.
 */
package to.vnext.andromeda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import to.vnext.andromeda.ui.card.views.MovieCardView;
import to.vnext.andromeda.ui.detail.DetailActivity;
import to.vnext.andromeda.ui.main.MainActivity;
import to.vnext.andromeda.ui.search.SearchActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class SearchTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    /** Texts shown on screen: movie cards as "title" plus " (tv)"/" (cineline)" for a ribbon, or those of views with the id. */
    private List<String> shown(int id) {
        List<String> into = new ArrayList<>();
        collect(host.current().getWindow().getDecorView(), id, into);
        return into;
    }

    private static void collect(View v, int id, List<String> into) {
        // A MovieCardView is recorded and its children are not visited, so a card's own texts are
        // not collected twice.
        if (id == 0 && v instanceof MovieCardView) {
            Drawable ribbon = v.findViewById(R.id.poster_wrapper).getForeground();
            into.add(((TextView) v.findViewById(R.id.title_text)).getText() + (ribbon == null ? ""
                    : ribbon.getConstantState() == v.getContext().getDrawable(R.drawable.ribbon_tv).getConstantState() ? " (tv)" : " (cineline)"));
        } else if (id != 0 && v.getId() == id && v.isShown()) {
            into.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, into);
            }
        }
    }

    @Test
    public void menuSearchShowsHitsInOneRowAndOpensDetail() {
        host.login("max", "max123", false);
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity && !shown(0).isEmpty(), 20000));
        // This key path leads from the home rows to the menu's search entry, which CENTER opens.
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        host.press(KeyEvent.KEYCODE_DPAD_UP);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.focus() != null && host.focus().getId() == R.id.search_bar, 20000));
        TextView bar = (TextView) host.focus();
        host.type("zzz");
        // Submits "zzz" as the keyboard's search key would, and no hits must give the toast.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(host.waitFor(() -> "Es wurde kein Ergebnis gefunden".equals(Host.toast()), 20000));
        // From here the text is only set, and the results must follow without submitting.
        bar.setText("stern");
        // In this list Sternwarte carries the TV ribbon and Sternenstaub has none.
        assertTrue(host.waitFor(() -> shown(0).equals(List.of("Sternenstaub", "Die Sternwarte (tv)")), 20000));
        bar.setText("erbe");
        assertTrue(host.waitFor(() -> shown(0).equals(List.of("Das Erbe der Berge (cineline)")), 20000));
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(host.focus() instanceof MovieCardView);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> shown(R.id.movie_title).equals(List.of("Das Erbe der Berge")), 20000));
    }

    @Test
    public void searchScreenStartsFromOutsideSearchesLiveAndOpensDetail() throws Exception {
        ComponentName screen = new ComponentName(App.instance(), SearchActivity.class);
        // exported must be true so the screen can be started from other apps.
        assertTrue(App.instance().getPackageManager().getActivityInfo(screen, 0).exported);
        host.login("max", "max123", false);
        host.launch(new Intent().setComponent(screen));
        // the screen first asks for the microphone; BACK declines, as on the TV
        assertTrue(host.waitFor(() -> host.onTop != null, 5000));
        host.press(KeyEvent.KEYCODE_BACK);
        // After declining, RIGHT must land on the leanback text editor, which the next assert
        // checks.
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.lb_search_text_editor, host.focus().getId());
        host.type("zzz");
        assertTrue(host.waitFor(() -> shown(R.id.row_header).equals(List.of("Es wurde kein Ergebnis gefunden")), 20000));
        // as a person does, types on once the screen has finished that search
        assertTrue(host.waitFor(() -> !((SearchActivity) host.current()).getLoading(), 10000));
        ((TextView) host.focus()).setText("");
        // The field was emptied first, so typing "stern" replaces "zzz" instead of adding to it.
        host.type("stern");
        // On this screen the same hits carry no ribbon suffix, unlike in the menu search.
        assertTrue(host.waitFor(() -> shown(R.id.row_header).equals(List.of("Filme und Serien"))
                && shown(0).equals(List.of("Sternenstaub", "Die Sternwarte")), 20000));
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> shown(R.id.movie_title).equals(List.of("Sternenstaub")), 20000));
    }

    @Test
    public void globalSearchSuggestsMatchingTitles() {
        host.login("max", "max123", false);
        List<String> rows = new ArrayList<>();
        try (Cursor c = Host.suggestions("Stern")) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) + " | " + c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2))
                        + " | " + c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE)).replace(host.backend.url(), "")
                        + " | " + c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION))
                        + " | " + c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_DURATION)));
            }
        }
        // the duration in ms: 131 and 30 minutes
        assertEquals(List.of("Sternenstaub | 2022 · ★ 7.9 | /img/poster/3.png | movie?id=3 | 7860000",
                "Die Sternwarte | 2022 · ★ 7.8 | /img/poster/12.png | movie?id=12 | 1800000"), rows);
        // A query with no matching title gives a null cursor, not an empty one.
        assertNull(Host.suggestions("dummy"));
    }

    @Test
    public void detailOpenedByIdLoadsTheTitle() {
        host.login("max", "max123", false);
        // The action itself is "movie?id=7", the same form as the suggestions' intent action
        // column.
        host.launch(new Intent("movie?id=7").setClass(App.instance(), DetailActivity.class));
        // Title, action buttons and poster image must all hold in the same poll.
        assertTrue(host.waitFor(() -> shown(R.id.movie_title).equals(List.of("Das Erbe der Berge"))
                && shown(R.id.lb_action_button).equals(List.of("Film starten", "TRAILER", "MERKEN"))
                && ((ImageView) host.current().findViewById(R.id.details_overview_image)).getDrawable() != null, 20000));
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("andromeda://movie?id=11")).setClass(App.instance(), DetailActivity.class));
        // A series gets "Serie starten" and a seasons button in place of the film's start button.
        assertTrue(host.waitFor(() -> shown(R.id.movie_title).equals(List.of("Hafenwache"))
                && shown(R.id.lb_action_button).equals(List.of("Serie starten", "Staffeln & Folgen", "TRAILER", "MERKEN")), 20000));
        // a view intent may carry extras of its own caller
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("andromeda://movie?id=3")).putExtra("source", "tv").setClass(App.instance(), DetailActivity.class));
        // The extra "source" must not stop the title from loading.
        assertTrue(host.waitFor(() -> shown(R.id.movie_title).equals(List.of("Sternenstaub")), 20000));
    }

    @Test
    public void spokenWordsAreSearched() {
        host.login("max", "max123", false);
        host.launch(new Intent(App.instance(), SearchActivity.class));
        assertTrue(host.waitFor(() -> host.onTop != null, 5000));
        host.press(KeyEvent.KEYCODE_BACK);
        // the speech recognizer answers the screen's request (16) with what it heard
        ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.fragment_container).onActivityResult(16,
                Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("stern"))));
        // The recognizer result alone starts a search for "stern", giving the same two hits.
        assertTrue(host.waitFor(() -> shown(0).equals(List.of("Sternenstaub", "Die Sternwarte")), 20000));
    }
}
