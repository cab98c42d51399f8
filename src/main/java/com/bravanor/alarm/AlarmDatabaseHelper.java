/*
 * Stores alarms in a single "alarms" table in alarms.db, with one row per Alarm keyed by a unique
 * _id. fromCursor and toValues convert between a row and an Alarm. Booleans are written as Boolean
 * values and read back as nonzero integers. findById, insert, update and deleteById are the row
 * operations AlarmScheduler calls, and each opens the database through SQLiteOpenHelper when
 * needed. Column names also appear as string literals in the SQL and lookups, so renaming a column
 * means changing both.
 */
package com.bravanor.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AlarmDatabaseHelper extends SQLiteOpenHelper
{
	public static final String COL_ID = "_id";
	public static final String COL_ENABLED = "enabled";
	public static final String COL_VIBRATE = "vibrate";
	public static final String COL_TITLE = "title";
	public static final String COL_DESC = "description";
	public static final String COL_AUTODELETE = "autodelete";
	/**
	 * This column holds the alarm's lazyTime value, not a clock time.
	 */
	public static final String COL_TIME = "time";
	public static final String COL_LAZINESS = "lazyCount";
	/**
	 * This column holds the trigger time in milliseconds, read and written as a long despite the
	 * TIMESTAMP column type.
	 */
	public static final String COL_TRIGGER_AT = "trigger";
	public static final String COL_RINGTONE = "ringtone";
	public static final String COL_MON = "monday";
	public static final String COL_TUE = "tuesday";
	public static final String COL_WED = "wednesday";
	public static final String COL_THU = "thursday";
	public static final String COL_FRI = "friday";
	public static final String COL_SAT = "saturday";
	public static final String COL_SUN = "sunday";
	public static final String COL_HOLIDAY = "holiday";

	public AlarmDatabaseHelper(Context context)
	{
		// Opens the database file alarms.db at schema version 1.
		super(context, "alarms.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS alarms");
		// _id is a plain INT with a UNIQUE constraint, so SQLite never generates ids and each
		// Alarm must bring its own. A second row with the same id is rejected.
		sb.append("(").append("_id").append(" INT").append(" UNIQUE").append(",");
		sb.append("enabled").append(" INT, ");
		sb.append("vibrate").append(" INT, ");
		sb.append("title").append(" TEXT, ");
		sb.append("description").append(" TEXT, ");
		sb.append("autodelete").append(" INT, ");
		sb.append("time").append(" INT, ");
		sb.append("lazyCount").append(" INT, ");
		sb.append("trigger").append(" TIMESTAMP, ");
		sb.append("ringtone").append(" TEXT, ");
		sb.append("monday").append(" INT, ");
		sb.append("tuesday").append(" INT, ");
		sb.append("wednesday").append(" INT, ");
		sb.append("thursday").append(" INT, ");
		sb.append("friday").append(" INT, ");
		sb.append("saturday").append(" INT, ");
		sb.append("sunday").append(" INT, ");
		sb.append("holiday").append(" INT");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	/**
	 * The cursor must sit on a row that has every column, as a null projection gives. Any nonzero
	 * integer is read as true.
	 */
	public static Alarm fromCursor(Cursor cursor)
	{
		int idIndex = cursor.getColumnIndex("_id");
		int id = cursor.getInt(idIndex);
		Alarm alarm = new Alarm(id);
		if (cursor.getInt(cursor.getColumnIndex("enabled")) != 0)//enabled
			alarm.setEnabled(true);
		else
			alarm.setEnabled(false);
		if (cursor.getInt(cursor.getColumnIndex("vibrate")) != 0)//vibrate
		{
			alarm.setVibrate(true);
		}
		else
		{
			alarm.setVibrate(false);
		}
		alarm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		alarm.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		alarm.setRingtone(cursor.getString(cursor.getColumnIndex("ringtone")));
		if (cursor.getInt(cursor.getColumnIndex("autodelete")) != 0)
		{
			alarm.setAutoDelete(true);
		}
		else
		{
			alarm.setAutoDelete(false);
		}
		alarm.setLazyTime(cursor.getInt(cursor.getColumnIndex("time")));
		alarm.setLazyCount(cursor.getInt(cursor.getColumnIndex("lazyCount")));
		alarm.setTriggerTime(cursor.getLong(cursor.getColumnIndex("trigger")));

		// Each weekday flag and the holiday flag go directly into the Alarm's RepeatSettings
		// fields, with nonzero meaning set.
		int mondayValue = cursor.getInt(cursor.getColumnIndex("monday"));
		alarm.getRepeatDays().monday = (mondayValue != 0);
		int tuesdayValue = cursor.getInt(cursor.getColumnIndex("tuesday"));
		alarm.getRepeatDays().tuesday = (tuesdayValue != 0);
		int wednesdayValue = cursor.getInt(cursor.getColumnIndex("wednesday"));
		alarm.getRepeatDays().wednesday = (wednesdayValue != 0);
		int thursdayValue = cursor.getInt(cursor.getColumnIndex("thursday"));
		alarm.getRepeatDays().thursday = (thursdayValue != 0);
		int fridayValue = cursor.getInt(cursor.getColumnIndex("friday"));
		alarm.getRepeatDays().friday = (fridayValue != 0);
		int saturdayValue = cursor.getInt(cursor.getColumnIndex("saturday"));
		alarm.getRepeatDays().saturday = (saturdayValue != 0);
		int sundayValue = cursor.getInt(cursor.getColumnIndex("sunday"));
		alarm.getRepeatDays().sunday = (sundayValue != 0);
		int isHoliday = cursor.getInt(cursor.getColumnIndex("holiday"));
		alarm.getRepeatDays().holiday = (isHoliday != 0);
		return alarm;
	}
	/**
	 * The _id comes from the Alarm, so the same values serve both insert and update's replace.
	 * Booleans are stored as 1 or 0, which fromCursor reads back as true or false.
	 */
	private ContentValues toValues(Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put("_id", Integer.valueOf(alarm.getId()));
		values.put("enabled", Boolean.valueOf(alarm.isEnabled()));
		values.put("vibrate", Boolean.valueOf(alarm.isVibrate()));
		values.put("title", alarm.getTitle());
		values.put("description", alarm.getDescription());
		values.put("autodelete", Boolean.valueOf(alarm.isAutoDelete()));
		values.put("time", Integer.valueOf(alarm.getLazyTime()));
		values.put("lazyCount", Integer.valueOf(alarm.getLazyCount()));
		values.put("trigger", Long.valueOf(alarm.getTriggerTime()));
		values.put("ringtone", alarm.getRingtone());

		values.put("monday", Boolean.valueOf(alarm.getRepeatDays().monday));
		values.put("tuesday", Boolean.valueOf(alarm.getRepeatDays().tuesday));
		values.put("wednesday", Boolean.valueOf(alarm.getRepeatDays().wednesday));
		values.put("thursday", Boolean.valueOf(alarm.getRepeatDays().thursday));
		values.put("friday", Boolean.valueOf(alarm.getRepeatDays().friday));
		values.put("saturday", Boolean.valueOf(alarm.getRepeatDays().saturday));
		values.put("sunday", Boolean.valueOf(alarm.getRepeatDays().sunday));
		values.put("holiday", Boolean.valueOf(alarm.getRepeatDays().holiday));
		return values;
	}

	public Alarm findById(Context context, int id)
	{
		SQLiteDatabase db = getReadableDatabase();
		String where = "_id=?";
		String[] whereArgs = { Integer.toString(id) };
		Cursor cursor = db.query("alarms", null, where, whereArgs, null, null, null);
		Alarm alarm = null;
		// Only a single matching row yields an Alarm, and no match returns null. The UNIQUE
		// constraint on _id means more than one match cannot happen.
		if (cursor.getCount() == 1)
		{
			cursor.moveToFirst();
			alarm = fromCursor(cursor);
		}
		cursor.close();
		return alarm;
	}

	public void deleteById(int id)
	{
		StringBuilder sql = new StringBuilder();
		// The id is written as its decimal string. If no row has that id, nothing is removed and
		// no error is raised.
		sql.append("DELETE FROM ").append("alarms")
		   .append(" WHERE ").append("_id")
		   .append("=").append(Integer.toString(id)).append(";");
		getWritableDatabase().execSQL(sql.toString());
	}

	public void insert(Alarm alarm)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = toValues(alarm);
		// insert returns -1 on failure, for example on a duplicate _id under the UNIQUE
		// constraint. The failure is only logged, and the caller is not told.
		long rowId = db.insert("alarms", "null", values);

		if (rowId == -1L)
			Log.d("alarms", "Insert Alarm Failed");
	}

	public void update(Alarm alarm)
	{
		SQLiteDatabase db = getWritableDatabase();
		String query = "_id" + "=" + Integer.toString(alarm.getId());
		// Existence is checked first because replace would insert a new row when nothing
		// conflicts. With the check, replace only swaps out the row that shares this _id,
		// rewriting every column from toValues.
		Cursor cursor = db.query("alarms", new String[] { "_id" }, query, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		if (count > 0) {
			db.replace("alarms", null, toValues(alarm));
		} else {
			// An unknown id leaves the table unchanged, apart from this log line.
			Log.e("alarms", "Alarm Id not found when changing alarm");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
	}
}
