package to.vnext.andromeda;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
}
