/*
 * Lets a salesperson submit a 10-character customer code, either typed or scanned, against a
 * chosen shop, or run a query by an 11-digit phone number. On start it loads the shop list and
 * preselects the first shop, and ShopActivity can replace that choice through shopid. Each network
 * call is tagged with a request code constant, and onRequestSucceed and onRequestError switch on
 * that code. Both callbacks re-enable the check and query buttons that onClick disables while a
 * call is in flight. A successful upload looks the customer up by phone, first in PendingCacheDB
 * and then in ContactDb, starts a contact sync and a detail request, and closes the screen.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.handler.SyncContactsHandler;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.login.entity.Dealer;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomerDetailJsonLoader;
import com.calbedor.dealers.ui.tabs.me.entity.CheckCodeJsonParser;
import com.calbedor.dealers.ui.tabs.me.entity.SalesUserCode;
import com.calbedor.dealers.ui.tabs.me.entity.ShopJsonParser;
import com.calbedor.dealers.util.InputUpperToLower;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.dealers.widget.WaitingDialog;
import com.scan.activity.ScannerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫一扫
 */
public class CheckCodeActivity extends BaseActivity {
	/**
	 * Request codes passed to doGetRequest and startActivityForResult; they only need to be
	 * distinct so the result callbacks can tell the calls apart.
	 */
	private final static int ScanQR = 43981;
	private final static int Upload = 52719;
	private final static int Query = 44527;
	private final static int SHOP_REQUEST = 43758;
	private final static int SHOP_SELECT = 43741;

	private View imgBack;
	private TextView txtScan;
	private TextView txtCheck;
	private TextView txtQuery;
	private EditText edtCode;
	private EditText edtPhone;
	private WaitingDialog loadDialog;
	private View loading;

	private TextView tvshopname;

