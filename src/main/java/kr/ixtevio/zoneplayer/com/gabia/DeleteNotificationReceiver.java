/*
 * Broadcast receiver that hands every intent straight to CancelNotificationReceiver and adds no
 * handling of its own.
 */
package kr.ixtevio.zoneplayer.com.gabia;

import android.content.Context;
import android.content.Intent;

import kr.ixtevio.lib.zoneplayer.gui.download.CancelNotificationReceiver;

public class DeleteNotificationReceiver extends CancelNotificationReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
}
