/*
 * Hosts a DialogFragment built from this activity's launch intent, on a window filled with the
 * primary background color.
 */
package to.vnext.andromeda.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.ui.base.BaseTVActivity;

public class DialogActivity extends BaseTVActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(App.instance(), R.color.primary_background)));

        // The fragment is added only on a fresh start; after recreation the restored fragment is
        // kept, so no second copy is stacked.
        if (savedInstanceState == null) {
            setFragment(DialogFragment.newInstance(getIntent()));
        }
    }
}
