/*
 * Changes the user's password. There are three fields, and confirm is enabled only when each holds
 * at least six characters. On confirm, the new and repeated passwords must match; the request then
 * sends the user ID with the old and new passwords, each hashed twice with MD5. On success the
 * screen fires a logout request, broadcasts a logout action and finishes.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.MD5;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.TextChangedListener;

public class ChangePwdActivity extends BaseActivity {
    private EditText edtPwd, edtNewPwd, edtAgainPwd;
    private TextView tvconfirm;
    private static final int CHANGE_PWD = 1000;
    /**
     * Request code for the logout call. Its reply falls to the default branches, so nothing is
     * done with it.
     */
    private static final int Logout = 170;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd_activity);
    }

    @Override
    protected void fillStaticUI() {
        super.fillStaticUI();
        edtPwd = (EditText) findViewById(R.id.edt_pwd);
        edtNewPwd = (EditText) findViewById(R.id.edt_newpwd);
        edtAgainPwd = (EditText) findViewById(R.id.edt_againpwd);
        tvconfirm = (TextView) findViewById(R.id.btnconfirm);

        findViewById(R.id.btnback).setOnClickListener(this);
        tvconfirm.setOnClickListener(this);

        edtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field loses focus holding fewer than six characters, a toast asks for a
                // 6–16 character password.
                if (edtPwd.getText().toString().length() < 6 && hasFocus == false)
                    toast("请输入6-16位的原密码");

            }
        });
        edtPwd.addTextChangedListener(new TextChangedListener() {

            @Override
            public void afterTextChanged(Editable edit) {
                // Each flag is recomputed on every edit and then fed to setConfirmNext. Reaching
                // 16 characters (length > 15) moves focus on to the next field.
                oldPwdValid = false;
                if (edit.length() >= 6) {
                    oldPwdValid = true;
                }
                if (edit.length() > 15) {
                    edtNewPwd.requestFocus();
                }
                setConfirmNext();
            }
        });

        edtNewPwd.addTextChangedListener(new TextChangedListener() {

            @Override
            public void afterTextChanged(Editable edit) {
                newPwdValid = false;
                if (edit.length() >= 6) {
                    newPwdValid = true;
                }
                if (edit.length() > 15) {
                    edtAgainPwd.requestFocus();
                }
                setConfirmNext();
            }
        });
        edtNewPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (edtNewPwd.getText().toString().length() < 6 && hasFocus == false)
                    toast("请输入6-16位的新密码");

            }
        });

        // The last field has no auto-advance; it only updates its flag.
        edtAgainPwd.addTextChangedListener(new TextChangedListener() {

            @Override
            public void afterTextChanged(Editable edit) {
                pwdAgainValid = false;
                if (edit.length() >= 6) {
                    pwdAgainValid = true;
                }
                setConfirmNext();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnback:
                finish();
                break;
            case R.id.btnconfirm:
                // Whether the two new passwords match is checked only here on click, not by the
                // validity flags.
                if (!edtNewPwd.getText().toString().equals(edtAgainPwd.getText().toString())) {
                    toast("两次输入的密码不一致");
                } else {
                    // The user ID comes from AccountDB, and both passwords are MD5-hashed twice
                    // before being placed in the request URL.
                    doGetRequest(CHANGE_PWD, UrlHelper.makeChangePwdUrl(AccountDB.getInstance().getUserID(),
                            MD5.md5(MD5.md5(edtPwd.getText().toString())),
                            MD5.md5(MD5.md5(edtNewPwd.getText().toString()))), NoResultParser.class);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
        switch (requestCode) {
            case CHANGE_PWD:
                // The server message is shown for any return code, but only 0 triggers the logout
                // sequence.
                toast(response.getMessage());
                if (response.getReturnCode() == 0) {
                    // The logout request is started without waiting for its reply. The
                    // "com.calbedor.dealer.Logout" broadcast tells other registered receivers to
                    // react, and then this screen closes.
                    doGetRequest(Logout, UrlHelper.makeLogoutUrl(), NoResultParser.class);
                    Intent intent = new Intent();
                    intent.setAction("com.calbedor.dealer.Logout");
                    sendBroadcast(intent);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
        // Only errors from the password request are shown; errors from the logout request are
        // ignored.
        switch (requestCode) {
            case CHANGE_PWD:
                toast(message);
                break;
            default:
                break;
        }
    }

    /**
     * Set by the three text watchers and read by setConfirmNext.
     */
    private boolean oldPwdValid = false;
    private boolean newPwdValid = false;
    private boolean pwdAgainValid = false;
    private LinearLayout ll_error;
    private TextView tv_error;
    private String errorMsg = "<font color='blue'>两次输入的密码不一致</font>";

    private void setConfirmNext() {
        // All three fields must reach six characters. The enabled button takes its colours from
        // text_selector, and the disabled one is drawn grey.
        if (oldPwdValid && newPwdValid && pwdAgainValid) {
            tvconfirm.setTextColor(getResources().getColorStateList(R.drawable.text_selector));
            tvconfirm.setEnabled(true);
        } else {
            tvconfirm.setTextColor(getResources().getColor(R.color.grey_txt));
            tvconfirm.setEnabled(false);
        }
    }
}
