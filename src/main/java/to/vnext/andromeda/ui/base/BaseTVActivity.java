package to.vnext.andromeda.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Date;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;

/**
 * Base of the TV screens: one full-screen fragment container with a loading overlay above it.
 */
public class BaseTVActivity extends FragmentActivity {

    /**
     * The fragment last shown, either an androidx or a platform fragment.
     */
    protected Object fragment;
    private Boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
    }

    /**
     * Stamps the time this screen came to the front; PlaybackActivity's sync compares against it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        App.instance().lastActivity = new Date().getTime();
    }

    /**
     * Replaces the shown fragment without a back stack entry. Null is ignored.
     */
    public void setFragment(Object fragment) {
        if (fragment == null) return;
        this.fragment = fragment;
        if (fragment instanceof androidx.fragment.app.Fragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, (androidx.fragment.app.Fragment) fragment)
                    .commitNow();
        } else {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, (android.app.Fragment) fragment)
                    .commit();
        }
    }

    public Boolean getLoading() {
        return loading;
    }

    /**
     * Shows or hides the loading overlay; does nothing more when the layout has none.
     */
    public void setLoading(Boolean loading) {
        this.loading = loading;
        View overlay = findViewById(R.id.loading);
        if (overlay != null) {
            overlay.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public void setLoading(Boolean loading, boolean animate, boolean block) {
        setLoading(loading);
    }
}
