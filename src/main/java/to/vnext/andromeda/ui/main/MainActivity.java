/*
 * Hosts the TV home screen. It shows MenuFragment, and each time a MenuFragment is set, it checks
 * for app updates and for unseen changelog or news onboarding, either of which can replace this
 * activity with OnboardingActivity. onResume installs the menu through setFragment, which triggers
 * init, and init injects vnextAPI before it uses it. UpdateCheck rate-limits itself with
 * timestamps kept in the session and stores the server response in update. It may open a dialog
 * whose button choice returns through onActivityResult, which reads update again. Key presses are
 * offered to the current fragment before the base class handles them.
 */
package to.vnext.andromeda.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Date;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.BuildConfig;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.GuidedStep;
import to.vnext.andromeda.data.models.Onboarding;
import to.vnext.andromeda.data.models.ResponseUpdate;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.dialog.DialogActivity;
import to.vnext.andromeda.ui.install.InstallActivity;
import to.vnext.andromeda.ui.menu.MenuFragment;
import to.vnext.andromeda.ui.onboarding.OnboardingActivity;
import to.vnext.andromeda.ui.onboarding.OnboardingFragment;

public class MainActivity extends BaseTVActivity {

    /**
     * Set on a Back press when the double-back preference is on, and cleared again after the
     * configured timeout; a Back press while it is true finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    @Inject
    VnextAPI vnextAPI;
    /**
     * Matched against requestCode in onActivityResult to recognise the update dialog's result.
     */
    public static final int UPDATE_REQUEST_CODE = 1;
    /**
     * Response from the last update check; onActivityResult reads its version and URL when the
     * user picks the update button.
     */
    private ResponseUpdate update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loading state stays on until something turns it off, for example the postpone button
        // of the update dialog.
        setLoading(true);
    }

    @Override
    protected void onResume() {
        Intent intent = getIntent();
        String action = intent.getAction();

        // Only a resume with no fragment creates the menu; later resumes keep the current
        // fragment.
        if(fragment == null) {
            fragment = MenuFragment.newInstance();
            setFragment(fragment);
        }

        super.onResume();
    }

    /**
     * Does its work only while the current fragment is a MenuFragment, so the update and
     * onboarding checks repeat every time a menu is set, but not for any other fragment.
     */
    private void init(){
        if(fragment instanceof MenuFragment) {
            // Injection must come before the vnextAPI request below.
            App.instance().appComponent().inject(this);
            try {
                // Any exception from the update check becomes a toast instead of stopping init.
                UpdateCheck();
            } catch (Exception e) {
                App.Toast("Die App konnte nicht nach neuen Updates suchen");
            }

            String OnboardingNextVer = BuildConfig.VERSION_NAME;
            // For version name 1.2.3, the id is changelog_1_2_3, because each dot becomes an
            // underscore.
            String id = "changelog_" + OnboardingNextVer.replace(".", "_");

            // Once the preference for this id is set, the changelog counts as handled and no
            // request is made.
            if(!App.instance().session().getBoolean(OnboardingFragment.getPrefName(id), false)) {
                App.instance().addRequest(vnextAPI.getOnboarding(id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onboardingResponse -> {
                            // With no error and an onboarding present, OnboardingActivity replaces
                            // this task. With no error and no onboarding, the id is marked handled
                            // so later starts skip the request. A non-zero error leaves the flag
                            // unset, so the request repeats next time.
                            if (onboardingResponse.getError() == 0) {
                                if (onboardingResponse.getOnboarding() != null) {
                                    Timber.tag(getClass().getSimpleName()).d("Wechsle zur OnboardingActivity");
                                    Intent intent = new Intent(this, OnboardingActivity.class);
                                    intent.putExtra("onboardingId", id);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    App.instance().session().setBoolean(OnboardingFragment.getPrefName(id), true);
                                }
                            }
                        }, error -> Timber.e(error, "Error Onboarding: %s", error.getMessage())));
            }
        }
    }

    @Override
    public void setFragment(Object fragment) {
        // init reads this field, so it must hold the new fragment before init runs.
        this.fragment = fragment;
        super.setFragment(fragment);

        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        try {
            // Calls a public onKeyDown(int, KeyEvent) on the fragment if it has one, and a true
            // result consumes the key; a missing method, a null fragment or any other exception
            // falls through to the base handling.
            Object res = fragment.getClass().getMethod("onKeyDown", int.class, KeyEvent.class).invoke(fragment, keyCode, event);
            if (res instanceof Boolean && ((Boolean) res == true))
                return true;
        } catch (Exception ex) {}

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        try {
            if (App.debug())
                Timber.tag("MainActivity").d("Back Pressed...");

            // On any fragment other than the menu, Back uses the base behaviour.
            if (!(fragment instanceof MenuFragment)) {
                super.onBackPressed();
                return;
            }

            MenuFragment menu = (MenuFragment) fragment;

            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }

            // With the preference on, a press arms the flag for the
            // R.integer.double_back_exit_timeout period, and a second press within that time
            // finishes the activity; the arming press still toggles the menu.
            if(App.instance().session().getBoolean("prefs_others_double_back_exit", false)) {
                this.doubleBackToExitPressedOnce = true;
                App.instance().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, App.instance().getResources().getInteger(R.integer.double_back_exit_timeout));
            }

            // On the menu, each press that does not exit toggles the main menu open or closed.
            if (menu.mainMenu.isOpen())
                menu.mainMenu.closeMenu();
            else
                menu.mainMenu.openMenu();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Update
    private void UpdateCheck(){
        // Debug builds never check for updates.
        if (App.debug())
        {
            Timber.tag("get/update").d("Kein Update im Debug Modus");
            return;
        }

        // Both values are epoch milliseconds stored as strings, and 0 means never; a non-numeric
        // value throws, which init turns into a toast.
        long lastCheck = Long.parseLong(App.instance().session().getString("LastUpdateCheck", "0"));
        long IgnoreUpdate = Long.parseLong(App.instance().session().getString("IgnoreUpdate", "0"));

        // Skips if the last check was within 15 minutes (60 * 15 * 1000 = 900000 ms); for example,
        // a check 10 minutes ago leaves 300 s.
        if (lastCheck >= (new Date().getTime() - (60 * 15 * 1000)) && !App.debug())
        {
            if (App.debug())
                Timber.tag("get/update").d("Update wurde vor Kurzem erst gepr\u00fcft. Verbleibend: " + ((lastCheck - (new Date().getTime() - (60 * 15 * 1000))) / 1000) + "s");
            return;
        }
        else if (IgnoreUpdate >= (new Date().getTime() - (60 * 60 * 24 * 3 * 1000)) && !App.debug())
        {
            if (App.debug())
                Timber.tag("get/update").d("Update soll ausgesetzt werden. Verbleibend: " + ((IgnoreUpdate - (new Date().getTime() - (60 * 60 * 24 * 3 * 1000))) / 1000) + "s");
            return;
        }


        // News takes priority: the first news item whose preference is unset opens
        // OnboardingActivity and finishes this activity, and the update branch is not reached
        // whenever the news list is non-empty.
        App.instance().CheckUpdate(response -> {
            update = response;
            // Neue News anzeigen
            if(response != null && !response.getNews().isEmpty()) {
                for (Onboarding onboarding : response.getNews()) {
                    if(!App.instance().session().getBoolean(OnboardingFragment.getPrefName(onboarding.getId()), false)) {
                        Timber.tag(getClass().getSimpleName()).d("Wechsle zur OnboardingActivity");
                        Intent intent = new Intent(this, OnboardingActivity.class);
                        intent.putExtra("onboardingId", onboarding.getId());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        break;
                    }
                }
            }else if(response != null && response.getUpdate()) {
                // parent holds the activity because this inside the anonymous Runnable refers to
                // the Runnable itself.
                MainActivity parent = this;
                App.instance().WaitForRequests(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(parent, DialogActivity.class);
                        intent.putExtra("GuidedStep", new GuidedStep()
                                .setTitle("Update auf Version " + response.getVersion())
                                .setText("Es ist eine neue Version dieser App verf\u00fcgbar\n" +
                                        "Informationen zu den \u00c4nderungen in dieser Version findest du im Forum\n\n" +
                                        "Soll die neue Version jetzt installieren?")
                                .addButton(1, "Jetzt Updaten")
                                .addButton(2, "Frag mich ein andermal"));
                        // Button ids 1 and 2 come back as result codes.
                        startActivityForResult(intent, UPDATE_REQUEST_CODE);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try {
            Timber.tag("get/update").d("ResponseCode aus dem Dialog lautet: %s" , resultCode);

            if(requestCode == UPDATE_REQUEST_CODE) {
                // Result 1 opens InstallActivity with a title naming the new version and the
                // download URL taken from update.
                if(resultCode == 1) {
                    Intent intent = new Intent(this, InstallActivity.class);
                    intent.putExtra("title", "Update zu Version " + update.getVersion());
                    intent.putExtra("url",update.getUpdateUrl());

                    startActivity(intent);
                }else if(resultCode == 2){
                    // Result 2 ends the loading state and stores the current time in IgnoreUpdate,
                    // which makes UpdateCheck skip for the next 3 days.
                    setLoading(false);
                    App.instance().session().setString("IgnoreUpdate", ((Long)new Date().getTime()).toString());
                }
            }
            // For any other request or result code, only the base handling runs.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
