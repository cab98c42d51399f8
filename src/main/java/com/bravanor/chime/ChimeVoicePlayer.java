/*
 * Plays a list of sound paths one after another on the alarm stream. play requests audio focus,
 * creates the player, saves the alarm volume and applies the user's percentage, then loads the
 * first sound. Each sound is reset, loaded from a file or an asset, prepared asynchronously and
 * started in onPrepared. onCompletion either moves to the next path or, past the end, abandons
 * focus, releases the player, restores the volume and tells the callback. Load failures and player
 * errors jump the index to the end so the same finishing branch runs, while stop cuts the list
 * short without the callback.
 */
package com.bravanor.chime;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.bravanor.util.FileLogger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class ChimeVoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener {

    /**
     * Told once when the whole list has finished, including after an error; may be null.
     */
    private PlaybackCallback callback;

    /**
     * Keeps play from restarting while a list is underway, and tells stop whether focus and volume
     * need undoing.
     */
    private boolean playing = false;

    /**
     * The paths being played and the position of the current one. Setting soundIndex to
     * sounds.length and calling onCompletion is how failures end the list.
     */
    private String[] sounds;
    private int     soundIndex;

    private MediaPlayer player;
    /**
     * Alarm stream level from before applyUserVolume changed it, put back by restoreVolume.
     */
    private int savedVolume = 0;

    private Context context;

    public ChimeVoicePlayer(Context context) {
        this.context = context;
    }

    /**
     * 播放新的声音之前需要重置状态。
     */
    private void playSoundAt(int index) {
        // Resetting returns the player to idle so a new data source can be set after the previous
        // sound.
        String path = sounds[index];
        player.reset();

        // Absolute paths, from downloaded packs, are read from the file system; anything else is
        // an asset name such as default_voice/3.wav.
        if(path.startsWith("/")){
            loadFileSound(path);
        }else {
            loadAssetSound(path);
        }

        // a missing or unreadable file has already ended the playback and released the player
        if (player != null) {
            player.prepareAsync();
        }
    }

    /**
     * Opens the asset as a descriptor slice, where the start offset and length select the asset's
     * bytes inside the package file. Failures here are only logged.
     */
    private void loadAssetSound(String rawName) {
        AssetManager assetManager = context.getAssets();
        try {
            AssetFileDescriptor afd = assetManager.openFd(rawName);
            FileDescriptor fd = afd.getFileDescriptor();
            player.setDataSource(fd, afd.getStartOffset(), afd.getLength());
            // The player does not need this descriptor kept open after setDataSource, so it is
            // closed right away.
            afd.close();
        } catch (IOException e) {
            Log.e("VoicePlayer", "io exception in loadSound");
            FileLogger.log("VoicePlayer-loadInnerRingtone: io exception in loadSound");
        } catch (IllegalArgumentException e) {
            Log.e("VoicePlayer", "illegal argument exception in loadSound");
            FileLogger.log("VoicePlayer-loadInnerRingtone: illegal argument exception in loadSound");
        } catch (SecurityException e) {
            Log.e("VoicePlayer", "security exception in loadSound");
            FileLogger.log("VoicePlayer-loadInnerRingtone: security exception in loadSound");
        }
    }

    /**
     * A missing file ends the whole list at once rather than skipping to the next path.
     * onCompletion then releases the player and leaves it null, which is what playSoundAt checks.
     */
    private void loadFileSound(String path) {
        File file = new File(path);
        if (!file.exists()) {
            FileLogger.log("chime-VoicePlayer-loadExternalSound: file not exists(" +path  + "). aborted");
            //播放结束
            soundIndex = sounds.length;
            onCompletion(player);
        } else {
            FileInputStream fis;
            try {
                fis = new FileInputStream(file);
                player.setDataSource(fis.getFD());
                fis.close();
            } catch (IOException e) {
                Log.e("VoicePlayer", "IOException in loadExternalSoundResource");
                FileLogger.log("VoicePlayer-LoadExternalRingtone: IOException in loadExternalSoundResource");
                // an unreadable file ends the playback like a missing one
                soundIndex = sounds.length;
                onCompletion(player);
            }
        }
    }


    private void restoreVolume() {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
    }

    /**
     * Sets the alarm stream to the stored percentage of its maximum, truncated: 50 with a maximum
     * of 7 gives 3. The previous level is saved first so restoreVolume can put it back.
     */
    private void applyUserVolume() {
        ChimeSettings settings = new ChimeSettings();
        settings.loadVolume(context);
        float percentage = (float) settings.getVolume() / 100;
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) (percentage * audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)), 0);
    }

    /**
     * Plays on the alarm stream, whose level applyUserVolume adjusts, and routes completion,
     * preparation and errors back to this object.
     */
    private void createPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
    }

    /**
     * Stops before releasing. A null field is how other methods know the player is gone.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Ends playback early without calling the callback. Focus and volume are undone only if
     * playback was running, so calling stop twice or before play just clears the fields.
     */
    public void stop() {
        if (playing) {
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
            restoreVolume();
        }
        releasePlayer();

        playing = false;
        sounds = null;
        soundIndex = 0;
    }

    public void setCallback(PlaybackCallback callback) {
         this.callback = callback;
    }

    /**
     * Ignored while a list is playing. paths must hold at least one entry because playSoundAt
     * reads index 0 at once, and createPlayer must run before playSoundAt, which resets the
     * player.
     */
    public void play(String[] paths) {
        if (playing == false) {
            playing = true;
            sounds = paths;

            soundIndex = 0;

            //请求播放焦点
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Requests transient focus that lets other audio duck; the null listener means later
            // focus changes get no response.
            am.requestAudioFocus(null, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

            createPlayer();
            applyUserVolume();
            playSoundAt(0);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Advances past the sound that just finished. Failure paths set soundIndex to
        // sounds.length first, so this increment lands past the end and takes the finishing
        // branch.
        soundIndex++;

        if (soundIndex < sounds.length) {
            // The field is used, not the parameter; once it is stopped, playSoundAt resets it and
            // loads the next path.
            this.player.stop();
            playSoundAt(soundIndex);
        }else {
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);

            // playing is cleared before the callback, so a callback that calls play again is
            // accepted and gets a fresh player.
            releasePlayer();
            playing = false;
            restoreVolume();

            if(callback != null){
                callback.onFinished();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        FileLogger.log("VoicePlayer: unknown error happened");
        // an error ends the playback like its last sound, so the service is told and stops
        soundIndex = sounds.length;
        onCompletion(player);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

}
