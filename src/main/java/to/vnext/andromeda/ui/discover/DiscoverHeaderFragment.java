/*
 * Draws the discover page header: a title and a filter button that opens DiscoverFilterActivity.
 * The title may be set before the view exists, so it is kept in sTitle and applied when setupUI
 * runs on the new view. The parent calls focusFilterButton to move focus here from its list.
 */
package to.vnext.andromeda.ui.discover;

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

public class DiscoverHeaderFragment extends Fragment {

    @BindView(R.id.title) TextView vTitle;
    @BindView(R.id.btn_filter) Button filterButton;

    // Data
    String sTitle;

    // Layouts
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_discover_header, container, false);

        ButterKnife.bind(this, view);

        // Set up every new view, also a restored one.
        setupUI();

        return view;
    }


    public void setupUI() {

        ConstraintLayout constraintLayout = view.findViewById(R.id.constraintlayout);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);

        // Offset the title from the top
        constraintSet.connect(R.id.title_wrapper, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, Util.getHeightInPercent(5));
        constraintSet.applyTo(constraintLayout);




        // Opens the filter screen with the extra type=movies. The screen's choices come back
        // through the shared session, since startActivity returns no result.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DiscoverFilterActivity.class);
                intent.putExtra("type", "movies");
                getActivity().startActivity(intent);
            }
        });

        // Applies a title that was set before the view existed.
        if (sTitle != null) {
            vTitle.setText(sTitle);
        }

    }


    /**
     * Stores the title and shows it now if the view is bound; otherwise setupUI shows it later.
     */
    public void setTitle(String title) {
        sTitle = title;

        if (vTitle != null)
            vTitle.setText(sTitle);
    }


    /**
     * Needs onCreateView to have run, since view is null before that.
     */
    public void setOnKeyListener(View.OnKeyListener keyListener) {
        view.setOnKeyListener(keyListener);
    }

    /**
     * Marks the button activated and selected, then requests focus for it.
     */
    public void focusFilterButton() {
        filterButton.setActivated(true);
        filterButton.setSelected(true);

        filterButton.requestFocus();
    }
}
