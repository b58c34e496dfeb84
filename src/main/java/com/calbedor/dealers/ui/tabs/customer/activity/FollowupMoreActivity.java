/*
 * Hosts a screen for recording a follow-up on a customer, with four state buttons that pick one of
 * three fragment tabs and a save button. The customer and an optional existing Followup come in
 * through the launching Intent; without a Followup a new one is built, and only then can the state
 * buttons be used. The chosen state is kept both in the Followup and in the public FollowupState
 * field. Saving is handed to whichever fragment registered a FollowupListener or InvoiceListener,
 * and the public handler takes messages that show or dismiss the waiting dialog or finish the
 * screen with RESULT_OK.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.ui.base.BaseFragmentActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.Followup;
import com.calbedor.dealers.ui.tabs.fast.CheckCodeFragment;
import com.calbedor.dealers.ui.tabs.fast.InvoiceAddFragment;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.widget.WaitingDialog;

public class FollowupMoreActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Message codes for the handler, kept apart from the 1 to 4 codes it also handles so the two
	 * sets cannot collide.
	 */
	public final static int StartLoading = 0xAACC;
	public final static int StopLoading = 0xAABB;
	private TextView tvname;
	private ImageView imgsex;
	private TextView tvsave;
	private TextView tvstate_followuping;
	private TextView tvstate_dd;
	private TextView tvstate_cj;
	private TextView tvstate_zb;
	/**
	 * Tab to open first; initState sets it before initTabs reads it.
	 */
	private int currentIndex =0;
	private FragmentTabHost tabhost;
	// state 1 追踪中，2为成交 3为战败
	public int FollowupState;
	private boolean isModify=false;
	/**
	 * Registered by the tab fragments; the save click calls one of these, and a null listener only
	 * produces a toast.
	 */
	private FollowupListener followupListener;
	private InvoiceListener inviceListener;
	private Customer customer;
	public interface FollowupListener
	{
		public void saveFollowup();
	}
	public interface InvoiceListener
	{
		public void saveInvoice();
	}
	public void setFollowupListener(FollowupListener
			followupListener){
		this.followupListener=followupListener;
	}
	public void clearFollowupListener(){
		this.followupListener=null;
	}
	public void  setInviceListener(InvoiceListener inviceListener)
	{
		this.inviceListener=inviceListener;
	}
	public void clearInviceListener(){
		this.inviceListener=null;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_followup_more_activity);
		initUI();

	}
	private WaitingDialog loadingDialog;
	private void initUI(){
		findViewById(R.id.btnback).setOnClickListener(this);
		tvsave = (TextView) findViewById(R.id.tvsave);
		tvsave.setOnClickListener(this);
		tvname = (TextView)findViewById(R.id.txtname);
		imgsex = (ImageView)findViewById(R.id.imgsex);

		tvstate_followuping = (TextView) findViewById(R.id.tvstate_followuping);
		tvstate_followuping.setOnClickListener(this);
		tvstate_dd= (TextView) findViewById(R.id.tvstate_dd);
		tvstate_dd.setOnClickListener(this);
		tvstate_cj= (TextView) findViewById(R.id.tvstate_cj);
		tvstate_cj.setOnClickListener(this);
		tvstate_zb= (TextView) findViewById(R.id.tvstate_zb);
		tvstate_zb.setOnClickListener(this);
		loadingDialog = new WaitingDialog(FollowupMoreActivity.this);
		// Order matters: the views must already be found, and getIntentData runs initState, which
		// sets currentIndex before initTabs opens that tab.
		getIntentData();
		initTabs();
	}
	private Followup followup;
	private void getIntentData(){
		Intent data= getIntent();
		if(data.hasExtra("_Customer"))
		{
			customer=(Customer)data.getSerializableExtra("_Customer");
			tvname.setText(customer.getShowName());
			// Sex 0 gets the male drawable; any other value gets the other drawable.
			if(customer.getSex()==0){
				imgsex.setBackgroundResource(R.drawable.male_bg);
			}else{
				imgsex.setBackgroundResource(R.drawable.famale_bg);
			}
		}
		// A passed Followup means editing an existing record. Otherwise a new one is filled with
		// the customer's id, remote id -1, type 3000 and the current account's name.
		if(data.hasExtra("Followup"))
		{
			isModify=true;
			followup=(Followup)data.getSerializableExtra("Followup");

		}else
		{
			isModify=false;
			followup=new Followup();
			followup.setCid(customer.getCustomerId());
			followup.setRemoteid(-1);
			followup.setType(3000);
			followup.setOperator(AccountDB.getInstance().getAccount().getSname());
		}
		// State buttons are enabled only for a new Followup, so an edited record keeps its state.
		setViewState(!isModify);
	}
	private void setViewState(boolean flag)
	{
		// Editing starts from the Followup's own state; a new record starts from the customer's
		// state, which initState copies into the Followup. For example, customer state 2 gives
		// Followup state 2, tab 2 and the "提交" label.
		if(isModify)
		{
			tvsave.setText("修改");
			initState(followup.getState());
		}
		else  {
			initState(customer.getState());
			if(followup.getState()==2){				
				tvsave.setText("提交");
			}else{				
				tvsave.setText("确定");
			}
		}
		tvstate_followuping.setEnabled(flag);
		tvstate_dd.setEnabled(flag);
		tvstate_cj.setEnabled(flag);
		tvstate_zb.setEnabled(flag);
		// Text is only greyed here and never restored, since this runs once per screen.
		if(!flag)
		{
			tvstate_followuping.setTextColor(getResources().getColor(R.color.grey_txt));
			tvstate_dd.setTextColor(getResources().getColor(R.color.grey_txt));
			tvstate_cj.setTextColor(getResources().getColor(R.color.grey_txt));
			tvstate_zb.setTextColor(getResources().getColor(R.color.grey_txt));
		}
	}

	private void initTabs() {
		tabhost=(FragmentTabHost)findViewById(android.R.id.tabhost);
		tabhost.setup(this,getSupportFragmentManager(),
				R.id.realtabcontent);

		// Tab indices are 0 for FollowupFragment, 1 for CheckCodeFragment and 2 for
		// InvoiceAddFragment; ChangeScreen and initState rely on this order.
		tabhost.addTab(buildTabSpec("state_followup", 0,
				R.drawable.btn_back), FollowupFragment.class, null);       
		tabhost.addTab(buildTabSpec("state_dd", 0, R.drawable.btn_back),
				CheckCodeFragment.class, null);
		tabhost.addTab(buildTabSpec("state_cj", 0, R.drawable.btn_back),
				InvoiceAddFragment.class, null);
		tabhost.setCurrentTab(currentIndex);
	}

	private TabHost.TabSpec buildTabSpec(String tag,int resLabel,int resIcon){
		// The indicator gets empty text and the given icon.
		return tabhost.newTabSpec(tag).setIndicator("",getResources().getDrawable(resIcon));
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Hides the soft keyboard first, then maps positions 0, 1 and 2 to the same tab and position 3
	 * to tab 0. Any other position leaves the tab unchanged.
	 */
	private void ChangeScreen(int position){
		InputMethodManager imm = (InputMethodManager) 
				getSystemService(INPUT_METHOD_SERVICE);   
		if (imm.isActive()) {   
			imm.hideSoftInputFromWindow(tabhost.getWindowToken(), 0);   
		}  
		switch (position) {
		case 0:
			tabhost.setCurrentTab(0);
			break;
		case 1:
			tabhost.setCurrentTab(1);
			break;
		case 2:
			tabhost.setCurrentTab(2);

			break;
		case 3:
			tabhost.setCurrentTab(0);
			break;
		default:
			return;			
		}
	}

	/**
	 * Clears all four selections so only the tapped button stays selected. The tvstate_dd state
	 * hides save, and the deal state gets the submit label.
	 */
	private void setState(int id){
		findViewById(R.id.tvstate_followuping).setSelected(false);
		findViewById(R.id.tvstate_dd).setSelected(false);
		findViewById(R.id.tvstate_cj).setSelected(false);
		findViewById(R.id.tvstate_zb).setSelected(false);
		findViewById(id).setSelected(true);	
		if(id==R.id.tvstate_dd)
		{
			tvsave.setVisibility(View.GONE);
		}
		else
		{
			tvsave.setVisibility(View.VISIBLE);
		}
		if(id==R.id.tvstate_cj){
			tvsave.setText("提交");
		}else
		{
			tvsave.setText("确定");
		}
	}

	/**
	 * Maps a state to a selected button, Followup state and start tab: 1 gives tab 0, 2 gives tab
	 * 2, 3 gives tab 0 and 4 gives tab 1 with save hidden. Any other value is treated as 1. Other
	 * selections are not cleared, so this suits only the first setup.
	 */
	private void initState(int state) {
		switch (state) {
		case 1:
			findViewById(R.id.tvstate_followuping).setSelected(true);
			followup.setState(1);
			FollowupState=1;
			currentIndex = 0;
			break;
		case 2:
			findViewById(R.id.tvstate_cj).setSelected(true);
			followup.setState(2);
			FollowupState=2;
			currentIndex = 2;
			break;
		case 3:
			findViewById(R.id.tvstate_zb).setSelected(true);
			followup.setState(3);
			FollowupState=3;
			currentIndex = 0;
			break;
		case 4:
			findViewById(R.id.tvstate_dd).setSelected(true);
			followup.setState(4);
			FollowupState=4;
			currentIndex = 1;
			tvsave.setVisibility(View.GONE);
			break;
		default:
			findViewById(R.id.tvstate_followuping).setSelected(true);
			followup.setState(1);
			FollowupState=1;
			currentIndex = 0;
			break;
		}
	}

	/**
	 * Codes 1, 2 and 3 all close the screen with RESULT_OK, while 4 only dismisses the waiting
	 * dialog.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			msg.getData();
			switch (msg.what) {
			case StopLoading:
				loadingDialog.dismiss();
				break;
			case StartLoading:
				loadingDialog.show();
				break;
			case 1:  
				setResult(RESULT_OK);
				finish();
				break;
			case 2:
				setResult(RESULT_OK);
				finish();				
				break;
			case 3:
				setResult(RESULT_OK);
				finish();
				break;
			case 4:
				loadingDialog.dismiss();
				break;
			}

		}



	};

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.btnback:
			finish();
			break;
		case R.id.tvsave:
			// State 2 saves through the invoice listener, and states 0, 1 and 3 save through the
			// followup listener. State 4 starts nothing, and its button is hidden in that state
			// anyway.
			if(followup.getState()==2)
			{	 
				UMHelper.onEvent(FollowupMoreActivity.this, UMHelper.Click_Write_Deal_Done);
				if(inviceListener!=null){
					inviceListener.saveInvoice();
				}
				else {
					toast("没有响应处理");
				}
			}else if(followup.getState()==0||
					followup.getState()==1||    
					followup.getState()==3){
				UMHelper.onEvent(FollowupMoreActivity.this, UMHelper.Click_WriteDone);
				if(followupListener!=null){
					followupListener.saveFollowup();
				}else
				{
					toast("没有响应处理");
				}
			}

			break;
		case R.id.tvstate_followuping:

			// Each state button sets both state copies, updates the selection and label, and then
			// switches tabs; the defeat state shares tab 0 with the tracking state.
			followup.setState(1);
			FollowupState=1;
			setState(id);
			ChangeScreen(0);
			break;
		case R.id.tvstate_cj:
			UMHelper.onEvent(FollowupMoreActivity.this, UMHelper.Click_Write_Deal);
			followup.setState(2);
			FollowupState=2;
			setState(id);
			ChangeScreen(2);
			break;
		case R.id.tvstate_zb:
			UMHelper.onEvent(FollowupMoreActivity.this, UMHelper.Click_Write_Defeat);
			followup.setState(3);
			FollowupState=3;
			setState(id);
			ChangeScreen(3);
			break;
		case R.id.tvstate_dd:
			UMHelper.onEvent(FollowupMoreActivity.this, UMHelper.Click_Write_Reach);
			followup.setState(4);
			FollowupState=4;
			setState(id);
			ChangeScreen(1);
			break;

		default:
			break;
		}
	}

}
