/*
 * Robolectric tests that drive the app on a TV configuration as a viewer would, through a Host
 * that stands in for the system and a stub backend. Most tests log in, click a home card to reach
 * the detail page, then press its buttons or keys and check what follows: labels and rows on
 * screen, the intents kept in host.external for the external player, the progress the backend
 * stored, and the dialogs that pop up. A few tests instead bind a single view holder or card, or
 * parcel a model, with no activity at all. The private helpers find views by type and shown text
 * through a depth-first walk of the window, climb to clickable or row ancestors, and search nested
 * fragments. Each test runs between the @Before setup, which switches touch mode off and turns on
 * Host's frame pass, and the @After stop, which cancels requests and shuts the backend down.
 */
package to.vnext.andromeda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.test.platform.app.InstrumentationRegistry;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import to.vnext.andromeda.data.models.ResponseMovie;
import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.card.views.EpisodeCardView;
import to.vnext.andromeda.ui.card.views.MovieCardView;
import to.vnext.andromeda.ui.detail.DetailActivity;
import to.vnext.andromeda.ui.detail.DetailViewHolder;
import to.vnext.andromeda.ui.dialog.DialogActivity;
import to.vnext.andromeda.ui.episode.EpisodesActivity;
import to.vnext.andromeda.ui.main.MainActivity;
import to.vnext.andromeda.ui.person.PersonActivity;
import to.vnext.andromeda.ui.player.PlaybackActivity;
import to.vnext.andromeda.ui.player.YTPlayerActivity;
import to.vnext.andromeda.ui.watchlist.WatchlistFragment;

