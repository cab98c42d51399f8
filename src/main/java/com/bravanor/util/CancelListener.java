/*
 * Dialog button handler that cancels the dialog it belongs to and does nothing else.
 */
package com.bravanor.util;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

	final UpdateChecker owner;

	CancelListener(UpdateChecker owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
