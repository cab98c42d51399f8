/*
 * Robolectric tests of the app's Room database. The first opens a new database through the chime
 * DAO, stores and reads back one chime, and checks that the file sits in device-protected storage
 * and uses write-ahead logging. The second rewrites the voices table by hand into its version-1
 * shape and checks that the next open keeps its row and fills the newer fields with defaults.
 * After each test the shared instance is closed and cleared, so every test opens its own database.
 */
package com.lansaza.timekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.core.data.chime.ChimeDao;
import com.lansaza.timekeeper.chime.ChimeData;
import com.lansaza.timekeeper.chime.VoiceDownloaded;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both tests use this path: the first checks that the file exists, and the second reopens it
     * with plain SQLite to roll it back to version 1.
     */
    private final File file = context.createDeviceProtectedStorageContext().getDatabasePath("timekeeper_chime");

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void newDatabaseOpensInDeviceStorageWithWal() {
        ChimeDao dao = AppDatabase.getChimeDao(context);
        ChimeData chime = new ChimeData();
        chime.timeList = "08:00,09:00";
        chime.holiday = true;
        // insert returns the new row id as a long, so it is narrowed to int for findById.
        ChimeData read = dao.findById((int) dao.insert(chime));
        assertEquals("08:00,09:00", read.timeList);
        assertTrue(read.holiday);
        assertTrue(file.exists());
        // Reads the static AppDatabase.instance, which the getChimeDao call above has to have set.
        assertTrue(AppDatabase.instance.getOpenHelper().getWritableDatabase().isWriteAheadLoggingEnabled());
    }

    @Test
    public void migration1To2KeepsVoicesWithDefaults() throws Exception {
        // The other five tables as the app makes them; chime_downloaded_voices as version 1 had it.
        AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
        // Closing and clearing the Room instance leaves the raw connection below as the only open
        // one. It also forces getVoiceDao to build a new instance, which sees the old version and
        // runs the upgrade.
        closeDatabase();
        SQLiteDatabase v1 = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        v1.execSQL("DROP TABLE chime_downloaded_voices");
        // This table has no column behind tryMatchPolicy or fallbackId, so the migration must add
        // both.
        v1.execSQL("CREATE TABLE IF NOT EXISTS `chime_downloaded_voices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ext_id` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `match_policy` TEXT, `directory` TEXT, `voice_directory` TEXT, `audio_files` TEXT, `broken` INTEGER NOT NULL, `create_time` INTEGER)");
        v1.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_chime_downloaded_voices_ext_id` ON `chime_downloaded_voices` (`ext_id`)");
        // The single row, with ext_id 7, is the one findByExtId reads back after the upgrade.
        v1.execSQL("INSERT INTO chime_downloaded_voices (ext_id, title, match_policy, broken) VALUES (7, 'Bell', 'hourly', 0)");
        // The version-1 identity hash is not known; the upgrade rewrites it.
        v1.execSQL("UPDATE room_master_table SET identity_hash = 'version1'");
        // Setting the stored user_version to 1 is what makes the next open treat the file as old
        // and migrate it.
        v1.setVersion(1);
        v1.close();

        // Opening runs MIGRATION_1_2, then checks all six tables against the schema.
        VoiceDownloaded voice = AppDatabase.getVoiceDao(context).findByExtId(7);
        assertEquals("Bell", voice.title);
        assertEquals("hourly", voice.matchPolicy);
        assertNull(voice.tryMatchPolicy);
        // The row came from version 1, so these two fields hold the migration's defaults: null and
        // -1.
        assertEquals(-1, voice.fallbackId);
    }
}
