/*
 * Runs the first step of password recovery: the user enters a phone number, requests an SMS code,
 * types it, and a successful server check opens SetNewPwdActivity with the phone. A code request
 * starts a 60-second countdown run by a Runnable on mHandler. Each tick is saved under
 * ForgetPwdWaitTime and broadcast as com.calbedor.dealer.WaitTime, and this activity's own
 * receiver turns it into the get-code label and enabled state. An SMS receiver fills the code
 * field, and flagPhone and flagCode, set by text watchers, gate the next button.
 */
package com.calbedor.dealers.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.SmsReadReceiver;
import com.calbedor.dealers.receiver.WaitTimeReceiver;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.NumberCheckUtils;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.TextChangedListener;

import java.util.Observable;
import java.util.Observer;

public class LoginForgetPwdActivity extends BaseActivity implements Observer
{
    /**
     * Request codes passed to doGetRequest and switched on in onRequestSucceed and onRequestError;
     * they only need to differ from each other.
     */
    public static final int CheckCode = 2000;
    public static final int GetCode = 3000;
    
    /**
     * notifyObservers is overridden to call setChanged first, because java.util.Observable skips
     * observers when the changed flag is clear; with this override, every call reaches them.
     */
    private static Observable watcher = new Observable()
    {
        public void notifyObservers()
        {
            setChanged();
            super.notifyObservers();
        }
    };
    WaitTimeReceiver timeReceiver;
    private EditText etPhone = null;
    private EditText etIdcode = null;
    private TextView tvGetCode = null;
    private TextView btnNext;
    
    /**
     * Seconds left before another code may be requested; 0 means no countdown is running.
     */
    private int waittime = 0;
    private boolean flagPhone = false;
    private boolean flagCode = false;
    
    /**
     * Parses msg.obj as an integer into waittime, so a non-numeric object throws
     * NumberFormatException; a positive value disables the get-code view and shows the seconds,
     * and zero or less re-enables it.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Logger.i(getClass(), "handleMessage time:" + waittime);
            waittime = Integer.parseInt(msg.obj.toString());
            if (waittime > 0)
            {
                tvGetCode.setEnabled(false);
                tvGetCode.setText("重新获取(" + waittime + ")");
            }
            else
            {
                tvGetCode.setEnabled(true);
                tvGetCode.setText("获取验证码");
            }
        }
    };
    
    /**
     * One countdown tick: it reschedules itself every second while waittime is positive. Trace
     * from startTimer: the first run at once turns 60 into 59, and the run that turns 1 into 0
     * still reschedules. The next run sees 0, removes pending callbacks and publishes 0 again.
     */
    private Runnable TimerTask = new Runnable()
    {
        
        @Override
        public void run()
        {
            if (waittime > 0)
            {
                waittime--;
                mHandler.postDelayed(this, 1000);
            }
            else
            {
                waittime = 0;
                stopTimer();
            }
            // The broadcast is what updates the label through timeReceiver, and the saved value
            // lets a later instance resume the countdown.
            Intent itWaitTime = new Intent();
            itWaitTime.setAction("com.calbedor.dealer.WaitTime");
            itWaitTime.putExtra("ForgetPwdWaitTime", waittime);
            MyApplication.getInstance().sendBroadcast(itWaitTime);
            SPHelper.getInstance().commitInt("ForgetPwdWaitTime", waittime);
        }
    };
    
    private void startTimer()
    {
        // Posted with no delay, so the first tick runs right away and the label shows 59, not 60.
        waittime = 60;
        mHandler.post(TimerTask);
        Logger.i(getClass(), "startTimer waitime:" + waittime);
    }
    
    private void stopTimer()
    {
        // Removes any pending tick, so the countdown halts at whatever value was last committed.
        mHandler.removeCallbacks(TimerTask);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The saved value is read here because fillStaticUI uses waittime to resume a countdown.
        // It resumes from the stored number, not from the time that has passed since.
        waittime = SPHelper.getInstance().getInt("ForgetPwdWaitTime", 0);
        registerReceiver();
        setContentView(R.layout.login_forgetpwd_activity);
        
        Logger.i(getClass(), "waittime:" + waittime);
    }
    
