/*
 * Dismiss listener that also handles dialog closing and close requests.
 */
package com.bellemex.internal.mraid;

import android.content.DialogInterface;

public interface DialogListener extends DialogInterface.OnDismissListener {
	
	void onDialogClosed(DialogInterface dialog);
	void close();
}
