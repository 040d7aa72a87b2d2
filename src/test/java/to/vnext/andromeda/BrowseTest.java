/*
 * Drives the TV app under Robolectric through a Host that logs in, presses remote keys, waits on
 * conditions and reads dialogs and toasts. The tests then check what the home screen and its
 * sections show. The private helpers read state straight from views and adapters: rows() and
 * grid() turn adapters into card titles, and focused() names the focused card. go(), choose() and
 * preference() move focus with a bounded number of key presses before pressing OK. Every test but
 * the last starts from home(); the last stops the backend and launches the filter screens
 * directly.
 */
package to.vnext.andromeda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.preference.DialogPreference;
import androidx.preference.MultiSelectListPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.card.views.MovieCardView;
import to.vnext.andromeda.ui.dashboard.DashboardFragment;
import to.vnext.andromeda.ui.discover.DiscoverFilterActivity;
import to.vnext.andromeda.ui.main.MainActivity;
import to.vnext.andromeda.ui.menu.MainMenu;
import to.vnext.andromeda.ui.menu.MenuFragment;
import to.vnext.andromeda.ui.movie.MovieListRows;
import to.vnext.andromeda.ui.movie.MovieListRowsVertical;
import to.vnext.andromeda.ui.search.AndroidSearchFragment;
import to.vnext.andromeda.ui.search.SearchFragment;
import to.vnext.andromeda.ui.settings.SettingsActivity;
import to.vnext.andromeda.ui.television.TelevisionActivity;
import to.vnext.andromeda.ui.watchlist.WatchlistFilterActivity;

