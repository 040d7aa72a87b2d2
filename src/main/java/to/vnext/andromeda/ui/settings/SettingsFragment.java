/*
 * Builds the TV settings screens from the R.xml.settings resource and turns preference clicks and
 * changes into actions: opening install, subscription and confirmation screens, and calling the
 * backend API. The outer fragment only creates PrefFragment instances, one per screen, and passes
 * the resource id and an optional sub-screen key through their arguments. Each PrefFragment pushes
 * itself onto a static stack when attached and pops it on detach, so the outer findPreference asks
 * the topmost attached screen. Confirmations go through DialogActivity with
 * startActivityForResult; the pressed button's id comes back as the result code, and
 * onActivityResult branches on the request code. The host activity's loading indicator is switched
 * on before long-running flows and off again in their result or error handlers.
 */
package to.vnext.andromeda.ui.settings;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import java.util.Stack;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.BuildConfig;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.GuidedStep;
import to.vnext.andromeda.data.models.Profile;
import to.vnext.andromeda.data.models.ResponseUpdate;
import to.vnext.andromeda.ui.abonnement.AbonnementActivity;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.dialog.DialogActivity;
import to.vnext.andromeda.ui.install.InstallActivity;
import to.vnext.andromeda.util.MobileConfirmation;
import to.vnext.andromeda.util.Util;

/**
 * Leanback container that supplies the preference screens; as DialogPreference.TargetFragment it
 * resolves preferences by key for dialog preferences.
 */
public class SettingsFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {
    /**
     * Static and shared by every instance; it holds the attached PrefFragments in attach order.
     * peek on an empty Stack throws EmptyStackException, so findPreference works only while at
     * least one screen is attached.
     */
    private final static Stack<Fragment> fragments = new Stack<>();

    /**
     * The arguments bundle is empty; the screens get their own arguments later in
     * buildPreferenceFragment.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The cast means the host activity must be a BaseTVActivity, or a ClassCastException is
     * thrown.
     */
    public void setLoading(Boolean loading) {
        ((BaseTVActivity) getActivity()).setLoading(loading);
    }

    /**
     * Leanback calls this to show the first screen; the null root loads the whole settings
     * resource.
     */
    @Override
    public void onPreferenceStartInitialScreen() {
        startPreferenceFragment(buildPreferenceFragment(R.xml.settings, null));
        setLoading(false);
    }

    /**
     * A nested PreferenceScreen opens as a new PrefFragment built from the same XML but rooted at
     * that screen's key; returning true tells leanback the event is handled.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        startPreferenceFragment(buildPreferenceFragment(R.xml.settings, pref.getKey()));
        return true;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        return false;
    }

    /**
     * Delegates to the topmost attached screen, which is the one currently shown when screens
     * attach and detach in stack order.
     */
    @Override
    public Preference findPreference(CharSequence key) {
        return ((PreferenceFragment) fragments.peek()).findPreference(key);
    }

