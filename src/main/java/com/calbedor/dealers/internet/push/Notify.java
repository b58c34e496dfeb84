/*
 * Posts and clears status-bar notifications through one shared instance that wraps the system
 * NotificationManager. Callers get it with getInstance and post with notify using an id. Passing
 * that id to cancle removes the notification, and cancleAll clears all notifications the app has
 * posted.
 */
package com.calbedor.dealers.internet.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calbedor.dealers.R;

public class Notify
{
    private Context context;

    private static Notify instance;

    private NotificationManager notificationManager;

    private Notify(Context context)
    {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Only the context from the first call is kept; the argument of any later call is ignored.
     */
    public static Notify getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (Object.class)
            {
                if (instance == null)
                {
                    instance = new Notify(context);
                }
            }
        }
        return instance;
    }

    public void notify(int notifyId, String tickerText, String title, String content, Intent pendingIntent)
    {

        // notifyId doubles as the request code, so each id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras when the same id is posted again.
        PendingIntent pi = PendingIntent.getActivity(context, notifyId, pendingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notify = new Notification();

        final boolean voice = true;
        final boolean shake = true;

        // Both flags are fixed to true, so the warning sound plays together with the default
        // vibration.
        if (voice && shake)
        {
            notify.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.warning);
            notify.defaults = Notification.DEFAULT_VIBRATE;
        }
        else if (voice)
        {
            notify.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.warning);
            notify.vibrate = null;
        }
        else if (shake)
        {
            notify.sound = null;
            notify.defaults = Notification.DEFAULT_VIBRATE;
        }
        else
        {
            notify.vibrate = null;
            notify.sound = null;
            notify.defaults = Notification.DEFAULT_LIGHTS;
        }

        notify.icon = R.drawable.push;
        notify.tickerText = tickerText;
        notify.when = System.currentTimeMillis();
        // 点击清除Notification
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        notify.setLatestEventInfo(context, title, content, pi);

        // Posting an id that is already shown replaces that notification instead of adding a
        // second one.
        notificationManager.notify(notifyId, notify);
    }

    public void cancle(int notifyId)
    {
        notificationManager.cancel(notifyId);
    }

    public void cancleAll()
    {
        notificationManager.cancelAll();
    }
}
