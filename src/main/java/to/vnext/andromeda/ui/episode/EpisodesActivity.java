/*
 * Hosts an EpisodesFragment built from the movie response kept in the shared DataHolder, with the
 * loading state switched off as soon as the activity is created.
 */
package to.vnext.andromeda.ui.episode;

import android.os.Bundle;

import to.vnext.andromeda.data.models.Person;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.util.DataHolder;

public class EpisodesActivity extends BaseTVActivity {

    Person person;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoading(false);
        setFragment(EpisodesFragment.newInstance(DataHolder.getInstance().getMovieResponse()));
    }
}
