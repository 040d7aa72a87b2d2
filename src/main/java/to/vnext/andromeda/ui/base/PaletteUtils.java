package to.vnext.andromeda.ui.base;

import android.graphics.Color;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import to.vnext.andromeda.data.models.PaletteColors;

/**
 * Turns a backdrop's palette into the detail screen's colours.
 */
public class PaletteUtils {

    private static final int DEFAULT_BACKGROUND = Color.rgb(0x20, 0x20, 0x28);

    /**
     * Background and text from the dark muted swatch (else the dominant one), the status bar from
     * the dark vibrant swatch (else a darker background); white and light grey text on the default
     * background when there is no palette or swatch.
     */
    public static PaletteColors getPaletteColors(@Nullable Palette palette) {
        PaletteColors colors = new PaletteColors();
        Palette.Swatch swatch = palette == null ? null
                : palette.getDarkMutedSwatch() != null ? palette.getDarkMutedSwatch() : palette.getDominantSwatch();
        Palette.Swatch vibrant = palette == null ? null : palette.getDarkVibrantSwatch();

        colors.setToolbarBackgroundColor(swatch != null ? swatch.getRgb() : DEFAULT_BACKGROUND);
        colors.setTitleColor(swatch != null ? swatch.getTitleTextColor() : Color.WHITE);
        colors.setTextColor(swatch != null ? swatch.getBodyTextColor() : Color.LTGRAY);
        colors.setStatusBarColor(vibrant != null ? vibrant.getRgb()
                : ColorUtils.blendARGB(colors.getToolbarBackgroundColor(), Color.BLACK, 0.3f));
        return colors;
    }
}
