package to.vnext.andromeda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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
    /** The other app that the app started for a result and that has not ended yet: it is on top and takes the keys. */
    public Intent onTop;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    private long realTime = System.currentTimeMillis();
    private ShadowActivity starts;
    /**
     * Ends each pass with the pre-draw pass of a frame. Robolectric keeps app windows invisible, so
     * their frames never come, and pending transitions wait for one (leanback's entrance transition
     * blocks focus until it ran).
     */
    public boolean frames;

    public Host() {
        this(null, 0);
    }

    /** With the stand-in on that port (0 = a free one), answering from that data (null = catalog.json). */
    public Host(com.google.gson.JsonObject catalog, int port) {
        FinishAffinity.called = false;
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // a TV is never in touch mode: windows get a focused view (also with native graphics)
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        try {
            backend = catalog == null ? Backend.start(port) : Backend.start(port, catalog);
            // each test is a new app process: FileProvider must forget the previous test's files directory
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        App.instance().session().setString("APP-URL", backend.url());
        App.instance().session().setString("IMAGE-URL", backend.url());
        App.instance().registerApplicationComponent();
    }

    /** Ends the test's app process: its pending requests and callbacks end with it. */
    public void stop() {
        App.instance().CancelRequests();
        // the app's waits for requests see that within 100 ms and post to the main thread: run that
        // here, not in the next test's app
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        App.instance().CancelRequests();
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
            if (requestCode >= 0) {
                onTop = intent;
            }
            return;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.size() - 1);
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        requestCodes.add(requestCode);
        intents.add(intent);
        track(controller.get());
        // setting an activity up takes no time on the app's clock
        realTime = System.currentTimeMillis();
    }

    /**
     * Robolectric's Activity.getCurrentFocus() only returns what was set on its shadow: keeps it the
     * window's real focus, which the app's key handling reads; and follows the activity's starts.
     */
    private void track(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalFocusChangeListener((was, now) -> shadowOf(activity).setCurrentFocus(now));
        shadowOf(activity).setCurrentFocus(decor.findFocus());
        starts = shadowOf(activity);
    }

    /** Recreates the current activity with its saved state, as a configuration change does. */
    public void recreate() {
        track(stack.get(stack.size() - 1).recreate().get());
        pass(10);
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

    /** Destroys a stopped activity. */
    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        requestCodes.remove(index);
        intents.remove(index);
        try {
            controller.destroy();
        } catch (RuntimeException e) {
            // already destroyed by the app itself
        }
    }

    /** Follows what the app did: activities it started and activities that finished. */
    private void follow() {
        // Robolectric keeps every start in two lists (with and without request code), newest last.
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; starts != null && (next = starts.getNextStartedActivityForResult()) != null; started.add(0, next)) {
            shadowOf(App.instance()).getNextStartedActivity();
        }
        for (ShadowActivity.IntentForResult next : started) {
            open(next.intent, next.requestCode);
        }
        if (FinishAffinity.called && !stack.isEmpty()) {
            FinishAffinity.called = false;
            stack.get(stack.size() - 1).pause().stop();
            while (!stack.isEmpty()) {
                close(stack.size() - 1);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                int requestCode = requestCodes.get(i);
                Intent request = intents.get(i);
                boolean top = i == stack.size() - 1;
                if (top) {
                    stack.get(i).pause().stop();
                }
                close(i);
                if (top && !stack.isEmpty()) {
                    ShadowActivity child = shadowOf(activity);
                    if (requestCode >= 0) {
                        shadowOf(current()).receiveResult(request, child.getResultCode(), child.getResultIntent());
                    }
                    stack.get(stack.size() - 1).restart().resume();
                    // its return transition, which never ends under Robolectric, no longer holds back keys
                    current().getWindow().getDecorView().getViewRootImpl().setPausedForTransition(false);
                }
            }
        }
    }

    /** Lets the given time pass on the app's clock, running what the app scheduled. */
    public void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        follow();
        if (frames && current() != null) {
            current().getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        }
    }

    /** Lets real and app time pass together until the condition holds; false after the timeout. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            long now = System.currentTimeMillis(), step = Math.max(0, now - realTime);
            realTime = now;
            pass(step);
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

    /** Answers the latest external intent as the app that took it (a video player) does when it ends. */
    public void answer(int resultCode, Intent data) {
        onTop = null;
        shadowOf(current()).receiveResult(external.get(external.size() - 1), resultCode, data);
        pass(10);
    }

    /** Asks the app's SearchProvider for WORDS as the TV's global search does: its suggestions, or null. */
    public static Cursor suggestions(String words) {
        Uri uri = Uri.parse("content://" + App.instance().getPackageName() + "/search/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        return App.instance().getContentResolver().query(uri, null, " ?", new String[] {words}, null);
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

    /**
     * Presses a key (KeyEvent.KEYCODE_...) on the shown dialog, or else on the current activity,
     * through the window's input queue as the system does, so arrow keys also move the focus. While
     * another app is on top, the keys are its own: BACK ends it without a result.
     */
    public void press(int keyCode) {
        if (onTop != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                answer(Activity.RESULT_CANCELED, null);
            }
            return;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View decor = (dialog != null && dialog.isShowing() ? dialog.getWindow() : current().getWindow()).getDecorView();
        ViewRootImpl root = decor.getViewRootImpl();
        if (!decor.hasWindowFocus()) {
            root.windowFocusChanged(true);
        }
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            root.dispatchInputEvent(new KeyEvent(action, keyCode));
            pass(10);
        }
    }

    /** Types text into the focused text field. */
    public void type(String text) {
        View focus = current().getCurrentFocus();
        if (focus instanceof android.widget.EditText) {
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

    /**
     * Robolectric's Activity.finishAffinity() finishes only that activity; on a device it ends the
     * activities beneath it in the task too. Test classes that list this shadow in their @Config
     * get the device's behaviour.
     */
    @Implements(Activity.class)
    public static class FinishAffinity extends ShadowActivity {
        static boolean called;

        @Implementation
        protected void finishAffinity() {
            super.finishAffinity();
            called = true;
        }
    }
}
