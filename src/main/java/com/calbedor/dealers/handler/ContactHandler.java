/*
 * Places a phone call or text message to a customer and reports each contact to the server through
 * NetworkHandler's doPostRequest, keeping a local copy when the upload fails. call() asks for
 * confirmation first, callDirect() dials at once, and sendSMS() waits for the SMS dialog to report
 * that a message went to the customer's number. Each path builds a ContactBackEntity for the retry
 * queue and a ContactInfo for local bookkeeping, and passes both with the callback to
 * doPostRequest. When the request completes, either result handler updates the last contact time
 * in ContactDb, notifies CustomerFragment and calls onSuccess. A failure or non-zero return code
 * also queues the entity in ContactBackDb for BackSyncHandler to upload later.
 */
package com.calbedor.dealers.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.ContactBackDb;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.entity.ContactBackEntity;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.SMSSendActivity;
import com.calbedor.dealers.ui.tabs.customer.CustomerFragment;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.LogF;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.SMSDialog;
import com.calbedor.dealers.widget.ToastHelper;

import java.util.Map;

public  class ContactHandler extends NetworkHandler {

    private static ContactHandler sInstance;

    private ContactHandler() {
        super();
    }

    public static ContactHandler getInstance() {
        if (sInstance == null) {
            sInstance = new ContactHandler();
        }
        return sInstance;
    }

    /**
     * Request code that onRequestSucceed and onRequestError switch on to recognise contact
     * uploads.
     */
    private static final int ContactUpload = 0xabcd;

