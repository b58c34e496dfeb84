/*
 * Second step of dealer registration: it requests an SMS verification code for the phone passed in
 * the intent and then submits the whole registration with the code the user types. A 60-second
 * countdown on mHandler limits how often a new code can be requested. Each tick broadcasts the
 * remaining seconds and stores them in SPHelper, so the count survives leaving and reopening the
 * screen. The activity's own timeReceiver turns those broadcasts into the resend button's label
 * and enabled state. A second receiver reads incoming SMS and fills in the code automatically.
 * Request results come back through onRequestSucceed and onRequestError, split by the Register and
 * GetIdcode request codes.
 */
package com.calbedor.dealers.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.SmsReadReceiver;
import com.calbedor.dealers.receiver.WaitTimeReceiver;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.NumberCheckUtils;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;

public class RegisterIdcodeActivity extends BaseActivity {
    /**
     * Request codes passed to doGetRequest/doPostRequest; the callbacks switch on them to tell the
     * registration reply from the code-request reply.
     */
    private static final int Register = 0xFFFD;
    private static final int GetIdcode = 0xFFFE;
    private EditText etIdcode = null;
    private TextView etRegetIdcode = null;
    private TextView tvidcodephone = null;
    private String name = "";
    private String phone = "";
    private String pwd = "";
    private int dealerID = 0;
    private WaitTimeReceiver timeReceiver;
    private SmsReadReceiver smsReceiver;

