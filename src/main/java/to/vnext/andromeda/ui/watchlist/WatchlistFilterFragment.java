/*
 * Presents the watchlist filter as leanback settings screens built from R.xml.watchlist_filter and
 * stores the choices in the app session. The outer fragment creates a PrefFragment for the initial
 * screen and one for each nested screen, passing the XML resource and the root key as arguments.
 * Each PrefFragment attaches click and change listeners to its top-level preferences. Genre
 * entries come from a genre list cached in the session as JSON, refreshed from VnextAPI at most
 * once a day and narrowed to the selected content types. Changes set the session flag
 * FilterHasChanged, which WatchlistFragment reads when it resumes.
 */
package to.vnext.andromeda.ui.watchlist;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.Genre;
import to.vnext.andromeda.data.models.ResponseGenres;
import to.vnext.andromeda.ui.base.BaseTVActivity;

/**
 * Implementing DialogPreference.TargetFragment lets preference dialogs look up their preference
 * through findPreference below.
 */
public class WatchlistFilterFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {

    /**
     * Static stack of attached PrefFragments, shared by every instance: onAttach pushes and
     * onDetach pops, so the top is the most recently attached screen as long as screens detach in
     * reverse attach order.
     */
    private static final Stack<Fragment> fragments = new Stack<>();

    public WatchlistFilterFragment() {
        super();
    }


