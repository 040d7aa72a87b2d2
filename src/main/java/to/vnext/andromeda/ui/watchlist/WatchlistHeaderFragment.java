/*
 * Shows the watchlist title and a filter button that opens WatchlistFilterActivity. The title can
 * be set before or after the view exists: it is kept in sTitle and applied in setupUI once the
 * views are bound.
 */
package to.vnext.andromeda.ui.watchlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import to.vnext.andromeda.R;
import to.vnext.andromeda.util.Util;

public class WatchlistHeaderFragment extends Fragment {

    String sTitle;
    @BindView(R.id.title)
    TextView vTitle;
    @BindView(R.id.btn_filter)
    Button filterButton;
    private View view;

    public WatchlistHeaderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_discover_header, container, false);
        // Binding has to come before setupUI, which uses filterButton and vTitle.
        ButterKnife.bind(this, view);
        setupUI();
        return view;
    }

    public void setupUI() {
        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.constraintlayout);
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);

        // The title wrapper's top margin comes from Util.getHeightInPercent(5).
        set.connect(R.id.title_wrapper, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, Util.getHeightInPercent(5));
        set.applyTo(constraintLayout);

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WatchlistFilterActivity.class);
                intent.putExtra("type", "movies");
                getActivity().startActivity(intent);
            }
        });
        // Applies a title that was set before the view existed.
        if (sTitle != null)
            vTitle.setText(sTitle);
    }

    public void setTitle(String title) {
        this.sTitle = title;
        // Before onCreateView vTitle is null, so the title is only stored.
        if (this.vTitle != null)
            this.vTitle.setText(title);
    }

    public void setOnKeyListener(View.OnKeyListener onKeyListener) {
        // The view must exist: before onCreateView view is null and this throws
        // NullPointerException.
        view.setOnKeyListener(onKeyListener);
    }

    public void focusFilterButton() {
        // Marks the button activated and selected as well as focusing it; the views must already
        // be bound.
        filterButton.setActivated(true);
        filterButton.setSelected(true);
        filterButton.requestFocus();
    }
}
