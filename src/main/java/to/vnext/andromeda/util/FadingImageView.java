/*
 * ImageView that reuses the platform's fading-edge drawing. Both fading directions are switched on
 * at construction, and each edge reports a strength of 1 or 0 from its flag, so only flagged edges
 * fade. Each setter redraws the view.
 */
package to.vnext.andromeda.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image whose chosen edges fade out to transparent over the edge length, drawn with the
 * view's own fading edges.
 */
public class FadingImageView extends ImageView {

    private boolean fadeTop, fadeRight, fadeBottom, fadeLeft;

    public FadingImageView(Context context) {
        super(context);
        init();
    }

    public FadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Without both directions enabled, View would never ask for the edge strengths overridden
        // below.
        setHorizontalFadingEdgeEnabled(true);
        setVerticalFadingEdgeEnabled(true);
    }

    public void setEdgeLength(int length) {
        // The length is in pixels and is shared by all four edges.
        setFadingEdgeLength(length);
    }

    public void setFadeTop(boolean fade) {
        fadeTop = fade;
        // A redraw is enough here, because the flag changes only drawing and not size.
        invalidate();
    }

    public void setFadeRight(boolean fade) {
        fadeRight = fade;
        invalidate();
    }

    public void setFadeBottom(boolean fade) {
        fadeBottom = fade;
        invalidate();
    }

    public void setFadeLeft(boolean fade) {
        fadeLeft = fade;
        invalidate();
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // View scales the fade by this value: 1 draws the full fade over the edge length and 0
        // draws none.
        return fadeTop ? 1f : 0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return fadeRight ? 1f : 0f;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return fadeBottom ? 1f : 0f;
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        return fadeLeft ? 1f : 0f;
    }
}
