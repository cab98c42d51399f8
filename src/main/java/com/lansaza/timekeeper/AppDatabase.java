package com.lansaza.timekeeper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import app.core.data.alarm.AlarmDao;
import app.core.data.cache.CacheDao;
import app.core.data.chime.ChimeDao;
import app.core.data.event.EventDao;
import app.core.data.voice.HolidayDao;
import app.core.data.voice.VoiceDao;
import com.common.android.utils.AppUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public abstract class AppDatabase extends RoomDatabase
{
	public abstract ChimeDao chimeDao();
	public abstract VoiceDao voiceDao();
	public abstract CacheDao cacheDao();
	public abstract AlarmDao alarmDao();
	public abstract EventDao eventDao();
	public abstract HolidayDao holidayDao();

	public static volatile AppDatabase instance;

	public static synchronized AppDatabase getInstance(Context appContext)
	{
		// Once an instance exists it is returned as is, and the context passed in is not used.
		if (instance != null) return instance;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			appContext = AppUtils.getStorageContext(appContext);

		RoomDatabase.MigrationContainer migrationContainer = new RoomDatabase.MigrationContainer();
		Migration[] migrations = new Migration[1];
		migrations[0] = MIGRATION_1_2;

		// Start and end versions of all migrations; collected but not used further
		Set<Integer> migrationVersions = new HashSet<>();
		for (int i = 0; i < 1; i++)
		{
			Migration migration = migrations[i];
			migrationVersions.add(migration.startVersion);
			migrationVersions.add(migration.endVersion);
		}

		// Each migration is filed under its start version, then its end version; a second one with
		// the same pair replaces the first and logs a warning.
		migrationContainer.addMigrations(migrations);

		RoomDatabase.JournalMode writeAheadLogging = RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING;
		// Nothing has used the context yet, so a null one fails here before any database work.
		if (appContext == null)
			throw new IllegalArgumentException("Cannot provide null context for the database.");

		Executor ioExecutor = ArchTaskExecutor.getIOThreadExecutor();
		FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();
		int sdk = Build.VERSION.SDK_INT;
		ActivityManager activityManager = (ActivityManager) appContext.getSystemService("activity");
		// Low-RAM devices (or no activity manager) fall back to TRUNCATE journaling
		RoomDatabase.JournalMode journalMode = activityManager != null
				&& (sdk >= 19 ? !activityManager.isLowRamDevice() : true)
				? writeAheadLogging : RoomDatabase.JournalMode.TRUNCATE;
		// Main-thread queries are allowed, and queries and transactions share the IO executor.
		DatabaseConfiguration configuration = new DatabaseConfiguration(appContext, "timekeeper_chime", factory,
				migrationContainer, null, true, journalMode, ioExecutor, ioExecutor, false, true, false, null,
				null, null);

		// The generated implementation is named <OuterClass_Name>_Impl in the same package
		String packageName = AppDatabase.class.getPackage().getName();
		String canonicalName = AppDatabase.class.getCanonicalName();
		// For example "com.lansaza.timekeeper.AppDatabase" gives "AppDatabase_Impl"; a nested
		// Outer.Inner would give "Outer_Inner_Impl".
		String implName = (!packageName.isEmpty() ? canonicalName.substring(packageName.length() + 1) : canonicalName)
				.replace('.', '_') + "_Impl";
		Object created;
		try
		{
			created = Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName).newInstance();
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException("cannot find implementation for " + AppDatabase.class.getCanonicalName()
					+ ". " + implName + " does not exist");
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException("Cannot access the constructor" + AppDatabase.class.getCanonicalName());
		}
		catch (InstantiationException e)
		{
			throw new RuntimeException("Failed to create an instance of " + AppDatabase.class.getCanonicalName());
		}

		RoomDatabase database = (RoomDatabase) created;
		// init creates the open helper and turns WAL on only when the journal mode above resolved
		// to WAL, so low-RAM devices keep TRUNCATE; transactions run one at a time on the IO executor.
		database.init(configuration);
		// The database is fully configured before the volatile write, so readers of instance see it
		// ready.
		instance = (AppDatabase) database;
		return instance;
	}

	/**
	 * Rows that already exist get a null try_match_policy and a fallback_id of -1.
	 */
	public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
		@Override
		public void migrate(SupportSQLiteDatabase db) {
			db.execSQL("ALTER TABLE chime_downloaded_voices ADD COLUMN try_match_policy TEXT");
			db.execSQL("ALTER TABLE chime_downloaded_voices ADD COLUMN fallback_id INTEGER NOT NULL DEFAULT -1");
		}
	};

	public static ChimeDao getChimeDao(Context appContext) { return getInstance(appContext).chimeDao(); }
	public static VoiceDao getVoiceDao(Context appContext) { return getInstance(appContext).voiceDao(); }
}
