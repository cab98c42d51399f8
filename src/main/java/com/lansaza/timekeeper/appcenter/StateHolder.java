package com.lansaza.timekeeper.appcenter;

/**
 * Launch state of the app, filled once per process by LaunchStateTask.
 */
public class StateHolder {
    public final long launchTime;

    public StateHolder(long launchTime) {
        this.launchTime = launchTime;
    }
}
