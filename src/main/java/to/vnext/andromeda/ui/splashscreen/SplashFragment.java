/*
 * Runs the splash sequence. It clears the cache and resets LastUpdateCheck, then onResume posts
 * three delayed tasks on App: a dashboard preload after 500 ms, a minimum-duration marker and a
 * hard timeout. The splash ends at whichever comes last of a successful preload and the minimum
 * duration. It also ends at once on a failed preload, and in any case at the timeout. preloaded
 * and minumumReached let the preload and the minimum task hand off to each other. splashFinished
 * makes finishing happen once, handing control to SplashActivity, or restarting MainActivity if
 * that throws.
 */
package to.vnext.andromeda.ui.splashscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.ui.main.MainActivity;

public class SplashFragment extends Fragment{
    /**
     * Filled by the injection in onCreate, which must run before onResume starts the preload.
     */
    @Inject
    VnextAPI vnextAPI;
    private View view;
    private Boolean preloaded = false;
    private Boolean onboarding = false;
    private Boolean minumumReached = false;
    private Boolean skipSplashScreen = false;
    /**
     * Guards finishSplashscreen so the timeout, preload and minimum tasks can all call it while
     * only the first call acts.
     */
    private Boolean splashFinished = false;

    public static SplashFragment newInstance() {
        Bundle args = new Bundle();

        SplashFragment fragment = new SplashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.deleteCache(getContext());

        App.instance().appComponent().inject(this);

        // Stores the string "0" as the last update check time.
        App.instance().session().setString("LastUpdateCheck", Long.valueOf(0).toString());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.activity_splashscreen, container, false);
        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Timber.tag(this.getClass().getSimpleName()).d("Start SplashScreen");
        // The dashboard movie list is requested after 500 ms and delivered on the main thread. The
        // subscription is registered with App, so CancelRequests can drop it.
        App.instance().postDelayed(new Runnable() {
            @Override
            public void run() {
                Timber.tag(this.getClass().getSimpleName()).d("Runnable 1 started");
                try {
                    App.instance().addRequest(vnextAPI.getMovieLists("dashboard").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((result) -> {
                        // A result that arrives before the minimum duration only marks preloaded,
                        // and the minimum task then finishes. A result that arrives after it
                        // finishes here.
                        if ((!minumumReached && !skipSplashScreen)) {
                            preloaded = true;
                        } else {
                            Timber.tag("SplashFragment").d("Fertig vorgeladen...");
                            finishSplashscreen();
                        }
                    }, (error) -> {
                        // A failed preload ends the splash at once, without waiting for the
                        // minimum duration.
                        preloaded = true;
                        finishSplashscreen();
                        Timber.tag("SplashFragment").e("Preload for dashboard failed: %s", error.getMessage());
                    }));
                } catch (Exception e) {
                    // If starting the request throws, the same rule as for a successful result
                    // applies.
                    if ((!minumumReached && !skipSplashScreen)) {
                        preloaded = true;
                    } else {
                        finishSplashscreen();
                    }
                }
            }
        }, 500);

        App.instance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Lets a preload that finishes later end the splash directly.
                minumumReached = true;
                Timber.tag("SplashFragment").d("Mindestdauer wurde erreicht");

                // The progress bar appears only after the minimum duration, while the splash is
                // still waiting on the preload.
                view.findViewById(R.id.splashProgrssBar).setVisibility(View.VISIBLE);
                if (preloaded) {
                    finishSplashscreen();
                }
            }
        }, App.instance().getResources().getInteger(R.integer.splash_min_duration));

        // The timeout ends the splash even with the preload pending. If the splash has already
        // finished, the guard in finishSplashscreen makes this a no-op.
        App.instance().postDelayed(new Runnable() {
            @Override
            public void run() {
                Timber.tag("SplashFragment").d("Maximale Dauer wurde erreicht");
                finishSplashscreen();
            }
        }, App.instance().getResources().getInteger(R.integer.splash_timeout));
    }

    private void finishSplashscreen() {
        if (splashFinished) return;
        splashFinished = true;

        // Drops the preload if it is still in flight, for example when the timeout fires first.
        App.instance().CancelRequests();
        try {
            view.findViewById(R.id.splashProgrssBar).setVisibility(View.VISIBLE);

            ((SplashActivity) requireActivity()).finishSplashscreen();

        } catch (Exception e) {
            // Covers a null view or a host that is not a SplashActivity.
            e.printStackTrace();
            forceAppStart();
        }
    }

    /**
     * Fallback that starts MainActivity as a fresh task, clearing this one.
     */
    private void forceAppStart() {
        App.instance().CancelRequests();
        Intent intent = new Intent(App.instance(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Timber.tag("SplashFragment").d("Force exit SplashScreen");
        App.instance().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 sets onboarding and ends the splash, subject to the
        // once-only guard.
        if (requestCode == 1) {
            onboarding = true;
            finishSplashscreen();
        }
    }
}
