/*
 * Rings one alarm per start intent on a queued background worker. Each intent loads the alarm by
 * id, shows an ongoing notification in the foreground, loops the ringtone and vibration, and then
 * polls every 100 ms until the alarm's duration runs out or the worker thread is interrupted.
 * Other code steers the ring through the shared static fields: it sets pendingAction, may put a
 * snooze length into snoozeQueue, and calls stopTriggerThread to end the loop. Afterwards sound,
 * vibration and notification are cleared. scheduleSnoozeOrMiss then either schedules another ring
 * with a "delaying" notification or finishes the alarm with a "missed" one. Begin and end
 * broadcasts bracket each ring.
 */
package com.lansaza.timekeeper.alarm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.UserManager;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.BroadcastHelper;
import com.lansaza.timekeeper.MainActivity;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.RequestCodes;
import com.lansaza.timekeeper.task.TaskExecutor;
import com.lansaza.timekeeper.util.PreferenceUtils;

import app.core.data.alarm.AlarmDao;
import common.app.core.util.DeviceUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 闹钟声音触发服务
 */
public class AlarmTriggerService extends IntentService {
    /**
     * Added to an alarm id to form its notification id. It rises by one for every handled intent,
     * so the same alarm gets a different id on each ring. notificationId and cancelNotification
     * both use whatever the base is at call time.
     */
    public static int notifyIdBase = 1000;
    // 重复发通知
    public static final AtomicBoolean repeatNotify = new AtomicBoolean(false);
    // 操作标志位：1 关闭，2 稍后提醒，4 仅停止响铃和震动
    public static final AtomicInteger pendingAction = new AtomicInteger(0);
    // 稍后且再次提醒分钟数
    public static final BlockingQueue<Integer> snoozeQueue = new ArrayBlockingQueue<>(1);
    // 当前响铃闹钟
    public static volatile int currentAlarmId = -1;
    // 闹钟是否在触发
    public static volatile boolean isForeground = false;
    // 闹钟触发线程
    public static Thread triggerThread = null;