    private Handler mHandler = new Handler();
    private int waittime = 0;
    /**
     * One countdown tick. While seconds remain it decrements and reschedules itself one second
     * later. After startTimer sets 60, the first run broadcasts 59 and the sixtieth run broadcasts
     * 0. The run after that takes the else branch and stops rescheduling. Every run, including the
     * last, broadcasts and persists the value, so a 0 always reaches the receiver and re-enables
     * the resend button.
     */
    private Runnable TimerTask = new Runnable() {

        @Override
        public void run() {
            if (waittime > 0) {
                waittime--;
                mHandler.postDelayed(this, 1000);
            } else {
                waittime = 0;
                stopTimer();
            }
            Intent i = new Intent();
            i.setAction("com.calbedor.dealer.WaitTime");
            i.putExtra("RegisterIdCodeWaitTime", waittime);
            MyApplication.getInstance().sendBroadcast(i);
            // Persisting the remaining seconds lets onCreate resume the countdown instead of
            // sending a new SMS when the screen is reopened within the minute.
            SPHelper.getInstance().commitInt("RegisterIdCodeWaitTime", waittime);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        UMHelper.onEvent(RegisterIdcodeActivity.this,
                UMHelper.View_RegPage_Step3);

    }

    private void startTimer() {
        // Posts the first tick immediately rather than after a delay, so the button shows 59
        // almost at once.
        this.waittime = 60;
        mHandler.post(TimerTask);
    }

    private void stopTimer() {
        // Removes pending ticks only; the last stored wait time is kept in SPHelper.
        mHandler.removeCallbacks(TimerTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers are registered before any tick can run, so the first broadcast already reaches
        // timeReceiver.
        registerReceiver();
        Intent data = getIntent();
        if (data != null) {
            this.name = data.getStringExtra("DealerName");
            this.phone = data.getStringExtra("DealerPhone");
            this.pwd = data.getStringExtra("DealerPwd");
            this.dealerID = data.getIntExtra("DealerID", 0);
        }
        // Read before setContentView because fillStaticUI uses waittime to pick the resend
        // button's initial state.
        this.waittime = SPHelper.getInstance().getInt("RegisterIdCodeWaitTime", 0);
        setContentView(R.layout.login_register_idcode_activity);
        // No countdown is pending, so a new code is requested and a fresh 60-second wait starts.
        // Otherwise the stored count resumes one second later with no new SMS; for example, a
        // stored 37 continues 36, 35 and so on.
        if (waittime == 0) {
            doGetRequest(GetIdcode, UrlHelper.makeGetRegistercodeUrl(phone),
                    NoResultParser.class);
            startTimer();
        } else {
            mHandler.postDelayed(TimerTask, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the ticks here keeps the handler from running TimerTask after the activity is
        // gone. The matching unregister pairs with the registration made in onCreate.
        stopTimer();
        unregisterReceiver();
    }

    @Override
    protected void fillStaticUI() {
        super.fillStaticUI();
        etIdcode = (EditText) findViewById(R.id.etidcode);
        tvidcodephone = (TextView) findViewById(R.id.txt_send_phone);
        etRegetIdcode = (TextView) findViewById(R.id.btnregetcode);
        getIdCodeTextEnable(waittime == 0);
        findViewById(R.id.btnback).setOnClickListener(this);
        findViewById(R.id.btnregetcode).setOnClickListener(this);
        findViewById(R.id.btnregister).setOnClickListener(this);
        // Register starts disabled and grey; only the TextWatcher below enables it.
        findViewById(R.id.btnregister).setEnabled(false);
        ((TextView) findViewById(R.id.btnregister))
                .setTextColor(getResources().getColor(R.color.grey_txt));
        // Any "+86" in the phone is stripped before the fixed prefix is added, so the country code
        // is not shown twice.
        tvidcodephone.setText("验证码已经发送到：(+86)" + this.phone.replace("+86", ""));
        etIdcode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Exactly six characters enables Register; both shorter and longer input disable
                // it again.
                if (s.length() == 6) {
                    findViewById(R.id.btnregister).setEnabled(true);
                    ((TextView) findViewById(R.id.btnregister))
                            .setTextColor(getResources().getColor(R.color.white_txt));
                } else {
                    findViewById(R.id.btnregister).setEnabled(false);
                    ((TextView) findViewById(R.id.btnregister))
                            .setTextColor(getResources().getColor(R.color.grey_txt));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnback:
                finish();
                break;
            case R.id.btnregister:
                UMHelper.onEvent(this, UMHelper.click_regdone);
                // The password sent here is the value received in the intent, which
                // RegisterInfoActivity has already double-hashed with MD5.
                doPostRequest(Register, UrlHelper.makeRegisterUrl(),
                        PostParamsHelper.makeRegisterParam(phone, dealerID,
                                name, pwd, etIdcode.getEditableText()
                                        .toString()), NoResultParser.class);
                break;
            case R.id.btnregetcode:
                UMHelper.onEvent(this, UMHelper.click_sendauthcode);
                doGetRequest(GetIdcode, UrlHelper.makeGetRegistercodeUrl(phone),
                        NoResultParser.class);
                // Restarts the wait at 60 even if a countdown was running, because startTimer
                // resets the count and posts a new tick.
                startTimer();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestSucceed(int requestCode, Response response,
                                    Object[] objs) {
        switch (requestCode) {
            case Register:
                // Success needs both return code 0 and an exact match of the message against a
                // fixed success text. Any other message with code 0 is treated as a failure and
                // shown to the user.
                if (response.getReturnCode() == 0) {
                    if (response.getMessage().equals("注册成功")) {
                        UMHelper.onEvent(this, UMHelper.event_regsuccess);
                        Intent intent = new Intent();
                        intent.setClass(this, LoginActivity.class);
                        intent.putExtra("DealerPhone", phone);
                        startActivity(intent);
                        // 结束所有Activity
                        MyApplication.getInstance().exit();
                        finish();
                    } else {
                        UMHelper.onEvent(this, UMHelper.event_regfail);
                        toast(response.getMessage());
                    }
                } else {
                    UMHelper.onEvent(this, UMHelper.event_regfail);
                    toast(response.getMessage());
                }
                break;
            case GetIdcode:
                if (response.getReturnCode() == 0) {
                    findViewById(R.id.btnregetcode).setEnabled(false);
                    ((TextView) findViewById(R.id.btnregister))
                            .setTextColor(getResources().getColor(R.color.grey_txt));
                } else {
                    toast(response.getMessage());
                }
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode, int returnCode,
                                  String message, Object[] objs) {
        switch (requestCode) {
            case Register:
                UMHelper.onEvent(this, UMHelper.event_regfail);
                toastNoneNetwork();
                break;
            case GetIdcode:
                // Failure to get a code cancels the wait. Running one tick by hand with waittime 0
                // broadcasts and stores 0, so the resend button re-enables and a later visit
                // requests a new code.
                stopTimer();
                waittime = 0;
                TimerTask.run();
                toast("验证码获取错误，请重新获取");
                break;
        }
    }

    /**
     * Enabled state shows the plain "get code" label. Disabled state shows the remaining seconds;
     * with waittime 42 the text is "重新获取(42)".
     */
    private void getIdCodeTextEnable(boolean flag) {
        if (flag) {
            etRegetIdcode.setEnabled(true);
            etRegetIdcode.setText("获取验证码");
        } else {
            etRegetIdcode.setEnabled(false);
            etRegetIdcode.setText("重新获取(" + waittime + ")");
        }
    }

    private void registerReceiver() {
        timeReceiver = new WaitTimeReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Overwrites waittime with the broadcast value, which matches the field here
                // because TimerTask itself sent it.
                waittime = intent.getIntExtra("RegisterIdCodeWaitTime", 0);
                getIdCodeTextEnable(waittime == 0);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calbedor.dealer.WaitTime");
        registerReceiver(timeReceiver, filter);

        smsReceiver = new SmsReadReceiver();
        // The same filter object is reused, so smsReceiver is registered for both the wait-time
        // action and SMS_RECEIVED, at the highest priority.
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, filter);
        smsReceiver
                .setOnReceivedMessageListener(new SmsReadReceiver.MessageListener() {
                    @Override
                    public void onReceived(String message) {
                        // A non-empty extracted code replaces the field text. That fires the
                        // TextWatcher, so a six-character code enables Register right away.
                        String code = NumberCheckUtils.getIdCodeFormMessage(message);
                        if (!code.isEmpty()) {
                            etIdcode.setText(code);
                        }
                    }
                });
    }

    private void unregisterReceiver() {
        unregisterReceiver(timeReceiver);
        unregisterReceiver(smsReceiver);
    }
}
