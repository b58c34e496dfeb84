/*
 * Shows one customer's details and the actions that can be taken on them. The customer comes from
 * the "_Customer" intent extra and is replaced by a local contact or pending-cache copy. Base
 * info, follow-ups and the latest schedule are filled from local tables, and then the server
 * detail request runs. A successful detail request chains an evaluation request, and a non-empty
 * result enables the forecast button, whose click fetches the protocol config and opens the
 * evaluation or protocol screen. Listeners on four database singletons are paired between onCreate
 * and onDestroy. Follow-up changes refill the list at once, while the other three set flags that
 * onResume consumes.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.db.MyDadabase;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.handler.ContactHandler;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.calendar.activity.AddSchedule;
import com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.adapter.FollowupAdapter;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomerDetailJsonLoader;
import com.calbedor.dealers.ui.tabs.customer.entity.Followup;
import com.calbedor.dealers.ui.tabs.customer.entity.KV;
import com.calbedor.dealers.ui.tabs.customer.entity.KVListJsonParser;
import com.calbedor.dealers.ui.tabs.customer.entity.UserEvaluation;
import com.calbedor.dealers.ui.tabs.customer.entity.UserEvaluationJsonParser;
import com.calbedor.dealers.ui.tabs.me.CheckCodeActivity;
import com.calbedor.dealers.ui.tabs.me.InvoiceAddActivity;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.TimeUtil;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.CustomerDetailMenu;
import com.calbedor.dealers.widget.NoneRefreshPullView;
import com.calbedor.dealers.widget.RollImageView;

import java.util.List;

/**
 * Network request codes are dispatched in onRequestSucceed and onRequestError, and activity
 * request codes in onActivityResult, so values must stay distinct within each dispatch.
 */
public class CustomerDetailActivity extends BaseActivity{
	//获取客户详细信息
	private static final int CustomerDetailRequest=0;
	
	//修改用户信息
	private static final int ModifyCustomer=1;
	
	//转发用户
	private static final int ForwardCustomer=2;
	
	//删除用户
	private static final int DeleteCustomer=3;
	
	//设置日历
	private static final int SetSchedule=4;
			
	//pull
	private static final int PullRequest=5;
	//填充跟进记录
	private static final int FollowupBack=7;
	//请求用户评估标记
	private static final int Evaluation_Request = 43707;
	//请求评估标记协议
	private static final int EvalProtocol_Request = 43724;
	
	// 客户详细状态
	private Customer customer;
		
	/**
	 * Bound in fillStaticUI; fillBaseData writes to them and needs them non-null.
	 */
	private TextView tvname,tvordername,tvordernameright,tvlevel,tvphone,tvdatetime,tvevent,tvsms,
			tvforcastlevel;
	private TextView tvphoneattribute;
	private TextView imgsms;
	private RollImageView imgsex;
	private ListView followuplist;
	private NoneRefreshPullView noneRefreshView;
	private FollowupAdapter adapter;
	private LinearLayout llsms;
	private LinearLayout llremind;
	private LinearLayout llGuide;
	private SharedPreferences sp;
	// 自带菜单
	private CustomerDetailMenu menu;
	private boolean isFormPending = false;// 该记录是否来自线索库
	/**
	 * Latest schedule for this customer, or null. fillSchedule refreshes it, and it is passed to
	 * AddSchedule when the reminder row is tapped.
	 */
	private Schedule schedule = null;
	public static String FirstCustomer = "FirstCustomer";
	
	/***
	 * 是否由客户刷新卡片触发的重新加载记录
	 */
	private static boolean isRefreshPullFlag = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Intent data=getIntent();
		// Created once per activity; fillStaticUI attaches it to the follow-up list, and
		// fillFollowup replaces its data.
		adapter=new FollowupAdapter(this);
				
