/*
 * Shows the discovery filter as a leanback settings screen and keeps the chosen types, genres and
 * order in the app session. The outer fragment opens either the root screen or a nested screen
 * from one XML resource. Each screen is hosted in a PrefFragment that wires its top-level
 * preferences to shared click and change listeners. Those listeners write the session, raise the
 * FilterHasChanged flag and refill the genre list, which comes from a day-long cache in the
 * session or, once that is stale, from the API. A static stack of attached PrefFragments lets
 * dialog preferences find their preference on the screen on top.
 */
package to.vnext.andromeda.ui.discover;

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
import java.util.Iterator;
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

public class DiscoverFilterFragment extends LeanbackSettingsFragment implements
        DialogPreference.TargetFragment {

    /**
     * Holds attached PrefFragments: onAttach pushes and onDetach pops the top, so the top is the
     * fragment pushed last and not yet popped. It is static, so every instance shares it.
     */
    private static final Stack<Fragment> fragments = new Stack<>();


    public static DiscoverFilterFragment newInstance() {
        Bundle args = new Bundle();

        DiscoverFilterFragment fragment = new DiscoverFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Forwards to the host activity, so it only works while the fragment is attached to a
     * BaseTVActivity.
     */
    public void setLoading(Boolean visible) {
        ((BaseTVActivity) getActivity()).setLoading(visible);
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        // The root screen is built with a null root key, so PrefFragment inflates the whole
        // resource; the loading indicator is cleared once the screen is started.
        startPreferenceFragment(buildPreferenceFragment(R.xml.discover_filter, null));
        setLoading(false);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        // Returning false leaves fragment preferences unhandled here; this class opens only nested
        // screens.
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(
            PreferenceFragment preferenceFragment, PreferenceScreen preferenceScreen) {
        // A nested screen reuses the same XML, rooted at the tapped screen's key; returning true
        // tells the framework the screen was opened here.
        PreferenceFragment frag = buildPreferenceFragment(R.xml.discover_filter,
                preferenceScreen.getKey());
        startPreferenceFragment(frag);
        return true;
    }

    @Override
    public Preference findPreference(CharSequence prefKey) {
        // Dialog preferences look their preference up through this TargetFragment method. It
        // searches only the PrefFragment on top of the stack, and Stack.peek throws
        // EmptyStackException when none is attached.
        return ((PreferenceFragment) fragments.peek()).findPreference(prefKey);
    }


    /**
     * Packs the resource id and root key into arguments that PrefFragment.onCreatePreferences
     * reads back; a null root means the full resource.
     */
    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {
        PreferenceFragment frag = new PrefFragment();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", preferenceResId);
        args.putString("root", root);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Hosts one screen of filter preferences. Its two listeners are fields, so every preference on
     * the screen shares the same two instances.
     */
    public static class PrefFragment extends LeanbackPreferenceFragment {

        @Inject VnextAPI vnextAPI;

        /**
         * Injection runs in the constructor, so vnextAPI is set before any lifecycle callback can
         * reach getGenres.
         */
        public PrefFragment() {
            App.instance().appComponent().inject(this);
        }

        /**
         * Handles taps by preference key; any other key only produces the log line. It returns
         * false, so the click is not reported as consumed.
         */
        private Preference.OnPreferenceClickListener preferenceOnClick = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Timber.tag(this.getClass().getSimpleName()).d("preferenceOnClick: %s", preference.getKey());

                switch (preference.getKey()) {
                    // Apply only closes the activity, because each value was stored as it changed.
                    case "discovery_filter_apply":
                        getActivity().finish();
                        break;
                    // Reset empties types and genres and then refills the genre list. setGenres
                    // treats the empty type set as all types, so every cached genre is offered
                    // again, with none selected.
                    case "discovery_filter_reset":
                        App.instance().session().setStringSet("discovery_filter_types", Collections.emptySet());
                        App.instance().session().setStringSet("discovery_filter_genres", Collections.emptySet());
                        getGenres((MultiSelectListPreference)getPreferenceScreen().findPreference("discovery_filter_genres"));

                        // The order goes back to trending, and the flag makes DiscoverFragment
                        // reload its list on resume.
                        App.instance().session().setString("discovery_filter_order", "trending");
                        App.instance().session().setBoolean("FilterHasChanged", true);
                        break;
                    case "discovery_filter_genres":
                        // Tapping genres refills its entries so they match any types chosen in the
                        // meantime.
                        getGenres((MultiSelectListPreference) preference);
                        break;
                }

                return false;
            }
        };


        /**
         * Runs before a changed value is stored. Every change sets the flag, and returning true
         * lets the preference accept newValue.
         */
        private Preference.OnPreferenceChangeListener preferenceOnChange = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Timber.tag(this.getClass().getSimpleName()).d("onPreferenceChange: %s => %s", preference.getKey(), newValue.toString());

                // Set Filter has changed
                App.instance().session().setBoolean("FilterHasChanged", true);

                switch (preference.getKey()) {
                    case "discovery_filter_genres":
                        Set<String> selectedGenres = ((MultiSelectListPreference) preference).getValues();
                        for (String genre: selectedGenres) {
                            Timber.tag(this.getClass().getSimpleName()).d("Genre Filter: %s", genre);
                        }
                        break;
                    case "discovery_filter_types":

                        // The new types go to the session at once, because the genre refill below
                        // reads types from the session and the preference has not stored newValue
                        // yet.
                        App.instance().session().setStringSet("discovery_filter_types", (Set<String>) newValue);

                        // Only the genre preference on this same screen is refilled.
                        for (int i=0; i < getPreferenceScreen().getPreferenceCount(); i++) {
                            if (getPreferenceScreen().getPreference(i).getKey().equals("discovery_filter_genres")) {
                                loadPreference(getPreferenceScreen().getPreference(i));
                            }
                        }

                        break;
                    default: break;
                }

                return true;
            }
        };


        /**
         * Prepares a preference when its screen is built or the types change: genres get their
         * entries filled, types get defaults, and other keys are left as they are.
         */
        private void loadPreference(Preference preference) {

            Timber.tag(this.getClass().getSimpleName()).d("loadPreference: %s", preference.getKey());

            switch (preference.getKey()) {
                case "discovery_filter_genres":
                    getGenres((MultiSelectListPreference)preference);
                    break;
                case "discovery_filter_types":

                    MultiSelectListPreference container = (MultiSelectListPreference)preference;

                    // An empty type selection is replaced by every value of
                    // discovery_filter_type_values, so the screen starts with all types chosen
                    // instead of none.
                    if (container.getValues().size() == 0) {

                        container.setValues(
                                new HashSet<>(Arrays.asList(App.instance().getResources().getStringArray(R.array.discovery_filter_type_values)))
                        );

                    }

                    break;
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Reads the arguments written by buildPreferenceFragment.
            String root = getArguments().getString("root", null);
            int prefResId = getArguments().getInt("preferenceResource");
            // Without a root the whole resource is added; with a root, setPreferencesFromResource
            // shows only the screen under that key.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }


            // Only direct children of the screen are visited; each is loaded and then given the
            // shared change and click listeners.
            for (int i=0; i < getPreferenceScreen().getPreferenceCount(); i++) {
                Preference p = getPreferenceScreen().getPreference(i);

                loadPreference(p);

                p.setOnPreferenceChangeListener(preferenceOnChange);
                p.setOnPreferenceClickListener(preferenceOnClick);
            }
        }


        /**
         * Refreshes the cached genre list when it is older than a day and then fills the
         * preference; with a fresh cache it fills the preference at once. Loading shows only while
         * a request runs, and setGenres clears it on each path.
         */
        private void getGenres(MultiSelectListPreference preference) {
            Long lastChecked = Long.parseLong(App.instance().session().getString("GenresLastChecked", "0"));
            // A day is 1000*60*60*24 = 86,400,000 ms, and the default "0" makes the first call
            // always fetch. Example: a last check 10 hours ago is newer than now minus a day, so
            // the cache is used.
            if (lastChecked < new Date().getTime() - (1000 * 60 * 60 * 24)) {
                setLoading(true);
                App.instance().addRequest(
                        vnextAPI.getGenres()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        responseGenres -> {
                                            // The whole response is stored as JSON, together with
                                            // the fetch time in milliseconds that the next call
                                            // compares against.
                                            String json = new Gson().toJson(responseGenres);
                                            App.instance().session().setString("Genres", json);
                                            App.instance().session().setString("GenresLastChecked", ((Long)(new Date().getTime())).toString());

                                            // Both callbacks run on the main thread because of
                                            // observeOn, so setGenres can update the preference.
                                            setGenres(preference);
                                        },

                                        throwable -> {
                                            // On failure nothing is cached and the timestamp stays
                                            // old, so the next call tries again. Genres cached
                                            // earlier are offered meanwhile.
                                            Timber.tag("DiscoverFilterFragments").e("Error receiving Genres: %s", throwable.getMessage());
                                            setGenres(preference);
                                        }
                                )
                );
            } else {

                setGenres(preference);
            }
        }

        /**
         * Fills the genre preference from the cached JSON. Entries are the names of genres that
         * match a selected type, values are those names lowercased, and the earlier session
         * selection is applied again. With no cache, only the loading indicator is cleared.
         */
        private void setGenres(MultiSelectListPreference preference) {
            String json = App.instance().session().getString("Genres", "");
            if (! json.isEmpty()) {
                ResponseGenres genres = new Gson().fromJson(json, ResponseGenres.class);

                Boolean found = false;

                // Types come from the session, and a missing set and an empty set both mean every
                // type value from the resources.
                Set<String> types = App.instance().session().getStringSet("discovery_filter_types", new HashSet<>(Arrays.asList(App.instance().getResources().getStringArray(R.array.discovery_filter_type_values))));
                if (types.size() == 0) {
                    types = new HashSet<>(Arrays.asList(App.instance().getResources().getStringArray(R.array.discovery_filter_type_values)));
                }

                ArrayList<String> outArray = new ArrayList<>();
                ArrayList<String> outArrayValues = new ArrayList<>();

                // The stored genre selection is read before the entries change, and it is what
                // gets restored below.
                ArrayList<CharSequence> selectedGenres = new ArrayList<>(App.instance().session().getStringSet("discovery_filter_genres", Collections.emptySet()));

                // Offer only genres that belong to one of the selected types
                if (genres != null) {
                    for (Genre genre : genres.getGenres()) {
                        found = false;

                        Iterator<String> i = types.iterator();

                        // Stops at the first selected type that matches, so each genre is added at
                        // most once.
                        while ((i.hasNext()) && (!found)) {
                            String type = i.next();

                            // Genre types are a comma-separated list compared by exact string.
                            // Example: types "a,b" match a selection holding "b", but "a, b" does
                            // not, because of the space.
                            for (String t : genre.getTypes().split(",")) {
                                if (t.equals(type)) {
                                    found = true;
                                    break;
                                }
                            }
                        }

                        if (found) {
                            outArray.add(genre.getName());
                            // Values are lowercased names, so the stored genre selection holds
                            // lowercase names, and DiscoverFragment joins those into its request.
                            outArrayValues.add(genre.getName().toLowerCase());
                        }
                    }
                }

                CharSequence[] out = outArray.toArray(new CharSequence[0]);
                CharSequence[] outV = outArrayValues.toArray(new CharSequence[0]);




                Set<String> preferences = new HashSet<>();
                for (CharSequence genre: selectedGenres) {
                    preferences.add(genre.toString());
                }


                preference.setEntries(out);
                preference.setEntryValues(outV);
                // Applies the selection read earlier again, so refreshing the entries keeps what
                // was chosen before.
                preference.setValues(preferences);

                // The session copy is rewritten from the preference so both hold the same set.
                App.instance().session().setStringSet("discovery_filter_genres", preference.getValues());
            }

            // Reached on every path, including an empty cache, so the loading indicator is always
            // cleared.
            setLoading(false);
        }

        public void setLoading(Boolean visible) {
            ((BaseTVActivity) getActivity()).setLoading(visible);
        }

        @Override
        public void onAttach(Context context) {

            // Pushed before super.onAttach, so the stack already holds this screen while the
            // framework attaches it.
            fragments.push(this);

            super.onAttach(context);
        }

        @Override
        public void onDetach() {

            // Pops the top entry, which is this fragment only when screens detach in the reverse
            // order of attaching.
            fragments.pop();
            super.onDetach();
        }


    }


    /**
     * Copies the string form of each element into a new set; an empty array gives an empty set.
     */
    private static Set<String> convertToSet(CharSequence[] array) {
        Set<String> out = new HashSet<>();

        for (CharSequence o: array) {
            out.add(o.toString());
        }

        return out;
    }
}