    // 确认之后进行拨打电话操作
    public void call(final Context context, final Customer customer, boolean isfirst, final Object source, final ContactCallback callback) {
        // Without a valid SIM no dialog is shown and nothing is recorded or uploaded.
        if(!SystemHelper.isSIMValid()){
            toast("SIM卡不可用，请检查后重试!");
            return;
        }
        final ConfirmDialog callDialog = new ConfirmDialog(context);
        callDialog.setInfo("您将拨打电话：  " + customer.getCustomerPhone());
        callDialog.setBtnName("确定", "取消");
        callDialog.setBtnColorReverse();
        callDialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {
            @Override
            public void onOkClick() {
                // If starting the call throws, for example without the call permission, nothing is
                // recorded or uploaded and the callback is not invoked.
                try {
                    LogF.logCall(customer.getCustomerPhone(), customer.getCustomerName(),source.getClass().getSimpleName());
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);

                    intent.setData(Uri.parse("tel:" + customer.getCustomerPhone()));

                    // Needed because the activity is started from the application context, not
                    // from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getInstance().startActivity(intent);
                } catch (Exception e) {
                    toast("请授予通话权限后再试！");
                    return;
                }

                // 回传
                long time = System.currentTimeMillis();
                ContactBackEntity entity = new ContactBackEntity();
                entity.setcId(customer.getCustomerId());
                // Contact type 1 marks a phone call; sendSMS uses 2.
                entity.setContactType(1);
                entity.setContactTime(time);

                ContactInfo info = new ContactInfo();
                info.phone = customer.getCustomerPhone();
                // Floors the timestamp to a multiple of 86,400,000 ms, the start of the UTC day:
                // time 90,000,000 gives 1 × 86,400,000 = 86,400,000.
                info.day = (time/(24*3600*1000)) * 24*3600*1000;
                info.cid = customer.getCustomerId();
                info.time = time;
                info.type = 1;

                Map<String, Object> params = PostParamsHelper.makeHandleCustomerParam(customer.getCustomerId(), time, 1);
                LogF.log(Constants.OperateType.HandleUpload, source.getClass().getSimpleName(), params.toString());
                // The result handlers read entity, info and callback as objs[0], objs[1] and
                // objs[2], so this argument order must be kept.
                doPostRequest(ContactUpload, UrlHelper.makeHandleCustomerUrl(), params, NoResultParser.class, entity, info, callback);
            }

            @Override
            public void onCancelClick() {
                // Only call() reports cancellation; callDirect() and sendSMS() never call
                // onCancel.
                if(callback!=null)
                    callback.onCancel();
            }
        });
        callDialog.show();
    }

    /**
     * Same recording and upload as call(), but phone is dialled without a confirmation dialog; cid
     * is the customer id sent to the server and stored locally.
     */
    public void callDirect(final Context context, final String phone, final int cid, final int orderid, final int orderType, boolean isfirst, final Object source, final ContactCallback callback) {
        if(!SystemHelper.isSIMValid()){
            toast("SIM卡不可用，请检查后重试!");
            return;
        }
        try {
            LogF.logCall(phone, source.getClass().getSimpleName());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);

            intent.setData(Uri.parse("tel:" + phone));

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            toast("请授予通话权限后再试！");
            return;
        }

        // 回传
        long time = System.currentTimeMillis();
        ContactBackEntity entity = new ContactBackEntity();
        entity.setcId(cid);
        entity.setContactType(1);
        entity.setContactTime(time);

        ContactInfo info = new ContactInfo();
        info.phone = phone;
        info.day = (time/(24*3600*1000)) * 24*3600*1000;
        info.cid = cid;
        info.time = time;
        info.type = 1;

        Map<String, Object> params = PostParamsHelper.makeHandleCustomerParam(cid, time, 1);
        LogF.log(Constants.OperateType.HandleUpload, source.getClass().getSimpleName(), params.toString());
        doPostRequest(ContactUpload, UrlHelper.makeHandleCustomerUrl(), params, NoResultParser.class, entity, info, callback);
    }

    private void toast(String str) {
        ToastHelper.show(str);
    }
    /**
     * Text-message path: the record is built only inside smsSended, so nothing is recorded or
     * uploaded until the dialog reports a send.
     */
    public void sendSMS(final Context context, final Customer customer, boolean isPending, final Object source, final ContactCallback callback) {
        if(!SystemHelper.isSIMValid()){
            toast("SIM卡不可用，请检查后重试!");
            return;
        }
        // A number that fails getIsPhone is rejected before the dialog opens, with a prompt to
        // call instead.
        if(!StringHelper.getIsPhone(customer.getCustomerPhone())){
            toast("该客户提供的不是有效的手机号，请使用电话联系!");
            return;
        }
        final SMSDialog smsDialog = new SMSDialog(context);
        smsDialog.setCustomerPhone(customer.getCustomerPhone());
        smsDialog.setCanceledOnTouchOutside(false);
        SMSDialog.registerSmsSendedCallback(new SMSSendActivity.SmsSendedCallback() {
            @Override
            public void smsSended(String sendto) {
                // Ignores reports for other recipients: sendto must contain this customer's phone,
                // and a null sendto is dropped.
                if(sendto == null || !sendto.contains(customer.getCustomerPhone())) {
                    return;
                }
                LogF.logSms(customer.getCustomerPhone(), customer.getCustomerName(), source.getClass().getSimpleName());
                long time = System.currentTimeMillis();
                ContactBackEntity entity = new ContactBackEntity();
                entity.setcId(customer.getCustomerId());
                // Contact type 2 marks a text message.
                entity.setContactType(2);
                entity.setContactTime(time);

                ContactInfo info = new ContactInfo();
                info.phone = customer.getCustomerPhone();
                info.day = (time/(24*3600*1000)) * 24*3600*1000;
                info.cid = customer.getCustomerId();
                info.time = time;
                info.type = 2;

                Map<String, Object> params = PostParamsHelper.makeHandleCustomerParam(customer.getCustomerId(), time, 2);
                LogF.log(Constants.OperateType.HandleUpload, source.getClass().getSimpleName(), params.toString());
                doPostRequest(ContactUpload, UrlHelper.makeHandleCustomerUrl(), params, NoResultParser.class, entity, info, callback);
            }
        });
        smsDialog.show();
    }

    @Override
    protected void onRequestSucceed(int requestCode, Response response,
            Object[] objs) {
        // Here a response arrived; the server's return code still decides whether the record
        // counts as uploaded.
        switch (requestCode) {
        case ContactUpload:
            ContactInfo info = (ContactInfo) objs[1];
            // The local last-contact time and the callback are updated before the return code is
            // checked, so the contact shows as recorded even when the upload must be retried.
            doCallback(info, (ContactCallback)objs[2]);

            ContactBackEntity entity = (ContactBackEntity) objs[0];
            // 数据库记录
            if (response.getReturnCode() == 0) {
                try {
                    // Analytics errors are caught so they cannot interrupt the result handling.
                    UMHelper.onEvent(MyApplication.getInstance(), UMHelper.Event_Processed_T);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else { // 请求出错，加入数据库，等网络恢复后再回传
                // Queued for BackSyncHandler, whose network listener and timer upload
                // ContactBackDb rows later.
                ContactBackDb.getInstance().addContactBack(entity);
                try {
                    UMHelper.onEvent(MyApplication.getInstance(), UMHelper.Event_Processed_F);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Called for both outcomes, so onSuccess means the contact was made and recorded locally, not
     * that the server accepted it. Type 1 picks the phone-call label; any other type picks the SMS
     * label.
     */
    private void doCallback(ContactInfo info, ContactCallback callback) {
        if(callback != null) {
            callback.onSuccess();
        }

        String content = info.type ==1?"电话联系过":"短信联系过";
        ContactDb.getInstance().updateLastContactTime(info.cid, info.time, info.day, content);
        refreshLastContact();
    }

    @Override
    protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
        // A transport error counts as a failed contact event before the queued copy is stored.
        try {
            UMHelper.onEvent(MyApplication.getInstance(), UMHelper.Event_Processed_F);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        switch (requestCode) {
            case ContactUpload:
                ContactInfo info = (ContactInfo) objs[1];
                // Handled like a non-zero return code: local data and the callback are updated,
                // and the entity is queued for a later upload.
                doCallback(info, (ContactCallback)objs[2]);

                ContactBackEntity entity = (ContactBackEntity) objs[0];
                ContactBackDb.getInstance().addContactBack(entity);
                break;
            default:
                break;
        }
    }

    /**
     * Local bookkeeping for one contact: type is 1 for a call or 2 for an SMS, time is in ms, and
     * day is the UTC-midnight value derived from time.
     */
    private class ContactInfo {
        public String phone;
        public int type;
        public int cid;
        public long time;
        public long day;
    }

    /**
     * onSuccess fires after every completed upload attempt; onCancel fires only when the call()
     * confirmation is cancelled.
     */
    public interface ContactCallback {
        void onSuccess();
        void onCancel();
    }

    /**
     * Runs after ContactDb is updated, so whatever CustomerFragment.notifyAllSub triggers reads
     * the new contact time.
     */
    private void refreshLastContact() {
        CustomerFragment.notifyAllSub();
    }
}