    /**
     * The "preferenceResource" and "root" keys must match those read in
     * PrefFragment.onCreatePreferences; a null root there means the full resource.
     */
    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {
        PreferenceFragment fragment = new SettingsFragment.PrefFragment();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", preferenceResId);
        args.putString("root", root);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One settings screen: it loads its preferences, fills in their values from the session, and
     * handles clicks, value changes and dialog results.
     */
    public static class PrefFragment extends LeanbackPreferenceFragment {
        /**
         * Assigned by the injector in the constructor, so it is set before any listener or result
         * handler uses it.
         */
        @Inject
        public VnextAPI vnextAPI;

        /**
         * Request codes that tell onActivityResult which confirmation dialog answered; they must
         * stay distinct from each other.
         */
        public final int UPDATE_REQUEST_CODE = 1;
        public final int PARENTAL_REQUEST_CODE = 2;
        public final int PARENTAL_PWD_REQUEST_CODE = 3;
        public final int RESET_WATCHED_REQUEST_CODE = 4;
        public final int LOGOUT_REQUEST_CODE = 5;


        /**
         * Holds the last update-check response; onActivityResult reads its version and URL when
         * the update button is pressed, so it must be set before that dialog opens.
         */
        public ResponseUpdate update;

        /**
         * Injection in the constructor means every instance, including ones the framework
         * recreates, gets vnextAPI.
         */
        public PrefFragment() {
            App.instance().appComponent().inject(this);

        }

        /**
         * Applies key-specific start state; keys not listed are left as they are.
         * onCreatePreferences calls this before reading session values, so for checkbox and list
         * items the session value read afterwards takes the place of what is set here.
         */
        private void loadPreference(Preference pref) {

            Timber.tag(getClass().getSimpleName()).d("loadPreference: %s", pref.getKey());
            switch (pref.getKey()) {
                case "prefs_version_beta":
                    ((CheckBoxPreference) pref).setChecked(false);
                    break;
                case "prefs_others_parental_control":
                    Profile profile = App.instance().session().getProfile();
                    // A missing profile counts as 99, and the next line also maps 0 to 99.
                    // Example: parental 12 gives "12y"; 0, 99 or 4 fall outside 6..18 and give
                    // "disabled".
                    Integer parental = profile != null ? profile.getParental() : 99;
                    parental = parental == 0 ? 99 : parental;
                    ListPreference lpref = (ListPreference) pref;
                    lpref.setValue(parental >= 6 && parental <= 18 ? parental + "y" : "disabled");
                    // Sessions without premium see the parental item but cannot select or change
                    // it.
                    if (!App.instance().session().getPremium()) {
                        lpref.setSelectable(false);
                        lpref.setEnabled(false);
                    }
                    break;
                case "prefs_version_app_info":
                    // Shows the build version name and Util.SDK_INT in the summary.
                    pref.setSummary("Andromeda Version " + BuildConfig.VERSION_NAME + "\nAndroid SDK Version: " + Util.SDK_INT);
                    break;
            }
        }

        /**
         * Handles clicks on plain Preference items, which onCreatePreferences registers; every
         * branch returns false, so the click also goes on to the default preference handling.
         */
        private final Preference.OnPreferenceClickListener preferenceOnClick = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Timber.tag(this.getClass().getSimpleName()).d("preferenceOnClick: %s", preference.getKey());
                switch (preference.getKey()) {
                    case "prefs_playback_vimu_sideload":
                        // Opens InstallActivity with a fixed title and a URL made from the app_url
                        // string resource plus a download path.
                        Intent InstallIntent = new Intent(getActivity(), InstallActivity.class);
                        InstallIntent.putExtra("title", "Vimu Sideload");
                        InstallIntent.putExtra("url", App.instance().getResources().getString(R.string.app_url) + "/dl/vimu");
                        getActivity().startActivity(InstallIntent);
                        break;
                    case "prefs_version_update":
                        // The indicator stays on until the no-update branch turns it off or the
                        // update dialog's result arrives. The stored beta flag, default false, is
                        // passed as CheckUpdate's second argument.
                        setLoading(true);
                        App.instance().CheckUpdate(response -> {
                            update = response;
                            // A null response counts as no update. When an update exists, the beta
                            // flag is cleared in the session and the dialog is handed to
                            // WaitForRequests; button id 1 ("Jetzt Updaten") is the result code
                            // that starts the install.
                            if(update != null && update.getUpdate()) {
                                App.instance().session().setBoolean("prefs_version_beta", false);
                                App.instance().WaitForRequests(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(getActivity(), DialogActivity.class);
                                        intent.putExtra("GuidedStep", new GuidedStep()
                                                .setTitle("Update auf Version " + response.getVersion())
                                                .setText("Es ist eine neue Version dieser App verfügbar" + "\n" + "Informationen zu den Änderungen in dieser Version findest du im Forum" + "\n\n" +
                                                        "Soll die neue Version jetzt installieren?")
                                                .addButton(1, "Jetzt Updaten")
                                                .addButton(2, "Abbrechen"));
                                        startActivityForResult(intent, UPDATE_REQUEST_CODE);
                                    }
                                });
                            } else {
                                setLoading(false);
                                // Reached both for a null response and for one whose getUpdate is
                                // false.
                                App.Toast("Du verwendest bereits die neuste Version");
                            }
                        }, App.instance().session().getBoolean("prefs_version_beta", false));
                        break;
                    case "prefs_subscription_buy":
                        // Shows a mobile confirmation dialog of kind "buy"; only its success
                        // callback acts, and it restarts the app.
                        new MobileConfirmation("buy")
                                .createDialog(getContext(), "Credits kaufen", "Scanne den QR-Code, um die Zahlungsanforderung aufzurufen")
                                .setOnSuccess(new Runnable() {
                                    @Override
                                    public void run() {
                                        App.instance().forceAppRestart();
                                    }
                                });
                        break;
                    case "prefs_others_reset_watched":
                        // Button ids are 0 for no and 1 for yes, and onActivityResult treats any
                        // result of 0 or less as no. The catch turns the indicator off again if
                        // the dialog cannot be started.
                        setLoading(true);
                        try {
                            Intent intent = new Intent(getActivity(), DialogActivity.class);
                            intent.putExtra("GuidedStep", new GuidedStep()
                                    .setTitle("Gesehene Inhalte zurücksetzen")
                                    .setText("Sollen wirklich alle gesehenen Inhalte dieses Profils zurückgesetzt werden?")
                                    .addButton(0, "Nein")
                                    .addButton(1, "Ja"));
                            startActivityForResult(intent, RESET_WATCHED_REQUEST_CODE);
                        } catch (Exception err) {
                            App.Toast("Die gesehenen Inhalte konnten nicht zurückgesetzt werden");
                            err.printStackTrace();
                            setLoading(false);
                        }
                        break;
                    case "prefs_logout":
                        // Same 0/1 button scheme as the reset dialog; a failure to start the
                        // dialog shows a toast and ends loading.
                        try {
                            Intent intent = new Intent(getActivity(), DialogActivity.class);
                            intent.putExtra("GuidedStep", new GuidedStep()
                                    .setTitle("Abmelden")
                                    .setText("Möchtest du dich wirklich abmelden und alle Anmeldedaten auf diesem Gerät entfernen?")
                                    .addButton(0, "Nein")
                                    .addButton(1, "Ja"));
                            startActivityForResult(intent, LOGOUT_REQUEST_CODE);
                        } catch (Exception err) {
                            App.Toast("Das Abmelden ist fehlgeschlagen\nAm besten löschst du über die Android Einstellungen die lokalen Daten der App!");
                            err.printStackTrace();
                            setLoading(false);
                        }
                        break;
                    case "prefs_subscription_history":
                        Intent intent = new Intent(getActivity(), AbonnementActivity.class);
                        intent.putExtra("fragmentName", "history");
                        // NEW_TASK together with CLEAR_TASK starts the history screen in a cleared
                        // task, so the settings activity does not stay behind it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().startActivity(intent);
                        break;
                    case "prefs_quit":
                        // Finishes this activity and those below it in the task that share its
                        // affinity.
                        getActivity().finishAffinity();
                        break;
                }
                return false;
            }
        };

        /**
         * Only the parental key is handled; returning false there keeps the framework from storing
         * the picked value, which setParental writes to the list once the server accepts it. Every
         * other key returns true, so its new value is stored as usual.
         */
        private final Preference.OnPreferenceChangeListener preferenceOnChange = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Timber.tag(this.getClass().getSimpleName()).d("onPreferenceChange: " + preference.getKey() + " => " + newValue.toString());
                switch (preference.getKey()) {
                    case "prefs_others_parental_control":
                        Integer currentAge;
                        setLoading(true);
                        try {
                            Profile profile = App.instance().session().getProfile();
                            currentAge = profile != null ? profile.getParental() : 99;
                            // Digits are stripped from the entry value: "12y" becomes 12, while
                            // "disabled" has no digits, becomes "", and then 99, which means off.
                            String str = ((String) newValue).replaceAll("[^\\d]+", "");
                            final Integer newAge = Integer.parseInt(str.equals("") ? "99" : str);
                            Intent intent = new Intent(getActivity(), DialogActivity.class);
                            // The confirm button's id is the age itself, so the result code
                            // carries it back to onActivityResult; cancel is -1.
                            intent.putExtra("GuidedStep", new GuidedStep()
                                    .setTitle(newAge < 99 ? "Soll die Kindersicherung auf " + newAge + " Jahre festgelegt werden?" : "Soll die Kindersicherung deaktiviert werden?")
                                    .setText(newAge < 99 ? "Die Kindersicherung wird für das gesamte Profil hinterlegt und kann nur unter Angabe des Passworts wieder entfernt werden" : "")
                                    .addButton(newAge, newAge < 99 ? "Kindersicherung einrichten" : "Kindersicherung deaktivieren")
                                    .addButton(-1, "Abbrechen"));

                            // Raising the age above the profile's value takes the password route,
                            // which may also need a mobile confirmation. Example: current 12, new
                            // 16 uses PARENTAL_PWD_REQUEST_CODE; new 6 uses PARENTAL_REQUEST_CODE.
                            // This check uses the profile value without mapping 0 to 99.
                            if (newAge > currentAge) {
                                startActivityForResult(intent, PARENTAL_PWD_REQUEST_CODE);
                            } else {
                                startActivityForResult(intent, PARENTAL_REQUEST_CODE);
                            }
                        } catch (Exception err) {
                            App.Toast("Die Kindersicherung konnte nicht eingerichtet werden");
                            err.printStackTrace();
                            setLoading(false);
                        }
                        break;
                    default:
                        return true;
                }
                return false;
            }
        };

        /**
         * Reads the stored list value from the session; the default "default" has no digits and
         * yields 99, as does "disabled", while "16y" yields 16.
         */
        public Integer getParental() {
            String str = App.instance().session().getString("prefs_others_parental_control", "default").replaceAll("[^\\d]+", "");
            return Integer.parseInt(str.equals("") ? "99" : str);
        }

        /**
         * Sends the new age through the API on the io scheduler and handles the reply on the main
         * thread; the subscription is passed to App.addRequest.
         */
        public void setParental(final Integer age) {
            Timber.tag(this.getClass().getSimpleName()).d("setParental: %s", age);
            App.instance().addRequest(vnextAPI.setParental(age)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // After success, the profile is fetched again and an update check runs
                        // with an empty callback; the list value and the ForceReload flag are set
                        // inside the WaitForRequests runnable.
                        App.instance().session().getProfile();
                        App.instance().CheckUpdate(result -> {
                        });
                        App.instance().WaitForRequests(new Runnable() {
                            @Override
                            public void run() {
                                // Here findPreference is this fragment's own lookup. The age maps
                                // to an entry as in loadPreference: 12 gives "12y", and 99 gives
                                // "disabled".
                                ListPreference lpref = (ListPreference) findPreference("prefs_others_parental_control");
                                lpref.setValue(age >= 6 && age <= 18 ? age + "y" : "disabled");
                                App.instance().session().setBoolean("ForceReload", true);
                                setLoading(false);
                            }
                        });
                    }, errResponse -> {
                        // On failure the list keeps its previous value; only a toast is shown, and
                        // the stack trace is printed in debug builds.
                        App.Toast("Die Kindersicherung konnte nicht eingerichtet werden");
                        if (App.debug()) errResponse.printStackTrace();
                        setLoading(false);
                    }));
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The arguments come from buildPreferenceFragment; the rootKey parameter is not used.
            String root = getArguments().getString("root", null);
            int prefResId = getArguments().getInt("preferenceResource");

            // With no root the whole resource is added; otherwise setPreferencesFromResource shows
            // only the sub-screen under that key.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }

            PreferenceScreen prefScreen = getPreferenceScreen();
            Preference pref;
            // Only the direct children of the screen are visited, so preferences nested in
            // categories or sub-screens get neither start values nor listeners here.
            for (int i = 0; i < prefScreen.getPreferenceCount(); ++i) {
                pref = prefScreen.getPreference(i);
                loadPreference(pref);
                // Matching uses the exact simple class name, so subclasses of these types fall to
                // the default branch and get no listener.
                switch (pref.getClass().getSimpleName()) {
                    case "CheckBoxPreference":
                        pref.setOnPreferenceChangeListener(preferenceOnChange);
                        ((CheckBoxPreference) pref).setChecked(App.instance().session().getBoolean(pref.getKey(), false));
                        break;
                    case "ListPreference":
                        ((ListPreference) pref).setValue(App.instance().session().getString(pref.getKey(), null));
                        pref.setOnPreferenceChangeListener(preferenceOnChange);
                        break;
                    case "Preference":
                        pref.setOnPreferenceClickListener(preferenceOnClick);
                        break;
                    default:
                        Timber.tag(this.getClass().getSimpleName()).d("%s ist vom Typ %s und hat aktuell keinen handler", pref.getKey(), pref.getClass().getSimpleName());
                        break;
                }
            }
        }

        public void setLoading(Boolean loading) {
            ((BaseTVActivity) getActivity()).setLoading(loading);
        }

        /**
         * The button id that DialogActivity returns arrives as responseCode; the request code
         * selects which dialog answered.
         */
        @Override
        public void onActivityResult(int requestCode, int responseCode, Intent data) {
            Timber.tag(this.getClass().getSimpleName()).d("responseCode aus dem requestCode(%s) lautet: %s", requestCode, responseCode);
            // responseCode is the id of the pressed dialog button.
            if (requestCode == UPDATE_REQUEST_CODE) {
                // Update Dialog
                if (responseCode == 1) {
                    Intent InstallIntent = new Intent(getActivity(), InstallActivity.class);
                    InstallIntent.putExtra("title", "Update zu Version " + update.getVersion());
                    InstallIntent.putExtra("url", update.getUpdateUrl());
                    startActivity(InstallIntent);
                } else {
                    setLoading(false);
                }
            } else if (requestCode == PARENTAL_REQUEST_CODE) {
                // Wenn keine Kindersicherung gesetzt werden soll
                if (responseCode <= 0) {
                    setLoading(false);

                    // Confirmation nicht nötig
                } else {
                    setParental(responseCode);
                    setLoading(false);
                }
            } else if (requestCode == PARENTAL_PWD_REQUEST_CODE) {
                // Abgebrochen
                if (responseCode <= 0) {
                    setLoading(false);
                } else {
                    /*
                     * Wenn der neue Wert über dem gespeicherten liegt, muss zusätzlich per Handy bestätigt werden
                     */
                    if (responseCode > getParental()) {
                        new MobileConfirmation("parental")
                                .createDialog(getContext(), "Kindersicherung", "Bestätige über dein Handy, dass die Kindersicherung " + (responseCode == 99 ? "deaktiviert" : ("auf " + responseCode + " Jahre festgelegt ")) + " werden soll")
                                .setOnSuccess(new Runnable() {
                                    @Override
                                    public void run() {
                                        setParental(responseCode);
                                    }
                                });
                    } else {
                        setParental(responseCode);
                    }
                    // The indicator is turned off at once, without waiting for the mobile
                    // confirmation or the request that setParental starts.
                    setLoading(false);
                }
            } else if (requestCode == RESET_WATCHED_REQUEST_CODE) {
                if (responseCode <= 0) {
                    setLoading(false);
                } else {
                    // On success any server message is shown as a toast and ForceReload is set in
                    // the session; errors are logged and end loading.
                    App.instance().addRequest(vnextAPI.resetWatched()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> {
                                setLoading(false);
                                if (response.getMessage() != null) {
                                    App.Toast(response.getMessage());
                                }
                                App.instance().session().setBoolean("ForceReload", true);
                            }, errResponse -> {
                                Timber.e(errResponse, "Error set/watchlist/reset: %s", errResponse.getMessage());
                                setLoading(false);
                            }));
                }
            } else if (requestCode == LOGOUT_REQUEST_CODE) {
                if (responseCode <= 0) {
                    setLoading(false);
                } else {
                    // The deauthenticate reply is ignored apart from logging errors; forceLogin
                    // runs from the WaitForRequests runnable.
                    App.instance().addRequest(vnextAPI.deauthenticate()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> {
                            }, errResponse -> {
                                Timber.e(errResponse, "Error get/update: %s", errResponse.getMessage());
                            }));
                    App.instance().WaitForRequests(new Runnable() {
                        @Override
                        public void run() {
                            App.instance().forceLogin();
                        }
                    });
                }
            }
            // The base class gets the result after this handler has run.
            super.onActivityResult(requestCode, responseCode, data);
        }

        @Override
        public void onAttach(Context context) {
            // Pushing before super.onAttach puts the screen on the stack before any base-class
            // setup runs.
            fragments.push(this);
            super.onAttach(context);
        }

        @Override
        public void onDetach() {
            // pop removes the top entry whichever screen detaches, so the stack stays correct only
            // while screens detach in reverse order of attaching.
            fragments.pop();
            super.onDetach();
        }
    }
}