    public static WatchlistFilterFragment newInstance() {
        Timber.tag("WatchlistFilterFragment").e("newInstance()");
        Bundle args = new Bundle();
        WatchlistFilterFragment fragment = new WatchlistFilterFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Assumes the host activity is a BaseTVActivity; any other host throws ClassCastException on
     * the cast.
     */
    public void setLoading(Boolean loading) {
        ((BaseTVActivity) getActivity()).setLoading(loading);
    }

    /**
     * The root screen gets a null root key, so the whole resource is inflated; the loading
     * indicator is cleared once the fragment has been handed over.
     */
    @Override
    public void onPreferenceStartInitialScreen() {
        startPreferenceFragment(buildPreferenceFragment(R.xml.watchlist_filter, null));
        setLoading(false);
    }

    /**
     * Returning false leaves fragment-type preferences to the default handling; none are started
     * here.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference preference) {
        return false;
    }

    /**
     * Each nested PreferenceScreen opens as a new PrefFragment from the same XML, rooted at that
     * screen's key; returning true marks the request as handled.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        startPreferenceFragment(buildPreferenceFragment(R.xml.watchlist_filter, pref.getKey()));

        return true;
    }

    /**
     * Dialogs resolve keys against the top of the stack, the screen attached last; Stack.peek
     * throws EmptyStackException when no PrefFragment is attached.
     */
    @Override
    public Preference findPreference(CharSequence key) {
        return ((PreferenceFragment) fragments.peek()).findPreference(key);
    }

    /**
     * The argument keys preferenceResource and root must match those read in
     * PrefFragment.onCreatePreferences; a null root means the top-level screen.
     */
    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {
        PreferenceFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", preferenceResId);
        args.putString("root", root);
        fragment.setArguments(args);
        return fragment;
    }

    private static Set<String> convertToSet(CharSequence[] values) {
        Set<String> valueSet = new HashSet<>();
        for (CharSequence v : values) {
            valueSet.add(v.toString());
        }
        return valueSet;
    }

    /**
     * One settings screen. Its vnextAPI is injected in the constructor, so it is set before
     * onCreatePreferences can start a genre fetch.
     */
    public static class PrefFragment extends LeanbackPreferenceFragment {
        @Inject
        VnextAPI vnextAPI;

        public PrefFragment() {

            App.instance().appComponent().inject(this);
        }

        /* Handles the clicks on all the preference elements */
        private final Preference.OnPreferenceClickListener preferenceOnClick = new Preference.OnPreferenceClickListener() {
            // Returning false at the end lets the preference's own click handling run as well,
            // such as opening the multi-select dialog.
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Timber.tag(getClass().getSimpleName()).d("preferenceOnClick: %s", preference.getKey());

                switch (preference.getKey()) {
                    // Genre entries are rebuilt on every click so they follow the current type
                    // selection and the cache age.
                    case "watchlist_filter_genres":
                        getGenres((MultiSelectListPreference) preference);
                        break;
                    case "watchlist_filter_reset":
                        // Reset empties both stored selections before rebuilding the genre list,
                        // so setGenres sees no types, falls back to every default type and
                        // restores an empty genre selection.
                        App.instance().session().setStringSet("watchlist_filter_types", Collections.emptySet());
                        App.instance().session().setStringSet("watchlist_filter_genres", Collections.emptySet());
                        getGenres((MultiSelectListPreference) getPreferenceScreen().findPreference("watchlist_filter_genres"));
                        // Order goes back to the string "null", the same default that
                        // WatchlistFragment.loadList uses when no order is stored.
                        App.instance().session().setString("watchlist_filter_order", "null");

                        // Raised so WatchlistFragment.onResume reloads the list with the cleared
                        // filters.
                        App.instance().session().setBoolean("FilterHasChanged", true);
                        break;
                    case "watchlist_filter_apply":
                        // Apply only closes the activity; the choices are already in the session,
                        // and each accepted change has already set FilterHasChanged.
                        getActivity().finish();
                        break;
                    default:
                        break;

                }
                return false;
            }
        };

        /**
         * Prepares one preference by key: genres get their entries built, and an empty type
         * selection is replaced by all values of R.array.discovery_filter_type_values. Other keys
         * are left as they are.
         */
        private void loadPreference(Preference preference) {
            Timber.tag(getClass().getSimpleName()).d("loadPreference: %s", preference.getKey());
            switch (preference.getKey()) {
                case "watchlist_filter_genres":
                    getGenres((MultiSelectListPreference) preference);
                    break;
                case "watchlist_filter_types":
                    MultiSelectListPreference presf = (MultiSelectListPreference) preference;
                    if (presf.getValues().size() == 0) {
                        presf.setValues(new HashSet<>(Arrays.asList(App.instance().getResources().getStringArray(R.array.discovery_filter_type_values))));
                    }
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The rootKey parameter is not used; the root comes from the arguments set in
            // buildPreferenceFragment.
            String root = getArguments().getString("root", null);
            int prefResId = getArguments().getInt("preferenceResource");

            // Without a root the whole resource is added; with one, only the nested screen with
            // that key becomes this fragment's screen.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }

            // Only direct children of the screen are visited, so preferences nested inside a
            // category or sub-screen get neither loading nor listeners here.
            for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
                Preference preference = getPreferenceScreen().getPreference(i);
                loadPreference(preference);
                preference.setOnPreferenceChangeListener(preferenceOnChange);
                preference.setOnPreferenceClickListener(preferenceOnClick);
            }
        }

        /* Listens for changes in the preferences and flags the filter as changed */
        private final Preference.OnPreferenceChangeListener preferenceOnChange = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Timber.tag(getClass().getSimpleName()).d("onPreferenceChange: %s => %s", preference.getKey(), newValue.toString());
                // Every change that reaches this listener marks the filter as changed, whatever
                // its key.
                App.instance().session().setBoolean("FilterHasChanged", true);
                switch (preference.getKey()) {
                    case "watchlist_filter_genres":
                        // This case only logs; nothing is written to the session here.
                        for (String g : ((MultiSelectListPreference) preference).getValues()) {
                            Timber.tag(getClass().getSimpleName()).d("Genre Filter: %s", g);
                        }
                        break;
                    case "watchlist_filter_types":
                        // The new types go to the session first because setGenres reads the type
                        // filter from there; then the genre preference is reloaded so its entries
                        // match, e.g. narrowing from two types to one drops genres tagged only
                        // with the other.
                        App.instance().session().setStringSet("watchlist_filter_types", (Set<String>) newValue);
                        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {

                            if (getPreferenceScreen().getPreference(i).getKey().equals("watchlist_filter_genres")) {
                                loadPreference(getPreferenceScreen().getPreference(i));
                            }
                        }
                        break;
                }
                // Returning true lets the preference keep the new value.
                return true;
            }
        };

        /**
         * Refreshes the cached genre list when it is stale, then fills the preference via
         * setGenres. A missing timestamp reads as 0, which is older than any current time minus a
         * day, so the first call always fetches.
         */
        private void getGenres(MultiSelectListPreference preference) {
            Long lastUpdate = Long.parseLong(App.instance().session().getString("GenresLastChecked", "0"));
            // if lastUpdate not older than 1 day, use cached genres
            if (lastUpdate < (new Date().getTime() - 1000 * 60 * 60 * 24)) {
                // The threshold is 1000*60*60*24 = 86,400,000 ms: a check stored 25 hours ago
                // falls below now minus that and refetches, while one from 2 hours ago uses the
                // cache. setGenres clears the indicator set here.
                setLoading(true);
                // The request runs on the io scheduler and delivers on the main thread, where the
                // preference can be updated; the subscription is handed to App.addRequest.
                App.instance().addRequest(vnextAPI.getGenres()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            // The whole response is stored as JSON under Genres, and the current
                            // epoch milliseconds under GenresLastChecked as a decimal string,
                            // which the Long.parseLong read above expects.
                            String ser = new Gson().toJson(response);
                            App.instance().session().setString("Genres", ser);
                            App.instance().session().setString("GenresLastChecked", ((Long) (new Date().getTime())).toString());
                            setGenres(preference);
                        }, error -> {
                            // Genres cached earlier are offered; setGenres also clears the loading state.
                            Timber.tag("WatchlistFilterFrag").e("Error receiving Genres: %s", error.getMessage());
                            setGenres(preference);
                        }));
            } else {
                setGenres(preference);
            }
        }

        /**
         * Fills the multi-select from the cached JSON: a genre is offered when any comma-separated
         * token of its types equals any selected type, shown by its name and stored under its
         * lower-cased name.
         */
        private void setGenres(MultiSelectListPreference preference) {
            String ser = App.instance().session().getString("Genres", "");
            Boolean filter = false;
            // With no cache, the entries stay as they were and only the loading indicator is
            // cleared.
            if (!ser.isEmpty()) {
                ResponseGenres BaseGenres = new Gson().fromJson(ser, ResponseGenres.class);

                /* Get type filter from session (and sane defaults) */
                Set<String> filterType = App.instance().session().getStringSet("watchlist_filter_types", new HashSet<>(Arrays.asList(App.instance().getResources().getStringArray(R.array.discovery_filter_type_values))));
                // A stored but empty type set is treated like a missing one, so all default types
                // apply.
                if (filterType.size() == 0) {
                    filterType = new HashSet<>(Arrays.asList(App.instance().getResources().getStringArray(R.array.discovery_filter_type_values)));
                }
                ArrayList<CharSequence> genreNames = new ArrayList<>();
                ArrayList<CharSequence> genreIds = new ArrayList<>();
                // The previous genre selection is read before the entries are replaced, then
                // restored afterwards.
                ArrayList<CharSequence> returnValue = new ArrayList<>(App.instance().session().getStringSet("watchlist_filter_genres", Collections.emptySet()));

                if(BaseGenres != null) {
                    for (Genre g : BaseGenres.getGenres()) {

                        // Reset for each genre and only ever set to true: a genre whose types are
                        // "a,b" is kept when the selected types include "b", and skipped for
                        // {"c"}.
                        filter = false;
                        for (String type : filterType) {
                            String[] genreType = g.getTypes().split(",");
                            for (String gt : genreType) {
                                if (gt.equals(type)) {
                                    filter = true;
                                }
                            }
                        }
                        if (filter) {
                            genreNames.add(g.getName());
                            // Entry values are lower-cased names, so a genre named Drama is stored
                            // as drama.
                            genreIds.add(g.getName().toLowerCase());
                        }
                    }
                }
                CharSequence[] target_names = genreNames.toArray(new CharSequence[0]);
                CharSequence[] target_ids = genreIds.toArray(new CharSequence[0]);

                Set<String> returnValueStr = new HashSet<>();


                for (CharSequence value : returnValue) {
                    returnValueStr.add(value.toString());
                }
                preference.setEntries(target_names);
                preference.setEntryValues(target_ids);
                preference.setValues(returnValueStr);

                // Writes back what the preference now holds, keeping the session and the widget in
                // step.
                App.instance().session().setStringSet("watchlist_filter_genres", preference.getValues());
            }
            // Also reached from the error callback in getGenres, which clears the indicator set
            // before the request.
            setLoading(false);
        }

        public void setLoading(Boolean loading) {
            ((BaseTVActivity) getActivity()).setLoading(loading);
        }

        @Override
        public void onAttach(Context context) {
            // Registers this screen on the shared stack consulted by findPreference.
            fragments.push(this);
            super.onAttach(context);
        }

        @Override
        public void onDetach() {
            // Pops whatever is on top, not necessarily this instance; Stack.pop throws
            // EmptyStackException on an empty stack.
            fragments.pop();
            super.onDetach();
        }
    }
}
