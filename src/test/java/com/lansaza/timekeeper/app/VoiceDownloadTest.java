/*
 * Serves a temporary folder over local HTTP holding a JSON list of two voice packs and their zip
 * files, then drives the download list both inside MainActivity's download tab and in its own
 * activity. The first test downloads the Birds pack and follows it into the voice database, the
 * VoiceManager list and the clip lookup for 09:00. The second shows that a corrupt zip leaves no
 * record or folder, and that with the server stopped the list still shows from the earlier fetch.
 * Each test closes the shared database before and after, and resets the view-model factory so the
 * current application is used.
 */
package com.lansaza.timekeeper.app;

import static com.lansaza.timekeeper.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.MainActivity;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.TestSupport;
import com.lansaza.timekeeper.app.ChimeVoiceDownloadListFragment.DownloadableViewHolder;
import com.lansaza.timekeeper.chime.ChimeVoicesActivity;
import com.lansaza.timekeeper.chime.VoiceDownloaded;
import com.lansaza.timekeeper.task.TaskExecutor;
import com.lansaza.timekeeper.util.PreferenceUtils;
import com.sun.net.httpserver.HttpServer;

import common.app.core.voice.VoiceItem;
import common.app.core.voice.VoiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.FileServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root of the served files; both zips live under voices/ next to list.json.
     */
    private File folder;
    private HttpServer server;

    /** The server: a list of two packs, Bells (relative address) and Birds (absolute, its clips in a folder). */
    @Before
    public void serve() throws Exception {
        TestSupport.closeDatabase();
        // the view model factory keeps the first test's application (one per process on a device)
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // Nulling the static field makes the next lookup build a factory for this test's
        // application.
        factory.set(null, null);
        folder = Files.createTempDirectory("server").toFile();
        new File(folder, "voices").mkdirs();
        zip("bells.zip", "0800.mp3", "0830.mp3");
        zip("birds.zip", "birds/", "birds/0900.mp3");
        // Port 0 lets the system pick a free port. The base URL is built from the port actually
        // bound, and Birds' absolute address uses it too.
        server = FileServer.start(folder, 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Files.write(new File(folder, "voices/list.json").toPath(), ("[{\"id\":11,\"title\":\"Bells\",\"description\":\"Bells on the hour\","
                + "\"downloadMethod\":\"GET\",\"downloadParams\":\"voices/bells.zip\"},{\"id\":12,\"title\":\"Birds\","
                + "\"description\":\"Birdsong\",\"downloadParams\":\"" + base + "voices/birds.zip\"}]").getBytes(StandardCharsets.UTF_8));
        // app_server_url gets the same base that Birds' absolute address was built from.
        PreferenceUtils.putString(app, "app_server_url", base);
        PreferenceUtils.putString(app, "confirm_launch_permission", "1");
    }

    @After
    public void stop() throws InterruptedException {
        server.stop(0);
        TestSupport.closeDatabase();
    }

    private void zip(String name, String... entries) throws Exception {
        // Every entry gets the same three bytes, the birds/ folder entry included.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(folder, "voices/" + name)))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(new byte[]{1, 2, 3});
            }
        }
    }

    /** The row at position, laid out as on screen. */
    static DownloadableViewHolder row(ChimeVoiceDownloadListFragment fragment, int position) {
        RecyclerView list = fragment.requireView().findViewById(R.id.appChimeVoiceRecyclerView);
        // RecyclerView binds view holders only during layout. Measuring and laying it out at a
        // fixed 720×1280 is what lets findViewHolderForAdapterPosition return a row; it returns
        // null for a position that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return (DownloadableViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    static boolean shows(ChimeVoiceDownloadListFragment fragment, int position, String state) {
        DownloadableViewHolder row = row(fragment, position);
        // Any state other than "done" or "progress" checks the action button. An unbound row
        // counts as not shown.
        View view = row == null ? null : state.equals("done") ? row.doneView : state.equals("progress") ? row.progressBar : row.actionButton;
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    static String text(DownloadableViewHolder row) {
        // Title and description joined as "title: description", e.g. "Bells: Bells on the hour".
        return row.titleView.getText() + ": " + row.descriptionView.getText();
    }

    @Test
    public void theDownloadTabListsPacksAndDownloadsOneIntoTheVoices() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabHost.setCurrentTabByTag("download");
        ChimeVoiceDownloadListFragment tab = (ChimeVoiceDownloadListFragment) main.getSupportFragmentManager().findFragmentByTag("download");
        // Waits until both rows show their download button, in list.json order: Bells at 0, Birds
        // at 1.
        until(() -> shows(tab, 0, "button") && shows(tab, 1, "button"));
        assertEquals("Bells: Bells on the hour", text(row(tab, 0)));
        assertEquals("Birds: Birdsong", text(row(tab, 1)));

        // the download waits behind other work, so the row is seen in progress first
        CountDownLatch gate = new CountDownLatch(1);
        TaskExecutor.execute(() -> {
            try {
                // Holds the task executor until the latch opens.
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        row(tab, 1).actionButton.performClick();
        // Idling the main looper applies the click's UI change while the download is still held.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shows(tab, 1, "button"));
        assertTrue(shows(tab, 1, "progress"));
        // The listener is found under the pack's id 12 from list.json and kept, so its final
        // progress can be read after the row changes.
        ChimeVoiceDownloadListFragment.ProgressListener progress = (ChimeVoiceDownloadListFragment.ProgressListener) tab.progressMap.get(12).get();
        gate.countDown();
        until(() -> shows(tab, 1, "done"));
        // The finished download leaves the listener at 100, and the Bells row keeps its button.
        assertEquals(100, progress.progress);
        assertTrue(shows(tab, 0, "button"));

        VoiceDownloaded birds = AppDatabase.getVoiceDao(app).findByExtId(12);
        // audioFiles keeps the clip name without the birds/ prefix it had inside the zip.
        assertEquals("Birds Birdsong 0900.mp3", birds.title + " " + birds.description + " " + birds.audioFiles);
        List<String> titles = new ArrayList<>();
        for (VoiceItem voice : VoiceManager.getInstance().getVoices(app)) {
            titles.add(voice.getTitle(app));
        }
        // Birds follows the built-in default voice; Bells, never downloaded, is absent.
        assertEquals("[Default voice, Birds]", titles.toString());
        Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        // Parsing 09:00 yields the one matching clip, a path inside the pack's voiceDirectory.
        assertEquals("[" + birds.voiceDirectory + "/0900.mp3]", new VoiceItem(birds).parse(app, nine).toString());
    }

    @Test
    public void aBrokenPackIsNotKeptAndOfflineTheCachedListShows() throws Exception {
        // Overwrites Birds' zip with plain text so that its download fails.
        Files.write(new File(folder, "voices/birds.zip").toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        VoiceDownloaded bells = new VoiceDownloaded();
        bells.extId = 11;
        bells.title = "Bells";
        // Bells is stored as already downloaded under id 11, so its row shows done rather than a
        // button.
        AppDatabase.getVoiceDao(app).insert(bells);
        ChimeVoiceDownloadListActivity screen = Robolectric.buildActivity(ChimeVoiceDownloadListActivity.class).setup().get();
        ChimeVoiceDownloadListFragment list = screen.listFragment;
        until(() -> shows(list, 0, "done") && shows(list, 1, "button"));

        row(list, 1).actionButton.performClick();
        until(() -> app.getString(R.string.voice_download_failed).equals(ShadowToast.getTextOfLatestToast()));
        until(() -> shows(list, 1, "button"));
        assertNull(AppDatabase.getVoiceDao(app).findByExtId(12));
        // Nothing of the failed pack remains: there is no database row for 12 and no voices/12
        // folder under the storage context's files.
        assertFalse(new File(AppUtils.getStorageContext(app).getFilesDir(), "voices/12").exists());

        server.stop(0);
        shadowOf(screen).clickMenuItem(R.id.action_chimevoices_refresh);
        until(() -> app.getString(R.string.toast_network_exception).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts means the next network toast must come from the new activity.
        ShadowToast.reset();
        ChimeVoiceDownloadListActivity offline = Robolectric.buildActivity(ChimeVoiceDownloadListActivity.class).setup().get();
        until(() -> shows(offline.listFragment, 1, "button"));
        assertEquals(app.getString(R.string.toast_network_exception), ShadowToast.getTextOfLatestToast());
        // The offline list still shows both packs, with Bells still marked done.
        assertEquals("Birds: Birdsong", text(row(offline.listFragment, 1)));
        assertTrue(shows(offline.listFragment, 0, "done"));

        shadowOf(offline).clickMenuItem(R.id.action_chimevoices_local);
        assertEquals(ChimeVoicesActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }
}
