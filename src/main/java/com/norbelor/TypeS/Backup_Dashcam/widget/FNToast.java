/*
 * Keeps one shared Toast so a new message replaces the current one instead of stacking a new
 * toast. Only the first call uses its context and duration, and later calls only change the text.
 */
package com.norbelor.TypeS.Backup_Dashcam.widget;

import android.content.Context;
import android.widget.Toast;

public class FNToast {
	public static Toast toast;

	public static Toast makeText(Context context, CharSequence text, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, text, duration);
		} else {
			toast.setText(text);
		}

		return toast;
	}
}
