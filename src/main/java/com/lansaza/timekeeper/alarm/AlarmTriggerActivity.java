/*
 * Shows a full-screen alarm over the lock screen, blinks the current time, and lets the user stop,
 * snooze or silence the alarm. onCreate sets the window flags and wires click, long-click, touch
 * and drag listeners. It then observes the alarm row whose id came in the launching intent, and
 * every action later reads the alarm id from that observed value. Stopping works by dragging: a
 * shadow view follows the finger, and a drop on either stop handle sends a close broadcast.
 * Snooze, silence and close all go as broadcasts to AlarmActionReceiver, while screen-off, the
 * volume or power keys and a close broadcast end the screen.
 */
package com.lansaza.timekeeper.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.R;

import common.app.core.util.DeviceUtils;

import java.util.concurrent.TimeUnit;

public class AlarmTriggerActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    public static final int ZERO = 0;
    /**
     * Stays null when the intent's id is not positive; each action reads getValue() and skips its
     * broadcast while no row has loaded yet.
     */
    public LiveData<AlarmConfig> alarmLiveData = null;
    public View shadowView, stopButton;
    public Drawable stopButtonBackground;
    /**
     * Read from the intent (default 0) and passed unchanged in every broadcast; nothing in this
     * class increments it.
     */
    public int snoozeCount = 0;
    /**
     * Minutes sent with a snooze; starts at 5 and is set to 5, 10, 15 or 30 by
     * onRadioButtonClicked.
     */
    public int snoozeMinutes = 5;
    // Alternates the clock format so the separator blinks.
    public Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick also restarts the stop button animation if it has stopped.
            startIconAnimation();
            // timeFormat starts null, so the first tick takes the else branch and shows the space
            // pattern. After that the colon shows for 1000 ms and the spaces for 500 ms, a 1.5 s
            // cycle.
            if (spaceFormat.equals(timeFormat)) {
                timeFormat = colonFormat;
                handler.postDelayed(blinkRunnable, 1000);
            } else {
                timeFormat = spaceFormat;
                handler.postDelayed(blinkRunnable, 500);
            }
            // With the 24-hour patterns at 07:05 this yields "07 : 05" and then "07   05".
            CharSequence s = DateFormat.format(timeFormat, System.currentTimeMillis());
            triggerTimeView.setText(s);
            triggerTimeView.invalidate();
        }
    };
    public TextView triggerTimeView;
    /**
     * Created on the main thread with the activity; it carries both the blink ticks and the
     * delayed finish posted in onStop.
     */
    public Handler handler = new Handler();
    public String timeFormat, spaceFormat, colonFormat;

    static {
        // Before Lollipop, vector drawables in resources load only through the compat path, which
        // the stop button's animated vector background needs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_triggered);
        int sdk = Build.VERSION.SDK_INT;
        // On 8.1 and later the activity-level calls apply; the window flags below are still added
        // for older versions.
        if (sdk >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        // Immersive sticky mode exists only from KitKat, so earlier versions just hide the
        // navigation bar.
        int vis = sdk >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(vis);
        // Closes open system dialogs, such as a pulled-down shade, so they don't cover the alarm.
        sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Cleared as soon as the trigger screen is created.
        AlarmTriggerService.repeatNotify.set(false);
        // Both patterns are the same width (" : " and "   " are each three characters), so the
        // digits don't shift while the separator blinks. KK is the 0–11 hour and a is the AM/PM
        // marker.
        colonFormat = DateFormat.is24HourFormat(this) ? "HH : mm" : "a KK : mm";
        spaceFormat = DateFormat.is24HourFormat(this) ? "HH   mm" : "a KK   mm";
        triggerTimeView = findViewById(R.id.alarm_textview_trigger_time);
        findViewById(R.id.alarm_btn_snooze).setOnClickListener(this);
        findViewById(R.id.alarm_btn_snooze).setOnLongClickListener(this);
        findViewById(R.id.alarm_btn_hold).setOnClickListener(this);
        // Long-pressing the snooze button or the delay label opens the snooze duration chooser.
        findViewById(R.id.alarm_trigger_delaytime).setOnLongClickListener(this);
        stopButton = findViewById(R.id.alarmTriggerStopButton);
        shadowView = findViewById(R.id.alarmTriggerShadow);
        stopButtonBackground = stopButton.getBackground();
        // Only the two handles accept a drop. Every other region uses stopAreaDragListener just so
        // the shadow keeps following the finger across the screen.
        findViewById(R.id.alarmStopLeft).setOnDragListener(stopHandleDragListener);
        findViewById(R.id.alarmStopRight).setOnDragListener(stopHandleDragListener);
        findViewById(R.id.alarmStopArea).setOnDragListener(stopAreaDragListener);
        findViewById(R.id.alarm_textview_trigger_time).setOnDragListener(stopAreaDragListener);
        findViewById(R.id.alarmTriggerLayout).setOnDragListener(stopAreaDragListener);
        findViewById(R.id.alarm_btn_snooze).setOnDragListener(stopAreaDragListener);
        findViewById(R.id.activity_frame_bottom).setOnDragListener(stopAreaDragListener);
        findViewById(R.id.alarmSpaceLeft).setOnDragListener(stopAreaDragListener);
        findViewById(R.id.alarmSpaceRight).setOnDragListener(stopAreaDragListener);
        stopButton.setOnTouchListener(new StopTouchListener(this));
        stopButton.setOnDragListener(new StopDragListener(this));
        // Chooses how to register the animation callback by drawable type: a platform animated
        // vector on M and later, then the compat class, and otherwise the static compat helper.
        if (sdk >= Build.VERSION_CODES.M && stopButtonBackground instanceof AnimatedVectorDrawable) {
            ((AnimatedVectorDrawable) stopButtonBackground).registerAnimationCallback(new VectorAnimationCallback(this));
        } else if (stopButtonBackground instanceof AnimatedVectorDrawableCompat) {
            ((AnimatedVectorDrawableCompat) stopButtonBackground).registerAnimationCallback(new CompatVectorCallback(this));
        } else {
            AnimatedVectorDrawableCompat.registerAnimationCallback(stopButtonBackground, new CompatCallbackWrapper(this));
        }
        Intent intent = getIntent();
        // A missing extra reads as 0, which counts as invalid and closes the screen.
        int alarmId = intent.getIntExtra("alarmId", 0);
        if (0 >= alarmId) {
            AppUtils.showToast(this, "invalid alarm id");
            finish();
        } else {
            snoozeCount = intent.getIntExtra("snoozeCount", ZERO);
            // Observe the alarm row with this id.
            // Room's invalidation tracker re-runs this query whenever alarm_config changes, so the
            // observer sees edits to the row.
            alarmLiveData = AppDatabase.getInstance(this).alarmDao().observeAlarm(alarmId);
            alarmLiveData.observe(this, new AlarmObserver(this));
        }
        // The receiver is registered both locally and with the context. Screen-off is a system
        // broadcast, so it arrives only through the context registration, and onDestroy
        // unregisters both.
        IntentFilter filter = new IntentFilter("com.lansaza.timekeeper.closeTriggerActivity");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(closeReceiver, filter);
        registerReceiver(closeReceiver, filter);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Reapplies the screen-on and lock-screen flags on every resume and restarts the stop icon
        // animation.
        Window w = this.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        lp.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        lp.flags |= WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
        lp.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        w.setAttributes(lp);
        startIconAnimation();
    }

    /**
     * If the alarm has not loaded, no snooze is sent, but the activity still finishes.
     */
    public final void snoozeAlarm() {
        AlarmConfig alarm = alarmLiveData.getValue();
        if (null != alarm) {
            Intent i = new Intent(this, AlarmActionReceiver.class);
            i.setAction("com.lansaza.timekeeper.alarm_snooze");
            i.putExtra("alarmId", alarm.id);
            i.putExtra("snoozeCount", snoozeCount);
            i.putExtra("snoozeTimeInMinutes", snoozeMinutes);
            sendBroadcast(i);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Volume up, volume down and power all snooze the alarm; any other key keeps its default
        // handling.
        for (int volumeKey : new int[]{
                KeyEvent.KEYCODE_VOLUME_UP,
                KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_POWER}) {
            if (keyCode == volumeKey) {
                handled = true;
                break;
            }
        }
        if (handled) {
            snoozeAlarm();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public final void startIconAnimation() {
        // The background is re-read on every call before being cast to Animatable. It is started
        // only when idle, so the frequent calls from blink ticks and drag events never restart a
        // running animation.
        stopButtonBackground = stopButton.getBackground();
        Animatable a = (Animatable) stopButtonBackground;
        if (!a.isRunning()) {
            a.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // From KitKat Watch onward, FinishRunnable is posted one second after the activity
            // stops.
            handler.postDelayed(new FinishRunnable(this), TimeUnit.SECONDS.toMillis(1));
        }
    }

    /**
     * Returning true on DRAG_STARTED is what makes each view keep receiving events for that drag.
     */
    public View.OnDragListener stopAreaDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                case DragEvent.ACTION_DRAG_ENTERED:
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Moves the event's view-local x into the view's parent coordinates and
                    // centres the shadow there. For example, a view at x=100 with the finger at 40
                    // and a shadow 120 wide puts the shadow at 100+40−60 = 80.
                    shadowView.setX(view.getX() + event.getX() - shadowView.getWidth() / 2f);
                    return true;
                case DragEvent.ACTION_DROP:
                    // Only the handles accept a drop, so a drop here ends the drag as refused.
                    return false;
                case DragEvent.ACTION_DRAG_ENDED:
                    // When the drag ends, the shadow is hidden and the real stop button comes back
                    // and animates again.
                    shadowView.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);
                    startIconAnimation();
                default:
                    return true;
            }
        }
    };
    public View.OnDragListener stopHandleDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // The handle shows its pre-off icon as soon as any drag starts, marking it as
                    // a target.
                    view.setBackgroundResource(R.drawable.ic_alarm_pre_off);
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    shadowView.setX(view.getX() + event.getX() - shadowView.getWidth() / 2f);
                    return true;
                case DragEvent.ACTION_DROP:
                    // A drop on a handle stops the alarm: a close broadcast with the id and snooze
                    // count, then RESULT_OK and finish. If the row is not loaded, only the finish
                    // happens.
                    AlarmConfig alarm = alarmLiveData.getValue();
                    if (null != alarm) {
                        Intent i = new Intent(AlarmTriggerActivity.this, AlarmActionReceiver.class);
                        i.setAction("com.lansaza.timekeeper.alarm_close");
                        i.putExtra("alarmId", alarm.id);
                        i.putExtra("snoozeCount", snoozeCount);
                        sendBroadcast(i);
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    // getResult() is false when no view accepted the drop, and then the handle's
                    // icon is cleared.
                    if (!event.getResult()) {
                        view.setBackground(null);
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // While the finger is over the handle, the off icon replaces the shadow.
                    // Leaving the handle swaps them back.
                    view.setBackgroundResource(R.drawable.ic_alarm_off);
                    shadowView.setVisibility(View.GONE);
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    view.setBackgroundResource(R.drawable.ic_alarm_pre_off);
                    shadowView.setVisibility(View.VISIBLE);
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        AlarmConfig alarm;
        switch (v.getId()) {
            // The hold button only sends the silent broadcast and leaves the screen open.
            case R.id.alarm_btn_hold:
                alarm = alarmLiveData.getValue();
                if (null != alarm) {
                    Intent i = new Intent(this, AlarmActionReceiver.class);
                    i.setAction("com.lansaza.timekeeper.alarm_silent");
                    i.putExtra("alarmId", alarm.id);
                    i.putExtra("snoozeCount", snoozeCount);
                    sendBroadcast(i);
                }
                break;
            case R.id.alarm_btn_snooze:
                snoozeAlarm();
                break;
        }
    }

    public final void updateSnoozeLabel() {
        TextView snoozeBtn = findViewById(R.id.alarm_btn_snooze);
        // Fills the snooze label's format argument with the chosen minutes, e.g. 15.
        snoozeBtn.setText(getString(R.string.alarm_btn_delay, snoozeMinutes));
    }

    @Override
    public boolean onLongClick(View view) {
        View radioGroup = findViewById(R.id.alarm_triggerd_radiogroup);
        radioGroup.setVisibility(View.VISIBLE);
        findViewById(R.id.alarm_trigger_delaytime).setVisibility(View.GONE);
        return true;
    }

    /**
     * An unrecognised id leaves snoozeMinutes as it was, but the label is still refreshed.
     */
    public void onRadioButtonClicked(View view) {
        switch (view.getId()) {
            case R.id.alarm_radio_fivemin:
                snoozeMinutes = 5;
                break;
            case R.id.alarm_radio_tenmin:
                snoozeMinutes = 10;
                break;
            case R.id.alarm_radio_fifteenmin:
                snoozeMinutes = 15;
                break;
            case R.id.alarm_radio_thirtymin:
                snoozeMinutes = 30;
                break;
        }
        updateSnoozeLabel();
    }

    /**
     * Describes a square drag shadow that draws nothing, so the system shows no visible shadow and
     * shadowView gives the feedback instead. If dpToPx returns 120 px for 60 dp, the shadow is
     * 120×120 and the touch point sits at its centre (60, 60).
     */
    public class AlarmShadowBuilder extends View.DragShadowBuilder {
        public int shadowSize = 0;

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            shadowSize = DeviceUtils.dpToPx(AlarmTriggerActivity.this, 60);
            outShadowSize.set(shadowSize, shadowSize);
            outShadowTouchPoint.set(shadowSize / 2, shadowSize / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // no-op
        }
    }

    /**
     * Ignores a null intent or action. Screen-off snoozes before closing, while the close action
     * only finishes.
     */
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent || null == intent.getAction()) {
                return;
            }
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    snoozeAlarm();
                    // fall through: both actions close the screen
                case "com.lansaza.timekeeper.closeTriggerActivity":
                    finish();
                    break;
            }
        }
    };
}
