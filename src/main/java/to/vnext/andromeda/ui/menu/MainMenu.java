/*
 * Tracks menu entries keyed by integer id and drives a side navigation bar from one shared key
 * listener. Entries are registered through navigationElements, which records their order in
 * navigationIds, makes this object each view's key listener and can mark one id as the default and
 * initially activated entry. Left and right D-pad keys widen or narrow the bar with an animation
 * and flip the open flag. Confirm keys map the focused view back to its id and hand that id to the
 * MenuCallback. setNavbar must be called before openMenu or closeMenu, since both read navBar's
 * layout params.
 */
package to.vnext.andromeda.ui.menu;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

import to.vnext.andromeda.util.Util;

/**
 * Class for easy navigation
 */
public class MainMenu implements View.OnKeyListener {
    /**
     * The value -1 means nothing is selected yet. It is set by the first default registration or
     * by setActive, and openMenu gives focus to the view with this id.
     */
    public int lastSelected = -1;
    /**
     * Created lazily on the first registration. Values may be any object, but only View values get
     * key listeners, focus and activation handling.
     */
    public HashMap<Integer, Object> navigationElements;
    /**
     * Keeps registration order for the loops below. Registering the same id again appends it a
     * second time here, while the map keeps only the latest object.
     */
    public List<Integer> navigationIds = new ArrayList<>();
    public View navBar;
    /**
     * The key code seen by the previous onKey call, used to drop a repeated confirm key.
     */
    private Integer lastkeyCode;
    private MenuCallback callbackInterface;
    /**
     * The highest id registered so far. DPAD_DOWN is consumed while the element with this id has
     * focus.
     */
    private int lastItem = -1;
    /**
     * The first id registered with isDefault; later defaults are ignored.
     */
    private int defaultItem = -1;
    private boolean open = false;

    public MainMenu setNavbar(View navBar) {
        this.navBar = navBar;
        // The bar itself gets the same listener, so arrow keys pressed while it has focus also
        // open or close it.
        navBar.setOnKeyListener(this);
        return this;
    }

    public boolean isOpen() {
        return this.open;
    }

    public MainMenu setOpen(Boolean newValue) {
        this.open = newValue;
        return this;
    }

    public MainMenu navigationElements(Integer id, Object obj) {
        return navigationElements(id, obj, false);
    }

    /**
     * Registers an element under an id. For views it attaches the key listener, and on a default
     * it can claim both the default id and the initial activation.
     */
    public MainMenu navigationElements(Integer id, Object obj, boolean isDefault) {
        if (navigationElements == null) {
            navigationElements = new HashMap<Integer, Object>();
        }
        // Add this object to handler
        navigationIds.add(id);
        navigationElements.put(id, obj);
        if (obj instanceof View) {
            // Add the listeners
            View elem = ((View)obj);
            elem.setOnKeyListener(this);
            // Only the first default wins: registering 2 and then 5 as defaults leaves defaultItem
            // at 2.
            if (isDefault && this.defaultItem == -1) {
                this.defaultItem = id;
            }
            // Do the last selection stuff
            if (isDefault && this.lastSelected == -1) {
                this.lastSelected = id;
                elem.setActivated(true);
            }
        }
        // Check last
        if (id > this.lastItem) {
            this.lastItem = id;
        }
        return this;
    }

    /**
     * Inject the class that we will callback to
     * @param callbackInterface MenuCallback
     */
    public void setCallbackInterface(MenuCallback callbackInterface) {
        this.callbackInterface = callbackInterface;
    }

    /**
     * gets the last active/selected id
     * @return id
     */
    public int getActiveId() {
        return this.lastSelected;
    }

    /**
     * gets the default id
     * @return id
     */
    public int getDefaultId() {
        return this.defaultItem;
    }

    /**
     * Lets you select a Id. Launches the MenuPressed method.
     * @param id Id
     */
    public void selectId(int id) {
        // Activation is not changed here; the callback decides whether to call setActive.
        if (this.callbackInterface != null) {
            this.callbackInterface.onMenuPressed(id);
        }
    }

