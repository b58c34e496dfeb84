/*
 * Screen for writing a new follow-up note on a customer or editing an existing one, with a
 * follow-up state (1 to 3) and a level (0 to 4) picked by tapping option views. fillStaticUI reads
 * the "_Customer" extra and, if present, the "Followup" extra; the second one switches the screen
 * into edit mode and decides which values are preselected. The save click posts the note to the
 * server. Both onRequestSucceed and onRequestError set the note's backflag, pass on to
 * HandleResponseResultSEO to write the note and customer into the local databases, and then finish
 * the screen. isPress is set after a post and cleared in HandleResponseResultSEO, so a second save
 * is blocked while one is pending.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.Followup;
import com.calbedor.dealers.ui.tabs.customer.entity.FollowupJsonParser;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.TextChangedListener;

import java.util.Map;

public class FollowupActivity extends BaseActivity {
	
	/**
	 * Request type passed to doPostRequest for the save call; the callbacks below do not branch on
	 * it.
	 */
	private final static int UpdateFollowup=170;
	private TextView tvsave,tvname;
	private View sexlayout;
	private TextView tvtxtcount;
	private EditText etfollowup;
	private View loading;
	private Followup followup;
	/**
	 * True when an existing Followup came in the intent. It picks an update over an insert
	 * locally, and NoResultParser over FollowupJsonParser for the response.
	 */
	private boolean isModify=false;
	private Customer customer;
	/**
	 * Set once a save request is posted, so repeated save taps only show a toast instead of
	 * sending another request.
	 */
	private boolean isPress=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_followup_activity);
	}
	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		
		tvsave=(TextView) findViewById(R.id.tvsave);
		tvname=(TextView) findViewById(R.id.txtname);
		sexlayout=findViewById(R.id.sexlayout);
		etfollowup=(EditText) findViewById(R.id.etfollowup);
		tvtxtcount=(TextView) findViewById(R.id.tvtxtcount);
		// Shows the length against a 140-character budget; the counter turns red when the text
		// reaches exactly 140 and this listener never switches it back.
		etfollowup.addTextChangedListener(new TextChangedListener(){
			@Override
			public void afterTextChanged(Editable s) {
				tvtxtcount.setText(s.length()+"/140");
				if(s.length()==140){
					tvtxtcount.setTextColor(getResources().getColor(R.color.red_txt));
				}
			}
		});
		//click event
		findViewById(R.id.btnback).setOnClickListener(this);
		
		findViewById(R.id.tvstate_followuping).setOnClickListener(this);
		findViewById(R.id.tvstate_cj).setOnClickListener(this);
		findViewById(R.id.tvstate_zb).setOnClickListener(this);
		
		findViewById(R.id.tvlevel_none).setOnClickListener(this);
		findViewById(R.id.tvlevle_h).setOnClickListener(this);
		findViewById(R.id.tvlevle_a).setOnClickListener(this);
		findViewById(R.id.tvlevle_b).setOnClickListener(this);
		findViewById(R.id.tvlevle_c).setOnClickListener(this);
		
		findViewById(R.id.tvsave).setOnClickListener(this);
		loading=findViewById(R.id.loading);
		
		
		Intent data=getIntent();
		// The customer is needed in both modes. The new-note branch reads its id, level and state,
		// and HandleResponseResultSEO reads it after every response, so the "_Customer" extra must
		// be present.
		if(data.hasExtra("_Customer")){
			customer=(Customer) data.getSerializableExtra("_Customer");
			tvname.setText(customer.getShowName());
			if(customer.getSex()==0){
				sexlayout.setBackgroundResource(R.drawable.male_bg);
			}else{
				sexlayout.setBackgroundResource(R.drawable.famale_bg);
			}
		}
		
		if(data.hasExtra("Followup")){
			isModify=true;
			followup=(Followup) data.getSerializableExtra("Followup");
		}else{
			// A new note starts with remote id -1; the server's id replaces it in onRequestSucceed
			// when the save returns code 0.
			followup=new Followup();
			followup.setCid(customer.getCustomerId());
			followup.setRemoteid(-1);// 初始远程Id
			
			followup.setType(3000);
			followup.setOperator(AccountDB.getInstance().getAccount().getSname());// 操作人
		}
		
		// New notes start from the customer's current level and state, and edits start from the
		// values stored on the note. initLevel and initState also write the chosen value back into
		// followup, so an unknown value becomes level 0 or state 1 before any save.
		if(!isModify){
			tvsave.setText("确定");
			initLevel(customer.getMarklevel());
			initState(customer.getState());
		}else{
			tvsave.setText("修改");
			etfollowup.setText(followup.getData());
			// Puts the cursor after the existing text; the stored note data must be non-null here.
			etfollowup.setSelection(followup.getData().length());
			initLevel(followup.getLevel());
			initState(followup.getState());
		}
		
	}
	@Override
	public void onClick(View view) {
		// The clicked view's id is passed to setState and setLevel so that only the tapped option
		// is highlighted.
		int id=view.getId();
		switch (view.getId()) {
		
		case R.id.btnback:
			finish();
			break;
			
		case R.id.tvsave://保存
			UMHelper.onEvent(this,UMHelper.Click_WriteDone);
			tvsave.setClickable(false);
			// The first tap passes this guard and sets isPress after posting; later taps return
			// here until HandleResponseResultSEO clears the flag.
			if(isPress){
				toast("正在保存请稍等");
				return ;
			}
			loading.setVisibility(View.VISIBLE);
			followup.setData(etfollowup.getEditableText().toString());//回访内容
			if(!isModify){
				// Only a new note gets the current time. An edit keeps its original datetime, and
				// that is the value HandleResponseResultSEO compares with the customer's last
				// contact time.
				followup.setDatetime(System.currentTimeMillis());// 回访时间
				Map<String, Object> params=PostParamsHelper.makeUpdateFollowupParam(followup.getCid(), followup.getLevel(), followup.getState(), followup.getData(), followup.getRemoteid(), followup.getDatetime());
				// A new note is parsed with FollowupJsonParser so that onRequestSucceed can read
				// the server's id from the result; an edit uses NoResultParser and its result is
				// never read.
				doPostRequest(UpdateFollowup, UrlHelper.makeUpdateFollowupUrl(), params, FollowupJsonParser.class);
			}else{
				Map<String, Object> params=PostParamsHelper.makeUpdateFollowupParam(followup.getCid(), followup.getLevel(), followup.getState(), followup.getData(), followup.getRemoteid(), followup.getDatetime());
				doPostRequest(UpdateFollowup, UrlHelper.makeUpdateFollowupUrl(), params, NoResultParser.class);
			}
			isPress=true;
			break;
		case R.id.tvstate_followuping:
			followup.setState(1);
			setState(id);
			break;
		case R.id.tvstate_cj:
			followup.setState(2);
			setState(id);
			break;
		case R.id.tvstate_zb:
			followup.setState(3);
			setState(id);
			break;
		case R.id.tvlevel_none:
			followup.setLevel(0);
			setLevel(id);
			break;
		case R.id.tvlevle_h:
			followup.setLevel(1);
			setLevel(id);
			break;
		case R.id.tvlevle_a:
			followup.setLevel(2);
			setLevel(id);
			break;
		case R.id.tvlevle_b:
			followup.setLevel(3);
			setLevel(id);
			break;
		case R.id.tvlevle_c:
			followup.setLevel(4);
			setLevel(id);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onRequestSucceed(int _requestType, Response _response,
			Object[] _compositeFlag) {
		// Return code 0 sets backflag 0. Any other code, or a network error in onRequestError,
		// sets backflag 1. In every case the note is still written locally by
		// HandleResponseResultSEO.
		if(_response.getReturnCode()==0){
			//保存成功 远程Id
			if(!isModify){
				// The cast relies on FollowupJsonParser, used only for new notes, giving an
				// Integer id.
				followup.setRemoteid((Integer)_response.getResult());
			}
			followup.setBackflag(0);
			try {
				// Catching Throwable keeps an analytics failure from stopping the local save and
				// finish() below.
				UMHelper.onEvent(MyApplication.getInstance(), UMHelper.Event_Processed_T);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}else{
			// 失败
			followup.setBackflag(1);
			toast(_response.getMessage());
			try {
				UMHelper.onEvent(MyApplication.getInstance(), UMHelper.Event_Processed_F);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		// Runs after both success and server-side failure. finish() follows at once, so any
		// setResult(RESULT_OK) made inside that method is what the caller gets.
		HandleResponseResultSEO(_response.getMessage());
		
		finish();
	}
	
	@Override
	protected void onRequestError(int _requestType, int _errorType,
			String _errorDetail, Object[] _compositeFlag) {
		followup.setBackflag(1);
		try {
			UMHelper.onEvent(MyApplication.getInstance(), UMHelper.Event_Processed_F);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		HandleResponseResultSEO(_errorDetail);
		toast(_errorDetail);
		
		finish();
	}
	
	
	

	private void HandleResponseResult(String state){
		// 服务器端记录已销毁
		if (state.contains("客户不存在")) {
			
		} else {
			boolean isContactFlag=false;// 标记联系人记录是否需要更新
			// 更新回访数据库
			// 如果当前回访的联系时间比客户对应的联系时间要早，则客户不需要更新最后联系时间字段
			if (FollowupDB.getInstance().getLastContactTimeByCid(customer.getCustomerId()) <= followup.getDatetime()) {
				//需要更新最后联系时间；从待办缓存中移除成功时把联系人添加到联系人表中
				if (PendingCacheDB.getInstance().remove(customer.getCustomerId()) > 0) {
					ContactDb.getInstance().add(customer);
				}

				isContactFlag=true;
			}
			// 回访内容添加到数据库
			if (isModify) {
				FollowupDB.getInstance().updateFollowup(followup);
			} else {
				FollowupDB.getInstance().addFollowup(followup);
			}

			updateCustomer(isContactFlag);
			
			loading.setVisibility(View.GONE);
			isPress=false;
			tvsave.setEnabled(true);
			setResult(RESULT_OK);
		}
	}
	
	
	//处理回访请求结果--SEO待办本地化方案   
	private void HandleResponseResultSEO(String state){
		// When the message contains the customer-missing text, nothing is written locally, and the
		// loading view, isPress and save button are left as they are; the caller still finishes
		// the screen.
		if (state.contains("客户不存在")) {
			
		} else {
			// The last-contact check below runs before this note is added or updated. When the
			// stored time is at or before this note's time, the customer takes this note's level,
			// state and contact data.
			long lastTime=followup.getDatetime();
			// 更新回访数据库
			// 如果当前回访的联系时间比客户对应的联系时间要早，则客户不需要更新最后联系时间字段
			if (FollowupDB.getInstance().getLastContactTimeByCid(customer.getCustomerId()) <= followup.getDatetime()) {
				PendingCacheDB.getInstance().remove(customer.getCustomerId());
			
				//新增回访，需要判断等级和状态是否发生改变
				if(customer.getMarklevel()!=followup.getLevel()){
					customer.setMarklevel(followup.getLevel());
				}
				if(customer.getState()!=followup.getState()){
					customer.setState(followup.getState());
				}
				
					
				//更新最后联系时间，同时把联系人添加到联系人表中
				long contactDay=(lastTime/86400000L)*86400000L;
				// Summary kept on the customer: the note text followed by the displayed state and
				// level labels.
				String lastFollowup=followup.getData()+" 状态改为"+followup.getShowState()+" 等级改为"+followup.getShowLevel();
				customer.setContacttime(lastTime);
				customer.setContactday(contactDay);
				customer.setLastFollowup(lastFollowup);
				// The in-memory customer already carries the note's level, state, contact times
				// and summary, so this writes those values to the contact table.
				ContactDb.getInstance().add(customer);	
			}
			
			// 回访内容添加到数据库
			if (isModify) {
				FollowupDB.getInstance().updateFollowup(followup);
			} else {
				FollowupDB.getInstance().addFollowup(followup);
			}

			isPress=false;
			loading.setVisibility(View.GONE);
			tvsave.setEnabled(true);
			setResult(RESULT_OK);
			
		}
	}
	
	private void updateCustomer(boolean isContactFlag){
		
		long lastTime=followup.getDatetime();
		// 更新客户信息
		
		//更新 客户 等级标签
		if (FollowupDB.getInstance().getLastContactTimeByCid(customer.getCustomerId()) <= lastTime) {
			if(customer.getMarklevel()!=followup.getLevel()){
				ContactDb.getInstance().updateMarkLevel(customer.getCustomerId(), followup.getLevel());
			}
			//更新 客户跟踪状态
			if(customer.getState()!=followup.getState()){
				ContactDb.getInstance().updateState(customer.getCustomerId(), followup.getState());
			}		
		}
		//更新最后联系时间，以及最后一条回访
		if(isContactFlag){
			long contactDay=(lastTime/86400000L)*86400000L;
			//最后一条回访
			String lastFollowup=followup.getData()+" 状态改为"+followup.getShowState()+" 等级改为"+followup.getShowLevel();
			ContactDb.getInstance().updateLastContactTime(customer.getCustomerId(), lastTime, contactDay, lastFollowup);
		}
	}
	
	
	/*
	 * 更新状态 & 诚意等级
	 */
	private void setState(int sgin){
		findViewById(R.id.tvstate_followuping).setSelected(false);
		findViewById(R.id.tvstate_cj).setSelected(false);
		findViewById(R.id.tvstate_zb).setSelected(false);
		
		findViewById(sgin).setSelected(true);
	}
	
	/**
	 * Same single-selection rule, applied to the five level options.
	 */
	private void setLevel(int sgin){
		findViewById(R.id.tvlevel_none).setSelected(false);
		findViewById(R.id.tvlevle_h).setSelected(false);
		findViewById(R.id.tvlevle_a).setSelected(false);
		findViewById(R.id.tvlevle_b).setSelected(false);
		findViewById(R.id.tvlevle_c).setSelected(false);
		
		findViewById(sgin).setSelected(true);
	}
	

	/**
	 * Maps 1, 2 and 3 to their option views; any other value, such as 0, selects the first option
	 * and stores state 1 on the note.
	 */
	private void initState(int state) {
		switch (state) {
		case 1:
			findViewById(R.id.tvstate_followuping).setSelected(true);
			followup.setState(1);
			break;

		case 2:
			findViewById(R.id.tvstate_cj).setSelected(true);
			followup.setState(2);
			break;

		case 3:
			findViewById(R.id.tvstate_zb).setSelected(true);
			followup.setState(3);
			break;
		default:
			findViewById(R.id.tvstate_followuping).setSelected(true);
			followup.setState(1);
			break;
		}
	}
	
	/**
	 * Maps levels 0 to 4 to their option views; any other value selects the no-level option and
	 * stores level 0.
	 */
	private void initLevel(int level) {
		switch (level) {
		case 0:
			findViewById(R.id.tvlevel_none).setSelected(true);
			followup.setLevel(0);
			break;

		case 1:
			followup.setLevel(1);
			findViewById(R.id.tvlevle_h).setSelected(true);
			break;

		case 2:
			followup.setLevel(2);
			findViewById(R.id.tvlevle_a).setSelected(true);
			break;

		case 3:
			followup.setLevel(3);
			findViewById(R.id.tvlevle_b).setSelected(true);
			break;

		case 4:
			followup.setLevel(4);
			findViewById(R.id.tvlevle_c).setSelected(true);
			break;
		default:
			findViewById(R.id.tvlevel_none).setSelected(true);
			followup.setLevel(0);
			break;
		}
	}
}
