/*
 * Shows account details when started with fragmentName "history". It adds a text view to the base
 * layout's container and shows the loading overlay. The user info is then requested on an IO
 * thread and written into the text on the main thread. Any other extra leaves the container empty.
 * Back does not finish this activity itself; it starts MainActivity instead.
 */
package to.vnext.andromeda.ui.abonnement;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.main.MainActivity;

/**
 * Subscription screen. "history" (extra fragmentName) shows the account's user name, credits and
 * subscription period from get/userinfo.
 */
public class AbonnementActivity extends BaseTVActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling equals on the literal avoids a null check when the extra is missing.
        if ("history".equals(getIntent().getStringExtra("fragmentName"))) {
            showHistory();
        }
    }

    private void showHistory() {
        TextView text = new TextView(this);
        // The dimension resource is converted to pixels and used on all four sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.full_padding);
        text.setPadding(padding, padding, padding, padding);
        // The value is read as sp, so the text follows the user's font scale.
        text.setTextSize(22);
        ((ViewGroup) findViewById(R.id.fragment_container)).addView(text);

        setLoading(true);
        // The subscription goes to App.addRequest with the app's other calls instead of being held
        // in this activity.
        App.instance().addRequest(App.instance().vnextAPI.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    setLoading(false);
                    text.setText("Benutzer: " + info.getUserName() + "\nCredits: " + info.getCredits());
                    // The timestamps are Unix seconds.
                    Map<String, Integer> abonnement = info.getAbonnement();
                    DateFormat format = DateFormat.getDateInstance();
                    // Multiplying by 1000L widens to long before the product is formed. For
                    // example, 1700000000 seconds becomes 1700000000000 ms with no int overflow.
                    text.append("\nAbonnement: " + format.format(new Date(abonnement.get("start") * 1000L))
                            + " bis " + format.format(new Date(abonnement.get("end") * 1000L)));
                }, error -> {
                    // The overlay is cleared on failure too, so the screen never stays in its
                    // loading state.
                    setLoading(false);
                    App.Toast("Die Abonnement-Informationen konnten nicht geladen werden");
                }));
    }

    /**
     * This screen is alone in its task, so Back returns to the app's main screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a cleared task instead
        // of stacking it on this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
