/*
 * Plain holder of four packed ARGB colour ints. PaletteUtils.getPaletteColors creates it and fills
 * it through the setters.
 */
package to.vnext.andromeda.data.models;

/**
 * Colours taken from a movie's backdrop for its detail screen.
 */
public class PaletteColors {

    /**
     * Each value is a packed ARGB int in the form android.graphics.Color uses.
     */
    private int titleColor;
    private int textColor;
    private int statusBarColor;
    private int toolbarBackgroundColor;

    /**
     * A new instance has all four colours at 0, which is fully transparent, until the setters run.
     */
    public PaletteColors() {
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public int getToolbarBackgroundColor() {
        return toolbarBackgroundColor;
    }

    public void setToolbarBackgroundColor(int toolbarBackgroundColor) {
        this.toolbarBackgroundColor = toolbarBackgroundColor;
    }
}
