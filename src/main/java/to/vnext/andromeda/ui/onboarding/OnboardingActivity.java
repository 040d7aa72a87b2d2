/*
 * Loads the onboarding whose id arrives in the launching Intent and shows it in an
 * OnboardingFragment. With no id, an API error, a failed request, or a successful reply that has
 * no onboarding, the app is restarted. A reply without an onboarding also marks that onboarding as
 * completed first. The back key only works once an onboarding is loaded and that onboarding allows
 * it.
 */
package to.vnext.andromeda.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.BuildConfig;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.Onboarding;
import to.vnext.andromeda.ui.base.BaseTVActivity;

public class OnboardingActivity extends BaseTVActivity {

    @Inject
    VnextAPI vnextAPI;

    /**
     * Stays null until the request returns an onboarding; onBackPressed depends on that.
     */
    private Onboarding onboarding;

    public OnboardingActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.instance().appComponent().inject(this);
        Intent intent = getIntent();

        // Loading stays on in every restart branch; only the success branch turns it off.
        setLoading(true);
        if (intent.getStringExtra("onboardingId") != null) {
            String onboardingId = intent.getStringExtra("onboardingId");


            // Marks the changelog for the running version as seen before the request starts, even
            // if it fails. Dots in the version name become underscores, so the key is
            // completed_onboarding_changelog_ followed by the version.
            App.instance().session().setBoolean(OnboardingFragment.getPrefName("changelog_" + BuildConfig.VERSION_NAME.replace(".", "_")), true);

            App.instance().addRequest(vnextAPI.getOnboarding(onboardingId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> {
                                // An error code of 0 means success; any other value shows the
                                // server's message, or a default one, and then restarts.
                                if (result.getError() == 0) {
                                    if (result.getOnboarding() != null) {
                                        onboarding = result.getOnboarding();
                                        setFragment(OnboardingFragment.newInstance(onboarding));
                                    } else {
                                        // A successful reply without an onboarding is recorded as
                                        // completed, so the same id is marked done before the
                                        // restart.
                                        App.instance().session().setBoolean(OnboardingFragment.getPrefName(onboardingId), true);
                                        App.instance().forceAppRestart();
                                    }
                                    setLoading(false);
                                } else {
                                    if (result.getMessage() != null) {
                                        App.Toast(result.getMessage());
                                    } else {
                                        App.Toast("Beim Abrufen des Onboardings ist ein Fehler aufgetreten");
                                    }
                                    App.instance().forceAppRestart();
                                }
                            },
                            e -> {
                                Timber.e(e, "Error Onboarding: %s", e.getMessage());
                                App.instance().forceAppRestart();
                            }));
        } else {
            App.instance().forceAppRestart();
        }
    }

    /**
     * Back is ignored while nothing is loaded and when the onboarding forbids it; super is only
     * called when backAllowed() is true.
     */
    @Override
    public void onBackPressed() {
        if (onboarding != null) {
            if (onboarding.backAllowed())
                super.onBackPressed();
        }
    }
}
