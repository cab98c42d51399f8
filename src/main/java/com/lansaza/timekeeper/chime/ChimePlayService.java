/*
 * A foreground service that plays the hourly chime. requestPlay posts a start onto one shared
 * LooperThread. startChimeService turns that into an intent carrying time, voiceId and volume.
 * onStartCommand then builds the voice file list and hands it to VoicePlayer. ChimeConfig's call
 * and ringer settings gate playback and vibration separately. A partial wake lock and a foreground
 * notification keep the work running, and stopPlaying tears it all down, including the shared
 * thread.
 */
package com.lansaza.timekeeper.chime;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.task.TaskExecutor;

import common.app.core.util.DeviceUtils;
import common.app.core.util.LooperThread;
import common.app.core.voice.ChimeConfig;
import common.app.core.voice.DefaultVoiceItem;
import common.app.core.voice.VoiceItem;
import common.app.core.voice.VoiceManager;
import common.app.core.voice.VoicePlayer;

import org.apache.commons.collections4.CollectionUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ChimePlayService extends Service implements VoicePlayer.Listener {
    /**
     * The upper bound on each wake lock hold: the lock drops after 10 000 ms even if stopPlaying
     * never runs.
     */
    public static final long wakeLockTimeout = TimeUnit.SECONDS.toMillis(10);


    /**
     * 发起执行整点报时语音播报请求
     *
     * @param context 程序context
     */
    public static void requestPlay(Context context,
                                   long timeStamp, int voiceId, int volume) {
        try {
            // The thread is created lazily and shared by every request until stopPlaying quits it
            // and clears the field.
            if (ChimePlayService.playThread == null) {
                ChimePlayService.playThread = new LooperThread();
                ChimePlayService.playThread.start();
            }
            if (ChimePlayService.playThread != null) {
                LooperThread thread = ChimePlayService.playThread;
                Handler handler;
                // wait until the play thread has its handler ready
                try {
                    thread.readyLatch.await();
                    handler = thread.handler;
                } catch (InterruptedException e) {
                    Log.e("error", "error", e);
                    handler = null;
                }
                // If the wait was interrupted, handler is null, so the start runs on TaskExecutor
                // instead of the play thread.
                if (handler != null) {
                    handler.post(() -> startChimeService(context, timeStamp, voiceId, volume));
                } else {
                    TaskExecutor.execute(() -> startChimeService(context, timeStamp, voiceId, volume));
                }
            }
        } catch (Exception e) {
            AppUtils.log(context, "chimePlayService failed to play:" + e);
            Log.e("chimePlayService", "failed to play:", e);
        }
    }

    /**
     * Declared volatile so that a thread created or cleared on one thread is seen by the others.
     */
    public static volatile LooperThread playThread;
    public PowerManager.WakeLock wakeLock;


    /**
     * Any non-idle call state, ringing or off-hook, counts as busy. A missing TelephonyManager or
     * any exception counts as not busy, so the chime is not suppressed.
     */
    public final boolean isCallStateBusy() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                Log.w("chimePlay", "TelephonyManager is not available");
                return false;
            }
            return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            AppUtils.log(this, "chimePlayServicefailed to check call state:" + e);
            Log.e("chimePlayService", "isCallStateBusy failed: ", e);
        }
        return false;
    }

    /**
     * Only RINGER_MODE_NORMAL returns true, so silent and vibrate modes return false. Without an
     * AudioManager, the ringer is assumed normal.
     */
    public final boolean isRingerNormal() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        }
        AppUtils.log(this, "无法检测铃声模式，已按正常情况处理");
        return true;
    }

    /**
     * Builds the foreground notification, whose text holds the current time in the device's time
     * format. Any exception yields null instead.
     */
    public final Notification createNotification(Context context, String channelId) {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setContentTitle(context.getString(R.string.app_name));
            String time = DateFormat.getTimeFormat(this).format(new Date());
            builder.setContentText(getString(R.string.chime_now_time_is, time));
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setCategory(NotificationCompat.CATEGORY_ALARM);
            builder.setWhen(0L);
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            return builder.build();
        } catch (Exception e) {
            AppUtils.log(context, "chimePlayService failed to create notification: " + e);
            Log.e("chimePlayService", "failed to create notification:", e);
        }
        return null;
    }

    /**
     * Vibrates for 2 s and schedules stopPlaying 2 s later on the calling thread's looper, so the
     * service ends when the vibration does.
     */
    public final void vibrate() {
        try {
            long timeout = TimeUnit.SECONDS.toMillis(2);
            Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(timeout);
            }
            Handler handler = new Handler();
            handler.postDelayed(this::stopPlaying, timeout);
        } catch (Exception e) {
            AppUtils.log(this, "chimePlayServicefailed vibrate:" + e);
            Log.e("chimePlayService", "vibrate error:", e);
        }
    }

    /**
     * Does nothing before API 26, where notification channels do not exist. The channel's sound is
     * Uri.EMPTY with alarm usage, so the channel plays nothing itself and the audio comes from
     * VoicePlayer.
     */
    public static void createNotificationChannel(Context context) {
        if (context == null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        try {
            String channelId = "chime";
            String name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            channel.setSound(Uri.EMPTY, attrs);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            AppUtils.log(context, "chimePlayServicefailed to create chime channel:" + e);
            Log.e("chimePlayService", "failed to create chime channel:", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public VoicePlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new VoicePlayer();
        player.listener = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // do not replay
            if (player != null) {
                // A start that arrives while audio is still playing is dropped, so chimes never
                // overlap.
                if (player.isPlaying) {
                    return START_NOT_STICKY;
                }
            }
            try {
                // Uses notification id 999 on the "chime" channel. If this fails, it is logged and
                // playback still goes ahead.
                startForeground(999, createNotification(this, "chime"));
            } catch (Exception e) {
                AppUtils.log(this, "chimePlayService整点报时语音服务进入前台失败:" + e);
                Log.e("chimePlayService", "整点报时语音服务进入前台失败", e);
            }
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // Each service instance creates one wake lock, which every start reacquires with the
            // 10 s timeout.
            if (wakeLock == null && powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "timekeeper:chime");
            }
            if (wakeLock != null) {
                wakeLock.acquire(wakeLockTimeout);
            }
            ChimeConfig config = ChimeConfig.getInstance();
            config.load(this);
            // A missing voiceId means -1, and a voice that cannot be found falls back to
            // DefaultVoiceItem.
            int voiceId = intent.getIntExtra("voiceId", -1);
            VoiceManager manager = VoiceManager.getInstance();
            VoiceItem voiceItem = manager.getVoice(this, voiceId);
            if (voiceItem == null) {
                voiceItem = new DefaultVoiceItem();
            }

            int volume = intent.getIntExtra("volume", -1);
            // A missing time extra means now, and voice parsing works from this calendar.
            long timeStamp = intent.getLongExtra("time", System.currentTimeMillis());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp);

            // noChimeWhenCall is checked first, so a call with both options on plays nothing. With
            // neither option set, or if the checks throw, playback stays enabled.
            boolean shouldPlay = true;
            try {
                if (config.noChimeWhenCall && isCallStateBusy()) {
                    shouldPlay = false;
                } else if (config.vibrateWhenQuiet) {
                    shouldPlay = isRingerNormal();
                }
            } catch (Exception e) {
                AppUtils.log(this, "chimePlayService" + "failed to check should play:" + e);
                Log.e("chimePlayService", "failed to check should play:", e);
            }
            if (shouldPlay) {
                List<Object> files = voiceItem.parse(this, calendar);
                // Fallback when the list is empty: first try the voice's fallbackVoiceId,
                // if it lies strictly between -100 and 0 and differs from the current id. Then try
                // voice -1. For example, voice 5 with fallback -3 parses -3, and if that result is
                // still empty, it parses -1.
                if (CollectionUtils.isEmpty(files)) {
                    int nextVoiceId = voiceItem.fallbackVoiceId();
                    if (-100 < nextVoiceId && nextVoiceId < 0 && (nextVoiceId != voiceItem.getId())) {
                        VoiceItem nextVoice = manager.getVoice(this, nextVoiceId);
                        if (nextVoice != null) {
                            files = nextVoice.parse(this, calendar);
                        }
                    }
                }
                if (CollectionUtils.isEmpty(files)) {
                    VoiceItem item = manager.getVoice(this, -1);
                    if (item != null) {
                        files = item.parse(this, calendar);
                    }
                }
                // add promotion spec
                boolean isMute = DeviceUtils.isMute();
                // One promo clip is appended only when the device is not muted, no headset is
                // plugged in and the list exists. nextInt(3) picks one of the three clips.
                if (!isMute && !DeviceUtils.isHeadsetPlugIn() && files != null) {
                    Random random = new Random(System.currentTimeMillis());
                    switch (random.nextInt(3)) {
                        case 1:
                            files.add("animals/promo_man.mp3");
                            break;
                        case 2:
                            files.add("animals/promo3.mp3");
                            break;
                        case 0:
                        default:
                            files.add("animals/promo_lady.mp3");
                            break;
                    }
                }
                this.player.streamType = config.streamTypeMusic ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_ALARM;
                this.player.play(this, files, volume);
            }

            // Vibration mirrors playback. It happens only when vibrateWhenQuiet is on and the
            // ringer is not normal, and never during a call while noChimeWhenCall is set. Otherwise it
            // stays off, and a service that neither plays nor vibrates stops at once.
            boolean shouldVibrate = false;
            try {
                if (config.noChimeWhenCall && isCallStateBusy()) {
                    shouldVibrate = false;
                } else if (config.vibrateWhenQuiet) {
                    shouldVibrate = !isRingerNormal();
                }
            } catch (Exception e) {
                AppUtils.log(this, "chimePlayService failed to check should vibrate:" + e);
                Log.e("chimePlayService", "failed to check should vibrate:", e);
            }
            if (shouldVibrate) {
                vibrate();
            } else if (!shouldPlay) {
                stopPlaying();
            }
        } catch (Exception e) {
            AppUtils.log(this, "报时语音服务启动启动命令失败:" + e);
            Log.e("chimePlayService", "报时语音服务启动启动命令失败:", e);
        }
        // START_NOT_STICKY means the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * 停止播放
     */
    public void stopPlaying() {
        // Teardown order: release the wake lock if it is held and stop audio. Then quit the shared
        // looper and clear playThread so the next requestPlay builds a new thread. Finally leave
        // the foreground and stop the service.
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            player.stop();
            if (playThread != null) {
                LooperThread thread = playThread;
                Handler handler;
                try {
                    thread.readyLatch.await();
                    handler = thread.handler;
                } catch (InterruptedException e) {
                    Log.e("error", "error", e);
                    handler = null;
                }
                handler.getLooper().quit();
                playThread = null;
            }
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            AppUtils.log(this, "failed to complete play:" + e);
            Log.e("chimePlayService", "failed to complete play:", e);
        }
    }

    @Override
    public void onDestroy() {
        // This only stops and drops the player. The wake lock and play thread are released in
        // stopPlaying.
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    /**
     * A null context is ignored. onStartCommand reads the extras back under the same keys: time,
     * voiceId and volume. Started as a foreground service, since onStartCommand goes foreground at
     * once, so Android 8 and later also let a chime start while the app is in the background.
     */
    public static void startChimeService(Context context, long timeStamp, int voiceId, int volume) {
        if (context == null) return;
        try {
            final Intent createChimeIntent = new Intent(context, ChimePlayService.class);
            createChimeIntent.putExtra("time", timeStamp);
            createChimeIntent.putExtra("voiceId", voiceId);
            createChimeIntent.putExtra("volume", volume);
            ContextCompat.startForegroundService(context, createChimeIntent);
        } catch (Exception e) {
            AppUtils.log(context, "chimePlayService" + "启动报时语音服务失败:" + e);
            Log.e("chimePlayService", "启动报时语音Service:", e);
        }
    }

}
