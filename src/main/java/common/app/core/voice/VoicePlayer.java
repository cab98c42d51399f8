/*
 * Plays a list of clips one at a time, driven by MediaPlayer callbacks. play resets the state, may
 * change the stream volume, then calls playNext. playNext opens the first clip it can prepare and
 * returns. Each completion or error releases that player and calls playNext again, so index moves
 * through the list by callbacks, not by one loop. When the list runs out while isPlaying is still
 * set, finish restores the volume and tells the listener. stop and release end playback without
 * telling the listener; setting clips to null makes any later playNext end at once.
 */
package common.app.core.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a voice's clips one after another on streamType: an absolute path is a file, anything else
 * an asset. A volume of 0-100 sets the stream to that share of its maximum while playing and puts
 * it back afterwards; -1 leaves it alone. A clip that cannot be opened is skipped. When the last
 * clip ends the listener is told.
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface Listener {
        /** The clips have ended. */
        void stopPlaying();
    }

    /**
     * Read when each clip opens and when the volume is set or restored, so it should be set before
     * play.
     */
    public int streamType = AudioManager.STREAM_ALARM;
    public Listener listener;
    public volatile boolean isPlaying;

    private Context context;
    private List<Object> clips;
    private int index;
    private MediaPlayer player;
    /**
     * -1 means there is nothing to restore. restoreVolume always sets it back to -1, so each play
     * restores the stream at most once.
     */
    private int savedVolume = -1;

    public void play(Context context, List<Object> clips, int volume) {
        // Ends any earlier run first and puts its volume back, so the volume saved below is the
        // one the stream had before this run.
        stop();
        this.context = context.getApplicationContext();
        this.clips = clips != null ? clips : new ArrayList<>();
        index = 0;
        isPlaying = true;
        if (volume >= 0) {
            AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            savedVolume = audioManager.getStreamVolume(streamType);
            // Maps the 0-100 share to the stream's steps with integer division: 40 with a maximum
            // of 7 gives 280 / 100 = 2.
            audioManager.setStreamVolume(streamType, volume * audioManager.getStreamMaxVolume(streamType) / 100, 0);
        }
        playNext();
    }

    private void playNext() {
        // index moves past each clip before it is tried, so a clip that fails to open is skipped
        // and the next callback starts after it.
        while (clips != null && index < clips.size()) {
            String path = String.valueOf(clips.get(index++));
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setAudioStreamType(streamType);
                mp.setOnCompletionListener(this);
                mp.setOnErrorListener(this);
                // Playback starts only when asynchronous preparation completes.
                mp.setOnPreparedListener(MediaPlayer::start);
                if (path.startsWith("/")) {
                    mp.setDataSource(path);
                } else {
                    AssetFileDescriptor afd = context.getAssets().openFd(path);
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // The descriptor, offset and length have already been handed to the player, so
                    // the asset descriptor is closed at once.
                    afd.close();
                }
                mp.prepareAsync();
                player = mp;
                return;
            } catch (Exception e) {
                Log.w("voicePlayer", "cannot play " + path, e);
                mp.release();
            }
        }
        // After stop, clips is null and isPlaying is false, so the listener is not called a second
        // time or after a stop.
        if (isPlaying) {
            finish();
        }
    }

    private void finish() {
        isPlaying = false;
        restoreVolume();
        if (listener != null) {
            listener.stopPlaying();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        releasePlayer();
        playNext();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        playNext();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for this player, which would advance twice.
        return true;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void restoreVolume() {
        if (savedVolume >= 0 && context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(streamType, savedVolume, 0);
        }
        savedVolume = -1;
    }

    /** Stops at once, without telling the listener. */
    public void stop() {
        releasePlayer();
        clips = null;
        if (isPlaying) {
            isPlaying = false;
            restoreVolume();
        }
    }

    public void release() {
        stop();
        listener = null;
        context = null;
    }
}
