/*
 * Opens the search screen. onCreate builds an AndroidSearchFragment and registers this activity as
 * its loading callback before handing it to setFragment; the order matters because the fragment's
 * onCreateView calls back through it. Loading requests go to the activity's own setLoading, while
 * list-indicator and data-loaded calls do nothing. A search key press starts a new SearchActivity.
 */
package to.vnext.andromeda.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.movie.MovieListInterface;

public class SearchActivity extends BaseTVActivity implements MovieListInterface {
  androidx.leanback.app.SearchFragment searchFragment;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    AndroidSearchFragment fragment = AndroidSearchFragment.newInstance();
    fragment.setCallbackInterface(this);
    setFragment(fragment);
  }

  @Override
  public boolean onSearchRequested() {
      startActivity(new Intent(this,SearchActivity.class));
      return true;
  }

  @Override
  public void onDataLoaded() {
  }

  /**
   * The leanback search screen has no list indicator of its own; the activity's overlay is used.
   */
  @Override
  public void setListLoadingIndicator(View listLoadingIndicator) {
  }

  @Override
  public void showLoadingAnimation(Boolean state) {
    setLoading(state);
  }
}
