/*
 * Builds shared objects once per root and hands them out through inject methods. MainActivity gets
 * a new StartupTask and ServiceLauncher on each inject, but the one AppConfig field. The
 * diagnostics fragment and each countdown component get the single statistics, battery and
 * repository instances held in this root's fields.
 */
package com.lansaza.timekeeper;

import android.app.Application;

import com.lansaza.timekeeper.app.DiagnoseMiscFragment;
import com.lansaza.timekeeper.power.BatterySaverCompat;
import com.lansaza.timekeeper.startup.AppConfig;
import com.lansaza.timekeeper.startup.StartupTask;
import com.lansaza.timekeeper.util.ServiceLauncher;

import javax.inject.Provider;

import app.timekeeper.core.stats.StandbyStatistics;
import shared.app.core.countdown.CountDownComponent;
import shared.app.core.countdown.CountDownRepository;

/**
 * Hand-written dependency root: builds the objects the screens ask to be injected with.
 */
public class AppComponent implements ComponentProvider {
    public final AppConfig appConfig = new AppConfig();

    public AppComponent(Application application) {
    }

    /**
     * Each call creates its own StartupTask and ServiceLauncher, while the AppConfig passed on is
     * the same field every time.
     */
    public void inject(MainActivity activity) {
        activity.startupTask = new StartupTask();
        activity.serviceLauncher = new ServiceLauncher();
        activity.appConfig = appConfig;
    }

    public final StandbyStatistics standbyStatistics = new StandbyStatistics();
    public final BatterySaverCompat batterySaverCompat = new BatterySaverCompat();
    public final CountDownRepository countDownRepository = new CountDownRepository();

    public void inject(DiagnoseMiscFragment fragment) {
        fragment.standbyStatistics = standbyStatistics;
        fragment.batterySaverCompat = batterySaverCompat;
    }

    /**
     * The countdown component a countdown activity or service builds from this root; it hands out
     * the one repository.
     */
    public class CountDownComponentImpl implements CountDownComponent {
        /**
         * Every get returns the outer root's repository, so all countdown components built from
         * one root share a single instance.
         */
        public final Provider<CountDownRepository> repositoryProvider = () -> countDownRepository;

        public CountDownComponentImpl(Object module) {
        }
    }
}
