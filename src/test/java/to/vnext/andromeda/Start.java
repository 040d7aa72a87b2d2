package to.vnext.andromeda;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import java.io.File;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import to.vnext.andromeda.ui.detail.DetailActivity;

/**
 * The start command (see README): runs the app from its launcher activity against the backend
 * stand-in on a TV-sized screen, playing the TV's part for the other apps and entry points. -Dsteps
 * lists key names (DPAD_DOWN, DPAD_CENTER, BACK, ..., KEY*N presses N times at once), text:WORDS to
 * type into the focused field, wait:MILLIS, player:POSITION/DURATION to end the player on top,
 * launch:ACTIVITY to start an exported activity and search:WORDS for the TV's global search. After
 * the start and after each step it writes target/screens/NN.png and prints the activity, the focused
 * view and the intents handed to other apps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Host.TV, shadows = Host.FinishAffinity.class)
public class Start {
    /** The port of the app's built-in address, R.string.app_url. */
    static final int APP_PORT = 8080;

    @Test
    public void run() throws Exception {
        Host host;
        try {
            host = new Host(null, APP_PORT);
        } catch (UncheckedIOException e) {
            System.out.println("Port " + APP_PORT + " is taken: the app's built-in address goes unanswered");
            host = new Host();
        }
        System.out.println("Backend stand-in: " + host.backend.url());
        host.launch();
        String steps = System.getProperty("steps", "");
        int n = 0;
        show(host, n++, "start", 0, new ArrayList<>());
        for (String step : steps.split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            int handedOn = host.external.size();
            List<String> notes = new ArrayList<>();
            if (step.startsWith("text:")) {
                if (host.current() != null) {
                    host.type(step.substring(5));
                }
            } else if (step.startsWith("wait:")) {
                host.waitFor(() -> false, Long.parseLong(step.substring(5)));
            } else if (step.startsWith("player:")) {
                String[] seconds = step.substring(7).split("/");
                int position = Integer.parseInt(seconds[0]) * 1000, duration = Integer.parseInt(seconds[1]) * 1000;
                if (host.onTop == null) {
                    notes.add("no player is on top");
                } else {
                    // the player's result when it is stopped there: 1 when played to the end
                    host.answer(position == duration ? 1 : Activity.RESULT_CANCELED,
                            new Intent().putExtra("position", position).putExtra("duration", duration));
                }
            } else if (step.startsWith("launch:")) {
                Intent entry = entry(step.substring(7));
                if (entry == null) {
                    notes.add("no exported activity " + step.substring(7));
                } else {
                    host.launch(entry);
                }
            } else if (step.startsWith("search:")) {
                search(host, step.substring(7), notes);
            } else {
                String[] key = step.split("\\*");
                for (int times = key.length > 1 ? Integer.parseInt(key[1]) : 1; times > 0 && host.current() != null; times--) {
                    host.press(KeyEvent.keyCodeFromString("KEYCODE_" + key[0]));
                }
            }
            show(host, n++, step, handedOn, notes);
        }
        host.stop();
    }

    /** The intent with which the TV starts an exported activity of the app, or null. */
    private static Intent entry(String name) throws Exception {
        for (ActivityInfo info : App.instance().getPackageManager().getPackageInfo(App.instance().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            if (info.exported && info.name.endsWith("." + name)) {
                return new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(info.packageName, info.name))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return null;
    }

    /** The TV's global search: asks the app's SearchProvider, lists its suggestions and chooses the first. */
    private static void search(Host host, String words, List<String> notes) {
        Intent chosen = null;
        try (Cursor c = Host.suggestions(words)) {
            while (c != null && c.moveToNext()) {
                String action = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION));
                notes.add("suggestion: " + c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1))
                        + " (id " + Uri.parse(action).getQueryParameter("id") + ")");
                if (chosen == null) {
                    chosen = new Intent(action).setClass(App.instance(), DetailActivity.class)
                            .putExtra(SearchManager.QUERY, words).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        }
        if (chosen == null) {
            notes.add("no suggestions");
        } else {
            host.launch(chosen);
        }
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String describe(Intent intent) {
        return intent.getAction() + (intent.getType() == null ? "" : " " + intent.getType());
    }

    /** The header of the row that holds the view, or "". */
    private static String row(View view) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof VerticalGridView) {
                View header = child.findViewById(androidx.leanback.R.id.row_header);
                return header instanceof TextView && header.isShown() ? ((TextView) header).getText().toString() : "";
            }
        }
        return "";
    }

    /** The view's text, or else the first text in it. */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                return text;
            }
        }
        return "";
    }

    private static void show(Host host, int n, String step, int handedOn, List<String> notes) throws Exception {
        // until the same screen has shown for 2.5 s
        Object[] shown = {null, 0L};
        host.waitFor(() -> {
            if (shown[0] != host.current()) {
                shown[0] = host.current();
                shown[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - (Long) shown[1] >= 2500;
        }, 30000);
        for (Intent intent : host.external.subList(handedOn, host.external.size())) {
            notes.add("to another app: " + describe(intent) + (intent.getData() == null ? "" : " " + intent.getDataString()));
        }
        if (host.current() == null) {
            System.out.println("[" + step + "] the app has closed");
        } else {
            File file = new File("target/screens", String.format("%02d.png", n));
            host.screenshot(file);
            View focus = Host.dialog() != null ? Host.dialog().getCurrentFocus() : host.focus();
            String focused = "none";
            if (focus != null) {
                String text = text(focus), row = row(focus);
                focused = (focus.getClass().getSimpleName() + " " + name(focus) + (text.isEmpty() ? "" : " \"" + text + "\"")
                        + (row.isEmpty() ? "" : " in \"" + row + "\"")).replace("  ", " ");
            }
            String screen = host.current().getClass().getSimpleName();
            System.out.println("[" + step + "] " + (host.onTop != null ? "another app (" + describe(host.onTop) + ") on top of " + screen
                    : screen + ", focus: " + focused + (Host.toast() != null ? ", toast: " + Host.toast() : "")) + " -> " + file);
        }
        for (String note : notes) {
            System.out.println("    " + note);
        }
    }
}
