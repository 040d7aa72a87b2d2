/*
 * Shows a download screen, starts an Installer for the APK URL passed in the launching intent's
 * extras, and closes itself once installation has been handed off. onCreate reads the "title" and
 * "url" extras, fills the headline and detail views, and gives install() a callback that sets the
 * installing flag. onResume then finishes the activity whenever that flag is true.
 */
package to.vnext.andromeda.ui.install;

import android.os.Bundle;
import android.widget.TextView;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.ui.base.BaseTVActivity;

public class InstallActivity extends BaseTVActivity {
    /**
     * Set only by the install callback and checked on each resume.
     */
    Boolean installing = false;
    TextView title;
    TextView details;
    TextView error;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        Bundle extras = getIntent().getExtras();
        String title = extras.getString("title");
        String url = extras.getString("url");

        this.title = (TextView) findViewById(R.id.headline);
        this.details = (TextView) findViewById(R.id.details);
        this.error = (TextView) findViewById(R.id.error_code);

        setTitle(title);
        setDetails("Die Installationsdatei wird heruntergeladen...");
        install(url, new Runnable() {
            @Override
            public void run() {
                setInstalling(true);
            }
        });
        setLoading(false);
    }

    private void setInstalling(Boolean value) {
        installing = value;
    }

    /**
     * Overloads Activity.setTitle(CharSequence). A String argument selects this method, so the
     * text goes to the headline view rather than the window title.
     */
    private void setTitle(String value) {
        title.setText(value);
    }

    private void setDetails(String value) {
        details.setText(value);
    }

    private void install(String url, Runnable callback) {
        Installer installer = new Installer() {
            @Override
            protected void onPostExecute() {
                callback.run();
            }
        };
        installer.setContext(App.instance());
        installer.execute(url);
    }

    @Override
    protected void onResume() {
        if (installing) {
            finish();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
