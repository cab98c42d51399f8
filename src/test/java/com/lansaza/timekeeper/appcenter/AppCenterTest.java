/*
 * Serves a recommend.json of ten apps from a temporary folder and opens the appcenter tab of
 * MainActivity. It checks how the apps are paged as icons with a dot indicator, that "more" opens
 * a list page carrying all ten, and that each tool entry opens SingleFragmentActivity with its
 * page id. Helpers build the JSON and read icon names and indicator dots from the view tree.
 */
package com.lansaza.timekeeper.appcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansaza.timekeeper.MainActivity;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.SingleFragmentActivity;
import com.lansaza.timekeeper.TestSupport;
import com.lansaza.timekeeper.util.PreferenceUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.FileServer;

/** The appcenter tab with recommendations from the app's server, "more" and pages 3 to 8. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {
    /**
     * Started by the test and stopped in tearDown, which also closes the shared database.
     */
    HttpServer server;

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        TestSupport.closeDatabase();
    }

    static String apps(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // %1$d reuses the single argument three times, and List.toString joins the objects as
            // "[a, b]", which is valid JSON. For example, apps(1, 1) gives [{"appName":"App
            // 1","title":"Title 1","words":"Words 1"}].
            list.add(String.format("{\"appName\":\"App %1$d\",\"title\":\"Title %1$d\",\"words\":\"Words %1$d\"}", i));
        }
        return list.toString();
    }

    static List<String> names(View view, List<String> into) {
        // A depth-first walk that collects the text of every view with the icon-name id.
        if (view.getId() == R.id.appcenterIconName) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    static int dot(AppCenterFragment tab, int index) {
        // Reads which drawable resource the indicator image at index was created from, which tells
        // a lit dot from a grey one.
        return shadowOf(((ImageView) tab.indicator.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabShowsIconPagesMoreAndToolPages() throws Exception {
        File folder = Files.createTempDirectory("server").toFile();
        new File(folder, "apps").mkdirs();
        // Seven author picks and three guesses make the ten apps.
        Files.writeString(new File(folder, "apps/recommend.json").toPath(),
                "{\"authorRecApps\":" + apps(1, 7) + ",\"guessLikeApps\":" + apps(8, 10) + "}");
        server = FileServer.start(folder, 0);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "confirm_launch_permission", "1");
        PreferenceUtils.putString(app, "app_server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabHost.setCurrentTabByTag("appcenter");
        AppCenterFragment tab = (AppCenterFragment) main.getSupportFragmentManager().findFragmentByTag("appcenter");
        // Waits for the fetched apps to reach the fragment before measuring.
        TestSupport.until(() -> tab.apps.size() == 10);

        // 10 apps: a page of 8 icons and a page of 2, one dot per page, the first lit
        tab.pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Laying out the pager makes it build its pages, so the icon names can be collected.
        tab.pager.layout(0, 0, 720, 400);
        assertEquals(2, tab.pager.getAdapter().getCount());
        List<String> shown = names(tab.pager, new ArrayList<>());
        shown.sort(null);
        assertEquals(10, shown.size());
        // The sort is by string, so "App 10" comes right after "App 1" and before "App 2".
        assertEquals("App 1", shown.get(0));
        assertEquals("App 10", shown.get(1));
        assertEquals(2, tab.indicator.getChildCount());
        assertEquals(R.drawable.shape_circle_darkgreen, dot(tab, 0));
        assertEquals(R.drawable.shape_circle_gray, dot(tab, 1));
        // the dots follow the page
        tab.pager.setCurrentItem(1);
        // currentPage counts from 1, so item 1 is page 2.
        assertEquals(2, tab.indicator.currentPage);
        assertEquals(R.drawable.shape_circle_gray, dot(tab, 0));
        assertEquals(R.drawable.shape_circle_darkgreen, dot(tab, 1));

        // "more" opens page 9 with the list
        main.findViewById(R.id.appcenterMore).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        // The list page is opened by id 9 in the singleFragmentId extra, and building
        // SingleFragmentActivity from that same intent shows it.
        assertEquals(9, more.getIntExtra("com.lansaza.timekeeper.singleFragmentId", 0));
        ListView list = Robolectric.buildActivity(SingleFragmentActivity.class, more).setup().get()
                .findViewById(R.id.appRecommendList);
        assertEquals(10, list.getAdapter().getCount());
        // Position 9 is the last of the ten rows and carries App 10's title and words.
        View row = list.getAdapter().getView(9, null, list);
        assertEquals("Title 10", ((TextView) row.findViewById(R.id.appRecommendTitle)).getText().toString());
        assertEquals("Words 10", ((TextView) row.findViewById(R.id.appRecommendDesc)).getText().toString());

        // one entry for each of pages 3 to 8, each opening its page (SingleFragmentActivityTest: id -> page)
        ViewGroup entries = main.findViewById(R.id.appcenterPages);
        assertEquals(6, entries.getChildCount());
        for (int i = 0; i < 6; i++) {
            entries.getChildAt(i).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(SingleFragmentActivity.class.getName(), open.getComponent().getClassName());
            // Entry i opens page i + 3, so the six entries cover pages 3 to 8 in order.
            assertEquals(i + 3, open.getIntExtra("com.lansaza.timekeeper.singleFragmentId", 0));
        }
    }
}
