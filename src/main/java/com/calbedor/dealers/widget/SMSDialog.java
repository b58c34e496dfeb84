/*
 * Dialog that lets the user pick a stored SMS template (type 2 from MsgAndMemoCache) and opens the
 * messaging app, addressed to the customer number and prefilled with that text. Every constructor
 * saves the context and then calls init. init inflates a template list when templates exist, or an
 * empty-state layout with a create-template action otherwise. setCustomerPhone must be called
 * before a send; every send notifies the static callback shared by all instances and then
 * dismisses the dialog.
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.ui.base.SMSSendActivity;
import com.calbedor.dealers.ui.base.SmsSendListAdapter;
import com.calbedor.dealers.ui.login.entity.MsgMemoEntity;
import com.calbedor.dealers.ui.tabs.me.AddMessageActivity;
import com.calbedor.dealers.ui.tabs.me.MessageSetActivity;
import com.calbedor.dealers.util.UMHelper;

import java.util.ArrayList;

/**
 * 短信
 */
public class SMSDialog extends Dialog implements View.OnClickListener {

    private ListView listTemp = null;
    private SmsSendListAdapter mAdapter = null;
    private Context context;
    /**
     * Recipient number set by setCustomerPhone and read only when a send starts.
     */
    private String Phone;

    // 短信模板来源
    private String mSource = "msg";

    /**
     * Static, so one registered callback serves every dialog instance and stays until it is
     * replaced; null means nobody is notified.
     */
    private static SMSSendActivity.SmsSendedCallback sCallback = null;

    public SMSDialog(Context context) {
        super(context, R.style.confirmDialogStyle);
        // context must be set before init, which uses it to load templates and inflate views.
        this.context = context;
        init();
    }

    public SMSDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        init();
    }

    public SMSDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        init();
    }

    public static void registerSmsSendedCallback(SMSSendActivity.SmsSendedCallback callback) {
        sCallback = callback;
    }

    public void init() {
        ArrayList<MsgMemoEntity> data = null;
        View view;
        // Both branches wire the cancel and custom-message buttons. Only the list layout wires
        // item clicks, and only the empty layout has the create-template button.
        data = MsgAndMemoCache.getInstance(context).getTemplate(2); // 2-短信模板
        if (data != null && data.size() > 0) {
            view = LayoutInflater.from(context).inflate(R.layout.widget_sms_dialog, null);
            this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listTemp = (ListView) view.findViewById(R.id.lst_msg);
            findViewById(R.id.tvself).setOnClickListener(this);
            findViewById(R.id.tvfinish).setOnClickListener(this);
            listTemp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UMHelper.onEvent(context, UMHelper.Click_SMSTemplPage_Templ);
                    // mAdapter is assigned further down in this same branch, before any click can
                    // arrive.
                    MsgMemoEntity temp = (MsgMemoEntity) mAdapter.getItem(position);
                    sendSMS(temp.getContent());
                    UMHelper.onEvent(context, UMHelper.Click_SMSTemplPage_Templ);
                }
            });
            mAdapter = new SmsSendListAdapter(context, data);
            listTemp.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.widget_smsnotemplate_dialog, null);
            this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            findViewById(R.id.tvself).setOnClickListener(this);
            findViewById(R.id.tvfinish).setOnClickListener(this);
            findViewById(R.id.tvcreatetemplate).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvself:
                UMHelper.onEvent(context, UMHelper.Click_SMSTemplPage_Udefine);
                // Custom message: opens the messaging app with a single space as the body for the
                // user to write over.
                sendSMS(" ");
                break;
            case R.id.tvfinish:
                UMHelper.onEvent(context, UMHelper.Click_CustomerDetailPage_SMS2);
                cancel();
                break;
            case R.id.tvcreatetemplate:
                // Starts AddMessageActivity in add mode with source "msg" and memoIndex 1, then
                // closes this dialog. The new template appears only in a dialog created
                // afterwards, since init reads the templates once.
                Intent intent = new Intent();
                intent.putExtra("source", mSource);
                intent.putExtra("operateType", MessageSetActivity.OperateType.add);
                intent.putExtra("memoIndex", 1);
                intent.setClass(context, AddMessageActivity.class);
                context.startActivity(intent);
                cancel();
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        // Sizing runs after super.show() so the window is already set up. The dialog takes 90% of
        // the display width and 80% of its height; e.g. 1080x1920 gives 972x1536.
        super.show();
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽，高用
        // 获取对话框当前的参数值
        int with = (int) (d.getWidth() * 0.9);
        int height = (int) (d.getHeight() * 0.8);
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = with;
        params.height = height;
        getWindow().setAttributes(params);
    }

    private void sendSMS(String msg) {
        String sendto = Phone;
        // ACTION_SENDTO with an smsto: URI opens the messaging composer prefilled with sms_body
        // but does not send anything by itself. The callback is told once the composer is started,
        // not once a message goes out.
        Uri uri = Uri.parse("smsto:" + sendto);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra("sms_body", msg);
        context.startActivity(sendIntent);

        if (sCallback != null) {
            sCallback.smsSended(sendto);
        }
        dismiss();
    }

    public void setCustomerPhone(String phone) {
        Phone = phone;
    }
}
