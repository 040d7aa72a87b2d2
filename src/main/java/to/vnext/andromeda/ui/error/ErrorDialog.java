/*
 * Shows a full-screen error page and decides what its button and the back key do. The class works
 * in two modes, split by inActivity. An instance made with new acts as a builder whose setters
 * only store values, and intent or show packs them as extras into an intent that opens a new
 * ErrorDialog activity. That activity's onCreate sets inActivity, reads the extras over the field
 * defaults, inflates the layout and calls the same setters again, which now update the views.
 * Button and back actions both end in startEvent, where unknown actions reload the main screen.
 */
package to.vnext.andromeda.ui.error;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.ui.main.MainActivity;
import to.vnext.andromeda.util.Util;

public class ErrorDialog extends Activity {
    private String title = "Oh nein...";
    private String headline;
    private String details;
    private String code;
    private String buttonEvent;
    private String backEvent;
    private Integer layout = R.layout.activity_error;
    private Integer image = R.drawable.lb_ic_sad_cloud;
    private Boolean showImage = true;
    private Boolean showButton = true;
    /**
     * False for a builder made with new; onCreate sets it true before any setter runs, and every
     * setter picks its branch from it.
     */
    private Boolean inActivity = false;
    /**
     * Defaults to the application object; intent adds FLAG_ACTIVITY_NEW_TASK, which allows
     * starting the activity from a non-activity context.
     */
    private Context context = App.instance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inActivity = true;
        final Intent intent = getIntent();
        // Only non-null extras replace the defaults; a builder given a null title sends an empty
        // string, which passes this check and later hides the title view.
        if (intent.getStringExtra("title") != null) this.title = getIntent().getStringExtra("title");
        if (intent.getStringExtra("headline") != null) this.headline = getIntent().getStringExtra("headline");
        if (intent.getStringExtra("details") != null) this.details = getIntent().getStringExtra("details");
        if (intent.getStringExtra("code") != null) this.code = getIntent().getStringExtra("code");
        if (intent.getStringExtra("buttonEvent") != null) this.buttonEvent = getIntent().getStringExtra("buttonEvent");
        if (intent.getStringExtra("backEvent") != null) this.backEvent = getIntent().getStringExtra("backEvent");
        this.layout = intent.getIntExtra("layout", this.layout);
        this.image = intent.getIntExtra("image", this.image);
        this.showImage = intent.getBooleanExtra("showImage", this.showImage);
        this.showButton = intent.getBooleanExtra("showButton", this.showButton);
        // The layout must be inflated before the setters below, since each one looks up its view
        // by id.
        setContentView(this.layout);

