/*
 * Base fragment for TV screens. It inflates a layout chosen by setViewLayout, with fragment_main_1
 * as the default, and binds ButterKnife views. Child fragments are collected by bindFragment into
 * one child transaction that setupUI commits. Loading state goes to a per-list indicator view when
 * one is set, otherwise to the hosting BaseTVActivity. setViewLayout must be called before
 * onCreateView, and every bindFragment call before setupUI.
 */
package to.vnext.andromeda.ui.television;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

import to.vnext.andromeda.R;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.menu.MenuCallback;

public class TelevisionFragment extends Fragment implements TelevisionInterface {
    private View view;
    private Integer viewLayout;
    protected Boolean viewCreated = false;
    private MenuCallback callbackInterface;

    /**
     * Records bound fragments by container id. A second bind for the same id replaces the map
     * entry, while the transaction still adds both.
     */
    private Map<Integer, Fragment> fragmentMap = new HashMap<>();
    /**
     * Opened lazily on the first bindFragment, and stays null when nothing is bound.
     */
    private FragmentTransaction fragmentTransaction;
    private View listLoadingIndicator;

    public static TelevisionFragment newInstance() {
        Bundle bundle = new Bundle();

        TelevisionFragment fragment = new TelevisionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void setViewLayout(Integer layout) {
        this.viewLayout = layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (viewLayout == null) {
            viewLayout = R.layout.fragment_main_1;
        }
        this.view = inflater.inflate(viewLayout, container, false);
        // Views are bound against the inflated view, so annotated fields are set only after this
        // call.
        ButterKnife.bind(this, view);
        return view;
    }

    public void setupUI() {
        // No-op when no child fragment was bound.
        if (fragmentTransaction != null) {
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Stays true for the instance after the first onViewCreated.
        viewCreated = true;
    }

    public void setOnFragmentLoadedListener(MenuCallback callbackInterface) {
        this.callbackInterface = callbackInterface;
    }

    public MenuCallback getOnFragmentLoadedListener() {
        return callbackInterface;
    }

    public void bindFragment(Integer id, Fragment f) {
        fragmentMap.put(id, f);
        if (fragmentTransaction == null) {
            fragmentTransaction = getChildFragmentManager().beginTransaction();
        }
        fragmentTransaction.add(id, f);

    }

    @Override
    public void showLoadingAnimation(Boolean loading) {
        Timber.tag(this.getClass().getSimpleName()).d("showLoadingAnimation: %s", loading);
        // A list indicator takes precedence. Without one, the host activity's loader is used, so
        // the host must be a BaseTVActivity or the cast throws.
        if (listLoadingIndicator != null) {
            listLoadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        } else {
            ((BaseTVActivity) getActivity()).setLoading(loading, true, true);
        }
    }

    @Override
    public void setListLoadingIndicator(View indicator) {
        this.listLoadingIndicator = indicator;
    }

    @Override
    public void onDataLoaded() {
    }

    @Override
    public View getView() {
        // Returns the view inflated here, and null before onCreateView.
        return view;
    }
}
