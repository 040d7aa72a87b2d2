package to.vnext.andromeda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/**
 * Plays the part of the Android system around the app under Robolectric: starts the backend
 * stand-in, points the app's APP-URL/IMAGE-URL setting at it, launches activities as the app starts
 * them, hands results back, lets time pass and sends keys. Intents that no activity of the app
 * takes (external player, package installer) are kept in {@link #external}.
 */
public class Host {
    public static final String TV = "w960dp-h540dp-land-television-xhdpi";

    public final Backend backend;
    public final List<Intent> external = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private long realTime = System.currentTimeMillis();

    public Host() {
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        try {
            backend = Backend.start(0);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        App.instance().session().setString("APP-URL", backend.url());
        App.instance().session().setString("IMAGE-URL", backend.url());
        App.instance().registerApplicationComponent();
    }

    public void stop() {
        backend.stop();
    }

    /** Starts the launcher activity as the TV's home screen does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(App.instance().getPackageName());
        return launch(intent);
    }

    public Activity launch(Intent intent) {
        open(intent, -1);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        Class<? extends Activity> type = resolve(intent);
        if (type == null) {
            external.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.size() - 1);
            }
        } else if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> resolve(Intent intent) {
        String name = null;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = App.instance().getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null && App.instance().getPackageName().equals(info.activityInfo.packageName)) {
                name = info.activityInfo.name;
            }
        }
        try {
            return name == null ? null : (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        requestCodes.remove(index);
        try {
            controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            // already destroyed by the app itself
        }
    }

    /** Follows what the app did: activities it started and activities that finished. */
    private void follow() {
        ShadowActivity.IntentForResult started;
        while (!stack.isEmpty() && (started = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            open(started.intent, started.requestCode);
        }
        Intent fromApp;
        while ((fromApp = shadowOf(App.instance()).getNextStartedActivity()) != null) {
            open(fromApp, -1);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                int requestCode = requestCodes.get(i);
                boolean top = i == stack.size() - 1;
                close(i);
                if (top && !stack.isEmpty()) {
                    ShadowActivity child = shadowOf(activity);
                    if (requestCode >= 0) {
                        shadowOf(current()).receiveResult(new Intent(), child.getResultCode(), child.getResultIntent());
                    }
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    /** Lets the given time pass on the app's clock, running what the app scheduled. */
    public void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        follow();
    }

    /** Lets real and app time pass together until the condition holds; false after the timeout. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            long now = System.currentTimeMillis();
            pass(Math.max(0, now - realTime));
            realTime = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public boolean waitFor(Class<? extends Activity> type, long timeoutMillis) {
        return waitFor(() -> type.isInstance(current()), timeoutMillis);
    }

    /** Marks the app's onboarding pages as seen, as after a first start. */
    public void onboardingSeen() {
        App.instance().session().setBoolean("completed_onboarding_initial", true);
        App.instance().session().setBoolean("completed_onboarding_changelog_2_1_2", true);
    }

    /**
     * Starts the app and logs in through the login screen as a user does, answering the
     * "remember" question with the given button; returns the activity that follows (home or the
     * profile switcher).
     */
    public Activity login(String user, String password, boolean remember) {
        onboardingSeen();
        launch();
        if (!waitFor(to.vnext.andromeda.ui.login.LoginActivity.class, 20000)) {
            throw new AssertionError("no login screen, at " + current());
        }
        ((TextView) current().findViewById(R.id.username)).setText(user);
        ((TextView) current().findViewById(R.id.password)).setText(password);
        current().findViewById(R.id.submit_button).performClick();
        if (!waitFor(() -> dialog() != null, 10000)) {
            throw new AssertionError("no remember question");
        }
        ((android.app.AlertDialog) dialog()).getButton(remember ? android.app.AlertDialog.BUTTON_POSITIVE : android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !(current() instanceof to.vnext.andromeda.ui.login.LoginActivity), 10000);
        return current();
    }

    /** The dialog shown now, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Presses a key (KeyEvent.KEYCODE_...) on the shown dialog, or else on the current activity. */
    public void press(int keyCode) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, keyCode);
            if (dialog != null && dialog.isShowing()) {
                dialog.dispatchKeyEvent(event);
            } else {
                current().dispatchKeyEvent(event);
            }
            pass(10);
        }
    }

    /** Types text into the focused text field. */
    public void type(String text) {
        View focus = current().getCurrentFocus();
        if (focus instanceof TextView) {
            ((TextView) focus).append(text);
        }
        pass(10);
    }

    public View focus() {
        return current() == null ? null : current().getCurrentFocus();
    }

    /** The text of the latest toast (the app's toasts carry their own layout). */
    public static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        View text = view == null ? null : view.findViewById(R.id.text);
        return text instanceof TextView ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Draws the current screen, with a shown dialog on top, into a PNG file. */
    public void screenshot(File file) throws Exception {
        View root = current().getWindow().getDecorView();
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
