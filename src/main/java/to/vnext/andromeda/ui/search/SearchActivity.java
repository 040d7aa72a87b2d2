package to.vnext.andromeda.ui.search;

import android.content.Intent;
import android.os.Bundle;

import to.vnext.andromeda.ui.base.BaseTVActivity;

/**
 * Hosts an AndroidSearchFragment.
 */
public class SearchActivity extends BaseTVActivity {
  androidx.leanback.app.SearchFragment searchFragment;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    AndroidSearchFragment fragment = AndroidSearchFragment.newInstance();
    setFragment(fragment);
  }

  @Override
  public boolean onSearchRequested() {
      // A search request here opens another SearchActivity; returning true marks it handled.
      startActivity(new Intent(this,SearchActivity.class));
      return true;
  }

}
