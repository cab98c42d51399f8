/*
 * Checks for an app update off the main thread and reports the result on the main thread.
 * doInBackground hands its arguments to fetchUpdateInfo, which keeps the first Boolean as
 * showUpToDate and queries AdManager synchronously. onPostExecute passes the result to
 * showUpdateResult. When a URL came back, it shows a dialog wired to OpenUrlListener and
 * CancelListener; when none did and showUpToDate is set, it shows a toast. Errors in either step
 * are printed and swallowed, so a failed check ends with nothing shown.
 */
package com.bravanor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lansaza.timekeeper.R;

import net.youmi.android.AdManager;
import net.youmi.android.dev.AppUpdateInfo;

public class UpdateChecker extends AsyncTask {

	private boolean showUpToDate = false;
	Context context;

	public UpdateChecker(Context context){
		this.context = context;
	}

	protected AppUpdateInfo fetchUpdateInfo(Boolean... ps){
		AppUpdateInfo appUpdateInfo = null;
		try {
			if (ps != null) {
				// An empty array makes this index throw, and the catch below turns that into a
				// null result with no check made.
				showUpToDate = ps[0];
			}
			appUpdateInfo = AdManager.getInstance(context).syncCheckAppUpdate();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return appUpdateInfo;
	}
	
	protected void showUpdateResult (AppUpdateInfo result){
		
		super.onPostExecute(result);
		
		try {
			if (result != null && result.getUrl() != null) {

				String title = context.getString(R.string.found_new_version);
		      	String updateText = context.getString(R.string.found_new_version_update);
		      	String cancelText = context.getString(R.string.found_new_version_cancel);
		      	
				// The update action sits on the negative button and cancel on the positive one.
				new AlertDialog.Builder(context).setTitle(title)
			    .setMessage(result.getUpdateTips())
			    .setNegativeButton(updateText, new OpenUrlListener(this, result))
			    .setPositiveButton(cancelText, new CancelListener(this))
			    .create().show();
			    
			} else if (showUpToDate) {
				String text = "当前版本已经是最新版";
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchUpdateInfo(java.util.Arrays.copyOf(params, params.length, Boolean[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		showUpdateResult((AppUpdateInfo) result);
	}
}
