/*
 * Plays a YouTube video, taken from the "videoId" extra, in an embedded YouTubePlayerView and maps
 * remote-control keys onto it. The player and tracker are assigned only in onReady, so until then
 * onKeyDown falls through to default handling. The activity finishes itself when the state reaches
 * ENDED. It pauses the player when stopped and releases the view when destroyed.
 */
package to.vnext.andromeda.ui.player;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import timber.log.Timber;

import to.vnext.andromeda.R;

public class YTPlayerActivity extends AppCompatActivity {

    private YouTubePlayer youTubePlayer;
    private YouTubePlayerTracker youTubePlayerTracker;
    /**
     * Last state reported to onStateChange, used only for the ENDED check; key handling reads the
     * tracker instead.
     */
    private PlayerConstants.PlayerState youTubePlayerState;
    private YouTubePlayerView youTubePlayerView;
    private ProgressBar progressBar;
    /**
     * Volume on a 0 to 100 scale, held locally from 100 and changed only by the up and down keys.
     */
    private int currentVolume = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yt_player);

        youTubePlayerView = findViewById(R.id.youtube_player_view);
        progressBar = findViewById(R.id.progress_bar_spinner);
        progressBar.setVisibility(View.VISIBLE);
        String youtubeID = this.getIntent().getStringExtra("videoId");

        Timber.tag(getClass().getSimpleName()).d("YouTubeID " + youtubeID);

        youTubePlayerView.initialize(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                YTPlayerActivity.this.youTubePlayer = youTubePlayer;
                // The tracker is registered as a listener so it knows the state, current second
                // and video duration that the key handler needs.
                youTubePlayerTracker = new YouTubePlayerTracker();
                youTubePlayer.addListener(youTubePlayerTracker);
                youTubePlayer.loadVideo(youtubeID, 0);
                youTubePlayer.play();

            }

            @Override
            public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
            youTubePlayerState = state;
                if (youTubePlayerState == PlayerConstants.PlayerState.ENDED) {
                    finish();
                }
            }

        });

    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {

        if (youTubePlayer!=null && youTubePlayerTracker!=null) {
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Any state other than PLAYING, such as paused, buffering or ended, leads to
                    // play.
                    if (youTubePlayerTracker.getState() != PlayerConstants.PlayerState.PLAYING) {
                        youTubePlayer.play();
                    } else {
                        youTubePlayer.pause();
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    youTubePlayer.play();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    youTubePlayer.pause();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Seeks back 10 seconds, clamped at 0: from 6.5 s the target -3.5 becomes 0.
                    Float skipBackward = youTubePlayerTracker.getCurrentSecond() - 10f;
                    if (skipBackward < 0) {
                        skipBackward = 0.0f;
                    }
                    youTubePlayer.seekTo(skipBackward);

                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Seeks forward 10 seconds, clamped at the video duration: at 95 s of a 100 s
                    // video the target is 100.
                    Float skipForward = youTubePlayerTracker.getCurrentSecond() + 10f;
                    if (skipForward > youTubePlayerTracker.getVideoDuration()) {
                        skipForward = (youTubePlayerTracker.getVideoDuration());
                    }
                    youTubePlayer.seekTo(skipForward);


                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Steps of 5 within 0 to 100: at 100 the volume stays 100, and at 3 a down
                    // press gives -2, clamped to 0.
                    currentVolume = currentVolume + 5;
                    if (currentVolume > 100) {
                        currentVolume = 100;
                    }
                    youTubePlayer.setVolume(currentVolume);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    currentVolume = currentVolume - 5;
                    if (currentVolume < 0) {
                        currentVolume = 0;
                    }
                    youTubePlayer.setVolume(currentVolume);
                    return true;
            }
        }
        // Unmapped keys, and every key before the player is ready, get default handling.
        return super.onKeyDown(keycode, e);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The pause is deferred until the player is ready, so stopping before onReady still pauses
        // it later.
        youTubePlayerView.getYouTubePlayerWhenReady(YouTubePlayer::pause);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        youTubePlayerView.release();
    }

}
