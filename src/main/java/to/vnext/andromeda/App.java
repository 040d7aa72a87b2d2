/*
 * Holds app-wide state for the Android process. On start it creates the shared Session, the
 * dependency component that injects vnextAPI, and the preferences store, and exposes them through
 * the static instance. Subscriptions passed to addRequest and runnables passed to postDelayed are
 * tracked so CancelRequests can stop them all before Error, forceLogin, forceAppRestart or
 * VpnError start a fresh task. WaitForRequests polls tracked subscriptions on a worker thread,
 * then runs a callback on the caller's thread. Static helpers derive base URLs and
 * playback-quality choices from Session values, which CheckUpdate and setUHD update.
 */
package to.vnext.andromeda;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.dagger.components.ApplicationComponent;
import to.vnext.andromeda.dagger.components.DaggerApplicationComponent;
import to.vnext.andromeda.dagger.modules.ApplicationModule;
import to.vnext.andromeda.dagger.modules.VnextClientModule;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.ui.error.ErrorDialog;
import to.vnext.andromeda.ui.install.UpdateInterface;
import to.vnext.andromeda.ui.login.LoginActivity;
import to.vnext.andromeda.ui.settings.SettingsActivity;
import to.vnext.andromeda.ui.splashscreen.SplashActivity;
import to.vnext.andromeda.util.Session;

public class App extends Application{

    private Boolean error = false;
    /**
     * Set in onCreate; the static helpers reach the app through it, so none of them may run before
     * onCreate.
     */
    private static App instance;

    private ApplicationComponent applicationComponent;
    public static SharedPreferences preferences;

    /**
     * Static so the static URL and quality helpers can read it; created in onCreate.
     */
    private static Session session;

    public Handler globalHandler;
    /**
     * Runnables passed to postDelayed, kept so removeCallbacks can cancel them together; set back
     * to null by removeCallbacks.
     */
    private List<Runnable> handlerRunnables;
    /**
     * Subscriptions registered with addRequest; null until the first one and again after
     * CancelRequests.
     */
    private List<Subscription> APIRequests;
    private Toast toast;

    @Inject
    public VnextAPI vnextAPI;

    public Long lastActivity;

    @Override
    public void onCreate() {
        super.onCreate();

        App.instance = this;

        // Created first so the password check below and every later helper have it.
        session = new Session(this);
        // Unless credentials are remembered, a stored password is cleared on every process start.
        if(session.getRememberCredentials() == false){
            session.setPassword("");
        }

        Timber.plant(new Timber.DebugTree());

        registerApplicationComponent();

        preferences = getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    public static App instance(){
        return instance;
    }
    public Session session(){
        return session;
    }

    /**
     * Rebuilds the component if it is not yet set, which also re-injects vnextAPI.
     */
    public ApplicationComponent appComponent() {
        if(applicationComponent == null) {
            registerApplicationComponent();
        }
        return applicationComponent;
    }

    public Toast getToast() {
        return toast;
    }

    public Toast setToast(Toast toast) {
        this.toast = toast;
        return toast;
    }

    public static void Toast(String message) {
        Toast(message, Toast.LENGTH_LONG, Gravity.TOP);
    }

    /**
     * Builds a toast from the custom layout, shows it, then cancels the previously stored toast so
     * only the newest stays on screen.
     */
    public static void Toast(String message, int length, int position) {
        Context context = App.instance();
        Toast toast = new Toast(App.instance());
        toast.setDuration(length);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the toast takes over the view.
        View layout = inflater.inflate(R.layout.toast, null);

        LinearLayout group = (LinearLayout) layout.findViewById(R.id.toast_layout_root);

        TextView text = (TextView) layout.findViewById(R.id.text);
        ImageView imageCodeView = (ImageView) layout.findViewById(R.id.image);

        text.setText( message );

        // Any position other than Gravity.BOTTOM shows the toast at the top, 50 pixels from the
        // edge.
        if(position != Gravity.BOTTOM) {
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 50);
        } else {
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 50);
        }

        toast.setView(layout);

        toast.show();

