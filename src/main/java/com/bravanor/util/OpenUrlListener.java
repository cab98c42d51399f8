/*
 * Opens the update URL of the given AppUpdateInfo in whichever app handles ACTION_VIEW, launching
 * it through the owning UpdateChecker's context.
 */
package com.bravanor.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import net.youmi.android.dev.AppUpdateInfo;

class OpenUrlListener implements DialogInterface.OnClickListener {
	
	final UpdateChecker owner;
	private final AppUpdateInfo info;		
	
	OpenUrlListener(UpdateChecker owner, AppUpdateInfo info) {
		this.owner = owner;
		this.info = info;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, 
			Uri.parse(info.getUrl()));
		// This flag is needed because that context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		owner.context.startActivity(intent);
	}
}