/** Detail page, watchlist, playback with progress, episodes, trailer and person pages (issue 5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class DetailTest {
    /**
     * First key passed to host.backend.progress, next to a title or episode id, when reading what
     * the app saved for the logged-in user.
     */
    private static final int PROFILE = 4;
    /**
     * JUnit makes a new instance for every test, so each test gets its own Host, backend and
     * activity stack.
     */
    private final Host host = new Host();

    /** A TV has no touch screen, so its windows are never in touch mode; its screens draw frames. */
    @Before
    public void tv() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // With frames on, every Host pass ends with a pre-draw dispatch, which lets leanback's
        // entrance transition finish so focus can move.
        host.frames = true;
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void detailPageShowsTheMovieItsCastAndSimilarTitles() {
        open("Sternenstaub");
        // The text doubles as the failure message, so a failing assert names the label that was
        // missing.
        for (String text : new String[] {"(HD)", "2022", "Abenteuer", "Die Crew eines Frachtschiffs entdeckt im Asteroidengürtel ein Signal, das älter ist als die Menschheit."}) {
            assertNotNull(text, find(TextView.class, text));
        }
        // Labels are read from the overview row's actions adapter in adapter order, so the order
        // is asserted too.
        assertEquals(List.of("Film starten", "TRAILER", "MERKEN"), buttons());
        ObjectAdapter rows = detail().getAdapter();
        DetailsOverviewRow overview = (DetailsOverviewRow) rows.get(0);
        // Poster, palette and background arrive asynchronously; the check polls for up to 10 s
        // until all three are set.
        assertTrue(host.waitFor(() -> overview.getImageDrawable() != null && ((ResponseMovie) overview.getItem()).getPaletteColors() != null
                && BackgroundManager.getInstance(host.current()).getDrawable() != null, 10000));
        // Row 0 is the overview, row 1 the cast with three people, and row 2 the similar titles.
        assertEquals("Schauspieler", ((ListRow) rows.get(1)).getHeaderItem().getName());
        assertEquals(3, ((ListRow) rows.get(1)).getAdapter().size());
        assertEquals("Ebenfalls Empfohlen", ((ListRow) rows.get(2)).getHeaderItem().getName());
        assertTrue(((ListRow) rows.get(2)).getAdapter().size() > 0);

        host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitFor(MainActivity.class, 10000));
    }

    /** The overview's holder is bound again to the next movie: its quality label follows that movie. */
    @Test
    public void reboundOverviewShowsTheQualityOfEachMovie() throws Exception {
        // The layout is inflated with no parent and the holder is bound directly, with no
        // presenter or adapter involved.
        View view = LayoutInflater.from(App.instance()).inflate(R.layout.lb_fullwidth_details_overview_description, null);
        DetailViewHolder holder = new DetailViewHolder(view);
        TextView quality = view.findViewById(R.id.movie_quality);
        holder.bind(movie(0));
        // Binding quality 0 first and quality 1 second checks that a rebind replaces the earlier
        // state: with quality 1 the label is visible and reads "(HD)".
        holder.bind(movie(1));
        assertEquals(View.VISIBLE, quality.getVisibility());
        assertEquals("(HD)", quality.getText().toString());
        App.instance().session().setString("prefs_playback_quality_prefer", "manual");
        // After the preference is set to "manual", binding the quality 0 movie must hide the
        // label.
        holder.bind(movie(0));
        assertEquals(View.GONE, quality.getVisibility());
    }

    private static ResponseMovie movie(int quality) throws java.io.IOException {
        // The JSON holds only title and quality; every other field stays at its parsed default.
        return new com.squareup.moshi.Moshi.Builder().build().adapter(ResponseMovie.class).fromJson("{\"title\": \"Sternenstaub\", \"quality\": " + quality + "}");
    }

    @Test
    public void watchlistButtonTogglesTheTitleOnTheWatchlist() {
        open("Sternenstaub");
        click(find(Button.class, "MERKEN"));
        assertTrue(host.waitFor(() -> buttons().contains("NICHT MERKEN"), 10000));
        // Host.toast reads the text from the toast's custom layout, or falls back to Robolectric's
        // toast text.
        assertEquals("Sternenstaub wurde zum Merkzettel hinzugefügt", Host.toast());

        host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitFor(MainActivity.class, 10000));
        // Left moves focus into the home menu, and down is pressed at most 8 times until the
        // watchlist entry has focus; if it never gets focus, center presses whatever is focused
        // and the wait below fails.
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        for (int i = 0; i < 8 && host.focus().getId() != R.id.btn_watchlist; i++) {
            host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The watchlist fragment may be nested inside other fragments, so fragment searches the
        // child managers too; its view must exist before its cards are searched.
        assertTrue(host.waitFor(() -> fragment(WatchlistFragment.class) != null && fragment(WatchlistFragment.class).getView() != null
                && find(fragment(WatchlistFragment.class).getView(), MovieCardView.class, "Sternenstaub") != null, 20000));
    }

    @Test
    public void playingAMovieHandsItToThePlayerAndSavesTheProgress() {
        open("Sternenstaub");
        click(find(Button.class, "Film starten"));
        // No activity of the app takes the ACTION_VIEW video intent, so Host keeps it in external;
        // player(1) waits for the first one.
        Intent player = player(1);
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        // The stream path carries title id 3, the same id under which the backend's progress is
        // checked.
        assertEquals(host.backend.url() + "/stream/movie/3/1.mp4", player.getDataString());
        assertTrue(host.current() instanceof PlaybackActivity);

        // the sync runs 10 s after the start, then every 30 s while the player plays
        host.pass(10_500);
        assertTrue(host.waitFor(() -> host.backend.progress(PROFILE, 3) != null, 10000));
        // 61 s more covers two further 30 s syncs while the player counts as playing.
        host.pass(61_000);
        // the player ends once the last sync has been answered
        assertTrue(host.waitFor(() -> App.instance().getRequests() == null || App.instance().getRequests().stream().allMatch(rx.Subscription::isUnsubscribed), 10000));

        // The player returns 600 000 ms watched of 1 800 000 ms, a third of the film; the backend
        // is then expected to hold 34 for title 3.
        host.answer(0, new Intent().putExtra("position", 600_000).putExtra("duration", 1_800_000));
        assertTrue(host.waitFor(DetailActivity.class, 10000));
        assertTrue(host.waitFor(() -> Integer.valueOf(34).equals(host.backend.progress(PROFILE, 3)), 10000));

        host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitFor(() -> row("Weiterschauen") != null && find(row("Weiterschauen"), MovieCardView.class, "Sternenstaub") != null, 20000));
    }

    @Test
    public void aQualityTheEpisodeLacksIsOfferedInTheOtherOne() {
        // With UHD preferred and only HD available for the episode, the app asks before playing;
        // the positive button accepts HD.
        App.instance().session().setString("prefs_playback_quality_prefer", "uhd");
        open("Die Sternwarte");
        click(find(Button.class, "Serie starten"));
        answer("Diese Folge liegt nur in HD vor. Soll die Folge in dieser Qualität abgespielt werden?", DialogInterface.BUTTON_POSITIVE);
        assertEquals(host.backend.url() + "/stream/episode/12101/1.mp4", player(1).getDataString());
    }

    @Test
    public void theVersionPickerPlays3DAsThe3DBit() {
        // "manual" makes the app show a version picker in a dialog activity instead of choosing a
        // quality itself.
        App.instance().session().setString("prefs_playback_quality_prefer", "manual");
        open("Die Sternwarte");
        click(find(Button.class, "Staffeln & Folgen"));
        assertTrue(host.waitFor(() -> find(EpisodeCardView.class, "Der rote Planet") != null, 10000));
        click(find(EpisodeCardView.class, "Der rote Planet"));
        assertTrue(host.waitFor(DialogActivity.class, 10000));
        assertTrue(host.waitFor(() -> find(TextView.class, "3D") != null, 10000));
        click(find(TextView.class, "3D"));
        // The picked 3D entry must lead to the stream file named 4.mp4 for episode 12102.
        assertEquals(host.backend.url() + "/stream/episode/12102/4.mp4", player(1).getDataString());
    }

    @Test
    public void aReusedEpisodeCardShowsItsDescriptionAgain() {
        EpisodeCardView view = new EpisodeCardView(App.instance());
        // Binding a card without a description first, then one with a description, checks that a
        // reused card shows the description view again.
        view.bind(Card.newInstance().setTitle("Folge 1").setSeen(false).setDescription(null));
        view.bind(Card.newInstance().setTitle("Folge 2").setSeen(false).setDescription("Die Crew kehrt heim."));
        assertEquals(View.VISIBLE, view.findViewById(R.id.details_text).getVisibility());
    }

    @Test
    public void seasonsListPlaysThePickedEpisodeAndOffersTheNextOne() {
        open("Hafenwache");
        click(find(Button.class, "Staffeln & Folgen"));
        // The seasons screen loads asynchronously; the test waits for both the activity and the
        // episode card.
        assertTrue(host.waitFor(() -> host.current() instanceof EpisodesActivity && find(EpisodeCardView.class, "Schlepptau") != null, 10000));
        assertNotNull(find(TextView.class, "Staffel 1"));
        click(find(EpisodeCardView.class, "Schlepptau"));
        assertEquals(host.backend.url() + "/stream/episode/11102/1.mp4", player(1).getDataString());

        // Position equal to duration, 2 700 000 of 2 700 000 ms, marks episode 11102 as fully
        // watched, which the backend must store as 100.
        host.answer(1, new Intent().putExtra("position", 2_700_000).putExtra("duration", 2_700_000));
        // the dialog counts down and plays the next episode by itself
        assertTrue(host.waitFor(() -> Host.dialog() != null, 10000));
        assertEquals(host.backend.url() + "/stream/episode/11103/1.mp4", player(2).getDataString());
        assertEquals(Integer.valueOf(100), host.backend.progress(PROFILE, 11102));

        // Result code 0 is Activity.RESULT_CANCELED; after 60 000 of 2 700 000 ms the app returns
        // to the detail page and asks about the next episode, which is declined.
        host.answer(0, new Intent().putExtra("position", 60_000).putExtra("duration", 2_700_000));
        assertTrue(host.waitFor(DetailActivity.class, 10000));
        answer("Weiter mit der nächsten Folge?", DialogInterface.BUTTON_NEGATIVE);
        click(find(Button.class, "Staffeln & Folgen"));
        // Reopening the seasons list must put focus on the card of episode "Ebbe".
        assertTrue(host.waitFor(() -> host.focus() instanceof EpisodeCardView
                && "Ebbe".equals(((TextView) host.focus().findViewById(R.id.title_text)).getText().toString()), 10000));
    }

    @Test
    public void randomEpisodePlaysAnEpisodeOfTheSeries() {
        App.instance().session().setBoolean("prefs_others_shuffle_option", true);
        open("Hafenwache");
        click(find(Button.class, "Zufällige Folge"));
        // The regex accepts any episode 1 to 3 of season 1 or 2: ids 11101 to 11103 and 11201 to
        // 11203.
        assertTrue(player(1).getDataString().matches(".*/stream/episode/11[12]0[1-3]/1\\.mp4"));
    }

    @Test
    public void trailerOpensTheYouTubePlayerWithTheVideoId() {
        open("Sternenstaub");
        click(find(Button.class, "TRAILER"));
        assertTrue(host.waitFor(YTPlayerActivity.class, 10000));
        assertEquals("Zx8CvB2nM4q", host.current().getIntent().getStringExtra("videoId"));
        // the player view loads its page once the system reports the network
        host.current().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.pass(10);
        WebView web = find(host.current().getWindow().getDecorView(), WebView.class, null);
        assertNotNull(shadowOf(web).getLastLoadDataWithBaseURL());

        // the YouTube page reports ready: the app loads its video, keys control the player
        YouTubePlayerBridge page = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        page.sendYouTubeIFrameAPIReady();
        page.sendReady();
        List<String> calls = new ArrayList<>();
        // The main looper runs one task at a time, collecting each new loaded URL before a later
        // load can overwrite it; the loop stops at two URLs or 100 tasks.
        for (int i = 0; i < 100 && calls.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (shadowOf(web).getLastLoadedUrl() != null && !calls.contains(shadowOf(web).getLastLoadedUrl())) {
                calls.add(shadowOf(web).getLastLoadedUrl());
            }
        }
        assertEquals(List.of("javascript:loadVideo('Zx8CvB2nM4q', 0.0)", "javascript:playVideo()"), calls);
        // DPAD_DOWN in the player activity must be turned into a volume call on the page.
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("javascript:setVolume(95)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void castCardOpensThePersonsTitles() {
        open("Sternenstaub");
        // down passes the overview (it scrolls long texts) on its way to the cast row
        for (int i = 0; i < 3 && !(host.focus() instanceof ImageCardView); i++) {
            host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertTrue(host.focus() instanceof ImageCardView);
        assertEquals("Sofia Keller", ((ImageCardView) host.focus()).getTitleText().toString());
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The person page lists the person's titles, including both Nachtschicht and the film the
        // page was opened from.
        assertTrue(host.waitFor(() -> host.current() instanceof PersonActivity && find(MovieCardView.class, "Nachtschicht") != null, 10000));
        assertNotNull(find(MovieCardView.class, "Sternenstaub"));
        click(find(MovieCardView.class, "Nachtschicht"));
        assertTrue(host.waitFor(() -> host.current() instanceof DetailActivity && find(TextView.class, "Nachtschicht") != null, 10000));
    }

    /** Logs in, waits for the home card with that title and opens its detail page. */
    /** A movie that lacks the optional fields survives being parceled and has no poster, trailer or ribbon. */
    @Test
    public void movieWithoutOptionalFieldsSurvivesParcel() {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        new ResponseMovie().writeToParcel(parcel, 0);
        // The read position is reset to 0, so createFromParcel reads from the start of what
        // writeToParcel wrote.
        parcel.setDataPosition(0);
        ResponseMovie movie = ResponseMovie.CREATOR.createFromParcel(parcel);
        assertNull(movie.inWatchlist());
        assertNull(movie.getYear());
        // Missing boolean flags must read back as false, while missing objects stay null.
        assertFalse(movie.isLine() || movie.isAdult());
        assertNull(movie.getPoster());
        assertNull(movie.getYoutubeId());
    }

    private void open(String title) {
        // Declining "remember" still logs the user in and leads to the home screen.
        host.login("max", "max123", false);
        assertTrue(host.waitFor(() -> find(MovieCardView.class, title) != null, 20000));
        click(find(MovieCardView.class, title));
        // More than one row means the overview and at least one further row have loaded; the
        // message names the activity that is shown instead.
        assertTrue("at " + host.current(), host.waitFor(() -> host.current() instanceof DetailActivity && detail() != null && detail().getAdapter().size() > 1, 20000));
        assertNotNull(find(TextView.class, title));
    }

    private void answer(String question, int button) {
        assertTrue(host.waitFor(() -> Host.dialog() != null, 10000));
        // The question is looked up in the dialog's own window, since find searches only the
        // activity's window.
        assertNotNull(find(Host.dialog().getWindow().getDecorView(), TextView.class, question));
        ((android.app.AlertDialog) Host.dialog()).getButton(button).performClick();
    }

    /** The intent the player got as the n-th one. */
    private Intent player(int n) {
        // n counts from 1, so the n-th intent sits at index n - 1.
        assertTrue(host.waitFor(() -> host.external.size() >= n, 10000));
        return host.external.get(n - 1);
    }

    /** Clicks the view, or the item (card, button) it is part of. */
    private void click(View view) {
        // Card titles and button labels are often not clickable themselves; climbing to the parent
        // reaches the card or button that handles the click.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
        // The 10 ms pass runs the posted work and lets Host follow any activity the click started.
        host.pass(10);
    }

    private DetailsSupportFragment detail() {
        // The detail fragment is looked up by its container id in the current activity, which must
        // be a FragmentActivity.
        return (DetailsSupportFragment) ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private List<String> buttons() {
        // Actions belong to the overview row, the adapter's first item.
        ObjectAdapter actions = ((DetailsOverviewRow) detail().getAdapter().get(0)).getActionsAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < actions.size(); i++) {
            labels.add(((Action) actions.get(i)).getLabel1().toString());
        }
        return labels;
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // The manager's list is copied because child fragments are appended to it while the loop
        // runs, giving a breadth-first search of nested managers.
        List<Fragment> all = new ArrayList<>(((FragmentActivity) host.current()).getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) {
                return type.cast(all.get(i));
            }
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** The home row under that header. */
    private View row(String header) {
        // The header's text view is found first; its ancestors are climbed until the row
        // container, which also holds the row's cards.
        View view = find(TextView.class, header);
        while (view != null && !view.getClass().getSimpleName().equals("RowContainerView")) {
            view = (View) view.getParent();
        }
        return view;
    }

    private <T extends View> T find(Class<T> type, String text) {
        // Returns null while no activity is on the stack.
        return host.current() == null ? null : find(host.current().getWindow().getDecorView(), type, text);
    }

    /** The first view of that type whose text (a card's title) is the given one; any text for null. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Only shown views match, so hidden views and views in detached rows are skipped.
        if (type.isInstance(view) && view.isShown()) {
            // Movie and episode cards are matched by their title_text child, image cards by their
            // title text, other views by their own text.
            View title = view instanceof MovieCardView || view instanceof EpisodeCardView ? view.findViewById(R.id.title_text) : view;
            CharSequence shown = view instanceof ImageCardView ? ((ImageCardView) view).getTitleText()
                    : title instanceof TextView ? ((TextView) title).getText() : null;
            // A null text matches the first shown view of the type.
            if (text == null || shown != null && text.equals(shown.toString())) {
                return type.cast(view);
            }
        }
        // Children are searched depth-first in child order, and the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
