package com.lansaza.timekeeper.service;

import android.content.Context;
import android.os.Handler;

import com.lansaza.timekeeper.alarm.AlarmTriggerService;
import com.lansaza.timekeeper.chime.ChimePlayService;

/**
 * Keeps the app's background parts alive; called on every create and resume of the main screen,
 * so each step must be safe to repeat.
 */
public class ServiceHelper {
    public static void start(Context context, Handler handler) {
        ChimePlayService.createNotificationChannel(context);
        AlarmTriggerService.createAlarmChannel(context, "alarming");
    }
}