/** Browsing from the home screen with the remote: menu, rows, card menu, discover, watchlist, television. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class BrowseTest {
    private static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, UP = KeyEvent.KEYCODE_DPAD_UP,
            DOWN = KeyEvent.KEYCODE_DPAD_DOWN, OK = KeyEvent.KEYCODE_DPAD_CENTER, BACK = KeyEvent.KEYCODE_BACK;
    /**
     * The genres the filter screens should offer once only series are chosen as type.
     */
    private static final List<String> SERIES_GENRES = Arrays.asList("Drama", "Familie", "Krimi", "Science-Fiction");
    /**
     * JUnit makes a new instance for each test method, so each test gets its own Host, and stop()
     * ends it afterwards.
     */
    private final Host host = new Host();

    {
        host.frames = true;
    }

    @After
    public void stop() {
        host.stop();
    }

    private void home() {
        // Logs in as the test user, then waits up to 20 seconds for MainActivity with a movie card
        // in focus; that focus is the sign that the first rows are loaded.
        host.login("max", "max123", false);
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity && focused() != null, 20000));
    }

    private MenuFragment menuFragment() {
        // Valid only while MainActivity is in front; any other activity makes this cast fail.
        return (MenuFragment) ((MainActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private MainMenu menu() {
        return menuFragment().mainMenu;
    }

    /** The section the menu shows, or one of its children. */
    private Fragment section(int child) {
        Fragment section = menuFragment().getChildFragment();
        // Passing 0 returns the section itself; any other value is looked up as a view id among
        // the section's child fragments.
        return child == 0 ? section : section.getChildFragmentManager().findFragmentById(child);
    }

    /** Opens the menu with the remote and enters the item registered under that id. */
    private void go(int id) {
        // Each LEFT press moves toward the menu, and the limit of 8 makes a stuck test fail
        // instead of looping.
        for (int i = 0; i < 8 && !menu().isOpen(); i++) {
            host.press(LEFT);
        }
        // navigationElements is looked up by the item id, as in go(3) for the movies item.
        View item = (View) menu().navigationElements.get(id);
        // Compares the target's top with the focused view's top to choose DOWN or UP. After 10
        // presses OK is pressed on whatever has focus, and the next assertion then fails.
        for (int i = 0; i < 10 && host.focus() != item; i++) {
            host.press(item.getTop() > host.focus().getTop() ? DOWN : UP);
        }
        host.press(OK);
    }

    /** The rows of the shown home, movies or shows section: header, then card titles. */
    private Map<String, List<String>> rows() {
        // LinkedHashMap keeps the adapter's row order, which the test compares against an ordered
        // list of headers.
        Map<String, List<String>> rows = new LinkedHashMap<>();
        ObjectAdapter adapter = ((MovieListRows) section(R.id.list_fragment)).getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            rows.put(((ListRow) adapter.get(i)).getHeaderItem().getName(), titles(((ListRow) adapter.get(i)).getAdapter()));
        }
        return rows;
    }

    /** The cards of the shown discover or watchlist grid. */
    private List<String> grid() {
        return titles(((MovieListRowsVertical) section(R.id.main_fragment)).getAdapter());
    }

    private static List<String> titles(ObjectAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.size(); i++) {
            titles.add(((Card) adapter.get(i)).getTitle());
        }
        return titles;
    }

    private String focused() {
        // Null whenever focus is on something other than a movie card, so tests use it to wait
        // until cards are loaded and focused.
        return host.focus() instanceof MovieCardView ? ((Card) host.focus().getTag()).getTitle() : null;
    }

    private String text(int id) {
        View view = host.current().findViewById(id);
        // Null when the id is missing or the view is not a TextView.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private boolean loading() {
        return ((BaseTVActivity) host.current()).getLoading();
    }

    /** The entries of the shown list dialog (card menu or preference choice). */
    private static List<String> entries() {
        ListView list = ((AlertDialog) Host.dialog()).getListView();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf turns each item into text, so a null item becomes the string "null".
            entries.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return entries;
    }

    /** Moves to an entry of the shown list dialog and presses OK on it. */
    private void choose(String entry) {
        ListView list = ((AlertDialog) Host.dialog()).getListView();
        // An entry that is not listed gives -1, which skips the loop so OK lands on the current
        // selection.
        int index = entries().indexOf(entry);
        // Steps toward the index by comparing it with the selected position, at most 20 presses.
        for (int i = 0; i < 20 && index >= 0 && list.getSelectedItemPosition() != index; i++) {
            host.press(list.getSelectedItemPosition() < index ? DOWN : UP);
        }
        host.press(OK);
    }

    /** Opens the focused card's menu with the MENU key, checks its entries, picks one; returns the toast. */
    private String cardMenu(String entry, String... entries) {
        host.press(KeyEvent.KEYCODE_MENU);
        assertTrue(host.waitFor(() -> Host.dialog() != null, 5000));
        assertEquals(Arrays.asList(entries), entries());
        // Keeps the previous toast so the wait below only passes on a toast with different text;
        // the same message shown twice in a row would time out.
        String before = Host.toast();
        choose(entry);
        assertTrue(host.waitFor(() -> Host.toast() != null && !Host.toast().equals(before), 10000));
        return Host.toast();
    }

    /** On the opened detail page: presses the remember button, goes back; returns the title. */
    private String toggleWatchlist(String before, String after) {
        // Waits for the button labelled with the before text, and after the click waits for the
        // after label, which shows the change went through.
        assertTrue(host.waitFor(() -> find(host.current().getWindow().getDecorView(), before) != null, 10000));
        // (its buttons take no focus under Robolectric, as their enter transition never ends)
        find(host.current().getWindow().getDecorView(), before).performClick();
        assertTrue(host.waitFor(() -> find(host.current().getWindow().getDecorView(), after) != null, 10000));
        // Reads the title before BACK, while the detail page is still in front.
        String title = text(R.id.movie_title);
        host.press(BACK);
        return title;
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first shown TextView whose text matches exactly;
        // hidden views never match, and the loop stops once one is found.
        View found = view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** On a filter screen: keeps only series as type; returns the genres the change leaves to choose from. */
    private List<String> onlySeries(String genresKey) {
        // Opens the type preference, toggles the Filme entry with OK so only series remain, then
        // confirms with the positive button.
        preference("Typ");
        assertTrue(host.waitFor(() -> Host.dialog() != null, 5000));
        choose("Filme");
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets 100 ms pass so the type change can reach the genre preference before its entries
        // are read.
        host.pass(100);
        List<String> genres = new ArrayList<>();
        for (CharSequence genre : ((MultiSelectListPreference) ((DialogPreference.TargetFragment) host.current().getFragmentManager()
                .findFragmentById(R.id.fragment_container)).findPreference(genresKey)).getEntries()) {
            genres.add(genre.toString());
        }
        return genres;
    }

    /** Moves down to the preference with that title and presses OK. */
    private void preference(String title) {
        // Presses DOWN up to 10 times until the focused view contains that title. OK follows
        // either way.
        for (int i = 0; i < 10 && find(host.focus(), title) == null; i++) {
            host.press(DOWN);
        }
        host.press(OK);
    }

    @Test
    public void menuOpensClosesAndSwitchesSections() {
        home();
        // Item 2 is the home section the app opens on, and item 3 is the movies section.
        View homeItem = (View) menu().navigationElements.get(2), moviesItem = (View) menu().navigationElements.get(3);
        // LEFT opens the menu with focus on the active item; RIGHT and BACK close it, and BACK
        // opens it again.
        host.press(LEFT);
        assertTrue(menu().isOpen());
        assertEquals(homeItem, host.focus());
        host.press(RIGHT);
        assertFalse(menu().isOpen());
        host.press(BACK);
        assertTrue(menu().isOpen());
        host.press(BACK);
        assertFalse(menu().isOpen());

        go(3);
        assertTrue(host.waitFor(() -> focused() != null && rows().containsKey("Action"), 10000));
        // The activated item follows the entered section, not the focus.
        assertTrue(moviesItem.isActivated());
        assertFalse(homeItem.isActivated());
        go(1);
        assertTrue(host.waitFor(() -> section(0) instanceof SearchFragment && !loading(), 10000));
        go(10);
        assertTrue(host.waitFor(SettingsActivity.class, 10000));
    }

    @Test
    public void secondBackWithinTimeoutClosesTheAppWhenSet() {
        // Set before home() so MainActivity starts with the setting on.
        App.instance().session().setBoolean("prefs_others_double_back_exit", true);
        home();
        MainActivity main = (MainActivity) host.current();
        host.press(BACK);
        // Letting the timeout plus 100 ms pass makes the second BACK count as a first press again,
        // so only the third one, right after it, finishes MainActivity.
        host.pass(App.instance().getResources().getInteger(R.integer.double_back_exit_timeout) + 100);
        host.press(BACK);
        assertFalse(main.isFinishing());
        host.press(BACK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rowsFillTheHeaderPageAndReloadOnResume() {
        home();
        // the first selection, near the last rows, loads the next page of lists; empty lists get no row
        assertTrue(host.waitFor(() -> rows().containsKey("Am besten bewertet"), 10000));
        assertEquals(Arrays.asList("Empfohlen für dich", "Neue Filme", "Neue Serien", "Im Trend", "Am besten bewertet"), new ArrayList<>(rows().keySet()));
        // The first page of a row holds 8 cards; the second RIGHT below brings it to 12.
        assertEquals(8, rows().get("Empfohlen für dich").size());
        String first = focused();
        // The title and the detail views above the rows follow the focused card.
        assertEquals(first, text(R.id.title));
        host.press(RIGHT);
        assertEquals(focused(), text(R.id.title));
        assertFalse(focused().equals(first));
        assertFalse(text(R.id.description).isEmpty());
        assertTrue(((ViewGroup) host.current().findViewById(R.id.details_wrapper)).getChildCount() > 0);
        assertTrue(host.current().findViewById(R.id.img_banner).isShown());
        // near the row's end its next page comes
        host.press(RIGHT);
        assertTrue(host.waitFor(() -> rows().get("Empfohlen für dich").size() == 12, 10000));
        ObjectAdapter row = ((ListRow) ((MovieListRows) section(R.id.list_fragment)).getAdapter().get(0)).getAdapter();
        Map<String, Object> ribbons = new LinkedHashMap<>();
        for (int i = 0; i < row.size(); i++) {
            Card card = (Card) row.get(i);
            // Ribbons are compared through getConstantState, because drawables loaded from the
            // same resource are separate objects that share it.
            ribbons.put(card.getTitle(), card.getRibbon() == null ? null : card.getRibbon().getConstantState());
        }
        assertEquals(App.instance().getDrawable(R.drawable.ribbon_tv).getConstantState(), ribbons.get("Hafenwache"));
        assertEquals(App.instance().getDrawable(R.drawable.ribbon_cineline).getConstantState(), ribbons.get("Das Erbe der Berge"));
        assertNull(ribbons.get("Sternenstaub"));

        // remembered on the detail page: back home the watchlist row comes
        host.press(OK);
        String remembered = toggleWatchlist("MERKEN", "NICHT MERKEN");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity && rows().containsKey("Mein Merkzettel"), 10000));
        assertEquals(Arrays.asList(remembered), rows().get("Mein Merkzettel"));
    }

    @Test
    public void cardMenuActsOnContinueRecommendedAndWatchlist() {
        // Gives max a watching progress before login, so the home shows the Weiterschauen row.
        host.backend.watched("max", 1, 30);
        home();
        assertEquals(Arrays.asList("Der letzte Sommer"), rows().get("Weiterschauen"));
        // UP moves focus from Empfohlen für dich to the Weiterschauen row above it.
        host.press(UP);
        assertEquals("Der letzte Sommer wurde zum Merkzettel hinzugefügt", cardMenu("Zu Merkzettel hinzufügen",
                "Aus der Liste entfernen", "Zu Merkzettel hinzufügen", "Abbrechen"));
        assertTrue(host.waitFor(() -> rows().containsKey("Mein Merkzettel"), 10000));
        // Once the film is on the watchlist, its card menu offers removal from the watchlist in
        // place of adding.
        assertEquals("Der letzte Sommer wird nicht mehr vorgeschlagen", cardMenu("Aus der Liste entfernen",
                "Aus der Liste entfernen", "Aus Merkzettel entfernen", "Abbrechen"));
        // Removing the only card from Weiterschauen drops that row, and focus lands on a card in
        // Empfohlen für dich.
        assertTrue(host.waitFor(() -> !rows().containsKey("Weiterschauen") && rows().get("Empfohlen für dich").contains(focused()), 10000));

        String title = focused();
        // The menu names the kind of title, so the expected entry depends on which of the two
        // series is focused.
        String kind = Arrays.asList("Hafenwache", "Die Sternwarte").contains(title) ? "Diese Serie" : "Dieser Film";
        assertEquals(title + " wurde als gesehen markiert", cardMenu("Als gesehen markieren",
                "Als gesehen markieren", kind + " interessiert mich nicht", "Zu Merkzettel hinzufügen", "Abbrechen"));
        assertTrue(host.waitFor(() -> !rows().get("Empfohlen für dich").contains(title), 10000));
    }

    @Test
    public void discoverPagesAndFiltersWithGenresOfTheChosenTypes() {
        home();
        go(5);
        // a first page of eight, the rest as the selection is within three rows of the end
        assertTrue(host.waitFor(() -> "Entdecken".equals(text(R.id.title)) && grid().size() == 12 && focused() != null, 10000));
        assertEquals(focused(), ((TextView) host.focus().findViewById(R.id.title_text)).getText().toString());
        assertTrue(((RatingBar) host.focus().findViewById(R.id.star_rating)).getRating() > 0);

        // UP moves from the grid to the header, and OK there opens the filter screen.
        host.press(UP);
        host.press(OK);
        assertTrue(host.waitFor(() -> !(host.current() instanceof MainActivity) && !loading() && host.focus() != null, 10000));
        assertEquals(SERIES_GENRES, onlySeries("discovery_filter_genres"));
        preference("Genres");
        assertTrue(host.waitFor(() -> Host.dialog() != null, 5000));
        // Adds Krimi to the genres; together with series as type, only Hafenwache remains.
        choose("Krimi");
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        preference("Filter anwenden");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity && grid().equals(Arrays.asList("Hafenwache")), 10000));
    }

    @Test
    public void watchlistReloadsWhenChangedElsewhereAndFilters() {
        home();
        for (String id : new String[] {"11", "5", "1"}) {
            ((DashboardFragment) section(0)).vnextAPI.setWatchlist(id, "add").toBlocking().first();
            // A condition that never holds just lets 20 ms pass between the adds.
            host.waitFor(() -> false, 20);
        }
        go(6);
        // The grid lists the three titles in the reverse of the order they were added.
        assertTrue(host.waitFor(() -> grid().equals(Arrays.asList("Der letzte Sommer", "Schattenjagd", "Hafenwache")) && focused() != null, 10000));
        // forgotten on the detail page: back on the list it is gone
        host.press(OK);
        assertEquals("Der letzte Sommer", toggleWatchlist("NICHT MERKEN", "MERKEN"));
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity && grid().equals(Arrays.asList("Schattenjagd", "Hafenwache")), 10000));

        host.press(UP);
        host.press(OK);
        assertTrue(host.waitFor(() -> !(host.current() instanceof MainActivity) && !loading() && host.focus() != null, 10000));
        assertEquals(SERIES_GENRES, onlySeries("watchlist_filter_genres"));
        preference("Filter anwenden");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity && grid().equals(Arrays.asList("Hafenwache")), 10000));
    }

    /** Types into the television search and returns the titles it then lists. */
    private List<String> search(Fragment section, String query) {
        // Focus must be in the search editor for host.type() to reach it.
        host.current().findViewById(R.id.lb_search_text_editor).requestFocus();
        host.type(query);
        AndroidSearchFragment search = (AndroidSearchFragment) section.getChildFragmentManager().findFragmentById(R.id.iptv_list_fragment);
        // This wait is not asserted; if no results come, the get(0) below fails instead.
        host.waitFor(() -> search.getResultsAdapter().size() > 0, 10000);
        // as a person does, goes on once the screen has finished that search
        host.waitFor(() -> !loading(), 10000);
        // Only the first result row is read.
        return titles(((ListRow) search.getResultsAdapter().get(0)).getAdapter());
    }

    @Test
    public void televisionSectionAndActivitySearchTitles() {
        home();
        go(7);
        assertTrue(host.waitFor(() -> section(0) != null && section(0).getView() != null && !loading(), 10000));
        assertTrue(((View) menu().navigationElements.get(7)).isActivated());
        assertEquals(Arrays.asList("Sternenstaub", "Die Sternwarte"), search(section(0), "stern"));

        // the TV's launcher offers it beside the app; its loading overlay goes once it shows
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(App.instance().getPackageName());
        for (ResolveInfo entry : App.instance().getPackageManager().queryIntentActivities(launcher, 0)) {
            if (entry.activityInfo.name.equals(TelevisionActivity.class.getName()) && entry.activityInfo.exported) {
                host.launch(launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name));
            }
        }
        assertTrue(host.waitFor(() -> host.current() instanceof TelevisionActivity && host.current().findViewById(R.id.loading).getVisibility() == View.GONE, 10000));
        Fragment dashboard = ((TelevisionActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(Arrays.asList("Hafenwache"), search(dashboard, "hafen"));
    }

    @Test
    public void menuEntersTheSameItemAgainAfterBack() {
        home();
        go(3);
        assertTrue(host.waitFor(() -> focused() != null && rows().containsKey("Action"), 10000));
        Fragment movies = section(0);
        // BACK opens the menu on the movies item, and OK enters it again with a new fragment,
        // which is why the wait checks for a different instance.
        host.press(BACK);
        assertTrue(menu().isOpen());
        host.press(OK);
        assertFalse(menu().isOpen());
        assertTrue(host.waitFor(() -> section(0) != movies && focused() != null && rows().containsKey("Action"), 10000));
    }

    @Test
    public void homeComesBackAfterTheScreenIsRecreated() {
        home();
        // After recreation the app shows the home rows again; after the second recreate below it
        // shows home rather than discover.
        host.recreate();
        assertTrue(host.waitFor(() -> focused() != null && rows().containsKey("Empfohlen für dich"), 10000));
        go(5);
        assertTrue(host.waitFor(() -> grid().size() == 12 && focused() != null, 10000));
        host.recreate();
        assertTrue(host.waitFor(() -> focused() != null && rows().containsKey("Empfohlen für dich"), 10000));
    }

    @Test
    public void filterScreensFinishLoadingWhenTheGenresFail() {
        // With the backend stopped every request fails, and each filter screen must still end its
        // loading state and take focus.
        host.backend.stop();
        host.launch(new Intent(App.instance(), DiscoverFilterActivity.class));
        assertTrue(host.waitFor(() -> host.current() instanceof DiscoverFilterActivity && !loading() && host.focus() != null, 10000));
        host.press(BACK);
        host.launch(new Intent(App.instance(), WatchlistFilterActivity.class));
        assertTrue(host.waitFor(() -> host.current() instanceof WatchlistFilterActivity && !loading() && host.focus() != null, 10000));
    }
}