    @Override
    protected void fillStaticUI()
    {
        super.fillStaticUI();
        
        findViewById(R.id.btnback).setOnClickListener(this);
        btnNext = (TextView) findViewById(R.id.btnnext);
        btnNext.setOnClickListener(this);
        relaVerify = (RelativeLayout) findViewById(R.id.rela_verify);
        txtStatus = (TextView) findViewById(R.id.txt_status);
        
        etPhone = (EditText) findViewById(R.id.etphone);
        etIdcode = (EditText) findViewById(R.id.etidcode);
        tvGetCode = (TextView) findViewById(R.id.tvgetcode);
        // Resumes a saved countdown: the label shows the stored seconds and the first tick is
        // delayed by a second so the shown value stays visible for a full second.
        if (waittime > 0)
        {
            tvGetCode.setText("重新获取(" + waittime + ")");
            mHandler.postDelayed(TimerTask, 1000);
        }
        
        tvGetCode.setOnClickListener(this);
        
        etPhone.requestFocus();
        // A stored account phone is prefilled and trusted as valid. Because the text watcher is
        // added only later, this setText does not pass through it, and flagPhone stays true.
        if (AccountDB.getInstance().getPhone() == null || AccountDB.getInstance().getPhone().equals(""))
        {
            flagPhone = false;
        }
        else
        {
            flagPhone = true;
            etPhone.setText(AccountDB.getInstance().getPhone());
            etIdcode.requestFocus();
            // With a prefilled number, the field is checked again when it loses focus; a failing
            // number turns red and clears flagPhone.
            etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (!hasFocus)
                    {
                        if (NumberCheckUtils.isCellphoneNoCorrect(etPhone.getText().toString()) && TextUtils.isDigitsOnly(etPhone.getText().toString()))
                        {
                            flagPhone = true;
                        }
                        else
                        {
                            etPhone.setTextColor(Color.RED);
                            toast("请输入正确的手机号");
                            flagPhone = false;
                        }
                    }
                }
            });
        }
        // The get-code view is enabled only when no countdown is pending.
        setBtnCode(waittime == 0);
        etPhone.addTextChangedListener(new TextChangedListener()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Any edit hides the verify area and clears flagPhone, so the phone must pass the
                // 11-digit branch again. For example, "2" fails the leading-1 test and turns red,
                // a 10-digit "1380013800" stays normal with flagPhone false, and a valid 11-digit
                // number sets it true. This watcher does not call confirmNext, so the next button
                // is only updated from the code watcher and the check-error path.
                relaVerify.setVisibility(View.GONE);
                flagPhone = false;
                if (s.length() >= 1 && (!TextUtils.isDigitsOnly(s.toString()) || !s.toString().startsWith("1")))
                {
                    etPhone.setTextColor(Color.RED);
                    etPhone.requestFocus();
                    toast("请输入正确的手机号");
                }
                else if (s.length() > 10)
                {
                    if (NumberCheckUtils.isCellphoneNoCorrect(s.toString()) && TextUtils.isDigitsOnly(s.toString()))
                    {
                        etPhone.setTextColor(getResources().getColor(R.color.textcolor));
                        flagPhone = true;
                    }
                    else
                    {
                        etPhone.setTextColor(Color.RED);
                        etPhone.requestFocus();
                        toast("请输入正确的手机号");
                    }
                }
                else
                {
                    etPhone.setTextColor(getResources().getColor(R.color.textcolor));
                }
                
            }
        });
        
        etIdcode.addTextChangedListener(new TextChangedListener()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // flagCode becomes true only when the text is exactly six characters long. The
                // digit test only colors the field red and shows a toast, and the length test runs
                // after it and resets the color.
                flagCode = false;
                if (!TextUtils.isDigitsOnly(s.toString()))
                {
                    etIdcode.setTextColor(Color.RED);
                    flagCode = false;
                    toast("验证码错误");
                }
                if (s.length() == 6)
                {
                    etIdcode.setTextColor(getResources().getColor(R.color.textcolor));
                    flagCode = true;
                }
                confirmNext(flagPhone, flagCode);
            }
            
        });
        
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnback:
                finish();
                break;
            case R.id.btnnext:
                UMHelper.onEvent(this, UMHelper.Fp_Click_Step1);
                // Sends the phone and code to the server; the result comes back in
                // onRequestSucceed or onRequestError under CheckCode.
                doGetRequest(CheckCode, UrlHelper.makeForgetPwdCheckCode(etPhone.getText().toString(), etIdcode.getText().toString()), NoResultParser.class);
                break;
            case R.id.tvgetcode:
                UMHelper.onEvent(this, UMHelper.Fp_Click_SendAuthCode);
                Logger.i(getClass(), "onclick getidcode and time:" + waittime);
                // A code is requested only when flagPhone is set; otherwise the phone field is
                // marked red and focused.
                if (flagPhone)
                {
                    doGetRequest(GetCode, UrlHelper.makeGetIdcodeUrl(etPhone.getText().toString()), NoResultParser.class);
                }
                else
                {
                    etPhone.setTextColor(Color.RED);
                    etPhone.requestFocus();
                    toast("请输入正确的手机号");
                }
                break;
        }
        
    }
    
    private void confirmNext(boolean phoneValid, boolean codeValid)
    {
        if (phoneValid && codeValid)
        {
            btnNext.setEnabled(true);
            btnNext.setTextColor(getResources().getColor(R.color.white_txt));
        }
        else
        {
            btnNext.setEnabled(false);
            btnNext.setTextColor(getResources().getColor(R.color.grey_txt));
        }
    }
    
    private void setBtnCode(boolean flag)
    {
        if (flag)
        {
            tvGetCode.setEnabled(true);
        }
        else
        {
            tvGetCode.setEnabled(false);
        }
    }
    
    @Override
    protected void onRequestSucceed(int requestCode, Response resp, Object[] data)
    {
        switch (requestCode)
        {
            case CheckCode:
                if (resp.getReturnCode() == 0)
                {
                    // The activity is registered with the application object before
                    // SetNewPwdActivity starts, which receives the number under DealerPhone.
                    MyApplication.getInstance().addActivity(this);
                    Intent it = new Intent();
                    it.setClass(this, SetNewPwdActivity.class);
                    it.putExtra("DealerPhone", etPhone.getText().toString());
                    startActivity(it);
                }
                else
                {
                    toast(resp.getMessage());
                }
                break;
            case GetCode:
                if (resp.getReturnCode() == 0)
                {
                    this.etIdcode.requestFocus();
                    // The countdown starts only after the server accepts the request, so a failed
                    // request leaves the get-code view enabled.
                    startTimer();
                }
                else
                {
                    toast(resp.getMessage());
                    // flagCode is cleared without calling confirmNext, so the next button keeps
                    // its state until the code field changes again.
                    flagCode = false;
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops pending ticks so the Runnable does not outlive the activity; the last saved
        // seconds remain in SPHelper.
        stopTimer();
        unregisterReceiver();
        
    }
    
    @Override
    protected void onRequestError(int requestCode, int returnCode, String errorMsg, Object[] data)
    {
        switch (requestCode)
        {
            case CheckCode:
                toastNoneNetwork();
                // A failed check disables the next button until the code is edited again.
                flagCode = false;
                confirmNext(flagPhone, flagCode);
                break;
            case GetCode:
                toastNoneNetwork();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void update(Observable observable, Object data)
    {
        // Applies the same label rule as mHandler, based on the current waittime.
        if (waittime > 0)
        {
            tvGetCode.setEnabled(false);
            tvGetCode.setText("重新获取(" + waittime + ")");
        }
        else
        {
            tvGetCode.setEnabled(true);
            tvGetCode.setText("获取验证码");
        }
        
    }
    
    private void registerReceiver()
    {
        timeReceiver = new WaitTimeReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Takes the seconds from the broadcast rather than counting locally. The label and
                // enabled state follow it, so the view stays disabled until a 0 arrives.
                waittime = intent.getIntExtra("ForgetPwdWaitTime", 0);
                if (waittime > 0)
                {
                    tvGetCode.setText("重新获取(" + waittime + ")");
                }
                else
                {
                    tvGetCode.setText("获取验证码");
                }
                setBtnCode(waittime == 0 ? true : false);
            }
        };
        IntentFilter time_filter = new IntentFilter();
        time_filter.addAction("com.calbedor.dealer.WaitTime");
        registerReceiver(timeReceiver, time_filter);
        
        // ******** 注册接收短信服务 ******* //
        smsReceiver = new SmsReadReceiver();
        IntentFilter sms_filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Registered at the highest priority so this receiver is offered incoming SMS broadcasts
        // before lower-priority ones.
        sms_filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, sms_filter);
        smsReceiver.setOnReceivedMessageListener(new SmsReadReceiver.MessageListener()
        {
            @Override
            public void onReceived(String message)
            {
                String id_code = NumberCheckUtils.getIdCodeFormMessage(message);
                if (!id_code.isEmpty())
                {
                    // Setting the text runs the code watcher, so a six-character code sets
                    // flagCode and updates the next button.
                    etIdcode.setText(id_code);
                }
            }
        });
        
    }
    
    private void unregisterReceiver()
    {
        // Both receivers were registered in onCreate, so they are released here; unregistering one
        // that is not registered would throw IllegalArgumentException.
        unregisterReceiver(timeReceiver);
        unregisterReceiver(smsReceiver);
    }
    
    private SmsReadReceiver smsReceiver;
    /**
     * Hidden on every phone edit.
     */
    private RelativeLayout relaVerify;
    private TextView txtStatus;
    
}