        // The new toast is already showing, so this cancels only the one saved by the previous
        // call.
        if( App.instance().getToast() != null) {
            App.instance().getToast().cancel();
        }
        App.instance().setToast(toast);
    }

    public List<Subscription> getRequests() {
        return APIRequests;
    }

    public Subscription addRequest(Subscription subscription) {
        if(APIRequests == null) {
            // WaitForRequests reads the list on its own thread while requests are added here.
            APIRequests = new CopyOnWriteArrayList<>();
        }
        APIRequests.add(subscription);

        return subscription;
    }

    public void registerApplicationComponent() {
        applicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .vnextClientModule(new VnextClientModule())
                .build();

        // Sets vnextAPI on this instance; CheckUpdate relies on it.
        applicationComponent.inject(this);

    }

    /**
     * Cancels pending work first so nothing from the old screens runs after the error screen
     * opens; title and message are joined as "title : message" for the error code.
     */
    public void Error(String title, String message) {
        CancelRequests();
        Intent intent = new ErrorDialog().setHeadline("Es ist ein unbekannter Fehler aufgetreten").setImage(R.drawable.ic_error_code)
                .setErrorCode(title + " : " + message).setButton("retry").setContext(this).intent();
        // NEW_TASK is required when starting an activity from an Application context; CLEAR_TASK
        // drops the existing back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * The handler is created on the thread of the first call and keeps posting there for every
     * later call.
     */
    public void postDelayed(Runnable r, Integer delayMillis) {
        if(globalHandler == null) {
            globalHandler = new Handler();
        }
        if(handlerRunnables == null) {
            handlerRunnables = new ArrayList<Runnable>();
        }
        handlerRunnables.add(r);
        globalHandler.postDelayed(r, delayMillis);
    }

    /**
     * Cancels r but leaves it in the tracked list, where removeCallbacks will try it again without
     * further effect.
     */
    public void removeCallback(Runnable r) {
        if(globalHandler != null) {
            globalHandler.removeCallbacks(r);
        }
    }

    public void removeCallbacks() {
        if(globalHandler != null && handlerRunnables != null) {
            for(Runnable r : handlerRunnables) {
                globalHandler.removeCallbacks(r);
            }
        }
        handlerRunnables = null;
    }

    /**
     * Unsubscribes every tracked request and drops the list; a waiter already holding the old list
     * sees them unsubscribed and finishes.
     */
    public void CancelRequests() {
        removeCallbacks();
        if(APIRequests != null) {
            for(Subscription sub : APIRequests) {
                sub.unsubscribe();
            }
        }
        APIRequests = null;
    }

    public void WaitForRequests(Runnable callback) {
        // Waits for the app's request list as it stands, including requests added to it while
        // waiting. With no list yet, later requests are not waited for.
        WaitForRequests(instance().getRequests(), callback, 0);
    };

    public void WaitForRequests(List<Subscription> subscriptions, Runnable callback) {
        WaitForRequests(subscriptions, callback, 0);
    };

    /**
     * The no-argument Handler binds to the calling thread's looper, so this must be called from a
     * thread that has one, usually the main thread.
     */
    public void WaitForRequests(final List<Subscription> subscriptions, final Runnable callback, final int delay) {
        final Handler handler = new Handler();
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms until no subscription is still running; the loop sleeps at
                // least once, so even a null or empty list delays the callback by about 100 ms.
                Boolean isRunning = false;
                do {
                    isRunning = false;
                    if(subscriptions != null) {
                        for (Subscription s : subscriptions) {
                            if(!s.isUnsubscribed()) {
                                isRunning = true;
                            }
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Keeps the interrupt flag set; polling continues regardless.
                        Thread.currentThread().interrupt();
                    }
                } while(isRunning != false);
                // On the calling thread, before the callback runs: clears the tracked callbacks and
                // drops the finished requests from the list. Requests still running go on.
                handler.post(() -> {
                    App.instance().removeCallbacks();
                    if (App.instance().getRequests() != null) {
                        for (Subscription s : App.instance().getRequests()) {
                            if (s.isUnsubscribed()) App.instance().getRequests().remove(s);
                        }
                    }
                });
                // Queued after the cleanup post on the same handler, so with delay 0 the cleanup
                // runs first.
                handler.postDelayed(callback, delay);
            }
        });
        t.start();
    };

    public void CheckUpdate(final UpdateInterface ui) {
        CheckUpdate(ui, false);
    }

    public void CheckUpdate(final UpdateInterface ui, Boolean beta) {
        // Stores the check time as milliseconds since the epoch, written as text.
        session.setString("LastUpdateCheck", new Long(new Date().getTime()).toString());
        // Makes sure vnextAPI is injected before it is used below.
        App.instance().appComponent().inject(this);
        // Registered through addRequest so CancelRequests can stop it; the response is handled on
        // the main thread.
        App.instance().addRequest(vnextAPI.getUpdate(beta == true ? "beta" : "stable")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                response -> {
                    // Compared with BaseURL, which always ends in a slash, so a returned "host"
                    // differs from the current "host/" and is stored again on each check.
                    if (response.getAndromedaUrl() != null && !Objects.equals(response.getAndromedaUrl(), BaseURL())) {
                        session.setString("APP-URL", response.getAndromedaUrl());
                        Timber.e("Andromeda URL wurde aktualisiert: %s", BaseURL());
                        Timber.e("Andromeda URL wurde aktualisiert (test): %s", session.getString("APP-URL", App.instance().getResources().getString(R.string.app_url)));
                    }

                    if (response.getImageUrl() != null) {
                        session.setString("IMAGE-URL", response.getImageUrl());
                    }
                    if (response.getProfile() != null) {
                        session.setProfile(response.getProfile());
                    }
                    if (response.getPremium() != null) {
                        session.setPremium(response.getPremium());
                    }
                    // Runs only on success, after the session values above are stored; on error
                    // the throwable is only logged.
                    ui.response(response);

                },
                throwable -> {
                    Timber.e(throwable, "Error get/update: %s", throwable.getMessage());
                }
            ));
    }

    /**
     * Uses the URL stored by CheckUpdate if present, else the bundled default, adding a trailing
     * slash if missing: "api" becomes "api/", "api/" stays.
     */
    public static String BaseURL() {
        String baseurl = session.getString("APP-URL", App.instance().getResources().getString(R.string.app_url));
        if(!baseurl.endsWith("/")) {
            baseurl += "/";
        }
        return baseurl;
    }

    /**
     * Same rule as BaseURL, with the IMAGE-URL value and the bundled image default.
     */
    public static String ImageURL() {
        String imageurl = session.getString("IMAGE-URL", App.instance().getResources().getString(R.string.image_url));
        if(!imageurl.endsWith("/")) {
            imageurl += "/";
        }
        return imageurl;
    }

    /**
     * Also clears the remembered-credentials flag, so onCreate wipes the password on the next
     * process start.
     */
    public void forceLogin() {
        CancelRequests();
        App.session.setRememberCredentials(false);
        App.session.setLoggedin(false);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void forceAppRestart() {
        CancelRequests();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void VpnError() {
        CancelRequests();
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public static Boolean debug(){
        // True for two fixed user ids only.
        if(App.instance().session().getUserId() == 9411 || App.instance().session().getUserId() == 3) {
            return true;
        } else {
            return false;
        }
    }

    public static Boolean isUHD() {
        return session.getBoolean("prefs_playback_quality_uhd_support", false);
    }

    /**
     * With no stored preference the default follows the UHD support flag, so with support on and
     * nothing stored this returns true.
     */
    public static Boolean preferUHD() {
        String basePrefer = isUHD() ? "uhd" : "hd";

        return session.getString("prefs_playback_quality_prefer", basePrefer).equals("uhd");
    }

    /**
     * The support flag is written last, so isUHD() in the branches still gives the old value. If a
     * preference exists and support changes, a preference equal to the old default flips: on to
     * off turns "uhd" into "hd", off to on turns "hd" into "uhd", and "manual" stays. Otherwise a
     * stored legacy boolean is converted once, or with nothing stored the new support value sets
     * it. If support is unchanged and a preference exists, only the flag is written.
     */
    public static void setUHD(Boolean newValue) {
        String pref = "prefs_playback_quality_prefer";

        if(session.isDefined(pref) && !newValue.equals(isUHD())) {
            Timber.tag("App").d("Auflösung hat sich geändert!");

            String value = session.getString(pref, newValue == true ? "uhd" : "hd");
            if((isUHD() ? "uhd" : "hd").equals(value)) {
                value = isUHD() ? "hd" : "uhd";
            }
            session.setString(pref, value);

        } else if(session.isDefined("prefs_playback_quality_prefer_uhd") && !session.isDefined(pref)) {
            // UHD update von legacy automatisch (Einstellung, die nicht überschrieben worden ist)
            session.setString(pref, !session.getBoolean("prefs_playback_quality_prefer_uhd", isUHD()) ? "hd" : "uhd");

        } else if(!session.isDefined(pref)) {
            session.setString(pref, !newValue ? "hd" : "uhd");
        }

        session.setBoolean("prefs_playback_quality_uhd_support", newValue);
    }

    /**
     * True only when the stored preference is "manual"; the default is "uhd" or "hd", so nothing
     * stored gives false.
     */
    public static Boolean displayAllVersions() {
        String basePrefer = isUHD() ? "uhd" : "hd";
        return session.getString("prefs_playback_quality_prefer", basePrefer).equals("manual");
    }


    /**
     * Any exception from the recursive delete is printed and swallowed, so callers get no result.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes children depth first and stops at the first failure, returning false and leaving the
     * rest; null or a path that is neither directory nor file gives false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    public static int ZoomFactor() {
        return 2;
    }

}
