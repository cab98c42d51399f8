/*
 * Robolectric tests of SingleFragmentActivity. The first starts the activity with each page id
 * from 0 to 9 and compares the fragment it places in singleFragmentLinearLayout against PAGES. It
 * also checks that a recreated activity holds a single fragment and that page 9 reads the JSON
 * "list" extra. The second test calls startWithExtras with a map of mixed values and checks the
 * type each value has in the started intent.
 */
package com.lansaza.timekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lansaza.timekeeper.alarm.AlarmFragment;
import com.lansaza.timekeeper.app.AppRecommend;
import com.lansaza.timekeeper.app.ChimeVoiceDownloadListFragment;
import com.lansaza.timekeeper.app.CustomHolidayFragment;
import com.lansaza.timekeeper.app.DiagnoseMiscFragment;
import com.lansaza.timekeeper.app.DiagnoseWakeupFragment;
import com.lansaza.timekeeper.appcenter.AppRecommendFragment;
import com.lansaza.timekeeper.chime.ChimeVoicesFragment;
import com.lansaza.timekeeper.chime.GlobalSettingFragment;
import com.lansaza.timekeeper.incoming.EventHistoryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.LinkedHashMap;
import java.util.Map;

/** SingleFragmentActivity shows page 1 to 9 by id, none for 0; startWithExtras keeps the extras' types. */
@RunWith(RobolectricTestRunner.class)
public class SingleFragmentActivityTest {
    /**
     * The index is the page id: slot 0 is null because id 0 shows no page, and slots 1 to 9 give
     * the class expected for that id.
     */
    static final Class<?>[] PAGES = {null, ChimeVoicesFragment.class, AlarmFragment.class,
            DiagnoseWakeupFragment.class, DiagnoseMiscFragment.class, CustomHolidayFragment.class,
            EventHistoryFragment.class, ChimeVoiceDownloadListFragment.class, GlobalSettingFragment.class,
            AppRecommendFragment.class};

    /**
     * Closes the database any page opened, so the next test starts with a fresh instance.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void showsThePageOfEachId() {
        Application app = RuntimeEnvironment.getApplication();
        // recreated (e.g. rotated), the restored page stays the only one
        ActivityController<SingleFragmentActivity> rotated = Robolectric.buildActivity(SingleFragmentActivity.class,
                new Intent(app, SingleFragmentActivity.class).putExtra("com.lansaza.timekeeper.singleFragmentId", 4)).setup().recreate();
        // After recreation the fragment manager must hold exactly one fragment, the restored page,
        // with no second copy added by the new onCreate.
        assertEquals(1, rotated.get().getSupportFragmentManager().getFragments().size());
        // frames only as the clock moves: page 3's guide animation loops without end
        ShadowChoreographer.setPaused(true);
        // Ids 0 to 9 match the ten slots of PAGES, so PAGES[id] below never goes out of range.
        for (int id = 0; id <= 9; id++) {
            Intent intent = new Intent(app, SingleFragmentActivity.class)
                    .putExtra("com.lansaza.timekeeper.singleFragmentId", id)
                    .putExtra("list", "[{\"title\":\"Clock\",\"words\":\"A clock\"},{\"title\":\"Notes\"}]");
            SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.singleFragmentLinearLayout);
            if (id == 0) {
                assertNull(page);
                continue;
            }
            assertSame("page " + id, PAGES[id], page.getClass());
            // The page's own view must be a direct child of the container, not nested one level
            // deeper.
            assertSame(activity.findViewById(R.id.singleFragmentLinearLayout), page.requireView().getParent());
            if (id == 9) {
                // Index 1 is the second JSON entry, so its title has to be "Notes".
                AppRecommend second = (AppRecommend) ((AppRecommendFragment) page).appList.get(1);
                assertEquals("Notes", second.getTitle());
            }
        }
    }

    @Test
    public void startWithExtrasKeepsTheTypes() {
        // An activity built with no extras serves as the context whose started activities shadowOf
        // records.
        SingleFragmentActivity app = Robolectric.buildActivity(SingleFragmentActivity.class).setup().get();
        // LinkedHashMap allows the null value that is put under the key "null".
        Map<String, Object> extras = new LinkedHashMap<>();
        extras.put("int", 3);
        extras.put("long", 4L);
        extras.put("string", "text");
        extras.put("boolean", true);
        extras.put("double", 1.5);
        extras.put("null", null);
        SingleFragmentActivity.startWithExtras(app, 9, extras);
        // getNextStartedActivity returns the intent and removes it from the shadow's queue.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(9, intent.getIntExtra("com.lansaza.timekeeper.singleFragmentId", 0));
        // int, long, String and boolean values keep their own types in the extras.
        assertEquals(3, intent.getExtras().get("int"));
        assertEquals(4L, intent.getExtras().get("long"));
        assertEquals("text", intent.getExtras().get("string"));
        assertEquals(true, intent.getExtras().get("boolean"));
        // The double and the null arrive as text, "1.5" and "null", not as a Double or a missing
        // extra.
        assertEquals("1.5", intent.getExtras().get("double"));
        assertEquals("null", intent.getExtras().get("null"));
    }
}
