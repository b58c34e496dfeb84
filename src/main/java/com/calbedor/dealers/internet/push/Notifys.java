/*
 * Posts local notifications through the Notify singleton for IM, pending-customer and notice
 * pushes. The pending and notice variants only post when the stored account has pending
 * notifications enabled.
 */
package com.calbedor.dealers.internet.push;

import android.content.Context;
import android.content.Intent;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.ui.tabs.me.NoticeDetailActivity;

public class Notifys
{
    private final static String imTitle = "车商汇即时消息";
    private final static String pendingTitle = "车商汇";

    /**
     * The %s is filled with the running count in newPendingNumber.
     */
    private final static String pendingContent = "您有%s个客户需要联系";

    /**
     * Grows by one with each pending notification posted; it lives for the process and nothing
     * here resets it.
     */
    public static int newPendingNumber = 0;

    public static void sendImNotify(Context context, int notifyId, String content)
    {
        Intent intent = new Intent(context, MainActivity.class);
        Notify notify = Notify.getInstance(context);
        notify.notify(notifyId, content, imTitle, content, intent);
    }

    public static void sendPendingNotify(Context context, String content)
    {
        Account acc=AccountDB.getInstance().getAccount();
        if(acc.isPendingNotify()){
            // A fixed id from the title's hash makes each pending notification replace the
            // previous one, and the count in the text keeps growing: the third reads with 3. The
            // content passed in is replaced.
            int notifyId = pendingTitle.hashCode();
            content = String.format(pendingContent, ++newPendingNumber);
            Intent intent = new Intent(context, MainActivity.class);
            Notify notify = Notify.getInstance(context);
            notify.notify(notifyId, content, pendingTitle, content, intent);
        }
    }

    public static void sendNoticeNotify(Context context, String content, int nid){
        Account acc=AccountDB.getInstance().getAccount();
        // Notice notifications follow the same setting as pending ones.
        if(acc.isPendingNotify()){
            // The notice id is used as the notification id, so different notices stay separate and
            // a repeated nid replaces the earlier one.
            int notifyId = nid;
            Intent intent = new Intent(context, NoticeDetailActivity.class);
            intent.putExtra("NoticeId", nid);
            Notify notify = Notify.getInstance(context);
            notify.notify(notifyId, content, pendingTitle, content, intent);
        }
    }

    public static void cancleAll(Context context)
    {
        Notify.getInstance(context).cancleAll();
    }
}
