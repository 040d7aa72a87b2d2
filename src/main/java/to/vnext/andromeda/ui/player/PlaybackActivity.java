/*
 * Hands the URL from a ResponsePlayback extra to an external video app through ACTION_VIEW and
 * keeps the playback record saved while that app runs. After launch, a runnable posted on App
 * saves the record after 10 seconds. It then reposts at the playback_background_refresher interval
 * while there is no error and the status is -2. When the player returns, playbackResult derives a
 * percentage from the duration and position extras, saves the record and finishes with the
 * playback status as the result code. finish(Integer) waits for pending requests, or after 3
 * seconds cancels them, before the activity really finishes.
 */
package to.vnext.andromeda.ui.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Date;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.models.ResponsePlayback;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.error.ErrorDialog;

/**
 * A simple {@link BaseTVActivity} activity that starts videos in an external player.
 * ResponsePlayback is used to track (and resume) playback.
 */

public class PlaybackActivity extends BaseTVActivity {

    private static final int PLAYBACK_INCOMPLETE = 0;
    private static final int PLAYBACK_COMPLETE = 1;
    private static final int PLAYBACK_ERROR = -1;
    /**
     * Result code used by the no-argument finish(); it starts as PLAYBACK_ERROR and is replaced by
     * the playback status in playbackResult.
     */
    private int PLAYBACK_RESULT_CODE = PLAYBACK_ERROR;

    private Runnable backgroundRunnable;
    private ResponsePlayback playback;
    /**
     * Timestamp this activity last wrote to App.lastActivity, and null before the first sync run.
     */
    private Long lastActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLoading(true);

        // Without extras, playback stays null, which finish(Integer) handles when it logs.
        if (getIntent().getExtras() == null) {
            ErrorDialog errorDialog = new ErrorDialog();
            errorDialog.setHeadline("Es wurden keine Daten zur Wiedergabe übermittelt").setErrorCode("interner Fehler der App").show();
            finish();
        } else {
            playback = getIntent().getExtras().getParcelable("ResponsePlayback");
            startPlayerIntent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.tag("PlaybackActivity").d("onResume");
    }

    @Override
    public void onDestroy() {
        App.instance().CancelRequests();
        super.onDestroy();
    }

    private void startPlayerIntent() {
        if (playback.getUrl() != null) {
            Uri uri = Uri.parse( playback.getUrl() );

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            intent.putExtra("forcename", playback.getFullTitle());
            try {
                // Registration happens during onCreate, because AndroidX requires result launchers
                // to be registered before the activity is started.
                ActivityResultLauncher<Intent> resultLauncher =
                        registerForActivityResult(
                                new ActivityResultContracts.StartActivityForResult(), this::playbackResult
                        );
                playback.setStarted();
                resultLauncher.launch(intent);

                backgroundRunnable = new Runnable() {
                    public void run() {
                        Timber.tag("PlaybackActivity").d("Playback sync is running");

                        // The first run passes because lastActivity is null. Later runs pass only
                        // while App.lastActivity still holds the stamp this runnable wrote, so
                        // once another value is stored there the loop stops without reposting.
                        if (App.instance().lastActivity.equals(lastActivity) || lastActivity == null) {
                            // Sync saves carry no percentage; a percentage is set only from the
                            // player's result.
                            playback.setPercentage(null);
                            playback.save();
                            if (!playback.getError() && playback.getStatus() == -2) {
                                lastActivity = (new Date()).getTime();
                                App.instance().lastActivity = lastActivity;
                                App.instance().postDelayed(backgroundRunnable, App.instance().getResources().getInteger(R.integer.playback_background_refresher));
                            } else {
                                Timber.tag("PlaybackActivity").d("Wird nicht mehr neu gestartet: Error(%s) Status(%s)", playback.getError(), playback.getStatus());
                            }
                        }
                    }
                };
                // The first sync runs after 10000 ms, and later intervals come from the
                // playback_background_refresher resource.
                App.instance().postDelayed(backgroundRunnable, 10000);

            } catch (Exception e) {
                Timber.tag("PlaybackActivity").e("Exception%s", e.toString());
                App.Toast(getResources().getString(R.string.playback_error_intent));
                playback.setPlaybackError();
                finish(PLAYBACK_ERROR);
            }
        } else {
            // Without a URL, the dialog shows the server message if there is one, otherwise a
            // fixed text; the credits hint appears only together with a message.
            new ErrorDialog().setHeadline("Die Wiedergabe konnte nicht gestartet werden").setDetails(
                    (playback.getMessage()!=null)? playback.getMessage() : "Die Wiedergabe-URL konnte nicht generiert werden (Error 29)"
            ).setErrorCode(
                    (playback.getMessage()!=null)?"In den Einstellungen kannst du weitere Credits kaufen" : null
            ).setButton("reload").setContext(this).show();
            finish();
        }
    }

