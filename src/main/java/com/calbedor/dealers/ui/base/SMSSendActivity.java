/*
 * Lets the user pick an SMS template, or no text, for one customer phone and hands it to the
 * system messaging app. The phone comes from the launching intent's "CustomerPhone" extra.
 * Templates are read from a cache; when the cache has none, a default message built from the
 * account is saved and shown. After the compose screen starts, a static callback registered
 * beforehand gets the phone number, and this screen finishes.
 */
package com.calbedor.dealers.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.ui.login.entity.MsgMemoEntity;
import com.calbedor.dealers.util.UMHelper;

import java.util.ArrayList;

public class SMSSendActivity extends Activity implements View.OnClickListener {
    private ListView              listTemp = null;

    /**
     * Static, so it must be registered before the activity starts; onDestroy clears it, so each
     * launch needs a fresh registration.
     */
    private static SmsSendedCallback sCallback = null;

    private MsgMemoAdapter mAdapter = null;

    public static void registerSmsSendedCallback(SmsSendedCallback callback) {
        sCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_sendmsg_activity);

        listTemp = (ListView) findViewById(R.id.lst_msg);
        this.findViewById(R.id.btnback).setOnClickListener(this);

        this.findViewById(R.id.btn_sendempty).setOnClickListener(this);
        listTemp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                MsgMemoEntity temp = (MsgMemoEntity) mAdapter.getItem(position);
                sendSMS(temp.getContent());
                UMHelper.onEvent(SMSSendActivity.this , UMHelper.Click_SMSTemplPage_Templ);
            }
        });
        this.loadTemp();
    }

    private void loadTemp() {
        ArrayList<MsgMemoEntity> datas = MsgAndMemoCache.getInstance(this)
                .getTemplate(MsgAndMemoCache.TYPE_SMS);
        if (datas != null) {
            // With no saved templates, a default is built from account fields, persisted to the
            // cache, and also added to the local list so it shows at once.
            if (datas.size() == 0) {

                Account account = AccountDB.getInstance().getAccount();
                String sms = "您好，我是" + account.getDshortname()
                        + account.getSname() + "，感谢您的关注，欢迎来店看车试驾，我将竭诚为您服务。电话："
                        + account.getSphone() + "，地址："
                        + account.getAddress();
                MsgMemoEntity entity = new MsgMemoEntity();
                entity.setType(MsgAndMemoCache.TYPE_SMS);
                entity.setContent(sms);

                MsgAndMemoCache.getInstance(this).add(
                        entity, MsgAndMemoCache.TYPE_SMS);
                datas.add(entity);
            }
            // Shows at most the first five templates; for example, with 8 saved, positions 0 to 4
            // are listed, through a subList view of datas.
            if (datas.size() > 5) {
                mAdapter = new MsgMemoAdapter(this, datas.subList(0, 5));
            } else {
                mAdapter = new MsgMemoAdapter(this, datas);
            }

            listTemp.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnback:
            finish();
            break;
            
        case R.id.btn_sendempty:
            // The blank option opens the composer with a single space as the body.
            sendSMS(" ");
            UMHelper.onEvent(SMSSendActivity.this, UMHelper.Click_SMSTemplPage_Udefine);
            break;

        default:
            break;
        }

    }

    private void sendSMS(String msg) {
        String sendto = getIntent().getStringExtra("CustomerPhone");
        // An smsto URI with the sms_body extra opens a compose screen addressed to the phone, with
        // the text prefilled.
        Uri uri = Uri.parse("smsto:" + sendto);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", msg);
        startActivity(intent);

        // Fires as soon as the compose screen is started, not when a message is actually sent.
        if (sCallback != null)
            sCallback.smsSended(sendto);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here keeps the callback from outliving this screen.
        sCallback = null;
    }

    public interface SmsSendedCallback {
        public void smsSended(String customerPhone);
    }
}
