/*
 * Hosts the login screen and, before login, sends first-time users to onboarding or offers an app
 * update. onCreate always installs LoginFragment into view_right first. If the initial onboarding
 * is not recorded and no session is logged in, it starts OnboardingActivity in a fresh task;
 * otherwise it asks App for an update check. When an update is reported, a DialogActivity step is
 * shown for a result, and onActivityResult starts InstallActivity with the stored update's version
 * and URL.
 */
package to.vnext.andromeda.ui.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.models.GuidedStep;
import to.vnext.andromeda.data.models.ResponseUpdate;
import to.vnext.andromeda.ui.dialog.DialogActivity;
import to.vnext.andromeda.ui.install.InstallActivity;
import to.vnext.andromeda.ui.main.MainActivity;
import to.vnext.andromeda.ui.onboarding.OnboardingActivity;
import to.vnext.andromeda.ui.onboarding.OnboardingFragment;

public class LoginActivity extends FragmentActivity {

    private Map<Integer, Fragment> fragmentMap = new HashMap<>();
    private Object fragment;
    /**
     * Holds the update-check response so onActivityResult can read its version and URL; it is null
     * until the check answers.
     */
    private ResponseUpdate update;
    private final Integer UPDATE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setFragment(LoginFragment.newInstance());



        // Both conditions must hold for onboarding. For example, a logged-in session skips it even
        // if the "initial" flag was never stored.
        if (!App.instance().session().getBoolean(OnboardingFragment.getPrefName("initial"), false) && !App.instance().session().getLoggedin()) {
            Timber.tag(this.getClass().getSimpleName()).d("Wechsle zur OnboardingActivity");
            Intent onboarding = new Intent(LoginActivity.this, OnboardingActivity.class);
            onboarding.putExtra("onboardingId", "initial");
            onboarding.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(onboarding);
        } else {
            LoginActivity context = this;
            App.instance().CheckUpdate((ResponseUpdate response) -> {
                update = response;
                // A null response, or one without the update flag, shows nothing.
                if (response != null && response.getUpdate()) {
                    // The dialog is built inside a Runnable handed to App.WaitForRequests rather
                    // than started directly.
                    App.instance().WaitForRequests(new Runnable() {
                        @Override
                        public void run() {
                            Intent updateDialog = new Intent(context, DialogActivity.class);
                            GuidedStep step = new GuidedStep()
                                .setTitle("Update auf Version " + response.getVersion())
                                .setText("Es ist eine neue Version dieser App verfügbar\nInformationen zu den Änderungen in dieser Version findest du im Forum\n\nSoll die neue Version jetzt installieren?")
                                .addButton(1, "Jetzt Updaten")
                                .addButton(2, "Abbrechen");
                            updateDialog.putExtra("GuidedStep", step);
                            Timber.tag(this.getClass().getSimpleName()).d("Start Update Dialog");
                            // Requested with UPDATE_REQUEST_CODE so onActivityResult can tell this
                            // result apart. It acts only on result code 1, the same id given to
                            // the update button.
                            startActivityForResult(updateDialog, UPDATE_REQUEST_CODE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Accepts either an androidx or a framework Fragment. The androidx path commits synchronously
     * with commitNow, while the framework path queues the change with commit. Any exception is
     * caught, including the ClassCastException from passing an object of neither type. Debug
     * builds report it through App.Error and close this activity; other builds print the trace and
     * restart at MainActivity in a cleared task.
     */
    public void setFragment(Object fragment) {
        try {
            this.fragment = fragment;
            if (fragment instanceof androidx.fragment.app.Fragment) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.view_right, (androidx.fragment.app.Fragment) fragment);
                transaction.commitNow();
            } else {
                android.app.FragmentManager fragmentManager = getFragmentManager();
                android.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.view_right, (android.app.Fragment) fragment);
                transaction.commit();
            }
        } catch (Exception fragmentError) {
            if (App.debug()) {
                App.instance().Error("LoginActivity setFragment", fragmentError.getMessage());
                finish();
            } else {
                fragmentError.printStackTrace();
                Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.tag(this.getClass().getSimpleName()).d("ResponseCode aus dem Dialog lautet: %s", resultCode);
        // The dialog is launched only after update has been assigned, so the stored response
        // supplies the version and URL.
        if (requestCode == UPDATE_REQUEST_CODE && resultCode == 1) {
            // Starte Update
            Intent updateInstall = new Intent(LoginActivity.this, InstallActivity.class);
            updateInstall.putExtra("title", "Update zu Version " + update.getVersion());
            updateInstall.putExtra("url", update.getUpdateUrl());
            startActivity(updateInstall);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
