/*
 * Lets a dealer submit a 10-character customer code, typed or scanned, against a selected shop,
 * and look up codes by an 11-digit phone number. onCreate asks for the shop list, and the first
 * shop returned becomes the default shopid; a pick from the shop screen replaces it. Button clicks
 * and scan results send doGetRequest calls tagged with request codes. onRequestSucceed and
 * onRequestError then close the waiting dialog, turn the buttons back on and branch on that code.
 * After a successful upload, the matching local customer is resynced and reloaded. The fragment
 * then either closes a follow-up host activity or clears its inputs, and isFromFollowup also picks
 * which analytics event each click logs.
 */
package com.calbedor.dealers.ui.tabs.fast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.handler.SyncContactsHandler;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseFragment;
import com.calbedor.dealers.ui.login.entity.Dealer;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomerDetailJsonLoader;
import com.calbedor.dealers.ui.tabs.me.ShopActivity;
import com.calbedor.dealers.ui.tabs.me.entity.CheckCodeJsonParser;
import com.calbedor.dealers.ui.tabs.me.entity.SalesUserCode;
import com.calbedor.dealers.ui.tabs.me.entity.ShopJsonParser;
import com.calbedor.dealers.util.InputUpperToLower;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.dealers.widget.WaitingDialog;
import com.scan.activity.ScannerActivity;

import java.util.ArrayList;
import java.util.List;

public class CheckCodeFragment extends BaseFragment
{

	private TextView txtScan;
	private TextView txtCheck;
	private TextView txtQuery;
	private EditText edtCode;
	private EditText edtPhone;
	private WaitingDialog loadDialog;
	private TextView tvshopname;

