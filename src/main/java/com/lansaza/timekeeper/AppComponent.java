package com.lansaza.timekeeper;

import android.app.Application;

import com.lansaza.timekeeper.startup.AppConfig;
import com.lansaza.timekeeper.startup.StartupTask;
import com.lansaza.timekeeper.util.ServiceLauncher;

/**
 * Hand-written dependency root: builds the objects the screens ask to be injected with.
 */
public class AppComponent implements ComponentProvider {
    public final AppConfig appConfig = new AppConfig();

    public AppComponent(Application application) {
    }

    public void inject(MainActivity activity) {
        activity.startupTask = new StartupTask();
        activity.serviceLauncher = new ServiceLauncher();
        activity.appConfig = appConfig;
    }
}
