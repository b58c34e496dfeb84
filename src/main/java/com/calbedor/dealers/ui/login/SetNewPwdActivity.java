/*
 * Final step of resetting a forgotten password. It takes the dealer phone from the intent and has
 * the new password entered twice. Finish is enabled only when both entries are six or more
 * characters long. On Finish the entries are compared, then a GET request is sent with the phone
 * and the double-MD5 password. A waiting dialog covers the request and is dismissed in both
 * callbacks. Success opens LoginActivity with the phone and closes the other activities.
 */
package com.calbedor.dealers.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.MD5;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.dealers.widget.WaitingDialog;

public class SetNewPwdActivity extends BaseActivity {
    private View btback;
    private EditText etnewpwd;
    private EditText etnewpwdagain;
    private String salesPhone;
    private WaitingDialog loadingDialog;
    private TextView btnFinish;

    /**
     * Request code that onRequestSucceed matches to recognise the password change reply.
     */
    private static final int CHANGE_PWD = 1000;
    private boolean newPwdValid = false;
    private boolean pwdAgainValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_changepwd_activity);
        Intent data = getIntent();
        if (data != null) {
            this.salesPhone = data.getStringExtra("DealerPhone");
        }

    }

    // 获取当前页面的所有的控件
    @Override
    protected void fillStaticUI() {
        super.fillStaticUI();
        btback = findViewById(R.id.btnback);
        btback.setOnClickListener(this);
        etnewpwd = (EditText) findViewById(R.id.etnewpwd);
        etnewpwdagain = (EditText) findViewById(R.id.etnewpwdagain);
        btnFinish = (TextView) findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(this);
        loadingDialog = new WaitingDialog(this);
        // Run once after the views are found so Finish starts disabled, because both flags begin
        // false.
        setFinishFlag();
        etnewpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etnewpwd.length() < 6 && !hasFocus) {
                    toast("请输入6-16位的密码");
                }
            }
        });
        etnewpwd.addTextChangedListener(new TextChangedListener() {

            @Override
            public void afterTextChanged(Editable s) {
                newPwdValid = false;
                // A length of six or more marks the first entry valid. At sixteen or more
                // characters, focus jumps to the repeat field.
                if (s.length() >= 6) {
                    newPwdValid = true;
                }
                if (s.length() > 15) {
                    etnewpwdagain.requestFocus();
                }
                setFinishFlag();
            }
        });
        etnewpwdagain.addTextChangedListener(new TextChangedListener() {

            @Override
            public void afterTextChanged(Editable s) {
                pwdAgainValid = false;
                if (s.length() >= 6) {
                    pwdAgainValid = true;
                }
                setFinishFlag();
            }
        });
    }

    private void setFinishFlag() {
        if (newPwdValid && pwdAgainValid) {
            btnFinish.setEnabled(true);
            btnFinish.setTextColor(getResources().getColor(R.color.white_txt));
        } else {
            btnFinish.setEnabled(false);
            btnFinish.setTextColor(getResources().getColor(R.color.grey_txt));
        }
    }

    @Override
    public void onClick(View v) {
        // Both fields share the activity window, so the repeat field's window token serves for
        // hiding the keyboard from either button.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.btnback:
                imm.hideSoftInputFromWindow(etnewpwdagain.getWindowToken(), 0);
                finish();
                break;
            case R.id.btnFinish:
                imm.hideSoftInputFromWindow(etnewpwdagain.getWindowToken(), 0);
                UMHelper.onEvent(this, UMHelper.Fp_Click_RegDone);
                if (!etnewpwd.getText().toString().equals(etnewpwdagain.getText().toString())) {
                    Logger.i(this.getClass(), "pwd" + etnewpwd + ",again" + etnewpwdagain);
                    toast("两次输入不一致");
                    // Returning before loadingDialog.show() keeps a mismatch from leaving the
                    // dialog open with no request in flight.
                    return;
                }
                loadingDialog.show();
                doGetRequest(
                        CHANGE_PWD,
                        UrlHelper.makeChangeForgetPwdUrl(salesPhone,
                                MD5.md5(MD5.md5(etnewpwd.getText().toString()))), NoResultParser.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestSucceed(int requestCode, Response response,
                                    Object[] objs) {
        // Dismissed before the switch, so the dialog closes whatever the request code is.
        loadingDialog.dismiss();
        switch (requestCode) {
            case CHANGE_PWD:
                // Return code 0 counts as success. Any other code shows the server's message and
                // keeps the user on this screen to try again.
                if (response.getReturnCode() == 0) {
                    toast("修改成功");
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    intent.putExtra("DealerPhone", salesPhone);
                    startActivity(intent);
                    // 结束所有Activity
                    MyApplication.getInstance().exit();
                    finish();
                } else {
                    toast(response.getMessage());
                }
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode, int returnCode,
                                  String message, Object[] objs) {
        // Any request error, whatever its code, closes the dialog and shows the generic network
        // toast.
        loadingDialog.dismiss();
        toastNoneNetwork();
    }

}
