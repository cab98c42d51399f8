/*
 * Runs the wakeup-diagnosis fragment inside a bare AppCompatActivity under Robolectric and checks
 * two things. Its four guide images get drawables, and the auto-start button opens the system
 * app-details page for this package, or shows a manual-steps toast when no activity resolves that
 * intent. The second test drives the guide animation on a paused choreographer by advancing the
 * main looper in half-second steps. It shows that removing the fragment leaves the first image
 * where it had slid.
 */
package com.lansaza.timekeeper.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansaza.timekeeper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagnoseWakeupFragmentTest {
    /** Frames only as the clock moves, so the endless guide animation cannot hold the looper. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void showsGuideImagesAndOpensAppDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commitNow attaches the fragment synchronously, so requireView works on the next line.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DiagnoseWakeupFragment fragment = new DiagnoseWakeupFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();
        for (int id : new int[]{R.id.diagnoseWakeupAndroid1, R.id.diagnoseWakeupAndroid2, R.id.diagnoseWakeupAndroid3, R.id.diagnoseWakeupAndroid4}) {
            ImageView image = root.findViewById(id);
            // Polls the drawable for at most 500 rounds. Each round sleeps 10 ms of real time,
            // which gives other threads time, then advances the main looper 10 ms to run whatever
            // has reached it. The loop stops as soon as a drawable is set.
            for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            assertNotNull(image.getDrawable());
        }

        // nothing handles the app details page: a toast asks to go there by hand
        root.findViewById(R.id.diagnoseAutoStartBtn).performClick();
        // With no resolver registered, no activity is started, so the next started activity is
        // null.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.diagnose_wakeup_toast_mannul), ShadowToast.getTextOfLatestToast());

        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName()));
        // Registering a resolve info for exactly this intent makes it resolvable, so the second
        // click must start it with the same action and package URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, new ResolveInfo());
        root.findViewById(R.id.diagnoseAutoStartBtn).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals(details.getData(), started.getData());
    }

    @Test
    public void guideRunsWhileShownAndEndsWithThePage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DiagnoseWakeupFragment fragment = new DiagnoseWakeupFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ImageView first = fragment.requireView().findViewById(R.id.diagnoseWakeupAndroid1);
        // after 4 s the second image pushes the first out; 6 s later a running guide brings it back
        idle(10);
        // idle(10) advances 5 s, which is past the 4 s slide, so translationX is already negative
        // here.
        float slid = first.getTranslationX();
        assertTrue(slid < 0);
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Twelve more half-second steps bring the total to 11 s, beyond the 10 s point where a
        // running guide would have moved the image back. An unchanged translation shows the
        // animation stopped with the fragment.
        idle(12);
        assertEquals(slid, first.getTranslationX(), 0f);
    }

    /** Half-second steps, so the animation gets its frames. */
    private static void idle(int steps) {
        // Each step is its own idleFor call, so frames due inside the span get run. For example,
        // idle(10) advances 5 s.
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
