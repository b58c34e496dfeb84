/*
 * Receives broadcasts from the push service and turns them into app actions. Action 10001 carries
 * a payload that is decoded, parsed by parse/toMap into a PushMessage and dispatched by handle to
 * local broadcasts and notifications. Action 10002 carries the client id, which is stored in
 * AccountDB and uploaded by GeTuiManager once the network is available and a login date exists.
 * The int constants are the wire values of the "t" field, and handle also switches on them for the
 * type that parse sets.
 */
package com.calbedor.dealers.internet.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.receiver.NewNoticeReceiver;
import com.calbedor.dealers.receiver.SubPendingReceiver;
import com.calbedor.dealers.util.LogF;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetuiReceiver extends BroadcastReceiver
{
    private final static int pending = 209;
    private final static int order = 210;
    private final static int driver = 211;
    private final static int phone400 = 213;
    private final static int imText = 214;
    private final static int imImage = 215;
    private final static int imVoice = 216;
    private static final int noticePush = 208;

    private static final int pushback = 1;


    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();

        // Any exception from parsing or handling a payload is caught and printed, so a bad message
        // is dropped without stopping the receiver.
        switch (bundle.getInt("action"))
        {
        case 10001:
            // 获取透传数据
            byte[] payload = bundle.getByteArray("payload");

            // The bytes are decoded with the platform default charset.
            String data = payload == null ? "" : new String(payload);

            Logger.i("get_msg_data:",data);
            // Incremented before parsing, so payloads that fail to parse or have an unknown type
            // are counted too.
            tmpcount++;

            // parse returns null for an unknown or missing type, and such messages are ignored.
            try {
                PushMessage pushMessage = parse(data);
                if (pushMessage != null)
                    handle(context, pushMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;

        case 10002:
            // 获取ClientID(CID)
            String cid = bundle.getString("clientid");
            Logger.i("Push:","CID  "+ cid);
            // The id is stored even when it cannot be uploaded yet, so it is kept locally.
            AccountDB.getInstance().updateDeviceToken(cid);
            final GeTuiManager manager = GeTuiManager.getInstance(context);
            // A login date of 0 is treated as not logged in, so the upload waits in that case too.
            if(NetworkStateWatcher.isNetworkEnable() && AccountDB.getInstance().getLoginDate() != 0) {
                manager.uploadToken(cid);
            }
            else {
                NetworkStateWatcher.NetworkChangedListener listener = new NetworkStateWatcher.NetworkChangedListener() {
                    // Ensures the deferred upload runs at most once, on the first enable callback
                    // that comes while a login date is set.
                    private boolean isdone = false;
                    @Override
                    public void onNetworkEnable(boolean enable) {
                        if(enable && !isdone && AccountDB.getInstance().getLoginDate() != 0) {
                            manager.uploadToken(cid);
                            isdone = true;
                        }
                    }
                };
                NetworkStateWatcher.register(listener);
            }
            break;

        default:
            break;
        }
    }

    public static int tmpcount = 0;

    private static void handle(Context context, PushMessage pushMessage)
    {
        // A flag of 1 requests a receipt, sent back with the push id and status 2 before the type
        // is dispatched.
        if (pushMessage.getFlag() == 1)
            GeTuiManager.getInstance(context).pushback(pushMessage.getPushId(), 2); // 回传推送回执
        switch (pushMessage.getType())
        {
        // IM pushes are only logged here and raise no notification.
        case imText:
        case imImage:
        case imVoice:
        {
            LogF.log(Constants.OperateType.ReceivePush, GetuiReceiver.class.getSimpleName(), "IM消息推送");
            break;
        }
        case pending:
        case phone400:
        case driver:
        {
            Intent intent = new Intent();
            LogF.log(Constants.OperateType.ReceivePush, GetuiReceiver.class.getSimpleName(), "分配订单推送");

            Intent pendingRefresh = new Intent();
            pendingRefresh.setAction("com.calbedor.dealer.PendingHandle");
            // Asks the pending-list receiver to reload from the network before the notification is
            // shown.
            pendingRefresh.putExtra("Event", SubPendingReceiver.Event.RefreshFromNetwork);
            if (context != null)
            {
                context.sendBroadcast(pendingRefresh);
            }
            Notifys.sendPendingNotify(context, pushMessage.getContent());
            break;
        }
        case noticePush:
        {
            LogF.log(Constants.OperateType.ReceivePush, GetuiReceiver.class.getSimpleName(), "公告推送");

            Intent it = new Intent();
            it.setAction(NewNoticeReceiver.Action);
            it.putExtra(NewNoticeReceiver.Key, 1);
            context.sendBroadcast(it);
            // The notice id comes from the "nid" field; if it is missing or not numeric this
            // throws after the broadcast has already gone out, and onReceive catches it, so no
            // notification appears.
            Notifys.sendNoticeNotify(context, pushMessage.getContent(), Integer.parseInt(pushMessage.getParam().toString()));
            break;
        }
        default:
            break;
        }

    }

    /**
     * Example: [{"n":"t","v":"208"},{"n":"nid","v":"5"},{"n":"content","v":"hi"}] gives a notice
     * message with content "hi" and param "5". A missing "t" falls back to -1 and yields null.
     */
    private static PushMessage parse(String data) throws Exception
    {
        Map<String, String> map = toMap(data);
        int flag = StringHelper.getInt(map.get("flag"), 0);
        String notifyContent = map.get("content");
        int type = StringHelper.getInt(map.get("t"), -1);
        int pushId = StringHelper.getInt(map.get("id"), 0);
        PushMessage pushMessage = new PushMessage(notifyContent, null);
        pushMessage.setFlag(flag);
        pushMessage.setPushId(pushId);
        switch (type)
        {
        case pending:
            pushMessage.setType(PushMessage.Type.pending);
            break;
        case order:
            // Order pushes (210) are given the pending type as well.
            pushMessage.setType(PushMessage.Type.pending);
            break;
        case driver:
            pushMessage.setType(PushMessage.Type.driver);
            break;
        case phone400:
            pushMessage.setType(PushMessage.Type.phone400);
            break;
        case imText:
            pushMessage.setType(PushMessage.Type.imText);
            break;
        case imImage:
            pushMessage.setType(PushMessage.Type.imImage);
            break;
        case imVoice:
            pushMessage.setType(PushMessage.Type.imVoice);
            break;
        case noticePush:
            pushMessage.setType(PushMessage.Type.noticePush);
            pushMessage.setParam(map.get("nid"));
            break;
        default:
            pushMessage = null;
            break;
        }
        return pushMessage;
    }

    public interface OnPendingPushListener
    {
        void onPending();
    }

    /**
     * Expects a JSON array of objects with "n" (name) and "v" (value). A payload that is not an
     * array throws to the caller; an element lacking either key is skipped on its own. For
     * duplicate names the last one wins.
     */
    private static Map<String, String> toMap(String data) throws Exception
    {
        Map<String, String> datas = new HashMap<String, String>();
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++)
            {
                try
                {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    datas.put(jsonObj.getString("n"), jsonObj.getString("v"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        return datas;
    }
}
