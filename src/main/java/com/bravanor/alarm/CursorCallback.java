/*
 * Receives the Cursor that AlarmQueryTask delivers from onPostExecute on the UI thread.
 */
package com.bravanor.alarm;

import android.database.Cursor;

public interface CursorCallback {

	void onCursorLoaded(Cursor newCursor);

}
