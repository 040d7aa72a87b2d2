/*
 * Callback contract through which a list reports loaded data and loading state to its host.
 */
package to.vnext.andromeda.ui.movie;

import android.view.View;

public interface MovieListInterface {
    void onDataLoaded();
    void setListLoadingIndicator(View listLoadingIndicator);
    void showLoadingAnimation(Boolean state);
}
