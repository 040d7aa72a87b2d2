/*
 * Robolectric tests, run with the TV qualifier, that start the app through Host. One checks that
 * the launcher opens SplashActivity with its progress bar inside the fragment container and that
 * the App component exists. The other checks that WaitForRequests with an empty list runs its
 * callback while an unrelated open request stays subscribed.
 */
package to.vnext.andromeda;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.Observable;
import rx.Subscription;

import to.vnext.andromeda.ui.splashscreen.SplashActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class LaunchTest {
    @Test
    public void launcherShowsSplashInsideBaseContainer() {
        Host host = new Host();
        Activity splash = host.launch();
        assertTrue(splash instanceof SplashActivity);
        assertNotNull(App.instance().appComponent());
        ViewGroup container = splash.findViewById(R.id.fragment_container);
        assertNotNull(container.findViewById(R.id.splashProgrssBar));
        host.stop();
    }

    /** When the requests that a screen waits for have finished, the app's other requests go on. */
    @Test
    public void waitingForSomeRequestsLeavesTheOthersRunning() {
        Host host = new Host();
        // Observable.never() does not complete, so this subscription stays open unless something
        // else unsubscribes it, which is what the last assert checks.
        Subscription other = App.instance().addRequest(Observable.never().subscribe());
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        boolean[] done = {false};
        App.instance().WaitForRequests(new ArrayList<>(), () -> done[0] = true);
        assertTrue(host.waitFor(() -> done[0], 5000));
        assertFalse(other.isUnsubscribed());
        host.stop();
    }
}
