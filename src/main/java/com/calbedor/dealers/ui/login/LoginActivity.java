/*
 * Login screen. It checks the phone number as it is typed and enables the login button once the
 * number passes NumberCheckUtils and the password has at least six characters. It then sends the
 * phone and double-MD5 password. On success it stores the account with the hashed password and
 * login time, records it as current, resets the database and contact caches, and starts a contact
 * sync. If contacts were already synced and loaded, MainActivity opens at once. Otherwise the form
 * is hidden behind a progress dialog, and the sync callbacks open MainActivity 500 ms after the
 * sync finishes or fails. Register and forgot-password screens are launched from here.
 */
package com.calbedor.dealers.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.db.MyDadabase;
import com.calbedor.dealers.handler.SyncContactsHandler;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.ui.login.entity.AccountJsonParser;
import com.calbedor.dealers.util.LoadContactSp;
import com.calbedor.dealers.util.MD5;
import com.calbedor.dealers.util.NumberCheckUtils;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.LoadingContactsDialog;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.dealers.widget.WaitingDialog;

public class LoginActivity extends BaseActivity {
	private EditText etPhone;
	private EditText etPwd;
	private TextView txtPrompt;
	private WaitingDialog mLoadingDialog;
	private RelativeLayout llogin;
	private Button btnlogin;
	private ScrollView scrollview;
	private LinearLayout llError;

	private long startTime = 0L;
	/**
	 * Milliseconds, compared in the sync-success callback with the time elapsed since startTime.
	 */
	private static final long ShowTime = 1500;
	private String phone = "";
	private static final int Login = 0x0000eeff;
	private static final int Logout = 0x0000acbd;
	/**
	 * Set to false only when login must wait for the contact sync; the sync listener copies it
	 * into hasSyn so its callbacks open the main screen only in that waiting case.
	 */
	private boolean flag = true;