    // 向Handler发送消息
    public Handler handler;
    // 媒体提供类
    public MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * IntentService uses this name for its single worker thread. Intents are handled there one at
     * a time, so a second alarm waits until the first one's loop has ended.
     */
    public AlarmTriggerService() {
        super("alarmTriggerService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so this Handler is bound to the main looper, and
        // errorListener posts to it. A new Handler replaces the old one on every start.
        handler = new Handler();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // 如果已经处于禁用状态
        if(AppUtils.isDisabled()){
            return;
        }
        // 递增，最小值1000，不应发生溢出
        if (notifyIdBase > Integer.MAX_VALUE - 1000) {
            // Keeps the base far below Integer.MAX_VALUE. For example, a base of MAX_VALUE - 1000
            // still steps to MAX_VALUE - 999, and the next call resets it to 1000.
            notifyIdBase = 1000;
        } else {
            notifyIdBase++;
        }
        try {
            // 清除过期的通知
            int canceledNotifyId = intent.getIntExtra("snoozeNotifyId", 0);
            // A snoozeNotifyId in the starting intent names an earlier notification, which is
            // removed before ringing. A missing extra or 0 skips this.
            if (canceledNotifyId > 0) {
                NotificationManagerCompat.from(this).cancel(canceledNotifyId);
            }
            // Stored so that stopTriggerThread, called from another thread, can interrupt this
            // worker. That interrupt is how other code ends the wait loop before the duration runs
            // out.
            triggerThread = Thread.currentThread(); //当前处理线程

            // 闹钟响铃超时前关闭标志
            boolean stopDueToTimeout = false;
            // 闹铃开始时间，用于播放结束时与当前时间比较
            long startTime = System.currentTimeMillis();
            Log.d("alarm-debug", "closeDelayAlarmNotification called");
            // A missing extra gives alarm id 0 and a snooze count of 0.
            int alarmId = intent.getIntExtra("alarmId", 0);
            int snoozeCount = intent.getIntExtra("snoozeCount", 0);

            AlarmDao alarmDao = AppDatabase.getInstance(this).alarmDao();
            AlarmConfig alarm = alarmDao.getAlarm(alarmId);
            // Published through the static field while this alarm rings; it is set back to -1 once
            // handling ends normally.
            currentAlarmId = alarmId;
            boolean keyguardActive = DeviceUtils.isLocked(this);
            // Reposting is switched on only when DeviceUtils reports the device as not locked.
            // While it is on, the loop below re-posts the notification about every 3 seconds.
            repeatNotify.set(!keyguardActive);

            // nc may be null; on API 26 and above a null channel is one of the two cases that
            // start the alarm activity directly below.
            NotificationChannel nc = AppUtils.getOrCreateChannel(this, "alarming");
            Notification notification = buildAlarmNotification(this, "alarming", alarm, snoozeCount);
            // Uses the base as just incremented. For example, base 1001 and alarm 5 give id 1006.
            int notifyId = notificationId(alarmId);
            // 启动前台服务，并显示通知
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // API 29 以上需要调用此方法，-1 表示使用清单中声明的服务类型
                startForeground(notifyId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
            } else {
                startForeground(notifyId, notification);
            }
            // Marks that foreground mode is on, so that the code after the loop and onDestroy call
            // stopForeground only once between them.
            isForeground = true;
            // The activity opens at once when the device is locked, or on API 26 and above when no
            // channel came back; otherwise the user reaches it through the notification. The
            // intent carries FLAG_ACTIVITY_NEW_TASK, which a start from a service context
            // requires.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nc == null) || keyguardActive) {
                startActivity(createFullscreenIntent(getApplicationContext(), alarm, snoozeCount));
            }

            // 开启循环响铃
            playRingtone(alarm);
            // 开启循环震动
            startVibration(alarm);

            // 广播闹钟播放开始广播
            broadcastPlayBegin(this, alarm, snoozeCount, startTime);

            // 计时开始
            long endTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(alarm.duration);

            // 循环检测操作标识和操作时间
            long lastNotifyTime = 0;
            while (System.currentTimeMillis() < endTime) {
                try {
                    // Short sleeps mean a change to pendingAction or repeatNotify is seen within
                    // about a tenth of a second.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt while pendingAction is 4 is absorbed: the catch has already
                    // cleared the interrupt status, so the loop goes on waiting. Any other value
                    // ends the loop, and the switch after the loop acts on that value.
                    if (4 != pendingAction.get()) {
                        stopDueToTimeout = true;
                    }
                }
                if (stopDueToTimeout) {
                    break;
                }

                if (repeatNotify.get()) {
                    long now = System.currentTimeMillis();
                    // Reposting under the same id replaces the shown notification; the 3000 ms gap
                    // limits how often this happens.
                    if (now - lastNotifyTime > 3000) {
                        postNotification(this, alarm, notificationId(alarm.id), notification, 0);
                        lastNotifyTime = now;
                    }
                }

                // 值为4时仅停止响铃和震动，继续等待
                if (4 == pendingAction.get()) {
                    // Value 4 silences the ring now but keeps the service in the foreground until
                    // endTime or an interrupt. Putting the value back to 0 makes this run once,
                    // and lets a later interrupt with another action end the loop.
                    releasePlayer();
                    cancelVibration();
                    pendingAction.set(0);
                }
            }

            // Ringing is over: sound and vibration stop here, as a queued alarm runs before onDestroy.
            releasePlayer();
            cancelVibration();
            // stopForeground(true) also removes the foreground notification. Clearing the flag
            // stops onDestroy from doing it again.
            if (isForeground) {
                stopForeground(true);
                isForeground = false;
            }
            // 移除通知中闹钟图标
            cancelNotification(this, alarmId);

            // Only an interrupted loop reads pendingAction: 1 finishes the alarm, 2 snoozes with
            // retry=true, and any other value schedules nothing here. A loop that ran out its
            // duration counts as unanswered and goes through scheduleSnoozeOrMiss with
            // retry=false.
            if (stopDueToTimeout) {
                switch (pendingAction.get()) {
                    case 1: // 闹钟直接关闭
                        AlarmScheduler.getInstance().finish(this, alarm);
                        break;
                    case 2: // 闹钟稍后推迟
                        scheduleSnoozeOrMiss(this, alarm, snoozeCount, true);
                        break;

                }
            } else {
                scheduleSnoozeOrMiss(this, alarm, snoozeCount, false);
            }

            // 广播播放结束
            broadcastPlayEnd(this, alarm, snoozeCount, startTime);
            // Sent through LocalBroadcastManager, so only receivers registered inside this process
            // get it.
            Intent finishIntent = new Intent("com.lansaza.timekeeper.closeTriggerActivity");
            LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent);
            currentAlarmId = -1;
        } catch (Exception e) {
            // Any exception in the ringing steps is reported and not rethrown, so IntentService
            // moves on to the next queued intent.
            AppUtils.reportError(getApplicationContext(), "闹钟唤起服务异常:" + e);
        }
    }

    // 静态全局事件

    /**
     * 创建通知的Channel
     */
    public static void createAlarmChannel(Context context, String channelId) {
        // Notification channels exist only from API 26; below that the channel id given to the
        // builder is not used.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }
        CharSequence name = context.getString(R.string.alarm_notification_name);
        String descStr = context.getString(R.string.alarm_notification_desc);
        // High importance lets the alarm show as a heads-up notification. The channel also asks to
        // bypass Do Not Disturb, and to be fully visible on the lock screen.
        int importance = android.app.NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setDescription(descStr);
        channel.setVibrationPattern(new long[]{500, 500});
        channel.setBypassDnd(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // The channel's sound is Uri.EMPTY with alarm usage rather than a ringtone; the audible
        // ring comes from the MediaPlayer in playRingtone.
        channel.setSound(Uri.EMPTY, audioAttributes);
        // Android keeps most settings of a channel that already exists, so calling this again with
        // the same id mainly updates its name and description.
        android.app.NotificationManager notificationManager = context.getSystemService(android.app.NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 创建一个延迟闹钟通知
     */
    public static void createDelayingChannel(Context context) {
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }
        // The name is the alarm name string followed by the "again" suffix. The channel uses
        // default importance, unlike the high-importance ringing channel.
        CharSequence name = context.getString(R.string.alarm_notification_name) + context.getString(R.string.alarm_notification_name_again);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel("delaying", name, importance);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                .build();
        channel.setSound(Uri.EMPTY, audioAttributes);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        android.app.NotificationManager notificationManager = context.getSystemService(android.app.NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 创建一个闹钟Miss通知
     */
    public static void createMissedChannel(Context context) {
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }
        // Same pattern as the delaying channel, but with the "missed" suffix and no sound
        // attributes set.
        CharSequence name = context.getString(R.string.alarm_notification_name) + context.getString(R.string.alarm_notification_name_missed);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel("missed", name, importance);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        android.app.NotificationManager notificationManager = context.getSystemService(android.app.NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 关闭指定id的通知
     */
    public static void cancelNotification(Context context, int alarmId) {
        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(context);
        // The id is computed from the current notifyIdBase, so it matches the posted notification
        // only if no other intent has moved the base since that post.
        notificationHelper.cancel(notificationId(alarmId));
    }

    /**
     * 停止当前线程
     */
    public static synchronized void stopTriggerThread() {
        if (triggerThread != null) {
            // Cleared before the interrupt, so the next queued alarm's thread, set once this
            // loop ends, is not cleared with it.
            Thread thread = triggerThread;
            triggerThread = null;
            thread.interrupt();
            // yield gives the interrupted worker a chance to run and leave its sleep promptly.
            Thread.yield();
        }
    }

    /**
     * 发送通知
     */
    public static void postNotification(final Context context, final AlarmConfig alarm, final int notifyIndex, final Notification notification, long delayAfter) {
        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(context);
        // A delay of 0 or less posts at once on the caller's thread. A positive delay hands the
        // notification, its id and the delay to a PostNotificationTask run by TaskExecutor;
        // scheduleSnoozeOrMiss passes 2000 ms.
        if (delayAfter <= 0) {
            notificationHelper.notify(notifyIndex, notification);
        } else {
            TaskExecutor.execute(new PostNotificationTask(delayAfter, context, alarm, notificationHelper, notifyIndex, notification));
        }
    }

    public static int notificationId(Integer alarmId) {
        // For example, base 1001 and alarm id 7 give 1008. A null Integer fails on unboxing.
        return notifyIdBase + alarmId;
    }

    /**
     * 播放闹铃声音
     *
     * @param alarm 闹铃对象
     */
    public final void playRingtone(AlarmConfig alarm) {
        // 保存音乐播放地址
        Uri uri = Uri.parse(alarm.ringtone);
        try {
            // releasePlayer leaves the field null, and the same service object handles later
            // queued intents, so every ring after the first builds a fresh player here.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // 设置播放上下文，这里是条件判断是否在锁定设备上播放
            Context deviceContext = this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                UserManager um = (UserManager) getSystemService(USER_SERVICE);
                // On API 24 and above, before the user first unlocks after boot,
                // credential-protected storage cannot be read, so preferences are read through
                // device-protected storage instead.
                if (um != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !um.isUserUnlocked()) {
                    // user is locked. we need to use device protected storage
                    deviceContext = createDeviceProtectedStorageContext();
                }
            }
            // 如果包含自定义音乐选项
            String ringtonePath = PreferenceUtils.getInstance(deviceContext).resolve(alarm.ringtone);
            // A blank result from resolve means the alarm's ringtone string is played as a Uri
            // through the context; otherwise the returned path is used as the data source
            // directly.
            if (StringUtils.isBlank(ringtonePath)) {
                mediaPlayer.setDataSource(deviceContext, uri);
            } else {
                mediaPlayer.setDataSource(ringtonePath);
            }
            // Set before prepare, so errors during preparation and playback reach errorListener.
            mediaPlayer.setOnErrorListener(errorListener);
            // 如果响铃流为静音则播放铃声不响
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // 获取闹铃声音流
            if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            // Reported rather than rethrown, so a missing or unreadable ringtone does not stop the
            // ring.
            String err = "Error failed to play ringtone" + e;
            AppUtils.reportError(getApplicationContext(), err);
        }

    }

    /**
     * 释放音乐播放句柄
     */
    public final void releasePlayer() {
        // The null check lets this run several times for one ring: on action 4, after the loop,
        // and in onDestroy.
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        // Nulling after release makes the next playRingtone create a new player, and keeps later
        // calls here from touching a released one.
        mediaPlayer = null;
    }

    /**
     * 开始震动
     *
     * @param alarm
     */
    public final void startVibration(AlarmConfig alarm) {
        // A blank vibrate setting means this alarm does not vibrate.
        if (StringUtils.isBlank(alarm.vibrate)) {
            return;
        }

        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator()) {
            long[] pattern = null;
            try {
                // "quick" uses pattern 1; "normal" and any other value use pattern 0.
                switch (alarm.vibrate) {
                    case "normal":
                        pattern = VibratePatterns.get(0);
                        break;
                    case "quick":
                        pattern = VibratePatterns.get(1);
                        break;
                    default:
                        pattern = VibratePatterns.get(0);
                }
            } catch (Exception e) {
                Log.e("vibptn", "failed to call get(String) in VibratePattern:", e);
                // On any failure from the lookup it falls back to pattern 0.
                pattern = VibratePatterns.get(0);
            }
            // A repeat index of 0 restarts the pattern from its first entry, so the vibration runs
            // until cancelVibration.
            v.vibrate(pattern, 0);
        }
    }

    /**
     * 广播播放开始消息
     *
     * @param context     上下文
     * @param alarm       闹钟对象
     * @param snoozeCount 稍后重新提醒次数
     */
    public final void broadcastPlayBegin(Context context, AlarmConfig alarm, int snoozeCount, long startTime) {
        Intent intent = new Intent("alarmPlay.begin");
        // alarmId and snoozeCount go out as strings and triggerTime as a long; receivers must read
        // them with those types and these exact keys.
        intent.putExtra("alarmId", String.valueOf(alarm.id));
        intent.putExtra("alarmTtitle", alarm.title);
        intent.putExtra("snoozeCount", String.valueOf(snoozeCount));
        intent.putExtra("triggerTime", startTime);
        BroadcastHelper.send(context, intent);
    }

    /**
     * 广播播放结束消息
     *
     * @param context     上下文
     * @param alarm       闹钟对象
     * @param snoozeCount 稍后重新提醒次数
     */
    public final void broadcastPlayEnd(Context context, AlarmConfig alarm, int snoozeCount, long startTime) {
        Intent intent = new Intent("alarmPlay.end");
        intent.putExtra("alarmId", String.valueOf(alarm.id));
        intent.putExtra("alarmTtitle", alarm.title);
        intent.putExtra("snoozeCount", String.valueOf(snoozeCount));
        // The end broadcast carries the same start time as the begin broadcast, so listeners can
        // pair the two by triggerTime.
        intent.putExtra("triggerTime", startTime);
        BroadcastHelper.send(context, intent);
    }

    /**
     * 取消震动
     */
    public final void cancelVibration() {
        // 移除震动
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Called after action 4, after the loop and in onDestroy, so one ring may reach it more
        // than once.
        if (v != null && v.hasVibrator()) {
            v.cancel();
        }
    }

    /**
     * retry is true when the user chose snooze. The count is kept as it is when the alarm ignores
     * manual snoozes (ignoreManual). Otherwise the count is raised by one, but only while it is
     * below lazyCount and the next time is before the alarm's deadline.
     */
    public final void scheduleSnoozeOrMiss(Context context, AlarmConfig alarm, int snoozeCount, boolean retry) {
        // Runs once for each finished ring, on the worker thread. retry=false means no one acted
        // before the duration ran out.
        AlarmScheduler as = AlarmScheduler.getInstance();
        int notifyId = notificationId(alarm.id);
        // 判断是否需要稍后再提醒
        int snooze = 0;
        // Taken only when an entry exists, so this call does not block. An interrupt yields -1,
        // which falls back to lazyTime.
        if (snoozeQueue.size() > 0) {
            try {
                snooze = snoozeQueue.take();
            } catch (InterruptedException e) {
                snooze = -1;
            }
        }
        // 计算一次下次闹铃时间
        long nextAlarmTime = (snooze > 0 ? TimeUnit.MINUTES.toMillis(snooze)
                : TimeUnit.MINUTES.toMillis(alarm.lazyTime)) + System.currentTimeMillis();
        boolean keepSnoozing = false;
        // A snooze is left out of the count only if the alarm ignores manual snoozes. If not, it
        // falls through to the counted branch below.
        if (retry && alarm.ignoreManual) { // #1 用户选择了稍后或再响
            keepSnoozing = true;
            as.schedule(context, alarm, nextAlarmTime, snoozeCount, notifyId);
        } else // #2 用户选择了关闭  #3无人状态
            if (snoozeCount < alarm.lazyCount && nextAlarmTime < alarm.getDeadline(context)) {
                keepSnoozing = true; // 可再次提醒
                as.schedule(context, alarm, nextAlarmTime, snoozeCount + 1, notifyId);
            } else { // 无法再提醒
                as.finish(context, alarm);
            }

        // Both outcomes build a notification under the same id, notificationId(alarm.id), and post
        // it 2000 ms later through postNotification.
        if (keepSnoozing) { // 可再次提醒
            AlarmTriggerService.createDelayingChannel(context);
            String delayAlarmText = (StringUtils.isBlank(alarm.title) ? context.getString(R.string.alarm_notification_name) : alarm.title)
                    + context.getString(R.string.alarm_notification_name_again);
            Intent triggerIntent = new Intent(context, MainActivity.class);
            // Tapping opens MainActivity. The request code is the notification id, and
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with that code.
            android.app.PendingIntent pendingActivity = android.app.PendingIntent.getActivity(
                    context, notifyId, triggerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "delaying");
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentTitle(delayAlarmText);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setContentIntent(pendingActivity);
            builder.setCategory(NotificationCompat.CATEGORY_ALARM);
            if (StringUtils.isNotEmpty(alarm.text)) {
                builder.setContentText(alarm.text);
            }
            // 添加“确认”按钮
            Intent confirmIntent = new Intent(context, AlarmActionReceiver.class);
            confirmIntent.setAction("com.lansaza.timekeeper.alarm_close_delaying");
            confirmIntent.putExtra("alarmId", alarm.id);
            confirmIntent.putExtra("snoozeNotifyId", notifyId);
            // The notification id is the request code, so another alarm's snooze notification does
            // not cancel these under FLAG_CANCEL_CURRENT; confirm and cancel differ by action.
            PendingIntent confirmPendingIntent = PendingIntent.getBroadcast(context, notifyId, confirmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.addAction(R.drawable.ic_launcher,
                    context.getString(R.string.alarm_notification_confirm), confirmPendingIntent);
            // 添加“取消”按钮
            Intent cancelIntent = new Intent(context, AlarmActionReceiver.class);
            cancelIntent.setAction("com.lansaza.timekeeper.alarm_cancel_delaying");
            cancelIntent.putExtra("alarmId", alarm.id);
            cancelIntent.putExtra("snoozeNotifyId", notifyId);
            // This shares its request code with the confirm intent but has a different action, so
            // Android keeps two separate PendingIntents.
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, notifyId, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.addAction(R.drawable.ic_launcher,
                    context.getString(R.string.alarm_notification_snooze_cancel), cancelPendingIntent);
            Notification notification = builder.build();
            AlarmTriggerService.postNotification(context, alarm, notifyId, notification, 2000);
        } else { // 不可再提醒
            // 提醒信息
            AlarmTriggerService.createMissedChannel(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "missed");
            String alarmLog = (StringUtils.isBlank(alarm.title) ? context.getString(R.string.alarm_notification_name) : alarm.title)
                    + context.getString(R.string.alarm_notification_name_missed);
            builder.setContentTitle(alarmLog);
            Intent triggerIntent;
            // 点击闹钟弹出提醒列
            triggerIntent = new Intent(context, MainActivity.class);
            // Android 10 及以上设置唯一标识
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                triggerIntent.setIdentifier("alarmMiss_" + alarm.id);
            }
            // PendingIntent matching ignores extras but compares the action, and on API 29 and
            // above the identifier too. Per-alarm values keep missed notifications of different
            // alarms from sharing one request-code-0 PendingIntent under FLAG_CANCEL_CURRENT.
            triggerIntent.setAction("com.lansaza.timekeeper.ALARM_MISS_" +  alarm.id); // 设置唯一的 Action
            // 如果提醒将会调起用户Activity进入提醒页面
            PendingIntent triggerPendingIntent = PendingIntent.getActivity(
                    context, 0, triggerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(triggerPendingIntent);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setCategory(NotificationCompat.CATEGORY_ALARM);
            if (StringUtils.isNotEmpty(alarm.text)) {
                builder.setContentText(alarm.text);
            }
            // 添加提示的“关闭”按钮
            Intent actionIntent = new Intent(context, AlarmActionReceiver.class);
            actionIntent.setAction("com.lansaza.timekeeper.alarm_close_missed");// 程序中通过此标识判断来源
            actionIntent.putExtra("alarmId", alarm.id); // 消息上带上参数
            // This action sends the id under "notifyId", while the delaying actions use
            // "snoozeNotifyId".
            actionIntent.putExtra("notifyId", notificationId(alarm.id));
            // FLAG_ONE_SHOT lets the close action fire only once; the notification id as request code
            // keeps another missed alarm from getting this one's PendingIntent and extras.
            PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, notifyId, actionIntent, PendingIntent.FLAG_ONE_SHOT);
            builder.addAction(R.drawable.ic_launcher,
                    context.getString(R.string.alarm_notification_close), actionPendingIntent);
            Notification notification = builder.build();
            AlarmTriggerService.postNotification(context, alarm, notificationId(alarm.id), notification, 2000);

            // 完全取消
            as.finish(context, alarm);
        }
        // Empties the one-slot queue, so a snooze value left over from this ring is not used by a
        // later one.
        snoozeQueue.clear();
    }

    /**
     * 闹钟通知
     */
    public final Notification buildAlarmNotification(Context context, String notifyChannel, AlarmConfig alarm, int snoozeCount) {
        // The channel id comes from the caller; onHandleIntent passes "alarming".
        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(context, notifyChannel);
        // 设置消息标题
        String alarmName = alarm.title;
        if (StringUtils.isBlank(alarmName)) {
            alarmName = context.getString(R.string.alarm_notification_name);
        }
        // At or above lazyCount the title gets the final suffix, and the snooze button below
        // is left out.
        if (snoozeCount < alarm.lazyCount) { // 还可稍后提醒
            // Example with lazyCount 3: a count of 0 keeps the plain title, 1 or 2 adds the count
            // suffix, and 3 adds the final suffix instead.
            if (snoozeCount > 0) { // 尝试次数大于0 统计次数
                alarmName = alarmName
                        + context.getString(R.string.alarm_notification_name_count, snoozeCount);
            }
        } else { // 属于最后一次提醒机会
            alarmName = alarmName
                    + context.getString(R.string.alarm_notification_name_final);
        }
        builder.setContentTitle(alarmName);

        // 设置消息提示文本
        String alarmDescription = alarm.text;
        // isEmpty rather than isBlank, so text made only of whitespace is kept as it is.
        if (StringUtils.isEmpty(alarmDescription)) {
            alarmDescription = context.getString(R.string.alarm_notification_name);
        }
        builder.setContentText(alarmDescription);

        boolean keyguardActive = DeviceUtils.isLocked(context);

        // Content
        Intent triggerIntent = new Intent(context, AlarmTriggerActivity.class);
        triggerIntent.putExtra("alarmId", alarm.id);
        triggerIntent.putExtra("snoozeCount", snoozeCount);
        triggerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A fixed request code of 1 with FLAG_CANCEL_CURRENT means the newest ring's alarm id and
        // snooze count replace the extras of any earlier one.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 1, triggerIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setCategory(NotificationCompat.CATEGORY_ALARM);
        // setWhen(0) sets the notification's timestamp to 0 rather than the post time.
        builder.setWhen(0);
        // Ongoing means the user cannot swipe it away, and with auto-cancel off a tap does not
        // remove it; the service removes it when ringing ends.
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        // DEFAULT_ALL includes the lights, so compat adds FLAG_SHOW_LIGHTS itself.
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setGroupSummary(true);
        builder.setGroup("2");

        // 点击锁屏调用
        if (keyguardActive) {
            // When locked, the builder also gets a full-screen intent with the high-priority flag,
            // so the alarm activity can open over the lock screen.
            builder.setContentIntent(pendingIntent);
            Intent fullScreenIntent = createFullscreenIntent(context, alarm, snoozeCount);
            builder.setFullScreenIntent(PendingIntent.getActivity(context, RequestCodes.fullScreen,
                    fullScreenIntent, PendingIntent.FLAG_CANCEL_CURRENT), true);
        } else {
            builder.setContentIntent(pendingIntent);
        }

        Intent closeIntent = new Intent(context, AlarmActionReceiver.class);
        closeIntent.setAction("com.lansaza.timekeeper.alarm_close");// 程序中通过此标识判断来源
        closeIntent.putExtra("alarmId", alarm.id); // 消息上带上参数
        closeIntent.putExtra("snoozeCount", snoozeCount); // 消息上带上参数
        // 关闭按钮
        PendingIntent pendingCloseIntent =
                PendingIntent.getBroadcast(context, 0, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.addAction(R.drawable.ic_launcher, context.getString(R.string.alarm_notification_close), pendingCloseIntent);
        // At or above lazyCount only the close button is added.
        if (snoozeCount < alarm.lazyCount) {
            Intent snoozeIntent = new Intent(context, AlarmActionReceiver.class);
            snoozeIntent.setAction("com.lansaza.timekeeper.alarm_snooze");// 程序中通过此标识判断来源
            snoozeIntent.putExtra("alarmId", alarm.id); // 消息上带上参数
            snoozeIntent.putExtra("snoozeCount", snoozeCount); // 消息上带上参数
            // 打盹按钮
            PendingIntent pendingSnoozeIntent =
                    PendingIntent.getBroadcast(context, 0, snoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.addAction(R.drawable.ic_launcher, context.getString(R.string.alarm_notification_snooze), pendingSnoozeIntent);
        }
        return builder.build();
    }


    /**
     * 创建全屏意图，用来在设备锁定的情况下点击通知调用
     */
    public final Intent createFullscreenIntent(Context context, AlarmConfig alarm, int snoozeCount) {
        Intent fullscreenIntent = new Intent(context, AlarmTriggerActivity.class);
        fullscreenIntent.setAction("com.lansaza.timekeeper.fullscreen_activity");
        fullscreenIntent.putExtra("alarmId", alarm.id);
        fullscreenIntent.putExtra("snoozeCount", snoozeCount);
        // NO_USER_ACTION marks the launch as not caused by the user, and CLEAR_TASK with NEW_TASK
        // starts the activity in a fresh task.
        fullscreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return fullscreenIntent;
    }

    /**
     * 出现错误时的通知监听
     */
    public final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            String msg = "MediaPlayer错误 what:" + what + " extra: " + extra;
            // The handler was created in onStartCommand, so MediaErrorTask runs on the main
            // thread. Returning false tells MediaPlayer the error was not handled, so it goes on
            // to call an OnCompletionListener if one is set.
            handler.post(new MediaErrorTask(AlarmTriggerService.this, msg));
            return false;
        }
    };

    @Override
    public void onDestroy() {
        // IntentService is destroyed once its queue is empty, or earlier by the system. If the
        // loop is still running, stopTriggerThread interrupts it, and the player and vibration are
        // released here as well.
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
        // 线程销毁
        stopTriggerThread();
        releasePlayer();
        cancelVibration();
        currentAlarmId = -1;
        super.onDestroy();
    }
}
