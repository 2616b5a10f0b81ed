/*
 * On any broadcast it receives, sets a static flag and cancels the notification posted under
 * NOTIFICATION_ID.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.ixtevio.lib.zoneplayer.data.BaseInterface;

public class CancelNotificationReceiver extends BroadcastReceiver implements BaseInterface{
    public static boolean isCancelNotification = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The flag is static and shared across the whole process, and nothing in this class resets
        // it to false.
        isCancelNotification = true;
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
