package to.vnext.andromeda.ui.menu;

/**
 * Callback interface for the MainMenu
 */
public interface MenuCallback {
    /**
     * Receives the id the element was registered with in MainMenu.
     */
    void onMenuPressed(int id);
    /**
     * Called by a child fragment once its content is ready.
     */
    void onChildFragmentLoaded();
}
