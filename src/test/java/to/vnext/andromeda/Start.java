package to.vnext.andromeda;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app from its launcher activity against the backend
 * stand-in on a TV-sized screen. -Dsteps lists key names (DPAD_DOWN, DPAD_CENTER, BACK, ...),
 * text:WORDS to type into the focused field and wait:MILLIS. After the start and after each step it
 * writes target/screens/NN.png and prints the activity and the focused view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Host.TV)
public class Start {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        System.out.println("Backend stand-in: " + host.backend.url());
        host.launch();
        String steps = System.getProperty("steps", "");
        int n = 0;
        show(host, n++, "start");
        for (String step : steps.split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            if (step.startsWith("text:")) {
                host.type(step.substring(5));
            } else if (step.startsWith("wait:")) {
                host.waitFor(() -> false, Long.parseLong(step.substring(5)));
            } else {
                host.press(KeyEvent.keyCodeFromString("KEYCODE_" + step));
            }
            show(host, n++, step);
        }
        host.stop();
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void show(Host host, int n, String step) throws Exception {
        // until the same screen has shown for 2.5 s
        Object[] shown = {null, 0L};
        host.waitFor(() -> {
            if (shown[0] != host.current()) {
                shown[0] = host.current();
                shown[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - (Long) shown[1] >= 2500;
        }, 30000);
        File file = new File("target/screens", String.format("%02d.png", n));
        host.screenshot(file);
        View focus = Host.dialog() != null ? Host.dialog().getCurrentFocus() : host.focus();
        String focused = focus == null ? "none" : focus.getClass().getSimpleName()
                + " " + name(focus)
                + (focus instanceof TextView ? " \"" + ((TextView) focus).getText() + "\"" : "");
        System.out.println("[" + step + "] " + host.current().getClass().getSimpleName() + ", focus: " + focused
                + (Host.toast() != null ? ", toast: " + Host.toast() : "") + " -> " + file);
    }
}
