/*
 * Builds a confirmation dialog once, from the caller's message and listener. The positive button
 * runs that listener; the negative one has no listener and only closes the dialog. show may be
 * called again on the same instance.
 */
package com.bravanor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lansaza.timekeeper.R;

public class DownloadConfirmDialog {
	
	private AlertDialog dialog = null;
	
	public DownloadConfirmDialog(Context context, CharSequence message, DialogInterface.OnClickListener doDownload){
		dialog = new AlertDialog.Builder(context).setMessage(message)
		    .setTitle(R.string.yesnodialog_title)
		    .setPositiveButton(R.string.yesnodialog_ok, doDownload)
		    .setNegativeButton(R.string.yesnodialog_cancel, null).create();
	}
	
	public void show(){
		dialog.show();
	}

}
