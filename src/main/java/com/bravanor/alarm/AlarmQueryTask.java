package com.bravanor.alarm;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

/**
 * Loads alarms off the UI thread and hands the cursor to the callback, which then owns it and must
 * close it.
 */
public class AlarmQueryTask extends AsyncTask<Context, Void, Cursor> {

	private CursorCallback callback;

	public AlarmQueryTask(CursorCallback callback) {
		super();
		this.callback = callback;
	}

	// This method performs the actual task of querying for alarms in the
	// background.
	private Cursor queryAlarms(Context ctx) {
		Cursor c = null;

		AlarmScheduler store = new AlarmScheduler();
		// The projection has no holiday column, so RepeatSettings.loadFromCursor keeps its
		// previous holiday value for these rows.
		c = store.queryAlarms(ctx, new String[] { "_id",
				"enabled", "trigger",
				"monday", "tuesday", "wednesday",
				"thursday", "friday",
				"saturday", "sunday" });

		return c;
	}

	// This method performs the actual task of querying for alarms.
	// It is to be called on a background thread (see doInBackground(),
	// onPostExecute())
	protected Cursor queryInBackground(Context... params) {
		// Only the first context is used; calling with no argument throws
		// ArrayIndexOutOfBoundsException.
		return queryAlarms(params[0]);
	}

	protected void deliverResult(Cursor cursor) {
		// Runs on the UI thread through onPostExecute.
		callback.onCursorLoaded(cursor);
	}

	// override doInBackground to perform the actual work on a background
	// thread. When invoked on the UI thread,
	// AsyncTask.execute() method allows the task to be executed.
	@Override
	protected Cursor doInBackground(Context... params) {
		return queryInBackground(params);
	}

	// This method is used within the UI thread, and provides a safe
	// mechanism by which the view can be re-drawn.
	@Override
	protected void onPostExecute(Cursor result) {
		deliverResult(result);
	}
}
