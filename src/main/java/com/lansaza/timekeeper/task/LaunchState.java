package com.lansaza.timekeeper.task;

import com.lansaza.timekeeper.appcenter.StateHolder;

/**
 * Launch state shared by the screens; done once LaunchStateTask has filled it.
 */
public class LaunchState {
    public static volatile StateHolder holder;
    public static volatile boolean done;
}
