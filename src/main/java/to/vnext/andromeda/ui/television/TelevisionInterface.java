/*
 * Callbacks a TV fragment offers its lists: a loading indicator view, showing or hiding loading,
 * and a notice that data has loaded.
 */
package to.vnext.andromeda.ui.television;

import android.view.View;

public interface TelevisionInterface {
    void setListLoadingIndicator(View indicator);

    void showLoadingAnimation(Boolean loading);

    void onDataLoaded();
}
