package to.vnext.andromeda.ui.base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.leanback.widget.BaseCardView;

/**
 * A focusable card whose content comes from the subclass's layout and is filled by bind.
 */
public abstract class BindableCardView<T> extends BaseCardView {

    public BindableCardView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutResource(), this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public abstract void bind(T item);

    protected abstract int getLayoutResource();
}
