/*
 * Inflates and binds the description panel of the details row, and leaves all view filling to
 * DetailViewHolder.bind with a ResponseMovie item. It keeps the holder it created last so
 * CustomDetailPresenter can pass palette colours to it.
 */
package to.vnext.andromeda.ui.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import to.vnext.andromeda.R;
import to.vnext.andromeda.data.models.ResponseMovie;

public class DetailDescriptionPresenter extends Presenter {
    /**
     * Overwritten on every onCreateViewHolder, so it refers only to the newest holder.
     */
    private DetailViewHolder viewHolder;

    public DetailViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lb_fullwidth_details_overview_description, parent, false);
        viewHolder = new DetailViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items must be ResponseMovie; any other type fails this cast.
        ResponseMovie movie = (ResponseMovie) item;
        DetailViewHolder vh = (DetailViewHolder) viewHolder;
        vh.bind(movie);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
