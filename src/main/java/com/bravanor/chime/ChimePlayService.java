/*
 * Runs one chime per start request. It takes a partial wake lock and reads the saved chime
 * settings. It then plays the current time's sounds through ChimeVoicePlayer, vibrates for two
 * seconds, or does neither. Each path ends in onFinished: the player reaches it as its registered
 * callback, and the vibration reaches it through StopChimeTask. onFinished releases the wake lock,
 * stops the player and stops the service.
 */
package com.bravanor.chime;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.util.Calendar;

public class ChimePlayService extends Service implements PlaybackCallback {

  /**
   * Created lazily in onStartCommand and reused. It is held from the start of a chime until
   * onFinished releases it.
   */
  private PowerManager.WakeLock wakeLock;
  //负责报时的控制器
  private ChimeVoicePlayer voicePlayer;

  private void vibrateAndStop() {
    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(2000);
    // The 2000 ms delay matches the vibration length, so the service stops only after the
    // vibration ends.
    new Handler().postDelayed(new StopChimeTask(this), 2000);
  }

  /**
   * Voice may play when calls are ignored or idle, and when vibrate mode is off or the ringer is
   * normal. shouldVibrate covers the remaining quiet-ringer case, so for the same state the two
   * never both hold.
   */
  private boolean canChime(ChimeSettings settings) {
    return (!settings.isStopWhenCalling() || isCallIdle())
        && (!settings.isVibrate() || isRingerNormal());
  }

  private boolean shouldVibrate(ChimeSettings settings) {
    return (!settings.isStopWhenCalling() || isCallIdle())
        && settings.isVibrate() && !isRingerNormal();
  }

  private boolean isCallIdle() {
    return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
        .getCallState() == TelephonyManager.CALL_STATE_IDLE;
  }

  private boolean isRingerNormal() {
    return ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
        .getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
  }

  @Override
  public void onFinished() {
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
    voicePlayer.stop();
    stopSelf();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    voicePlayer = new ChimeVoicePlayer(this);
    voicePlayer.setCallback(this);
  }

  @Override
  public void onDestroy() {
    if (voicePlayer != null) {
      voicePlayer.stop();
      voicePlayer = null;
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A start that arrives during playback returns here, before the wake lock is acquired again.
    if (voicePlayer != null && voicePlayer.isPlaying()) {
      return START_NOT_STICKY;
    }

    if (wakeLock == null) {
      wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
          .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "chime");
    }

    wakeLock.acquire();

    ChimeSettings settings = new ChimeSettings();
    settings.loadSettings(ChimePlayService.this);

    if (canChime(settings)) {
      voicePlayer.play(ChimeSoundResolver.getChimeSounds(ChimePlayService.this,
          Calendar.getInstance()));
    }
    if (shouldVibrate(settings)) {
      vibrateAndStop();
    }
    if (!canChime(settings) && !shouldVibrate(settings)) {
      // nothing to play or vibrate, so release the wake lock and stop
      onFinished();
    }

    return START_NOT_STICKY;
  }
}
