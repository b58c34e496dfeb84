/*
 * First registration step: it collects a dealer's name, phone and password twice, checking each
 * field as the user types. Four validity flags, one per field, are updated by text watchers.
 * setNextColor combines them to enable or disable Next. On Next the two passwords are compared,
 * and the server is asked whether the phone can register. A matching reply opens
 * RegisterIdcodeActivity with the name, the phone, a double-MD5 password and the DealerID
 * forwarded from this activity's own intent.
 */
package com.calbedor.dealers.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.MD5;
import com.calbedor.dealers.util.NumberCheckUtils;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.TextChangedListener;

public class RegisterInfoActivity extends BaseActivity {
    private EditText etName = null;
    private EditText etPhone = null;
    private EditText etPwd = null;
    private EditText confirmPwd = null;
    private TextView txtBtnNext = null;
    private View btnBack = null;
    private RelativeLayout relaVerify = null;
    private RelativeLayout relaError = null;
    private TextView txtStatus = null;
    private TextView tverror = null;
    /**
     * Each flag is written only by its field's text watcher, and setNextColor reads all four
     * together.
     */
    private boolean nameValid = false;
    private boolean phoneValid = false;
    private boolean pwdValid = false;
    private boolean confirmPwdValid = false;


    /**
     * 检查经销商手机号注册状态的请求码
     */
    public static final int RegisterStatus = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_register_info_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();

        UMHelper.onEvent(RegisterInfoActivity.this,
                UMHelper.view_regpage_step2);
    }
    @Override
    protected void fillStaticUI() {
        super.fillStaticUI();
        etName = (EditText) findViewById(R.id.etname);
        etPhone = (EditText) findViewById(R.id.etphone);
        etPwd = (EditText) findViewById(R.id.etpwd);
        confirmPwd = (EditText) findViewById(R.id.confirmpwd);
        txtBtnNext = (TextView) findViewById(R.id.btnnext);
        btnBack = findViewById(R.id.btnback);
        relaVerify = (RelativeLayout) findViewById(R.id.rela_verify);
        relaError = (RelativeLayout) findViewById(R.id.rela_error);
        txtStatus = (TextView) findViewById(R.id.txt_status);
        tverror = (TextView) findViewById(R.id.tv_error);
        btnBack.setOnClickListener(this);
        txtBtnNext.setOnClickListener(this);
        txtBtnNext.setOnClickListener(this);
        // Called once after lookup so Next starts disabled, since all four flags begin false.
        setNextColor();
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Warns only when focus leaves the field with fewer than two characters; typing
                // two or more resets the colour in the watcher below.
                if (etName.getText().toString().length() < 2 && !hasFocus) {
                    etName.setTextColor(Color.RED);
                    toast("请输入正确用户名");
                }
            }
        });
        etName.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                nameValid = false;
                // A name is valid from two characters up. At ten or more characters, focus moves
                // on to the phone field.
                if (s.length() > 1) {
                    etName.setTextColor(getResources().getColor(R.color.textcolor));
                    nameValid = true;
                }
                if (s.length() > 9) {
                    etPhone.requestFocus();
                }
                setNextColor();

            }
        });

        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etPhone.getText().toString().length() < 11 && !hasFocus) {
                    etPhone.setTextColor(Color.RED);
                    toast("请输入正确的电话号码");
                }
            }
        });
        etPhone.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                phoneValid = false;
                // Because && binds tighter than ||, this branch is taken for empty text or for
                // digits-only text starting with "1". For example, "138" is accepted here but
                // stays invalid until it reaches 11 digits, while "2" or "1a" falls into the red
                // else branch.
                if (s.length() < 1 || TextUtils.isDigitsOnly(s.toString())
                        && s.toString().startsWith("1")) {
                    // Only at 11 or more characters is the full number checked; a valid number
                    // marks the field valid and moves focus to the password.
                    if (s.length() > 10) {
                        if (NumberCheckUtils.isCellphoneNoCorrect(s.toString())&&TextUtils.isDigitsOnly(s.toString())) {
                            etPwd.requestFocus();
                            etPhone.setTextColor(getResources().getColor(R.color.textcolor));
                            phoneValid = true;
                        } else {
                            etPhone.setTextColor(Color.RED);
                            toast("请输入正确的手机号");
                        }
                    } else {
                        etPhone.setTextColor(getResources().getColor(R.color.textcolor));
                    }
                    setNextColor();
                } else {
                    etPhone.setTextColor(Color.RED);
                    etPhone.requestFocus();
                    toast("请输入正确的手机号");
                    setNextColor();
                }
            }
        });

        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etPwd.getText().toString().length() < 6 && !hasFocus) {
                    toast("请输入正确格式的密码");
                }
            }
        });
        etPwd.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                pwdValid = false;
                // Six or more characters makes the password valid. At sixteen or more, the watcher
                // below moves focus to the confirm field.
                if (etPwd.getText().toString().length() >= 6) {
                    pwdValid = true;
                }
                if (s.length() > 15) {
                    confirmPwd.requestFocus();
                }
                setNextColor();
            }
        });
        confirmPwd.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                confirmPwdValid = false;
                // Only length is checked here; whether the two passwords match is decided in
                // onClick.
                if (s.length() >= 6) {
                    confirmPwdValid = true;
                }
                setNextColor();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnback:
                finish();
                break;
            case R.id.btnnext:
                // Mismatched passwords stop here with a toast and no request. Matching ones
                // trigger the phone status check, whose reply decides whether to continue.
                if (etPwd.getText().toString()
                        .equals(confirmPwd.getText().toString())) {
                    doGetRequest(RegisterStatus,
                            UrlHelper.makeCheckRegisterStatusUrl(etPhone
                                    .getText().toString()),
                            NoResultParser.class);
                } else {
                    toast("两次输入的密码不一致");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestSucceed(int requestCode, Response response,
                                    Object[] objs) {
        switch (requestCode) {
            case RegisterStatus:
                // Only an exact match of the reply message against a fixed success text continues;
                // any other message is shown as a toast.
                if (response.getMessage().equals("成功")) {
                    Intent intent = new Intent();
                    intent.setClass(this, RegisterIdcodeActivity.class);
                    intent.putExtra("DealerName", etName.getEditableText()
                            .toString());
                    intent.putExtra("DealerPhone", etPhone.getEditableText()
                            .toString());
                    // The plain password is never forwarded. MD5.md5 is applied twice, and that
                    // result is what RegisterIdcodeActivity sends.
                    intent.putExtra("DealerPwd",
                            MD5.md5(MD5.md5(etPwd.getText().toString())));
                    intent.putExtra("DealerID", getIntent().getIntExtra("DealerID", 0));
                    startActivity(intent);
                    // Registers this screen with MyApplication so RegisterIdcodeActivity's call to
                    // exit() also closes it after a successful registration.
                    MyApplication.getInstance().addActivity(this);
                } else {
                    toast(response.getMessage());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode, int returnCode,
                                  String message, Object[] objs) {
        switch (requestCode) {
            case RegisterStatus:
                toast(message);
                break;
            default:
                break;
        }
    }


    /**
     * Next is enabled and white only when all four flags are true; any false flag greys it out and
     * disables it.
     */
    private void setNextColor() {
    	if (nameValid&&phoneValid&&pwdValid&&confirmPwdValid) {
    		txtBtnNext.setEnabled(true);
    		txtBtnNext.setTextColor(getResources().getColor(R.color.white_txt));
		}else {
			txtBtnNext.setEnabled(false);
			txtBtnNext.setTextColor(getResources().getColor(R.color.grey_txt));
		}
	}
}
