/*
 * TV host activity. On first resume it shows the dashboard fragment, and it lets the current
 * fragment handle keys first by reflection. A back press on a MenuFragment toggles its main menu.
 * With the double-back preference on, a second press within the timeout finishes the activity.
 * doubleBackToExitPressedOnce is shared between onBackPressed and the delayed task that resets it.
 */
package to.vnext.andromeda.ui.television;

import android.os.Bundle;
import android.view.KeyEvent;

import java.lang.reflect.Method;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.models.ResponseUpdate;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.menu.MenuFragment;

public class TelevisionActivity extends BaseTVActivity {
    private ResponseUpdate update;

    /**
     * True for double_back_exit_timeout ms after a back press on the menu, and only when the
     * preference is enabled.
     */
    private boolean doubleBackToExitPressedOnce = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLoading(true);
    }

    @Override
    protected void onResume() {
        String action = getIntent().getAction();
        // The dashboard is created only while no fragment is set, so later resumes keep the
        // current one.
        if (fragment == null) {
            fragment = TelevisionDashboardFragment.newInstance();
            setFragment(fragment);
        }
        super.onResume();
    }

    @Override
    public void setFragment(Object fragment) {
        this.fragment = fragment;
        super.setFragment(fragment);
        init();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Let the current fragment handle the key first, if it defines onKeyDown
        try {
            // getMethod finds only public methods. A fragment without a public onKeyDown(int,
            // KeyEvent), or a null fragment, throws here; that is ignored, and the key goes to the
            // superclass.
            Method method = fragment.getClass().getMethod("onKeyDown", int.class, KeyEvent.class);
            Object call = method.invoke(fragment, keyCode, event);
            // Only a Boolean true consumes the key. False, null or a void result falls through.
            if (call instanceof Boolean && ((Boolean) call)) {
                return true;
            }
        } catch (Exception ignored) {
        }

        return super.onKeyDown(keyCode, event);

    }

    private void init() {
    }

    @Override
    public void onBackPressed() {
        try {
            if (App.debug()) {
                Timber.tag("MainActivity").d("Back Pressed...");
            }
            if (fragment instanceof MenuFragment) {
                MenuFragment menuFragment = (MenuFragment) fragment;
                // Second press within the window: the activity finishes without toggling the menu.
                if (doubleBackToExitPressedOnce) {
                    finish();
                    return;
                } else if (App.instance().session().getBoolean("prefs_others_double_back_exit", false)) {
                    this.doubleBackToExitPressedOnce = true;
                    App.instance().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, App.instance().getResources().getInteger(R.integer.double_back_exit_timeout));
                }
                // The first press in a double-back pair also toggles the menu.
                if (menuFragment.mainMenu.isOpen()) {
                    menuFragment.mainMenu.closeMenu();
                } else {
                    menuFragment.mainMenu.openMenu();
                }
            } else {
                super.onBackPressed();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