    /**
     * Announces the active view
     * @param id elementId to announce
     */
    public void setActive(int id) {
        this.lastSelected = id;

        // The chosen view is activated first, then every other registered view is deactivated. The
        // comparison is by object identity, so the chosen view is skipped in the loop.
        if (navigationElements.get(id) instanceof View) {
            ((View)navigationElements.get(id)).setActivated(true);
        }

        for (Integer loop : this.navigationIds) {
            if (navigationElements.get(loop) instanceof View && navigationElements.get(loop) != navigationElements.get(id)) {
                ((View)navigationElements.get(loop)).setActivated(false);
            }
        }
    }

    /**
     * Handles the key events of the menu elements
     * @param v View
     * @param keyCode int
     * @param event KeyEvent
     * @return boolean
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Looks up the focused view inside the view that received the key.
        View focused = v.findFocus();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!isOpen()) {
                    openMenu();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (isOpen()) {
                    closeMenu();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Swallowing the key here keeps focus from moving below the highest-id entry.
                if (focused == navigationElements.get(this.lastItem)) {
                    return true;
                }
                break;
            // Call for main menu
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if(callbackInterface != null) {
                    // onKey fires for both key down and key up, and the action is not checked. So
                    // when the same confirm code arrives twice in a row, the second call is
                    // swallowed and lastkeyCode is cleared, letting the next press through. The
                    // effect is that one down/up pair yields one onMenuPressed.
                    if (lastkeyCode == null || lastkeyCode != keyCode) {
                        Iterator idIterator = navigationIds.iterator();

                        while(idIterator.hasNext()) {
                            Integer selectElemId = (Integer) idIterator.next();
                            if (navigationElements.get(selectElemId) == focused) {
                                callbackInterface.onMenuPressed(selectElemId);
                                break;
                            }
                        }
                    } else {
                        Timber.tag(this.getClass().getSimpleName()).d("Doppeltes selektieren wurde unterbunden");
                        lastkeyCode = null;
                        return false;
                    }
                }
                break;
        }
        // Every key is recorded. Returning false lets the view system continue its default
        // handling, such as moving focus.
        lastkeyCode = keyCode;
        return false;
    }

    /**
     * Opens the main menu
     */
    public void openMenu() {
        // Entries are made focusable again because closeMenu removed that. Only the last selected
        // entry requests focus.
        for(Integer id : this.navigationIds) {
            // Only views can be focused
            if (navigationElements.get(id) instanceof View) {
                ((View)navigationElements.get(id)).setFocusable(true);
                if (id == this.lastSelected) {
                    ((View)navigationElements.get(id)).requestFocus();
                }
            }
        }

        ViewGroup.LayoutParams params = navBar.getLayoutParams();
        // Animates the bar from its current width to Util.getWidthInPercent(17) over 150 ms. Each
        // update writes the width and reassigns the params so the bar is laid out again.
        final ValueAnimator mAnimator = ValueAnimator.ofInt(params.width, Util.getWidthInPercent(17));
        mAnimator.setDuration(150);
        mAnimator.addUpdateListener(animation -> {
            params.width = (Integer) animation.getAnimatedValue();
            navBar.setLayoutParams(params);
        });
        mAnimator.start();
        // The flag is set at once, before the animation ends.
        setOpen(true);
    }

    /**
     * Closes the main menu
     */
    public void closeMenu() {
        ViewGroup.LayoutParams params = navBar.getLayoutParams();

        // Collapses to Util.getWidthInPercent(5) over 50 ms.
        final ValueAnimator mAnimator = ValueAnimator.ofInt(params.width, (Util.getWidthInPercent(5)));
        mAnimator.setDuration(50);
        mAnimator.addUpdateListener(animation -> {
            params.width = (Integer) animation.getAnimatedValue();
            navBar.setLayoutParams(params);
        });
        // Start
        mAnimator.start();
        setOpen(false);

        // Remove the focusability of the elements after a short delay
        Handler handler = new Handler(Looper.getMainLooper());
        // Focusability is removed in a later main-thread message rather than inside the current
        // call.
        handler.postDelayed(new Runnable() {
            public void run(){
                for(Integer id : navigationIds) {
                    // Only views can lose their focusability
                    if (navigationElements.get(id) instanceof View) {
                        ((View)navigationElements.get(id)).setFocusable(false);
                    }
                }
            }
        }, 1);
    }
}
