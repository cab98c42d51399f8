/*
 * Checks that CountDownActivity and CountDownTaskService each get a component whose repository
 * provider returns the very countDownRepository held by the application's root AppComponent. The
 * activity is fully set up and must not be finishing. The service is created and started with a
 * CountDownData extra, and then given a start command with a null intent.
 */
package com.lansaza.timekeeper.countdown;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;

import com.lansaza.timekeeper.AppComponent;
import com.lansaza.timekeeper.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountDownTest {
    @Test
    public void activityAndServiceStartWithTheirComponent() {
        Application app = RuntimeEnvironment.getApplication();
        // The root component from the application; each component built below should hand out its
        // repository instance.
        AppComponent root = (AppComponent) ((MainApplication) app).component;

        CountDownActivity activity = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertSame(root.countDownRepository, ((AppComponent.CountDownComponentImpl) activity.countDownComponent).repositoryProvider.get());

        Intent start = new Intent(app, CountDownTaskService.class).putExtra("countDownData", new CountDownData());
        // The service is created and then started once with the intent carrying an empty
        // CountDownData.
        CountDownTaskService service = Robolectric.buildService(CountDownTaskService.class, start).create().startCommand(0, 1).get();
        assertSame(root.countDownRepository, ((AppComponent.CountDownComponentImpl) service.countDownComponent).repositoryProvider.get());
        // a sticky restart after the process died delivers no intent
        service.onStartCommand(null, 0, 2);
    }
}
