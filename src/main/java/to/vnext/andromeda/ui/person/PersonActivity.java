/*
 * Hosts a PersonFragment built from the Person in the launching intent, and repaints a solid
 * primary background color through GlideBackgroundManager each time the activity resumes.
 */
package to.vnext.andromeda.ui.person;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.models.Person;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.base.GlideBackgroundManager;

public class PersonActivity extends BaseTVActivity {
    Person person;
    GlideBackgroundManager glideBackgroundManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry a Person parcelable under the key "Person", and the
        // fragment receives that same object.
        person = getIntent().getExtras().getParcelable("Person");
        setFragment(PersonFragment.newInstance(person));

        glideBackgroundManager = new GlideBackgroundManager(this);
    }

    @Override
    protected void onResume() {
        setBackground();
        super.onResume();
    }

    protected void setBackground() {
        glideBackgroundManager.setBackground( new ColorDrawable(App.instance().getResources().getColor(R.color.primary_background)) );
    }

}