		// Only the presence of the "IsPending" extra matters, not its value, in choosing the menu
		// variant.
		if(data.hasExtra("IsPending")){
			menu = new CustomerDetailMenu(this, "pending");
		}else{
			menu = new CustomerDetailMenu(this, "customer");
		}
		setContentView(R.layout.customer_detail_activity);
		
		// The same four listeners are removed in onDestroy, so registration spans exactly this
		// activity's lifetime.
		FollowupDB.getInstance().addDataChangedListern(followupDbChanged);
		ContactDb.getInstance().addDataChangedListern(contactDbChanged);
		PendingCacheDB.getInstance().addDataChangedListern(pendingCacheDdChanged);
		ScheduleDB.getInstance().addDataChangedListern(scheduleDbChanged);
		
		// One-time guide overlay. On the first visit the counter reads 0, so the overlay shows and
		// 1 is committed; every later visit reads 1 and hides it.
		int count = SPHelper.getInstance().getInt("FirstIntoCustomerDetail", 0);
		llGuide = (LinearLayout) findViewById(R.id.ll_guid);
		if(count < 1){
			llGuide.setVisibility(View.VISIBLE);
			llGuide.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					llGuide.setVisibility(View.GONE);					
				}		
			});
			llGuide.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets the touch continue to normal handling, so a tap both
					// hides the overlay here and reaches the click listener.
					llGuide.setVisibility(View.GONE);	
					return false;
				}
			});
			SPHelper.getInstance().commitInt("FirstIntoCustomerDetail", count+1);
		}else{
			llGuide.setVisibility(View.GONE);
		}

		
	}
	/**
	 * Returns whichever customer object was last resolved. onResume can replace it after table
	 * changes, so callers should not hold on to it.
	 */
	public Customer getCurrentCustomer(){
		return this.customer;
	}
	@Override
	protected void onResume() {
		super.onResume();		
		UMHelper.onEvent(this, UMHelper.View_CustomerDetailPage);
		//联系人表变化后，若该用户仍存在则更新用户信息
		if(contactDbChangedFlag&&ContactDb.getInstance().isExist(customer.getCustomerId())){
			customer=ContactDb.getInstance().getCustomerById(customer.getCustomerId());
			fillBaseData();
		}
		//线索表变化后，若该用户仍存在则更新用户信息
		if(pendingCacheDdChangedFlag&&PendingCacheDB.getInstance().isExit(customer.getCustomerId())){
			customer=PendingCacheDB.getInstance().getCustomerById(customer.getCustomerId());
			fillBaseData();
		}
		// Refills the reminder row only if a schedule change was seen since the last resume.
		if(scheduleDbChangedFlag){
			fillSchedule();
		}
		// Flags are cleared whether or not a refresh happened, so a change for a customer no
		// longer in either table is dropped.
		contactDbChangedFlag=false;
		pendingCacheDdChangedFlag=false;
		scheduleDbChangedFlag=false;
	}
	
	 @Override
	 protected void fillStaticUI(){
		super.fillStaticUI();
		tvname=(TextView)findViewById(R.id.tvname);
		tvordername=(TextView)findViewById(R.id.tvordername);
		tvordernameright= (TextView)findViewById(R.id.tvordernameright);
		tvphoneattribute=(TextView)findViewById(R.id.tvphoneattribute);

		tvlevel=(TextView)findViewById(R.id.tvlevel);//用户等级

		tvforcastlevel =(TextView)findViewById(R.id.tvforcastlevel);//预估意向程度
		tvphone=(TextView)findViewById(R.id.tvphone);//手机号码
		tvevent=(TextView)findViewById(R.id.tvevent);//日历事件
		tvdatetime=(TextView)findViewById(R.id.tvdatetime);//日历事件时间
		 
		 
		imgsex=(RollImageView)findViewById(R.id.imgsex);//性别icon
		noneRefreshView=(NoneRefreshPullView)findViewById(R.id.pullview);
		// Pull-to-refresh on the card is handled by pullUpdateHandle.
		noneRefreshView.setUpdateHandle(pullUpdateHandle);
		
		followuplist=(ListView)findViewById(R.id.followuplist);
		followuplist.setAdapter(adapter);
		followuplist.setOnItemLongClickListener(onItemClick);
		llremind=(LinearLayout)findViewById(R.id.ll_remind);
		tvevent=(TextView)findViewById(R.id.tvevent);
		tvdatetime=(TextView)findViewById(R.id.tvdatetime);
		
		llsms=(LinearLayout)findViewById(R.id.sms);
		imgsms=(TextView)findViewById(R.id.imgsms);//短信icon
		tvsms=(TextView)findViewById(R.id.tvsms);//短信文字
		findViewById(R.id.baseinfo).setOnClickListener(this);
		findViewById(R.id.llcustomer).setOnClickListener(this);
		findViewById(R.id.forecast).setOnClickListener(this);
		findViewById(R.id.forecast).setEnabled(false);
		findViewById(R.id.call).setOnClickListener(this);
		findViewById(R.id.sms).setOnClickListener(this);
		findViewById(R.id.followup).setOnClickListener(this);
		findViewById(R.id.btnback).setOnClickListener(this);
		findViewById(R.id.llmore).setOnClickListener(this);
		// Resolution order: start from the "_Customer" extra, then replace it with the contact
		// copy, then with the pending-cache copy. The extra must be present, because customer is
		// dereferenced at once here and again below.
		Intent data = getIntent();
		if(data!=null){
			customer = (Customer) data.getSerializableExtra("_Customer");
			if (ContactDb.getInstance().isExist(customer.getCustomerId())) {
				customer = ContactDb.getInstance().getCustomerById(customer.getCustomerId());
			}
			if(PendingCacheDB.getInstance().isExit(customer.getCustomerId())){
				customer = PendingCacheDB.getInstance().getCustomerById(customer.getCustomerId());
			}
			/*
			 * 填充客户基本信息
			 */
			fillBaseData();
		}

		// Local data is shown first; the server request result arrives later in onRequestSucceed.
		fillFollowup();
		fillSchedule();
		doGetRequest(CustomerDetailRequest, UrlHelper.makeGetCPSDetailUrl(customer.getCustomerId()), CustomerDetailJsonLoader.class);
	}
	/*
	 * 填充客户跟进记录
	 */
	private void fillFollowup(){
		// If the table returns null, the list keeps its previous data. Otherwise it scrolls to the
		// last row, the newest if rows are ordered by time.
		List<Followup> datas=FollowupDB.getInstance().getAllByCid(customer.getCustomerId());

		if(datas!=null){
			adapter.setData(datas);
			adapter.notifyDataSetChanged();
			followuplist.setSelection(adapter.getCount() - 1);
		}

	}
	/*
	 * 填充客户最新设置的事件，如果有设置
	 */
	private void fillSchedule(){
		// Takes the first element as the latest, relying on the ordering of
		// getLastestScheduleByCid.
		List<Schedule> list = ScheduleDB.getInstance().getLastestScheduleByCid(customer.getCustomerId());

		if(list!=null&&list.size()>0){
			schedule=list.get(0);
		}else{
			schedule=null;
		}
		// The row is shown only when a schedule with a non-null event exists. Otherwise it becomes
		// INVISIBLE, keeping its space, and disabled, and no click listener is attached.
		if(schedule!=null&&schedule.getEvent()!=null){
			llremind.setVisibility(View.VISIBLE);
			llremind.setEnabled(true);
			llremind.setOnClickListener(this);
			tvevent.setText(schedule.getEvent());
			Logger.i(this, schedule.getDatetime());
			tvdatetime.setText(TimeUtil.toFormatItemDateTime(schedule.getDatetime()));
			
		}else{
			llremind.setVisibility(View.INVISIBLE);
			llremind.setEnabled(false);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FollowupDB.getInstance().removeDataChangedListern(followupDbChanged);
		ContactDb.getInstance().removeDataChangedListern(contactDbChanged);
		ScheduleDB.getInstance().removeDataChangedListern(scheduleDbChanged);
		PendingCacheDB.getInstance().removeDataChangedListern(pendingCacheDdChanged);
	}
	/**
	 * Requests fresh detail only when online. In either case, after 500 ms it ends the pull
	 * animation and refills follow-ups from the local table.
	 */
	private NoneRefreshPullView.UpdateHandle pullUpdateHandle=new NoneRefreshPullView.UpdateHandle() {
		@Override
		public void onUpdate() {
			if(NetworkStateWatcher.isNetworkEnable()){
				// The flag is static, so it is shared across instances. While it is set,
				// followupDbChanged skips refills, so the list refills once at the end of the
				// window.
				isRefreshPullFlag = true;
				doGetRequest(CustomerDetailRequest, UrlHelper.makeGetCPSDetailUrl(customer.getCustomerId()), CustomerDetailJsonLoader.class);
			}
			noneRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					noneRefreshView.endUpdate();
					isRefreshPullFlag = false;
					fillFollowup();
				}
			}, 500);
		}
	};
	/*
	 * 填充用户基本信息
	 */
	private void fillBaseData() {
		if (customer!=null) {
			// Sex 1 selects the female icon; any other value, including 0, selects the male icon.
			if(customer.getSex()==1){
				imgsex.setBackgroundResource(R.drawable.imgfemale);
			}else{
				imgsex.setBackgroundResource(R.drawable.imgmale);
			}
				tvname.setText(customer.getShowName());
				
				/*
				 * 如果备注姓名有效，同时显示原姓名
				 */
				if(StringHelper.isValid(customer.getCustomerNoteName())){
					tvordername.setText("("+customer.getCustomerName());
					tvordername.setVisibility(View.VISIBLE);
					tvordernameright.setVisibility(View.VISIBLE);
				}else{
					tvordername.setVisibility(View.GONE);
					tvordernameright.setVisibility(View.GONE);
				}

				// States 2, 3 and 4 display the state text instead of the mark level.
				if(customer.getState()==3||customer.getState()==2||customer.getState()==4){
					tvlevel.setText(customer.getShowState());
				}else{
					tvlevel.setText(customer.getShowMarkLevel());
				}
				tvforcastlevel.setText(customer.getShowForecastLevel());
				tvphone.setText(customer.getCustomerPhone());
				// SMS is disabled unless the phone is exactly 11 characters starting with "1". For
				// example, "1234567890" has 10 characters and disables it. No branch here
				// re-enables it.
				if(tvphone.getText().toString().length()!=11||(!tvphone.getText().toString().startsWith("1"))){
					llsms.setEnabled(false);
					imgsms.setBackgroundResource(R.drawable.sms_unable);
					tvsms.setTextColor(getResources().getColor(R.color.grey_txt));
				}
				tvphoneattribute.setText(customer.getPhoneAttribute());
				
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens the same menu as the "more" button.
		if(keyCode==KeyEvent.KEYCODE_MENU){
			menu.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.ll_remind:
			UMHelper.onEvent(this, UMHelper.Click_CustomerDetailPage_Remind);
			Intent remindIntent= new Intent(this, AddSchedule.class);
			// An existing schedule is passed so AddSchedule can edit it. It is started without a
			// result, so changes come back through the scheduleDbChanged flag in onResume.
			if(schedule!=null){
				remindIntent.putExtra("_Schedule", schedule);
			}
			remindIntent.putExtra("_Customer", customer);
			startActivity(remindIntent);
			break;
		case R.id.llmore:
			UMHelper.onEvent(this, UMHelper.Click_CustomerDetailPage_Add);
			menu.show();
			break;
		case R.id.llcustomer:
			Intent intent= new Intent(this,CustomerBaseInfoActivity.class);
			intent.putExtra("_Customer", customer);
			// Started for result under ModifyCustomer.
			startActivityForResult(intent, ModifyCustomer);
			break;
		case R.id.forecast:
			// Reachable only after the evaluation request has enabled the forecast view. Asks for
			// the "evaluprotocol" config, and the reply is handled under EvalProtocol_Request.
			doGetRequest(EvalProtocol_Request, UrlHelper.getAppConfParam("evaluprotocol"), KVListJsonParser.class);
			break;
		case R.id.call:
			UMHelper.onEvent(this, UMHelper.Click_CustomerDetailPage_TEL);
			UMHelper.onEvent(this, UMHelper.View_CustomerDetailPage_TELDialog);
			// The last argument says whether the customer is still a pending lead. On success, a
			// customer removed from the pending cache (count > 0) is added to contacts. A type
			// 2001 follow-up is then stored with the account name as operator and tname, and the
			// follow-up listener refills the list.
			ContactHandler.getInstance().call(this, customer, PendingCacheDB.getInstance().isExit(customer.getCustomerId()),this,new ContactHandler.ContactCallback() {
				
				@Override
				public void onSuccess() {
					UMHelper.onEvent(CustomerDetailActivity.this, UMHelper.Event_CustomerDetailPage_TEL_T);
					if(PendingCacheDB.getInstance().remove(customer.getCustomerId())>0){
						ContactDb.getInstance().add(customer);
					}
					Followup followup=new Followup();
					followup.setCid(customer.getCustomerId());					
					followup.setDatetime(System.currentTimeMillis());
					followup.setOperator(AccountDB.getInstance().getAccount().getSname());
					followup.setType(2001);
					followup.setTname(AccountDB.getInstance().getAccount().getSname());
					FollowupDB.getInstance().addFollowup(followup);
				}
				
				@Override
				public void onCancel() {
					
				}
			});
			break;
		case R.id.sms:
			UMHelper.onEvent(this, UMHelper.Click_CustomerDetailPage_SMS1);
			// Same flow as the call, but the stored follow-up has type 2002.
			ContactHandler.getInstance().sendSMS(this, customer, PendingCacheDB.getInstance().isExit(customer.getCustomerId()), this,new ContactHandler.ContactCallback() {
				
				@Override
				public void onSuccess() {
					UMHelper.onEvent(CustomerDetailActivity.this, UMHelper.Event_CustomerDetailPage_SMS_T);
					if(PendingCacheDB.getInstance().remove(customer.getCustomerId())>0){
						ContactDb.getInstance().add(customer);
					}
					Followup followup=new Followup();
					followup.setCid(customer.getCustomerId());										
					followup.setDatetime(System.currentTimeMillis());
					followup.setOperator(AccountDB.getInstance().getAccount().getSname());
					followup.setType(2002);
					followup.setTname(AccountDB.getInstance().getAccount().getSname());		

					FollowupDB.getInstance().addFollowup(followup);
				}
				
				@Override
				public void onCancel() {
					
				}
			});
			break;
		case R.id.followup:
			UMHelper.onEvent(this, UMHelper.Click_CustomerDetailPage_Write);
			Intent followupIntent= new Intent(this,FollowupMoreActivity.class);
			followupIntent.putExtra("_Customer", customer);
			// Started for result under FollowupBack, so a RESULT_OK return refills the list.
			startActivityForResult(followupIntent, FollowupBack);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onRequestSucceed(int requestCode, Response response,Object[] objs) {
		switch (requestCode) {
		case CustomerDetailRequest:
			// The detail response body is not used here. Success only chains the evaluation
			// request, and this also happens after each pull refresh.
			if(requestCode==CustomerDetailRequest){
				doGetRequest(Evaluation_Request, UrlHelper.makeUserEvaluation(customer.getCustomerId()), UserEvaluationJsonParser.class);
			}
			break;
		case DeleteCustomer:			
			// Return code 0 purges every local trace of the customer: contact, pending entry,
			// follow-ups, schedule alarms and schedule rows. The activity then finishes. Any other
			// code only shows the server message and stays on this screen.
			if (response.getReturnCode() == 0) {
				UMHelper.onEvent(this, UMHelper.Event_DEL_T, UMHelper.CustomerDetailPage);
				ContactDb.getInstance().delete(customer.getCustomerId());
				PendingCacheDB.getInstance().remove(customer.getCustomerId());
				FollowupDB.getInstance().deleteFollowupByCid(customer.getCustomerId());
				// Alarms are cancelled before the schedule rows are deleted, because the schedules
				// to cancel are read from those rows.
				List<Schedule> schedules=ScheduleDB.getInstance().getLastestScheduleByCid(customer.getCustomerId());
				for (Schedule schedule : schedules) {
					AlarmManager.getInstance().cancelAlarm(schedule);
				}
				ScheduleDB.getInstance().deleteSchedulesByCid(customer.getCustomerId());			
			} else {
				toast(response.getMessage());
				break;
			}
			finish();
			break;
		
		case Evaluation_Request:
			if (response.getReturnCode() == 0) {
                // Kept so it can be attached when the evaluation or protocol screen is opened.
                userEvaluation = (UserEvaluation)response.getResult();
                if(!userEvaluation.getList().isEmpty() && userEvaluation.getList().size()>0){
                	findViewById(R.id.forecast).setEnabled(true);
                }

            }

			break;
		case EvalProtocol_Request:
			if (response.getReturnCode() == 0) {				
				List<KV> dataKvs = (List<KV>)response.getResult();
				
				// An empty config list resets the stored protocol state to 0 and opens the
				// protocol screen. The loop below then runs zero times.
				if (dataKvs.size() < 1) {
					SPHelper.getInstance().setEvalProtocolState(0);
					Intent intent = new Intent();
	                intent.setClass(CustomerDetailActivity.this, EvalProtocolActivity.class);
	                intent.putExtra("_Customer", customer);
	                if(userEvaluation!=null&&!userEvaluation.getList().isEmpty() && userEvaluation.getList().size()>0){
	                	intent.putExtra("CustomerEvaluation", userEvaluation);
	                }
	                startActivity(intent);
				}
				
				for (int i = 0; i < dataKvs.size(); i++) {
					KV kv = dataKvs.get(i);
					// Only the first "evaluprotocol" entry is used, and break stops the scan.
					// Value 1 opens CustomerEvaluationActivity and any other value opens
					// EvalProtocolActivity. A non-empty list without this key opens nothing.
					if (kv.getDataKey().equals("evaluprotocol")) {
						int value = Integer.valueOf(kv.getDataValue());
						SPHelper.getInstance().setEvalProtocolState(value);
						Intent intent = new Intent();
						if (value == 1) {
			                intent.setClass(CustomerDetailActivity.this, CustomerEvaluationActivity.class);
						} else {
							intent.setClass(CustomerDetailActivity.this, EvalProtocolActivity.class);
						}
		                intent.putExtra("_Customer", customer);
		                if(userEvaluation!=null&&!userEvaluation.getList().isEmpty() && userEvaluation.getList().size()>0){
		                	intent.putExtra("CustomerEvaluation", userEvaluation);
		                }
		                startActivity(intent);
		                break;
					}
				}
			} else {
				toast(response.getMessage());
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onRequestError(int requestCode, int resultCode, String message,Object[] objs) {
		// Only delete and protocol failures are shown to the user. Detail or evaluation failures
		// are silent, and the forecast button stays disabled.
		switch (requestCode) {
		case DeleteCustomer:
			UMHelper.onEvent(this, UMHelper.Event_DEL_F, UMHelper.CustomerDetailPage);
			toast(message);
			break;
		case EvalProtocol_Request:
			toast(message);
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ModifyCustomer:
			if(resultCode==RESULT_OK){
				data.getStringExtra("CustomerNoteName");
			}
			break;
		case ForwardCustomer:			
			// A successful forward closes this screen, since the customer has been handed off.
			if(resultCode==RESULT_OK){
				UMHelper.onEvent(this, UMHelper.Event_FWD_T, UMHelper.CustomerDetailPage);
				Logger.i(this, "转发返回");
				finish();
			}else{
				UMHelper.onEvent(this, UMHelper.Event_FWD_F, UMHelper.CustomerDetailPage);
			}
			break;
		case SetSchedule:
			// Refills the reminder row only when AddSchedule returns RESULT_OK.
			if(resultCode==RESULT_OK){
				Logger.i(this, "查看设置日历返回");
				fillSchedule();
			}
			break;
		case FollowupBack:
			Logger.i(this, "设置跟进记录返回");
			// The follow-up listener may already have refilled the list; this refill is repeated
			// on RESULT_OK.
			if(resultCode==RESULT_OK){
				fillFollowup();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 转发用户
	 */
	public void forwardCustomer(){
		UMHelper.onEvent(this, UMHelper.Click_FWD, UMHelper.CustomerDetailPage);
		// Forwarding is blocked while the customer is still in the pending cache.
		if(PendingCacheDB.getInstance().isExit(customer.getCustomerId())){
			toast("尚有未处理的线索");
		}else{
			Intent intent= new Intent();
			intent.setClass(this,ForwordActivity.class);
			intent.putExtra("_Customer", customer);
			startActivityForResult(intent, ForwardCustomer);
		}
	}
	
	/**
	 * 删除用户
	 */
	public void deleteCustomer(){
		// Uses the same pending-cache guard as forwarding. Confirming sends the delete POST, whose
		// outcome arrives under DeleteCustomer in onRequestSucceed or onRequestError.
		if(PendingCacheDB.getInstance().isExit(customer.getCustomerId())){
			toast("尚有未处理的线索");
		}else {
			ConfirmDialog delDialog = new ConfirmDialog(this);
			delDialog.setBtnName("删除", "取消");
			delDialog.setInfo("确定删除" + customer.getShowName() + "?");
			delDialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {
				@Override
				public void onOkClick() {
					UMHelper.onEvent(CustomerDetailActivity.this, UMHelper.Click_DEL, UMHelper.CustomerDetailPage);
					doPostRequest(DeleteCustomer, UrlHelper.makeDeleteCustomerUrl(), PostParamsHelper.makeDeleteCustomerParam(customer.getCustomerId()), NoResultParser.class);
				}

				@Override
				public void onCancelClick() {

				}
			});
			delDialog.show();
		}
	}
	/**
	 * 设置提醒
	 */
	public void setSchedule(){
		// Started for result under SetSchedule, so RESULT_OK triggers fillSchedule.
		Intent intent= new Intent(this,AddSchedule.class);
		intent.putExtra("_Customer", customer);
		startActivityForResult(intent,SetSchedule);
	}
	
	/**
	 * 打开验证页面，手机号有效时带上客户手机号
	 */
	public void checkCode(){
		Intent intent= new Intent(this,CheckCodeActivity.class);
		// Uses the same 11-digit, leading "1" rule as the SMS check in fillBaseData; otherwise the
		// screen opens without a phone.
		if(customer.getCustomerPhone().length()==11&&customer.getCustomerPhone().startsWith("1")){
			intent.putExtra("CustomerPhone", customer.getCustomerPhone());
		}
		startActivity(intent);
	}

	/**
	 * 查看实销凭证
	 */
	public void checkInvoice(){
		Intent intent = new Intent(this, InvoiceAddActivity.class);
		intent.putExtra("_Customer", customer);
		startActivity(intent);
	}
	
	/*
	 * 重新请求客户详情并刷新跟进记录
	 */
	private void doRequest(int requestCode){
		// Online, it requests the detail and ends the pull after 1000 ms. Offline, it ends the
		// pull only when requestCode is PullRequest. In both cases it refills follow-ups
		// immediately from the local table.
		if(NetworkStateWatcher.isNetworkEnable()){
			doGetRequest(CustomerDetailRequest, UrlHelper.makeGetCPSDetailUrl(customer.getCustomerId()), CustomerDetailJsonLoader.class);
			noneRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					noneRefreshView.endUpdate();
				}
			}, 1000);
		}else if(requestCode==PullRequest){
			noneRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					noneRefreshView.endUpdate();
				}
			}, 1000);
		}
		fillFollowup();
	}
	
	
	private MyDadabase.DatabaseChangedListener followupDbChanged=new MyDadabase.DatabaseChangedListener() {
		@Override
		public void onDataChanged() {
			//优化避免同时刷新组件数据,此处判断当此变化不是由客户卡片刷新引起的还是由实体表更新引起的
			if(!isRefreshPullFlag){
				fillFollowup();
			}
		}
	};
	
	/**
	 * Set by the listeners below and consumed and cleared in onResume, so changes made while the
	 * screen is hidden are applied on return.
	 */
	private boolean pendingCacheDdChangedFlag=false;
	private boolean contactDbChangedFlag=false;
	private boolean scheduleDbChangedFlag=false;
	/**
	 * Null until the evaluation request succeeds; read when opening the evaluation or protocol
	 * screen.
	 */
	UserEvaluation userEvaluation;
	private MyDadabase.DatabaseChangedListener contactDbChanged=new MyDadabase.DatabaseChangedListener() {
		
		@Override
		public void onDataChanged() {
			contactDbChangedFlag=true;
		}
	};
	private MyDadabase.DatabaseChangedListener pendingCacheDdChanged=new MyDadabase.DatabaseChangedListener() {
		
		@Override
		public void onDataChanged() {
			pendingCacheDdChangedFlag=true;
		}
	};
	private MyDadabase.DatabaseChangedListener scheduleDbChanged=new MyDadabase.DatabaseChangedListener() {
		
		@Override
		public void onDataChanged() {
			scheduleDbChangedFlag=true;
		}
	};
	
	private AdapterView.OnItemLongClickListener onItemClick = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Types of 3000 and above are editable notes. Other types return false, so the long
			// press is not consumed.
			final Followup followup = adapter.getEntity(position);
			// 类型值不小于3000的为可修改的跟进记录
			if(followup.getType() >= 3000){
				// Editing is only offered for the current account's own notes. Both branches
				// return true to consume the long press.
				if (isSelfFollowup(followup)) {
					UMHelper.onEvent(CustomerDetailActivity.this, UMHelper.Hold_Record_Edit);
					final ConfirmDialog dialog = new ConfirmDialog(CustomerDetailActivity.this);
					dialog.setInfo("确认要修改该条跟进记录吗？");
					dialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {
						
						@Override
						public void onOkClick() {
							Intent intent = new Intent();
							intent.setClass(getBaseContext(), FollowupMoreActivity.class);
							intent.putExtra("_Customer", customer);
							intent.putExtra("Followup", followup);
							startActivityForResult(intent, FollowupBack);
							dialog.dismiss();
						}
						
						@Override
						public void onCancelClick() {
							dialog.dismiss();
						}
					});
					dialog.show();
					return true;
				}else {
					toast("只能修改自己添加的备注");
					return true;
				}
			}
			return false;
		}
	};

	private boolean isSelfFollowup(Followup followup) {
		// A positive sourcesid must equal the account sid. Otherwise, for example when sourcesid
		// is 0, it falls back to comparing operator names, which requires a non-null operator.
		if(followup.getSourcesid() > 0 && followup.getSourcesid() == AccountDB.getInstance().getAccount().getSid()){
			return true;
		}
		if(followup.getOperator().equals(AccountDB.getInstance().getAccount().getSname())){
			return true;
		}
		return false;
	}
}