        setTitle(this.title);
        setHeadline(this.headline);
        setDetails(this.details);
        setErrorCode(this.code);
        setImage(this.image);
        setButton(this.buttonEvent);
    }

    /**
     * Sets the title of the ErrorDialog
     * @param title Title string, if null or empty the view will be removed
     */
    public ErrorDialog setTitle(String title){
        if(this.inActivity) {
            TextView view = findViewById(R.id.title);
            if(title != null && !title.isEmpty()) {
                view.setVisibility(View.VISIBLE);
                view.setText(title);
            }
            else view.setVisibility(View.GONE);
        }
        else this.title = title == null ? "" : title;
        return this;
    }

    /**
     * Sets the headline of the ErrorDialog
     * @param headline Headline string, if null or empty the view will be removed
     */
    public ErrorDialog setHeadline(String headline){
        if(this.inActivity) {
            TextView view = findViewById(R.id.headline);
            if(headline != null && !headline.isEmpty()) {
                view.setVisibility(View.VISIBLE);
                view.setText(headline);
            }
            else view.setVisibility(View.GONE);
        }
        else this.headline = headline == null ? "" : headline;
        return this;
    }

    /**
     * Sets the details of the ErrorDialog
     * @param details Details string, if null or empty the view will be removed
     */
    public ErrorDialog setDetails(String details){
        if(this.inActivity) {
            TextView view = findViewById(R.id.details);
            if(details != null && !details.isEmpty()) {
                view.setVisibility(View.VISIBLE);
                view.setText(details);
            }
            else view.setVisibility(View.GONE);
        }
        else this.details = details == null ? "" : details;
        return this;
    }

    /**
     * Sets the error code of the ErrorDialog
     * @param code Error code string, if null or empty the view will be removed
     */
    public ErrorDialog setErrorCode(String code){
        if(this.inActivity) {
            TextView view = findViewById(R.id.error_code);
            if(code != null && !code.isEmpty()) {
                view.setVisibility(View.VISIBLE);
                view.setText(code);
            }
            else view.setVisibility(View.GONE);
        } else {
            // Known codes fill in a matching headline, details and image; String.matches needs the
            // whole string to match, so HTTP 500 qualifies but HTTP 500 Internal takes the plain
            // branch.
            if(code == null)code = "";
            if(code.matches("HTTP 500")){
                // These calls overwrite any headline or details set earlier, so setHeadline or
                // setDetails must come after setErrorCode to take effect.
                setHeadline("Der Andromeda Server hat einen Fehler gemeldet");
                setDetails("API Fehler\nFalls dieser Fehler weiterhin auftaucht, melde dich gerne im Forum");
                this.code = code;
                setImage(R.drawable.lb_ic_sad_cloud);
            } else if (code.matches("timeout")){
                setHeadline("Der Andromeda Server hat nicht geantwortet");
                setDetails("HTTP Timeout\nFalls dieser Fehler weiterhin auftaucht, melde dich gerne im Forum");
                setImage(R.drawable.lb_ic_sad_cloud);
            } else {
                this.code = code;
            }
        }
        return this;
    }

    /**
     * Sets the image of the ErrorDialog
     * @param image the image resource id, if null the view will be removed
     */
    public ErrorDialog setImage(Integer image){
        if(this.inActivity) {
            ImageView view = findViewById(R.id.image);
            // showImage can hide the view even when an image id is given; in builder mode it
            // simply follows whether image is null.
            if(image != null && this.showImage) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(App.instance().getDrawable(image));
            }
            else view.setVisibility(View.GONE);
        }
        else {
            this.image = image;
            if(image != null) this.showImage = true;
            else this.showImage = false;
        }
        return this;
    }

    /**
     * Sets the button of the ErrorDialog
     * @param action button action, if null a "reload" button will be set
     */
    public ErrorDialog setButton(String action) {
        if(this.inActivity) {
            // A null action becomes reload, which has no case below and falls to the default: the
            // button reads Zurück zur Startseite and reloads.
            if(action == null) action = "reload";
            LinearLayout actions = findViewById(R.id.error_actions);
            Button backBtn = new Button(actions.getContext());
            backBtn.setWidth(Util.getWidthInPercent(20));

            // When showButton is false the whole actions row is hidden and no button is added.
            if(!showButton) {
                actions.setVisibility(View.GONE);
            } else {
                // Cases that set no text of their own keep this label, for example retry, which is
                // also rewritten to reload.
                String ButtonText = "Erneut versuchen";
                switch (action) {
                    case "back":
                        ButtonText = "Zurück";
                        break;
                    case "disable_vpn":
                        // disable_vpn first adds a button that turns off the VPN-only preference
                        // and reloads. The main button keeps the disable_vpn action and the
                        // default label, and startEvent sends that action to its default reload
                        // branch.
                        Button noVpnBtn = new Button(actions.getContext());
                        noVpnBtn.setWidth(Util.getWidthInPercent(20));
                        noVpnBtn.setText("Ohne VPN laden");
                        noVpnBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                App.instance().session().setBoolean("prefs_others_vpn_only", false);
                                startEvent("reload");
                            }
                        });
                        actions.addView(noVpnBtn);
                        break;
                    case "exit":
                    case "quit":
                        action = "finish";
                        ButtonText = "App Beenden";
                        break;
                    case "finish":
                        ButtonText = "App Beenden";
                        break;
                    case "retry":
                        action = "reload";
                        break;
                    default:
                        action = "reload";
                        ButtonText = "Zurück zur Startseite";
                        break;
                }
                backBtn.setText(ButtonText);
                // The switch may have rewritten action, so a final copy is captured for the click
                // listener.
                final String finalAction = action;
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEvent(finalAction);
                    }
                });
                actions.addView(backBtn);
                actions.setVisibility(View.VISIBLE);
            }
        } else {
            // The back event copies the button action only when none was set yet; setBackEvent
            // called later always replaces it.
            if(this.backEvent == null) this.backEvent = action;
            this.buttonEvent = action;
            this.showButton = true;
        }
        return this;
    }

    /**
     * Sets the back event action of the ErrorDialog
     * @param action back button event action
     */
    public ErrorDialog setBackEvent(String action) {
        if(action == null) action = "reload";
        // Inside the activity this stores nothing; there the back event comes only from the extra
        // read in onCreate.
        if(!this.inActivity) this.backEvent = action;
        return this;
    }

    /**
     * Sets the context of the ErrorDialog
     * @param context Activity context
     */
    public ErrorDialog setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Shows the Error Dialog activity
     */
    public void show(){
        this.context.startActivity(this.intent());
    }

    /**
     * Returns the error intent
     */
    public Intent intent(){
        Intent intent = new Intent(this.context, ErrorDialog.class);
        // NEW_TASK with CLEAR_TASK replaces the current task, leaving the error page as its only
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // These keys match the ones onCreate reads; showButton is not put, so onCreate keeps its
        // default of true.
        intent.putExtra("title", this.title);
        intent.putExtra("headline", this.headline);
        intent.putExtra("details", this.details);
        intent.putExtra("code", this.code);
        intent.putExtra("buttonEvent", this.buttonEvent);
        intent.putExtra("backEvent", this.backEvent);
        intent.putExtra("layout", this.layout);
        intent.putExtra("image", this.image);
        intent.putExtra("showImage", this.showImage);
        return intent;
    }

    /**
     * Starts an action specified with this method
     * @param event Action to run on the error dialog
     */
    public void startEvent(String event) {
        if(event == null) event = "reload";
        Timber.tag(this.getClass().getSimpleName()).d("startEvent: %s", event);
        switch (event){
            case "back":
                // Calls the base back handling directly, because this class's onBackPressed calls
                // startEvent and would loop when the back event is back.
                super.onBackPressed();
                break;
            case "finish":
                // Finishes this activity and all activities below it in the same task.
                ErrorDialog.this.finishAffinity();
                break;
            case "reload":
            // reload and every unrecognised event restart MainActivity in a fresh task, which
            // clears this error page.
            default:
                App.Toast("App wird neu geladen", Toast.LENGTH_SHORT, Gravity.BOTTOM);
                Intent mainActivityIntent = new Intent(ErrorDialog.this, MainActivity.class);
                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainActivityIntent);
                break;
        }
    }

    /**
     * Runs the back event
     */
    @Override
    public void onBackPressed() {
        // A null back event is treated as reload by startEvent.
        startEvent(this.backEvent);
    }
}
