package to.vnext.andromeda;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import to.vnext.andromeda.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class LoginTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void passwordLoginWithoutProfilesReachesHome() {
        host.login("max", "max123", false);
        assertTrue(host.waitFor(MainActivity.class, 10000));
    }
}
