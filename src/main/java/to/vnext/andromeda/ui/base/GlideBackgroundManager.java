/*
 * Wraps leanback's BackgroundManager for one activity. loadImage posts a Runnable on the main
 * looper. After the delay, Glide decodes the URL as a bitmap cropped to the display size and hands
 * it to the BackgroundManager. A single pending field lets the next call, or
 * cancelBackgroundChange, remove that Runnable before it runs. setBackground skips the delay
 * entirely.
 */
package to.vnext.andromeda.ui.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.leanback.app.BackgroundManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Sets the activity's leanback background, either at once or from an image URL that Glide loads
 * after BACKGROUND_UPDATE_DELAY ms; a newer request or cancelBackgroundChange drops a pending one.
 */
public class GlideBackgroundManager {

    /**
     * The field is public and not final, so callers may change it. A new value applies only to
     * later loadImage calls.
     */
    public int BACKGROUND_UPDATE_DELAY = 300;

    private final Activity activity;
    private final BackgroundManager backgroundManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public GlideBackgroundManager(Activity activity) {
        this.activity = activity;
        backgroundManager = BackgroundManager.getInstance(activity);
        // BackgroundManager keeps one instance per activity and cannot be attached twice, so a
        // second wrapper for the same activity reuses the attached one.
        if (!backgroundManager.isAttached()) {
            backgroundManager.attach(activity.getWindow());
        }
    }

    public void loadImage(final String url) {
        // Removing the earlier Runnable first means a burst of calls within the delay loads only
        // the last URL.
        cancelBackgroundChange();
        pending = new Runnable() {
            @Override
            public void run() {
                // Skips the load when the activity was destroyed during the delay, since Glide
                // cannot start a request for it.
                if (activity.isDestroyed()) return;
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                // Loading at the display's pixel size with centerCrop fills the whole screen. Once
                // this has started, cancelBackgroundChange no longer stops it.
                Glide.with(activity)
                        .load(url)
                        .asBitmap()
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>(metrics.widthPixels, metrics.heightPixels) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                backgroundManager.setBitmap(resource);
                            }
                        });
            }
        };
        handler.postDelayed(pending, BACKGROUND_UPDATE_DELAY);
    }

    public void setBackground(Drawable drawable) {
        // Takes effect at once and does not cancel a pending loadImage, which may then replace
        // this drawable.
        backgroundManager.setDrawable(drawable);
    }

    public void cancelBackgroundChange() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
