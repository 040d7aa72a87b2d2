/*
 * Shows the splash fragment in the MainActivity container, then either swaps in the menu fragment
 * or restarts MainActivity in a cleared task. The three flags are shared between the delayed task
 * posted in onCreate and onBackPressed. backPressed records a press, canGoBack allows skipping at
 * once after the minimum duration, and spashFinished blocks further skips and passes back presses
 * to the superclass. SplashFragment calls finishSplashscreen() when its preload, minimum duration
 * or timeout completes.
 */
package to.vnext.andromeda.ui.splashscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.ui.main.MainActivity;
import to.vnext.andromeda.ui.menu.MenuFragment;

public class SplashActivity extends MainActivity {

    /**
     * Set on any back press, even one that is swallowed, so the delayed task can act on it later.
     */
    private boolean backPressed = false;
    /**
     * Becomes true only when the minimum duration passes with no back press recorded.
     */
    private boolean canGoBack = false;
    private boolean spashFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setLoading(false);

            fragment = SplashFragment.newInstance();
            setFragment(fragment);

            // A back press during the first splash_min_duration ms is only recorded. When the
            // delay elapses, a recorded press skips the preload unless it has already finished.
            // Otherwise canGoBack lets later presses skip it directly.
            App.instance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (backPressed && !spashFinished) {
                        App.Toast("Überspringe den Preloader", Toast.LENGTH_SHORT, Gravity.BOTTOM);
                        finishSplashscreen(false);
                    } else {
                        canGoBack = true;
                    }
                }
            }, App.instance().getResources().getInteger(R.integer.splash_min_duration));

        } catch (Exception e) {
            // If the splash cannot be built, pending requests are dropped and MainActivity is
            // started with NEW_TASK and CLEAR_TASK, which replaces this task.
            e.printStackTrace();
            App.instance().CancelRequests();
            Intent intent = new Intent(App.instance(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Timber.tag(this.getClass().getSimpleName()).d("Force exit SplashScreen");
            App.instance().startActivity(intent);
        }
    }

    public void finishSplashscreen() {
        // Normal completion: load the menu fragment in place.
        finishSplashscreen(true);
    }

    /**
     * With load true, the menu fragment replaces the splash in this activity. With load false, or
     * if that swap throws, MainActivity is restarted in a cleared task. spashFinished is set
     * first, so later back presses go to the superclass.
     */
    public void finishSplashscreen(Boolean load) {
        spashFinished = true;

        // Outstanding requests, such as the dashboard preload, are cancelled before either path.
        App.instance().CancelRequests();
        if (load) {
            Timber.tag("SplashActiviy").d("Finish SplashScreen");
            try {
                fragment = MenuFragment.newInstance();
                setFragment(fragment);
            } catch (Exception e) {
                e.printStackTrace();
                // Falls through to the restart branch below.
                load = false;
            }
        }
        if (!load) {
            Intent intent = new Intent(App.instance(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Timber.tag("SplashActiviy").d("Force exit SplashScreen");
            App.instance().startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // During the minimum duration, canGoBack and spashFinished are both false. The press is
        // only recorded, and the delayed task in onCreate acts on it.
        backPressed = true;

        if(canGoBack &&  !spashFinished) {
            App.Toast("Überspringe den Preloader", Toast.LENGTH_SHORT, Gravity.BOTTOM);
            finishSplashscreen(false);
        } else if(spashFinished) {
            // Once finished, back behaves as in MainActivity.
            super.onBackPressed();
        }

    }
}