    private void playbackResult(ActivityResult result) {
        Timber.tag("PlaybackActivity").d("playbackResult");
        // Stops the sync loop before the final save, so it cannot overwrite the result.
        App.instance().removeCallback(backgroundRunnable);
        playback.setEnded();

        Intent data = result.getData();
        // Only results carrying both the duration and position extras are read as player data; any
        // other result clears the percentage.
        if (data != null && data.hasExtra("duration") && data.hasExtra("position")) {
            Timber.tag("PlaybackActivity").d("Vimu result code: %s ", result.getResultCode());

            // Vimu result codes: 1 = played to the end, 4 = playback error
            switch (result.getResultCode()) {
                // Result code 1 is treated as played to the end (100 percent), and 4 as a playback
                // error.
                case 1:
                    playback.setPercentage(100);
                    break;
                case 4:
                    App.Toast(getResources().getString(R.string.playback_error_intent));
                    playback.setPlaybackError();
                    break;
                default: {
                    // For example, duration 5000 and position 1234 store duration 5000 and a
                    // percentage of ceil(24.68) = 25. If the position is 0 or less, the duration
                    // is stored as 0 and the next episode is cleared.
                    int thisDuration = data.getIntExtra("duration", 0);
                    int thisPosition = data.getIntExtra("position", 0);

                    if (thisPosition <= 0) {
                        playback.setDuration(0);
                        playback.setNextEpisode(null);
                    } else {
                        playback.setDuration(thisDuration);
                    }
                    playback.setPercentage((int)Math.ceil((double)thisPosition / (double)playback.getDuration() * 100));

                    if (App.debug()) Timber.tag("PlaybackActivity").d("Vimu Response: duration:%s, position:%s, percentage:%s ", playback.getDuration(), thisPosition, playback.getPercentage());
                    break;
                }
            }
        } else {
            Timber.tag("PlaybackActivity").d("Response von unbekanntem player erhalten: %s", result.getResultCode());
            playback.setPercentage(null);
        }

        playback.save();
        // Also stores the status, so a later no-argument finish() reports the same code.
        finish( PLAYBACK_RESULT_CODE = playback.getStatus() );
    }

    /**
     * Sets the "ContinueHasChanged" session flag and returns the playback in the result intent.
     * super.finish() then runs from two paths: the callback of WaitForRequests, and a 3-second
     * timeout that cancels outstanding requests first.
     */
    public void finish(Integer resultCode) { //PLAYBACK_INCOMPLETE, PLAYBACK_COMPLETE, PLAYBACK_ERROR
        setLoading(true);
        if (playback != null)
            Timber.tag("PlaybackActivity").d("finish(%s) - %s percent", resultCode, playback.getPercentage());
        else
            Timber.tag("PlaybackActivity").d("finish(%s) - playback is NULL", resultCode);

        App.instance().session().setBoolean("ContinueHasChanged", true );
        Intent intent = new Intent();
        intent.putExtra("ResponsePlayback", playback);
        setResult(resultCode, intent);

        App.instance().WaitForRequests( new Runnable() { @Override public void run() { PlaybackActivity.super.finish(); }} );
        App.instance().postDelayed(new Runnable() { @Override public void run() { App.instance().CancelRequests(); PlaybackActivity.super.finish(); }}, 3000);
    }

    @Override
    public void finish() {
        finish(PLAYBACK_RESULT_CODE);
    }

}