	/**
	 * These codes are shared by startActivityForResult and doGetRequest, and onActivityResult and
	 * onRequestSucceed switch on them, so they must stay distinct from each other and from 0,
	 * which the customer detail reload uses.
	 */
	private static final int ScanQR = 43981;// 打开摄像头扫描后返回
	private static final int Upload = 52719;// 上传客户识别码
	private static final int Query = 44527;// 查询客户识别码
	private static final int SHOP_REQUEST = 43758;
	private static final int SHOP_SELECT = 43741;
	/**
	 * Replaced by the list from the shop list response; the first entry is used as the default
	 * shop.
	 */
	List<Dealer> dealers=new ArrayList<Dealer>();
	/**
	 * Stays 0 until a shop is known; the check button and the scan path both refuse to upload
	 * while it is 0 or less.
	 */
	private int shopid;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The request is sent before the view exists, which is why the SHOP_REQUEST branch
		// null-checks tvshopname.
		getDealers();
	}

	@Override
	protected View loadRootView(LayoutInflater inflater, ViewGroup container)
	{
		return inflater.inflate(R.layout.check_code_fragment, container, false);
	}

	@Override
	protected void initUI(View rootView)
	{
		txtScan = (TextView) rootView.findViewById(R.id.txt_scan);
		txtCheck = (TextView) rootView.findViewById(R.id.txt_check);
		txtQuery = (TextView) rootView.findViewById(R.id.txt_query);
		edtCode = (EditText) rootView.findViewById(R.id.edt_code);
		edtCode.setTransformationMethod(new InputUpperToLower());
		
		edtPhone = (EditText) rootView.findViewById(R.id.edt_phone);

		txtScan.setOnClickListener(this);
		txtCheck.setOnClickListener(this);
		txtQuery.setOnClickListener(this);

		edtCode.addTextChangedListener(new TextChangedListener()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// This only warns and never removes characters; it stops at the first bad
				// character so one edit gives at most one toast.
				for (int i = 0; i < s.length(); i++)
				{
					char temp = s.charAt(i);
					boolean result = ((temp <= '9' && temp >= '0') || (temp >= 'a' && temp <= 'z') || (temp >= 'A' && temp <= 'Z'));
					if (!result)
					{
						toast("请输入数字或字母");
						break;
					}
				}
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				// Ten characters is the length the check button requires, so the keyboard is put
				// away once a full code is typed.
				if (s.length() == 10)
				{
					// 强制隐藏键盘
					if (imm.isActive())
					{
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		});

		edtPhone.addTextChangedListener(new TextChangedListener()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				for (int i = 0; i < s.length(); i++)
				{
					char temp = s.charAt(i);
					boolean result = ((temp <= '9' && temp >= '0'));
					// The first character must also be '1'; for "2138..." the toast fires at i=0.
					// An empty field skips the loop, so it gives no toast.
					if (!result || s.charAt(0) != '1')
					{
						toast("请输入正确手机号");
						break;
					}
				}
			}
		});

		loadDialog = new WaitingDialog(getActivity());
		
		
		tvshopname=(TextView) rootView.findViewById(R.id.tvshopname);
		rootView.findViewById(R.id.llshop).setOnClickListener(this);
		
		// Must run after the views exist, since it changes tvtip's visibility.
		getActivityOrigin();
	}
	
	private void getActivityOrigin(){
		// Matches on the class name suffix, so the host activity class is never referenced
		// directly; any other host counts as the add flow.
		if(getActivity().getClass().getName().endsWith("FollowupMoreActivity")){
			rootView.findViewById(R.id.tvtip).setVisibility(View.VISIBLE);
			isFromFollowup=true;
		}else{
			rootView.findViewById(R.id.tvtip).setVisibility(View.GONE);
			isFromFollowup=false;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.txt_scan:
			intent = new Intent();
			intent.setClass(getActivity(), ScannerActivity.class);
			startActivityForResult(intent, ScanQR);
			break;
		case R.id.llshop:
			if(isFromFollowup) UMHelper.onEvent(getActivity(), UMHelper.Click_Write_Reach_ChoiceDealer);
			else UMHelper.onEvent(getActivity(), UMHelper.Click_Add_Reach_ChoiceDealer);
			intent = new Intent(getActivity(), ShopActivity.class);
			// Started from the outermost ancestor fragment returned by getRootFragment rather than
			// from this nested fragment; the result is handled under SHOP_SELECT in
			// onActivityResult.
			getRootFragment().startActivityForResult(intent, SHOP_SELECT);
			break;
		case R.id.txt_check:
			if(isFromFollowup) UMHelper.onEvent(getActivity(), UMHelper.Click_Write_Reach_Test);
			else UMHelper.onEvent(getActivity(), UMHelper.Click_Add_Reach_Test);
			String input = edtCode.getText().toString();
			// Only the length is enforced here; the text watcher's character warning does not
			// block the upload.
			if (input.length() != 10)
			{
				toast("请输入10位客户识别码");
				break;
			}
			if(shopid<=0){
				toast("请选择店铺");
				break;
			}
			doGetRequest(Upload, UrlHelper.makeQRuploadUrl(input,shopid), CheckCodeJsonParser.class);
			// The dialog stays up and both buttons stay disabled until onRequestSucceed or
			// onRequestError resets them, so a second upload or query can't start meanwhile.
			loadDialog.show();
			txtQuery.setEnabled(false);
			txtCheck.setEnabled(false);
			break;
		case R.id.txt_query:
			if(isFromFollowup) UMHelper.onEvent(getActivity(), UMHelper.Click_Write_Reach_Search);
			else UMHelper.onEvent(getActivity(), UMHelper.Click_Add_Reach_Search);
			String inputPhone = edtPhone.getText().toString();
			if (inputPhone.length() != 11)
			{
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
	public void doNetworkInitRequest()
	{

	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] args)
	{
		BaseDataResult<Dealer> res;
		// This reset runs for every response, including the shop list and the code 0 detail
		// reload.
		if (loadDialog != null && loadDialog.isShowing())
			loadDialog.dismiss();
		if (txtCheck != null)
			txtCheck.setEnabled(true);
		if (txtQuery != null)
			txtQuery.setEnabled(true);
		switch (requestCode)
		{
		case SHOP_REQUEST: 
				if (response.getReturnCode() == 0)
				{
					 res = (BaseDataResult<Dealer>) response.getResult();
					if(res.getResourceList() != null)
					{
						// Example: a list [A (id 5), B (id 9)] sets shopid to 5 and shows A's
						// name. An empty or null list leaves shopid and the label unchanged.
						dealers = res.getResourceList();
						if (dealers.size() > 0)
						{
							shopid=dealers.get(0).getId();
							if(tvshopname!=null){
								tvshopname.setText(dealers.get(0).getName());
							}
						}
					}
				}
				else
				{
					toast(response.getMessage());
				}
				break;
		case Upload:
			if (response.getReturnCode() != 0)
			{
				toast(response.getMessage());
				break;
			}
			toast(response.getMessage());
			SalesUserCode data=(SalesUserCode) response.getResult();
			// The pending cache is checked first, and a hit is removed by phone before the sync
			// starts. If only the contact database has the customer, it is synced without removal;
			// if neither has it, nothing is synced or reloaded.
			Customer c=PendingCacheDB.getInstance().getCustomerByPhone(data.getCustomerPhone());
			if(c!=null){
				PendingCacheDB.getInstance().remove(data.getCustomerPhone());
				SyncContactsHandler.getInstance().start();
				// Request code 0 has no case in the switch below, so its response only triggers
				// the dialog and button reset above.
				doGetRequest(0, UrlHelper.makeGetCPSDetailUrl(c.getCustomerId()), CustomerDetailJsonLoader.class);
			}else{
				c=ContactDb.getInstance().getCustomerByPhone(data.getCustomerPhone());
				if(c!=null){
					SyncContactsHandler.getInstance().start();
					doGetRequest(0, UrlHelper.makeGetCPSDetailUrl(c.getCustomerId()), CustomerDetailJsonLoader.class);
				}
			}
			// A follow-up host gets RESULT_OK and closes; otherwise both fields are cleared for
			// the next entry.
			if(isFromFollowup){
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}else refresh();
			break;
		case Query:
			toast(response.getMessage());
			// The message is shown either way, but the phone field is cleared only when the return
			// code is 0.
			if (response.getReturnCode() == 0)
				if (edtPhone != null)
					edtPhone.setText("");
			break;
		}
	}



	@Override
	protected void onRequestError(int requestCode, int returnCode, String errorInfo, Object[] args)
	{
		if (loadDialog != null && loadDialog.isShowing())
			loadDialog.dismiss();
		if (txtCheck != null)
			txtCheck.setEnabled(true);
		if (txtQuery != null)
			txtQuery.setEnabled(true);
		toast(errorInfo);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from the scanner and the shop screen are ignored here.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}
		switch (requestCode)
		{
		case SHOP_SELECT:
			if(resultCode==Activity.RESULT_OK){
				Dealer dealer=(Dealer)data.getSerializableExtra("Dealer");
				if(dealer==null){
					toast("没有选择店铺");
					break;
				}
				shopid=dealer.getId();
				tvshopname.setText(dealer.getName());
			}
			
			break;
		case ScanQR:
			Bundle bundle = data.getExtras();
			if (bundle != null)
			{
				String result = bundle.getString("result");
				// The shop requirement is checked only after the scan result is read, so a scan
				// without a shop is thrown away.
				if(shopid<=0){
					toast("请选择店铺");
					return;
				}
				// Only codes with this prefix are accepted, and the prefix is stripped before
				// upload; prefix + "AB12CD34EF" sends "AB12CD34EF".
				if (result.startsWith("ATHMDEALER_"))
				{
					String scanCode = result.substring("ATHMDEALER_".length());
					doGetRequest(Upload, UrlHelper.makeQRuploadUrl(scanCode,shopid),CheckCodeJsonParser.class);
				}
				else
					toast("购车码无效，请重新输入");
			}
			break;
		}
	}

	private void getDealers()
	{
		doGetRequest(SHOP_REQUEST, UrlHelper.makeShopListUrl(), ShopJsonParser.class);
	}
	
	
	/**
	 * Set by getActivityOrigin; it picks the analytics events and what happens after a successful
	 * upload.
	 */
	private boolean isFromFollowup=false;
	
	
	/**
	 * Walks getParentFragment up to the top ancestor; it returns this fragment itself when it is
	 * not nested.
	 */
	private Fragment getRootFragment()
	{
		Fragment fragment=this;
		Fragment parent = this.getParentFragment();
		if (parent != null)
		{
			while (parent.getParentFragment() != null)
			{
				parent = parent.getParentFragment();
			}
			fragment=parent;
		}
		return fragment;
	}
	/**
	 * Clears both inputs; the selected shop is kept.
	 */
	private void refresh()
	{
		if (edtCode != null)
			edtCode.setText("");
		if (edtPhone != null)
			edtPhone.setText("");
	}

}
