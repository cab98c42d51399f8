/*
 * An unbound service that builds a count-down component from the application's AppComponent when
 * it is created and fetches its repository. On each start command it reads an optional count-down
 * record from the intent and then calls startCountDown.
 */
package com.lansaza.timekeeper.countdown;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lansaza.timekeeper.AppComponent;
import com.lansaza.timekeeper.MainApplication;

import shared.app.core.countdown.CountDownComponent;
import shared.app.core.countdown.CountDownRepository;

public class CountDownTaskService extends Service {

    public CountDownComponent countDownComponent;

    @Override
    public void onCreate() {
        AppComponent appComponent = (AppComponent) ((MainApplication) getApplicationContext()).component;
        AppComponent.CountDownComponentImpl component = appComponent.new CountDownComponentImpl(null);
        countDownComponent = component;
        CountDownRepository repository = component.repositoryProvider.get();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only through start
        // commands.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand receives a null intent when the system restarts the service; it then
        // carries no data.
        CountDownData countDownData = intent == null ? null : intent.getParcelableExtra("countDownData");
        startCountDown();
        // The base implementation chooses the restart mode. That mode is why a system restart can
        // deliver the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    public final void startCountDown() {

    }

}
