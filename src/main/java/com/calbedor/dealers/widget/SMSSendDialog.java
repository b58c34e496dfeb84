/*
 * Dialog that opens the messaging app for the customer number, prefilled with a chosen SMS
 * template or a blank body. init always inflates the template list layout, and loadTemp then fills
 * it from MsgAndMemoCache. When no templates exist, loadTemp builds a default one from the
 * logged-in account and stores it. At most five templates are shown. Each send tells the static
 * callback the number and then dismisses the dialog.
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
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.ui.base.SMSSendActivity;
import com.calbedor.dealers.ui.base.SmsSendListAdapter;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.ui.login.entity.MsgMemoEntity;
import com.calbedor.dealers.util.UMHelper;

import java.util.ArrayList;

public class SMSSendDialog extends Dialog implements View.OnClickListener {

    private ListView listTemp = null;
    private SmsSendListAdapter mAdapter = null;
    private Context context;
    private String Phone;

    /**
     * Shared by all instances of this class and replaced by each call to
     * registerSmsSendedCallback; null means nobody is notified.
     */
    private static SMSSendActivity.SmsSendedCallback sCallback = null;

    public SMSSendDialog(Context context) {
        super(context, R.style.confirmDialogStyle);
        this.context = context;
        init();
    }

    public SMSSendDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        init();
    }

    public SMSSendDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        init();
    }

    public static void registerSmsSendedCallback(SMSSendActivity.SmsSendedCallback callback) {
        sCallback = callback;
    }

    public void init() {

        View view = LayoutInflater.from(context).inflate(R.layout.widget_smstemplate_dialog,
                null);
        this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listTemp = (ListView) view.findViewById(R.id.lst_msg);
        findViewById(R.id.tvnext).setOnClickListener(this);
        // If loadTemp returns early, mAdapter stays null, but then the list has no adapter and no
        // rows that could be clicked.
        listTemp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UMHelper.onEvent(context, UMHelper.Click_SMSTemplPage_Templ);
                MsgMemoEntity temp = (MsgMemoEntity) mAdapter.getItem(position);
                sendSMS(temp.getContent());
                UMHelper.onEvent(context, UMHelper.Click_SMSTemplPage_Templ);
            }
        });

        loadTemp();
    }

    private void loadTemp() {
        ArrayList<MsgMemoEntity> data = null;
        data = MsgAndMemoCache.getInstance(context).getTemplate(2); // 2-短信模板
        // A null result leaves the list without an adapter, so only the blank-message button
        // works.
        if (data == null)
            return;
        if (data.size() == 0) {
            // Empty list: build a default greeting from the account's short name, name, phone and
            // address, store it through MsgAndMemoCache.add as type 2, and show it as the only
            // entry.
            Account account = AccountDB.getInstance().getAccount();
            String sms = "您好，我是" + account.getDshortname() + account.getSname()
                    + "，感谢您的关注，欢迎来店看车试驾，我将竭诚为您服务。电话：" + account.getSphone() + "，地址："
                    + account.getAddress();
            MsgMemoEntity entity = new MsgMemoEntity();
            entity.setType(2);
            entity.setContent(sms);
            MsgAndMemoCache.getInstance(context).add(entity, 2);
            data.add(entity);
        }
        // 最多显示5条模板
        if (data.size() > 5) {
            // subList is a view of the first five entries; e.g. with 8 templates, items 0 to 4 are
            // shown.
            mAdapter = new SmsSendListAdapter(context, data.subList(0, 5));
        } else {
            mAdapter = new SmsSendListAdapter(context, data);
        }
        listTemp.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvnext:
                UMHelper.onEvent(context, UMHelper.Click_SMSTemplPage_Udefine);
                // Blank message: a single space as the body for the user to replace.
                sendSMS(" ");
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        // Resized after super.show() to 90% of the display width and 80% of its height, e.g.
        // 1080x1920 gives 972x1536.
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
        // Phone must be set through setCustomerPhone before a send. The callback runs after the
        // composer is started and before the dialog is dismissed.
        String sendto = Phone;
        Uri uri = Uri.parse("smsto:" + sendto);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra("sms_body", msg);
        context.startActivity(sendIntent);

        if (sCallback != null) {
            sCallback.smsSended(sendto);
        }
        this.dismiss();
    }

    public void setCustomerPhone(String phone) {
        Phone = phone;
    }
}