	private LoadingContactsDialog mloadingContactsDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		phone = getIntent().getStringExtra("DealerPhone");
		// etPhone must already be bound at this point; a null or empty extra leaves the field as
		// it is.
		if (!"".equals(phone) && phone != null) {
			etPhone.setText(phone);
		}
		// Writes 0 under this key each time the screen is created.
		SPHelper.getInstance().commitLong("newVersionShowDialogTime", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMHelper.onEvent(this, UMHelper.View_LoginPage);
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		llogin= (RelativeLayout) this.findViewById(R.id.resizelayout);
		etPhone = (EditText) findViewById(R.id.etphone);
		etPwd = (EditText) findViewById(R.id.etpwd);
		txtPrompt = (TextView) findViewById(R.id.txtprompt);
		this.findViewById(R.id.btnlogin).setOnClickListener(this);
		this.findViewById(R.id.btnregister).setOnClickListener(this);
		this.findViewById(R.id.btnforgetpwd).setOnClickListener(this);
		// The button starts disabled; only setLoginEnable turns it on.
		findViewById(R.id.btnlogin).setEnabled(false);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		btnlogin=(Button) findViewById(R.id.btnlogin);
		llError = (LinearLayout) findViewById(R.id.ll_error);

		if (mLoadingDialog == null) {
			mLoadingDialog = new WaitingDialog(this);
			mLoadingDialog.setMessage("登录中");
		}

		if (!"".equals(AccountDB.getInstance().getPhone())) {
			etPhone.setText(AccountDB.getInstance().getPhone());
			// With a stored phone filled in, focus goes straight to the password field.
			etPwd.requestFocus();
		}

		etPhone.addTextChangedListener(new TextChangedListener() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				super.beforeTextChanged(s, start, count, after);
				// Any edit first clears the previous error prompt.
				txtPrompt.setText("");
				llError.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text that has a non-digit or does not start with "1" is flagged at
				// once, e.g. "2" or "1a". This branch does not call setLoginEnable, so the button
				// keeps whatever state it had.
				if (s.length() > 0 && (!TextUtils.isDigitsOnly(s.toString()) || !s.toString().startsWith("1"))) {
					etPhone.setTextColor(Color.RED);
					etPhone.requestFocus();
					txtPrompt.setText("请正确输入手机号码");
					llError.setVisibility(View.VISIBLE);
				} else {
					// The full check runs only from 11 characters on; a passing number such as an
					// 11-digit one starting with "1" moves focus to the password.
					if (s.length() > 10) {
						if (NumberCheckUtils.isCellphoneNoCorrect(s.toString()) && TextUtils.isDigitsOnly(s.toString())) {
							etPhone.setTextColor(getResources().getColor(R.color.textcolor));
							etPwd.requestFocus();

						} else {
							etPhone.setTextColor(Color.RED);
							etPhone.requestFocus();
							txtPrompt.setText("请正确输入手机号码");
							llError.setVisibility(View.VISIBLE);
						}
					} else {
						// Shorter prefixes like "138" are shown normally with no error yet.
						etPhone.setTextColor(getResources().getColor(R.color.textcolor));
					}
					setLoginEnable();
				}
			}
		});

		etPwd.addTextChangedListener(new TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				setLoginEnable();
			}
		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, not repeats, opens the exit dialog; OK finishes the screen
		// and ends the process. The method returns true for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.confirmDialogStyle);
			confirmDialog.setInfo("确定要退出吗?");
			confirmDialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {
				@Override
				public void onOkClick() {
					finish();
					System.exit(0);
				}

				@Override
				public void onCancelClick() {

				}

			});
			confirmDialog.show();
		}

		return true;
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so the field shows its DealerPhone
		// extra.
		setIntent(intent);
		etPhone.setText(getIntent().getStringExtra("DealerPhone"));
		etPhone.invalidate();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnlogin:
			UMHelper.onEvent(this,UMHelper.click_loginpage_login);
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			mLoadingDialog.show();
			// Same double MD5 as the password stored in the account below.
			doGetRequest(Login, UrlHelper.makeLoginUrl(etPhone.getText().toString(), MD5.md5(MD5.md5(etPwd.getText().toString()))), AccountJsonParser.class);
			break;
		case R.id.btnregister:
			UMHelper.onEvent(this,UMHelper.click_loginpage_reg);
			Intent register = new Intent();
			register.setClass(this, Register4SActivity.class);
			startActivity(register);
			MyApplication.getInstance().addActivity(this);
			break;

		case R.id.btnforgetpwd:
			UMHelper.onEvent(this,UMHelper.click_loginpage_lostpwd);
			Intent forget = new Intent();
			forget.setClass(this, LoginForgetPwdActivity.class);
			startActivity(forget);
			MyApplication.getInstance().addActivity(this);
			break;
		}
	}

	private void startApp() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		switch (requestCode) {
		case Login:
			mLoadingDialog.dismiss();
			if (response.getReturnCode() == 0) {
				Account account = (Account) response.getResult();
				// Stores the hash of the typed password rather than the plain text.
				account.setSpwd(MD5.md5(MD5.md5(etPwd.getText().toString())));
				account.setSloginDate(System.currentTimeMillis());
				AccountDB.getInstance().writeAccount(account);

				SPHelper.getInstance().commitString("CurrentAccount", account.getSphone());
				// These resets happen after the new account is written and before initContact
				// starts the sync.
				MyDadabase.destroy();
				MsgAndMemoCache.getInstance(getBaseContext()).addTemplates(account.getMsgMemos());
				LoadContactSp.resetInstance();
				initContact();
				if (mloadingContactsDialog == null) {
					mloadingContactsDialog = new LoadingContactsDialog(this);
				}
				// Skips waiting only when the contact DB has a nonzero last-update time and the
				// load-succeeded flag is set; otherwise it shows the dialog, hides the form and
				// clears flag.
				if (ContactDb.getInstance().getLatestUpdateTime() != 0 && LoadContactSp.getInstance(this).isLoadsucceed()) {
					startApp();
				} else {
					startTime = System.currentTimeMillis();
					if (mloadingContactsDialog != null) {
						mloadingContactsDialog.show();
						mloadingContactsDialog.setMessage("正在同步我的客户信息...");
						llogin.setVisibility(View.GONE);
						flag = false;
					}
				}
				// Registered after the sync has been started. On the direct path the dialog exists
				// but is not shown, and hasSyn being true stops a second startApp.
				SyncContactsHandler.getInstance().setOnSyncStateChangedListener(new SyncContactsHandler.OnSyncStateChangedListener() {
					boolean hasSyn = flag;// still true when startApp() ran above without waiting for the sync

					@Override
					public void onSyncSuccess() {
						if (mloadingContactsDialog != null) {
							if (ShowTime - (System.currentTimeMillis() - startTime) < 0) {
							}
							mloadingContactsDialog.setMax(1);
							mloadingContactsDialog.setProgress(1);
							mloadingContactsDialog.setMessage("客户同步完成");

							// The 500 ms delay keeps the completion message visible before the
							// dialog closes and the main screen opens.
							findViewById(android.R.id.content).postDelayed(new Runnable() {
								@Override
								public void run() {
									mloadingContactsDialog.dismiss();
									// Nulling the dialog makes later progress or error callbacks
									// skip it.
									mloadingContactsDialog = null;
									if (!hasSyn) {
										startApp();
										hasSyn = true;
									}
								}
							}, 500);

						}
					}

					@Override
					public void onSyncStateChanged(int pageCount, int currentPage) {
						if (mloadingContactsDialog != null) {
							mloadingContactsDialog.setMax(pageCount);
							mloadingContactsDialog.setProgress(currentPage);
						}
					}

					@Override
					public void onSyncError(int errorCode, String errorMsg) {
						// A failed sync still leads to the main screen in the waiting case, after
						// the same 500 ms delay.
						if (mloadingContactsDialog != null) {
							mloadingContactsDialog.setMessage("通讯录同步发生错误");
							findViewById(android.R.id.content).postDelayed(new Runnable() {
								@Override
								public void run() {
									// Checked again because the success callback may already have
									// cleared the dialog.
									if (mloadingContactsDialog != null) {
										mloadingContactsDialog.dismiss();
										mloadingContactsDialog = null;
									}
									if (!hasSyn) {
										startApp();
										hasSyn = true;
									}
								}
							}, 500);
						}
					}
				});
			} else {
				txtPrompt.setText(response.getMessage());
				llError.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	private void initContact() {

		SyncContactsHandler.getInstance().start();
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		switch (requestCode) {
		case Login:
			mLoadingDialog.dismiss();
			toastNoneNetwork();
			break;
		}
	}

	private void setLoginEnable() {
		// Enabled only for a number accepted by NumberCheckUtils plus a password of at least 6
		// characters; a valid number with a 5-character password stays disabled.
		findViewById(R.id.btnlogin).setEnabled(NumberCheckUtils.isCellphoneNoCorrect(etPhone.getEditableText().toString()) && etPwd.length() >= 6);
		// If the login button is hidden, e.g. by the keyboard, the scroll view jumps to its
		// bottom.
		if(isViewCovered(btnlogin)){
			scrollview.scrollTo(0, scrollview.getHeight()); 
		}
	}
	
	/**
	 * Returns true when the view is not fully on screen, when any ancestor is not VISIBLE, or when
	 * a sibling drawn after it at any ancestor level overlaps its visible rect. Returns false
	 * after reaching a parent that is not a ViewGroup.
	 */
	public boolean isViewCovered(final View view) { 
	    View currentView = view; 

	    Rect currentViewRect = new Rect(); 
	    boolean partVisible = currentView.getGlobalVisibleRect(currentViewRect); 
	    // Fully visible means the visible rect is at least the measured size, e.g. a 100 px tall
	    // button with only 60 px shown counts as covered.
	    boolean totalViewVisible = partVisible && (currentViewRect.bottom - currentViewRect.top >= view.getMeasuredHeight()) && (currentViewRect.right - currentViewRect.left >= view.getMeasuredWidth());

	    if (!totalViewVisible) {
	        return true;
	    }

	    while (true) { 
	        final ViewParent parent = currentView.getParent(); 
	        if (parent instanceof ViewGroup) { 
	            final ViewGroup currentParent = (ViewGroup) parent; 
	            if (currentParent.getVisibility() != View.VISIBLE) { 
	                return true; 
	            } 

	            final int start = indexOfViewInParent(currentView, currentParent); 
	            // Only siblings after the view's index are checked, since those are drawn over it.
	            for (int i = start + 1; i < currentParent.getChildCount(); i++) { 

	                Rect viewRect = new Rect(); 
	                view.getGlobalVisibleRect(viewRect); 
	                final View otherView = currentParent.getChildAt(i); 
	                Rect otherViewRect = new Rect(); 
	                otherView.getGlobalVisibleRect(otherViewRect); 
	                if (Rect.intersects(viewRect, otherViewRect)) { 
	                    return true; 
	                } 
	            } 
	            currentView = currentParent; 
	        } else { 
	            break; 
	        } 
	    } 

	    return false; 
	} 
	
	/**
	 * Returns the child count when the view is not found among the children.
	 */
	private int indexOfViewInParent(View view, ViewGroup parent) { 
	    int index; 
	    for (index = 0; index < parent.getChildCount(); index++) { 
	        if (parent.getChildAt(index) == view) { 
	            break; 
	        } 
	    } 
	    return index; 
	} 

}