	List<Dealer> dealers = new ArrayList<Dealer>();
	/**
	 * Id of the selected shop; it stays 0 until a shop is chosen or preselected, and txt_check
	 * refuses to upload while it is 0 or less.
	 */
	private int shopid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_code_activity);
		getDealers();
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		imgBack = findViewById(R.id.img_back);
		txtScan = (TextView) findViewById(R.id.txt_scan);
		txtCheck = (TextView) findViewById(R.id.txt_check);
		txtQuery = (TextView) findViewById(R.id.txt_query);
		edtCode = (EditText) findViewById(R.id.edt_code);
		edtCode.setTransformationMethod(new InputUpperToLower());
		edtPhone = (EditText) findViewById(R.id.edt_phone);

		// 判断是不是从跟进记录跳转过去，是的话隐藏返回键

		Intent data = getIntent();
		// Prefills the phone number from the launching intent, where the extra may be absent.
		edtPhone.setText(data.getStringExtra("CustomerPhone"));
		// When the screen is opened from a follow-up record, the header with its back button is
		// hidden and a tip is shown instead, so imgBack only gets a click listener in the else
		// branch.
		if (data.hasExtra("QrCodeFromFollowup") && data.getBooleanExtra("QrCodeFromFollowup", false)) {
			findViewById(R.id.header).setVisibility(View.GONE);
			findViewById(R.id.imgline).setVisibility(View.GONE);
			findViewById(R.id.tvtip).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.header).setVisibility(View.VISIBLE);
			findViewById(R.id.imgline).setVisibility(View.VISIBLE);
			imgBack.setOnClickListener(this);
			findViewById(R.id.tvtip).setVisibility(View.GONE);
		}

		txtScan.setOnClickListener(this);
		txtCheck.setOnClickListener(this);
		txtQuery.setOnClickListener(this);
		loadDialog = new WaitingDialog(this);
		loading = findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		edtCode.addTextChangedListener(new TextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {
				// Scans characters in order and toasts at the first one that is not an ASCII digit
				// or letter, then stops; for "ab-1" it stops at index 2. When all ten characters
				// of a 10-character entry are valid, the check at index 9 toggles the soft
				// keyboard.
				for (int i = 0; i < s.length(); i++) {
					char c = s.charAt(i);
					boolean isValidChar = true;
					if (c <= '9' && c >= '0') {
						isValidChar = true;
					} else if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
						isValidChar = true;
					} else {
						isValidChar = false;
					}
					if (isValidChar == false) {
						toast("请输入数字或字母");
						break;
					} else {
						InputMethodManager imm = (InputMethodManager) CheckCodeActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (s.length() == 10 && i == 9 && imm.isActive()) {
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				}
			}

		});
		edtPhone.addTextChangedListener(new TextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {
				// Every character must be an ASCII digit and the text must start with '1'; the
				// first failure toasts once and ends the loop, so "2" and "13a" both warn. Length
				// is not checked here but in onClick.
				for (int i = 0; i < s.length(); i++) {
					char c = s.charAt(i);
					boolean isValidChar = true;
					if (c <= '9' && c >= '0') {
						isValidChar = true;
					} else {
						isValidChar = false;
					}
					if (isValidChar == false || s.charAt(0) != '1') {
						toast("请输入正确手机号");
						break;
					}
				}
			}

		});
		tvshopname = (TextView) findViewById(R.id.tvshopname);
		findViewById(R.id.llshop).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.txt_scan:
			Intent intent = new Intent();
			intent.setClass(this, ScannerActivity.class);
			startActivityForResult(intent, ScanQR);
			break;
		case R.id.llshop:
			Intent i = new Intent(this, ShopActivity.class);
			startActivityForResult(i, SHOP_SELECT);
			break;
		case R.id.txt_check:
			// The upload needs exactly 10 characters and a chosen shop; the letter and digit rule
			// is only warned about by the watcher and is not enforced here.
			String input = edtCode.getText().toString();
			if (input.length() != 10) {
				toast("请输入10位客户识别码");
				break;
			} else if (shopid <= 0) {
				toast("请选择店铺");
				break;
			}
			doGetRequest(Upload, UrlHelper.makeQRuploadUrl(input, shopid), CheckCodeJsonParser.class);
			loadDialog.show();
			// Both action buttons stay disabled until onRequestSucceed or onRequestError
			// re-enables them, which blocks a second request in the meantime.
			txtQuery.setEnabled(false);
			txtCheck.setEnabled(false);
			break;
		case R.id.txt_query:
			String inputPhone = edtPhone.getText().toString();
			if (inputPhone.length() != 11) {
				toast("请输入11位正确的手机号");
				break;
			}
			doGetRequest(Query, UrlHelper.makeQueryQRUrl(inputPhone), NoResultParser.class);
			loadDialog.show();
			txtQuery.setEnabled(false);
			txtCheck.setEnabled(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled child activities are ignored, so a cancelled shop pick keeps the previous
		// shopid.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SHOP_SELECT:
				if (resultCode == RESULT_OK) {
					Dealer dealer = (Dealer) data.getSerializableExtra("Dealer");
					if (dealer == null) {
						toast("没有选择店铺");
						break;
					}
					shopid = dealer.getId();
					tvshopname.setText(dealer.getName());
				}
				break;

			case ScanQR:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String scanResult = bundle.getString("result");
					// Only scan results that start with the ATHMDEALER_ prefix are accepted, and
					// the text after the prefix is sent as the code with the current shopid.
					// Unlike the manual path, no loading dialog is shown and no buttons are
					// disabled.
					if (scanResult.startsWith("ATHMDEALER_")) {
						String sanCode = scanResult.substring("ATHMDEALER_".length());
						doGetRequest(Upload, UrlHelper.makeQRuploadUrl(sanCode, shopid),
								CheckCodeJsonParser.class);
					} else {
						toast("购车码无效，请重新输入");
						break;
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		// These resets run for every request code, including the shop list load.
		loadDialog.dismiss();
		txtQuery.setEnabled(true);
		txtCheck.setEnabled(true);

		switch (requestCode) {
		case SHOP_REQUEST:
			if (response.getReturnCode() == 0) {
				@SuppressWarnings("unchecked")
				BaseDataResult<Dealer> res = (BaseDataResult<Dealer>) response.getResult();
				if (res.getResourceList() != null) {
					dealers = res.getResourceList();
					if (dealers.size() > 0) {
						// The selection defaults to the first shop returned; an empty or null list
						// leaves shopid unchanged.
						shopid = dealers.get(0).getId();
						tvshopname.setText(dealers.get(0).getName());
					}
				}
			} else {
				toast(response.getMessage());
				break;
			}

			break;

		case Query:
			toast(response.getMessage());
			if (response.getReturnCode() == 0) {
				if (edtPhone != null) {
					edtPhone.setText("");
				}
			}
			break;

		case Upload:
			if (response.getReturnCode() != 0) {
				toast(response.getMessage());
				break;
			} else {
				SalesUserCode data = (SalesUserCode) response.getResult();

				// 存在临时表，那么代表留过资，直接更新跟进时间
				Customer customer = PendingCacheDB.getInstance().getCustomerByPhone(data.getCustomerPhone());
				if (customer != null) {
					// Drops the pending-cache entry for this phone, then starts the contact sync
					// and requests the customer detail under request code 0, which matches no case
					// in this method.
					PendingCacheDB.getInstance().remove(data.getCustomerPhone());
					SyncContactsHandler.getInstance().start();
					doGetRequest(0, UrlHelper.makeGetCPSDetailUrl(customer.getCustomerId()),
							CustomerDetailJsonLoader.class);
				} else {
					// 如果不在临时表，就请求更新的接口
					customer = ContactDb.getInstance().getCustomerByPhone(data.getCustomerPhone());
					if (customer != null) {
						SyncContactsHandler.getInstance().start();
						doGetRequest(0, UrlHelper.makeGetCPSDetailUrl(customer.getCustomerId()),
								CustomerDetailJsonLoader.class);
					}
				}
			}

			// A successful upload toasts and finishes whether or not the phone matched a stored
			// customer; a failed upload breaks out earlier and keeps the screen open.
			toast(response.getMessage());
			finish();
			break;
		default:

			break;
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
		if (txtCheck != null) {
			txtCheck.setEnabled(true);
		}
		if (txtQuery != null) {
			txtQuery.setEnabled(true);
		}
		toast(message);
	}

	/**
	 * Called once from onCreate; its reply lands in the SHOP_REQUEST case of onRequestSucceed.
	 */
	private void getDealers() {
		doGetRequest(SHOP_REQUEST, UrlHelper.makeShopListUrl(), ShopJsonParser.class);
	}

}
