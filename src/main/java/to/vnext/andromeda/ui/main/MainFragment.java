/*
 * Hosts child fragments in the containers of a chosen layout, and reports the loading state either
 * to its own indicator or to the BaseTVActivity host. Callers pick a layout with setViewLayout
 * before the view is created, queue children with bindFragment, and then call setupUI to commit
 * them in one transaction. onResume only clears three change flags in the session.
 */
package to.vnext.andromeda.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.menu.MenuCallback;
import to.vnext.andromeda.ui.movie.MovieListInterface;

public class MainFragment extends Fragment implements MovieListInterface {


    private View view;
    private MenuCallback callbackInterface;
    /**
     * Keyed by container id; bindFragment adds the entries.
     */
    private Map<Integer, Fragment> fragmentMap = new HashMap();
    /**
     * Opened by the first bindFragment call and committed by setupUI.
     */
    private FragmentTransaction fragmentTransaction;
    private Integer viewLayout;
    private View listLoadingIndicator;
    /**
     * Set to true in onViewCreated; nothing in this class resets it.
     */
    protected Boolean viewCreated = false;

    public static MainFragment newInstance() {

        Bundle args = new Bundle();

        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each change flag that is found set is reset to false, with no further action here.
        if(App.instance().session().getBoolean("WatchlistHasChanged", false)){
            App.instance().session().setBoolean("WatchlistHasChanged", false);
        }

        if(App.instance().session().getBoolean("ContinueHasChanged", false)){
            App.instance().session().setBoolean("ContinueHasChanged", false);
        }

        if(App.instance().session().getBoolean("RecommendedHasChanged", false)){
            App.instance().session().setBoolean("RecommendedHasChanged", false);
        }
    }

    public void setViewLayout(Integer layout)
    {
        this.viewLayout = layout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Falls back to fragment_main_1 when setViewLayout was not called before the view is
        // created.
        if(viewLayout == null)
            viewLayout = R.layout.fragment_main_1;

        view = inflater.inflate(viewLayout, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    public void setupUI(){
        // Commits all queued child replacements in one step; if bindFragment was never called,
        // there is nothing to commit.
        if(fragmentTransaction != null) {
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    public void setOnFragmentLoadedListener(MenuCallback callbackInterface){
        // Stored so that others can read it back through getOnFragmentLoadedListener.
        this.callbackInterface = callbackInterface;
    }

    public MenuCallback getOnFragmentLoadedListener(){
        return callbackInterface;
    }

    /**
     * The first call opens the transaction and later calls add to it. resourceId is both the
     * container id and the map key, so a repeated id replaces the map entry. The fragment replaces
     * what the container holds, such as a child restored with saved state.
     */
    public void bindFragment(Integer resourceId, Fragment fragment){
        fragmentMap.put(resourceId, fragment);
        if(fragmentTransaction == null)
            fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(resourceId, fragment);
    }

    @Override
    public void onDataLoaded() {
        
    }

    @Override
    public void showLoadingAnimation(Boolean show){
        Timber.tag(getClass().getSimpleName()).d("showLoadingAnimation: %s", show);
        // An indicator set through setListLoadingIndicator takes precedence; otherwise the host's
        // loading overlay is used, which requires the host to be a BaseTVActivity.
        if(listLoadingIndicator != null)
            listLoadingIndicator.setVisibility((show)?View.VISIBLE:View.GONE);
        else
            ((BaseTVActivity)getActivity()).setLoading(show, true, true);
    }

    @Override
    public void setListLoadingIndicator(View indicator) {
        listLoadingIndicator = indicator;
    }

    @Override
    public View getView() {
        // Returns the view kept from onCreateView instead of the framework's own reference.
        return view;
    }

}
