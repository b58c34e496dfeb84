/*
 * Lets a user set a new password for the phone number passed in the launching intent. The user
 * types the password twice. Two flags, newPwdValid and pwdsMatch, are recomputed by a focus
 * listener on the first field and a text watcher on the second. setNextColor reads both flags and
 * turns the finish button on or off. Pressing finish sends a GET request with the phone and the
 * double-MD5 password. A zero return code broadcasts a logout action and closes the screen.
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
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.MD5;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.dealers.widget.WaitingDialog;

public class ChangePwdActivity extends BaseActivity {
	private static final int CHANGE_PWD = 1000;
	private EditText etnewpwd, etnewpwdagain, etoldpwd;
	private TextView btnFinish;
	private View btback;
	private WaitingDialog loadingDialog;
	private String phone;
	/**
	 * The finish button is enabled only while both flags are true; each listener below rewrites
	 * them before calling setNextColor.
	 */
	private boolean newPwdValid = false, pwdsMatch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_changepwd_activity);

		Intent data = getIntent();
		if (data != null) {
			// Without the extra, phone stays null and is passed as null into the request URL.
			phone = data.getStringExtra("phone");
		}
	}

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

		etnewpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus marks the password invalid, so the button stays off while editing.
				// Length is judged only when focus leaves, e.g. leaving with "12345" (5 chars)
				// shows the toast and keeps the button off.
				if (hasFocus) {
					newPwdValid = false;
				} else if (etnewpwd.length() < 6) {
					toast("请输入6-18位的密码");
					newPwdValid = false;
				} else if (etnewpwd.length() >= 6) {
					newPwdValid = true;
				}
				// The match is rechecked here because editing the first field after the second
				// would otherwise leave a stale pwdsMatch.
				pwdsMatch = etnewpwd.getText().toString().equals(etnewpwdagain.getText().toString());
				setNextColor();
			}
		});
		etnewpwdagain.addTextChangedListener(new TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				pwdsMatch = false;
				if (etnewpwd.getText().toString().equals(etnewpwdagain.getText().toString())) {
					// Length is re-evaluated here because typing in the second field can complete
					// a match without the first field ever losing focus.
					newPwdValid = etnewpwd.length() >= 6;
					pwdsMatch = true;
				} else {
					// This fires on every keystroke that leaves the fields unequal, including
					// partial input.
					toast("两次输入的密码不一致");
				}
				setNextColor();
			}
		});
	}

	private void setNextColor() {
		if (newPwdValid && pwdsMatch) {
			btnFinish.setEnabled(true);
			btnFinish.setTextColor(getResources().getColor(R.color.white_txt));
		} else {
			btnFinish.setEnabled(false);
			btnFinish.setTextColor(getResources().getColor(R.color.grey_txt));
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.btnback:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
			finish();
			break;
		case R.id.btnFinish:
			loadingDialog.show();
			// The password is MD5-hashed twice before sending, the same scheme the login request
			// uses.
			doGetRequest(CHANGE_PWD, UrlHelper.makeChangeForgetPwdUrl(phone, MD5.md5(MD5.md5(etnewpwd.getText().toString()))),
					NoResultParser.class);
			break;
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		loadingDialog.dismiss();
		switch (requestCode) {
		case CHANGE_PWD:
			// Any nonzero code shows the server's message and leaves the screen open for another
			// try.
			if (response.getReturnCode() == 0) {
				toast("密码修改成功，请用新密码登录！");
				Intent logout = new Intent();
				// Broadcasting this action lets receivers end the current session so the user logs
				// in again with the new password.
				logout.setAction("com.calbedor.dealer.Logout");
				sendBroadcast(logout);
				finish();
			} else {
				toast(response.getMessage());
			}
			break;
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		loadingDialog.dismiss();
		toastNoneNetwork();
	}
}
