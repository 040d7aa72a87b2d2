/*
 * Hosts a DetailFragment for one movie, chosen from the launching intent, and keeps the window
 * background in step with it. onCreate builds the fragment in one of three ways: from an action
 * string containing "movie?id=", from a parcelled ResponseMovie extra, or from an ACTION_VIEW URI
 * with an id query parameter. The last background passed to setBackground is stored in
 * currentBackground and applied again in onResume. Back presses wait for pending requests through
 * App before finishing.
 */
package to.vnext.andromeda.ui.detail;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.models.ResponseMovie;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.base.GlideBackgroundManager;

public class DetailActivity extends BaseTVActivity {

    DetailFragment detailsFragment;

    GlideBackgroundManager glideBackgroundManager;
    Object currentBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        glideBackgroundManager = new GlideBackgroundManager(this);
        glideBackgroundManager.BACKGROUND_UPDATE_DELAY = 0;

        Intent intent = getIntent();
        // The action string itself is parsed as a URI. Integer.parseInt throws
        // NumberFormatException when the id parameter is missing or not numeric.
        if (intent.getAction() != null && intent.getAction().contains("movie?id=")) {
            Uri uri = Uri.parse(intent.getAction());
            Integer movieID = Integer.parseInt(uri.getQueryParameter("id"));
            Timber.tag(getClass().getSimpleName()).e("Start from GLOBALSEARCH: " + movieID);

            detailsFragment = DetailFragment.newInstance(movieID);
        } else if (intent.getExtras() != null && intent.getExtras().containsKey("ResponseMovie")) {
            ResponseMovie movie = getIntent().getExtras().getParcelable("ResponseMovie");
            // Only this path sets a backdrop straight away, using the movie's "original" backdrop
            // URL.
            setBackground(movie.getBackdrop("original"));
            detailsFragment = DetailFragment.newInstance(movie);
        } else {
            // If none of the three cases matches, detailsFragment stays null and is still passed
            // to setFragment.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                detailsFragment = DetailFragment.newInstance(Integer.parseInt(intent.getData().getQueryParameter("id")));
            }
        }
        setFragment(detailsFragment);

    }

    @Override
    protected void onResume() {
        // Applies the last background, String or Drawable, before the base resume. After the
        // search or ACTION_VIEW starts it is still null, and the Object overload then does
        // nothing.
        setBackground(currentBackground);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Posts setLoading(true) one second later through App, then waits for requests before the
        // real back navigation.
        App.instance().postDelayed(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
            }
        }, 1000);
        App.instance().WaitForRequests(new Runnable() {
            @Override
            public void run() {
                try {
                    // removeCallbacks runs before the back navigation; any exception from either
                    // call is swallowed.
                    App.instance().removeCallbacks();
                    // DetailActivity.super reaches the base back handling from inside the
                    // anonymous Runnable.
                    DetailActivity.super.onBackPressed();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * A null URL falls back to a solid primary_background colour through the Drawable overload;
     * exceptions are ignored.
     */
    public void setBackground(String backdropUrl) {
        try {
            if (backdropUrl != null) {
                currentBackground = backdropUrl;
                glideBackgroundManager.cancelBackgroundChange();
                glideBackgroundManager.loadImage(backdropUrl);
            } else setBackground(new ColorDrawable(App.instance().getResources().getColor(R.color.primary_background)));
        } catch (Exception e) {
        }
    }

    public void setBackground(Drawable drawable) {
        try {
            currentBackground = drawable;
            glideBackgroundManager.cancelBackgroundChange();
            glideBackgroundManager.setBackground(drawable);
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches by runtime type; any other type, null included, is ignored.
     */
    public void setBackground(Object background) {
        if (background instanceof String) setBackground((String) background);
        if (background instanceof Drawable) setBackground((Drawable) background);
    }
}
