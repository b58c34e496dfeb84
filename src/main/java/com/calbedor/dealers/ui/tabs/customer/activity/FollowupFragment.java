/*
 * Fragment form of the follow-up editor, hosted by FollowupMoreActivity. It edits the note text
 * and level, and at save time it reads the follow-up state from the host's FollowupState field.
 * The host starts a save through a FollowupListener that this fragment registers in onResume and
 * clears in onPause, so saves reach it only while it is resumed. Intent extras on the host decide
 * between a new note and an edit, and an edit disables the level options. After the server
 * responds, HandleResponseResultSEO writes the note and customer locally, then sets RESULT_OK and
 * finishes the host.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseFragment;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.Followup;
import com.calbedor.dealers.ui.tabs.customer.entity.FollowupJsonParser;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.dealers.widget.WaitingDialog;

import java.util.Map;

public class FollowupFragment extends BaseFragment{

	private final static int UpdateFollowup=170;
	/**
	 * Modal waiting dialog, shown when a save starts and dismissed in both branches of
	 * HandleResponseResultSEO.
	 */
	private WaitingDialog loadView;
	private EditText etfollowup;
	private Followup followup;
	private boolean isModify=false;
	private Customer customer;
	
	/**
	 * Held as fields so setLevel, initLevel and setLevelEnable can reach the five level options
	 * without looking them up again.
	 */
	private TextView tvtxtcount,tvlevel_none,tvlevel_h,tvlevel_a,tvlevel_b,tvlevel_c;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected View loadRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.customer_followup_fragment, container, false);
	}
	
	
	@Override
	protected void initUI(View rootView) {
		etfollowup=(EditText) rootView.findViewById(R.id.etfollowup);
		tvtxtcount=(TextView) rootView.findViewById(R.id.tvtxtcount);
		// Shows the length against a 140-character budget and turns the counter red when the text
		// reaches exactly 140.
		etfollowup.addTextChangedListener(new TextChangedListener(){
			@Override
			public void afterTextChanged(Editable s) {
				tvtxtcount.setText(s.length()+"/140");
				if(s.length()==140){
					tvtxtcount.setTextColor(getResources().getColor(R.color.red_txt));
				}
			}
		});
		
		tvlevel_none=(TextView) rootView.findViewById(R.id.tvlevel_none);
		tvlevel_h=(TextView) rootView.findViewById(R.id.tvlevle_h);		
		tvlevel_a=(TextView) rootView.findViewById(R.id.tvlevle_a);
		tvlevel_b=(TextView) rootView.findViewById(R.id.tvlevle_b);
		tvlevel_c=(TextView) rootView.findViewById(R.id.tvlevle_c);
		
		tvlevel_none.setOnClickListener(this);
		tvlevel_h.setOnClickListener(this);
		tvlevel_a.setOnClickListener(this);
		tvlevel_b.setOnClickListener(this);
		tvlevel_c.setOnClickListener(this);		

		
		loadView=new WaitingDialog(getActivity());
		
	}	
	
	
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		Logger.i(getClass(), "FollowupFragment onViewCreated");
		// Uses etfollowup and the level views set in initUI, because it fills in the text and
		// preselects a level.
		getActivityIntentData();
		// Level options are disabled and greyed out only in edit mode.
		setLevelEnable(!isModify);//编辑不能修改等级
	}

	
	private void getActivityIntentData(){
	    Intent data=getActivity().getIntent();// activity
		// "_Customer" must be present. New notes read its id and level, and
		// HandleResponseResultSEO uses it after every response.
		if(data.hasExtra("_Customer")){
			customer=(Customer) data.getSerializableExtra("_Customer");
		}
		
		if(data.hasExtra("Followup")){
			//编辑
			isModify=true;
			followup=(Followup) data.getSerializableExtra("Followup");
			// Editing starts from the stored level and text; the stored data must be non-null for
			// the setSelection call.
			initLevel(followup.getLevel());
			etfollowup.setText(followup.getData());
			etfollowup.setSelection(followup.getData().length());
		}else{
			//新增
			isModify=false;
			followup=new Followup();
			followup.setCid(customer.getCustomerId());
			// Remote id -1 stays until a successful new save copies the server's id in
			// onRequestSucceed.
			followup.setRemoteid(-1);// 初始远程Id
			followup.setType(3000);
			followup.setOperator(AccountDB.getInstance().getAccount().getSname());// 操作人
			initLevel(customer.getMarklevel());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((FollowupMoreActivity)getActivity()).setFollowupListener(listener);
	}

	@Override
	public void onPause() {
		super.onPause();
		((FollowupMoreActivity)getActivity()).clearFollowupListener();
	}

	@Override
	public void onClick(View view) {
		int id=view.getId();
		switch (view.getId()) {		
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
	public void doNetworkInitRequest() {
		
	}
	@Override
	protected void onRequestSucceed(int _requestType, Response _response,
			Object[] _compositeFlag) {
		// Code 0 sets backflag 0 and, for a new note, stores the server id. Any other code, or a
		// network error, sets backflag 1. The note is written locally either way.
		if(_response.getReturnCode() == 0){
			//保存成功 远程Id
			if(!isModify){
				// Only new notes are parsed with FollowupJsonParser, so only then does the result
				// hold an id.
				followup.setRemoteid((Integer)_response.getResult());
			}
			followup.setBackflag(0);
			try {
				UMHelper.onEvent(getActivity(), UMHelper.Event_Processed_T);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}else{
			//失败
			followup.setBackflag(1);
			toast(_response.getMessage());
			try {
				UMHelper.onEvent(getActivity(), UMHelper.Event_Processed_F);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}	

		// Finishing happens inside HandleResponseResultSEO, and it is skipped for the
		// customer-missing message.
		HandleResponseResultSEO(_response.getMessage());
	}

	@Override
	protected void onRequestError(int _requestType, int _errorType,
			String _errorDetail, Object[] _compositeFlag) {
		followup.setBackflag(1);
		try {
			UMHelper.onEvent(getActivity(), UMHelper.Event_Processed_F);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		HandleResponseResultSEO(_errorDetail);
		toast(_errorDetail);
	}
	
	
	//处理回访请求结果--SEO待办本地化方案   
	private void HandleResponseResultSEO(String state){
		// On the customer-missing message only the dialog closes; the host stays open and nothing
		// is stored.
		if (state.contains("客户不存在")) {
			loadView.dismiss();
		} else {
			// The last-contact check runs before this note is written below. When the stored time
			// is at or before this note's time, the customer takes this note's level, state,
			// contact time, day start and summary, and is written to the contact table.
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
				String lastFollowup=followup.getData()+" 状态改为"+followup.getShowState()+" 等级改为"+followup.getShowLevel();
				customer.setContacttime(lastTime);
				customer.setContactday(contactDay);
				customer.setLastFollowup(lastFollowup);
				ContactDb.getInstance().add(customer);				
			}
			
			// 回访内容添加到数据库
			if (isModify) {
				FollowupDB.getInstance().updateFollowup(followup);
			} else {
				FollowupDB.getInstance().addFollowup(followup);
			}

			loadView.dismiss();
			getActivity().setResult(FragmentActivity.RESULT_OK);
			// Closes the host screen with RESULT_OK after the local writes.
			getActivity().finish();
		}
	}
	
	
	/**
	 * Called from the host's save action. It shows the dialog, reads the host's FollowupState and
	 * limits it to 1 to 3 through setFollowupState, takes the text, and posts. New notes get the
	 * current time and are parsed for an id; edits keep their original time and use
	 * NoResultParser.
	 */
	private FollowupMoreActivity.FollowupListener listener=new FollowupMoreActivity.FollowupListener(){
		@Override
		public void saveFollowup() {
			UMHelper.onEvent(getActivity(), UMHelper.Click_WriteDone);
			loadView.show();
			Logger.i(getClass(),((FollowupMoreActivity)getActivity()).FollowupState);
			setFollowupState(((FollowupMoreActivity)getActivity()).FollowupState);			
			followup.setData(etfollowup.getEditableText().toString());// 回访内容
			if(!isModify){
				followup.setDatetime(System.currentTimeMillis());// 回访时间
				Map<String, Object> params=PostParamsHelper.makeUpdateFollowupParam(followup.getCid(), followup.getLevel(), followup.getState(), followup.getData(), followup.getRemoteid(), followup.getDatetime());
				doPostRequest(UpdateFollowup, UrlHelper.makeUpdateFollowupUrl(), params, FollowupJsonParser.class);
			}else{
				Map<String, Object> params=PostParamsHelper.makeUpdateFollowupParam(followup.getCid(), followup.getLevel(), followup.getState(), followup.getData(), followup.getRemoteid(), followup.getDatetime());
				doPostRequest(UpdateFollowup, UrlHelper.makeUpdateFollowupUrl(), params, NoResultParser.class);
			}
			
		}
		};
		
	
	/*
	 * 更新状态 & 诚意等级
	 */

	
	private void setFollowupState(int state){
		// Values 1 to 3 are kept; anything else becomes state 1.
		switch (state) {
		case 1:
			followup.setState(1);
			break;

		case 2:
			followup.setState(2);
			break;

		case 3:
			followup.setState(3);
			break;
		default:	
			followup.setState(1);
			break;
		}
		
	}
	
	/**
	 * Enables or disables all five level options; disabling also turns their text grey.
	 */
	private void setLevelEnable(boolean flag){
		tvlevel_none.setEnabled(flag);
		tvlevel_h.setEnabled(flag);
		tvlevel_a.setEnabled(flag);
		tvlevel_b.setEnabled(flag);
		tvlevel_c.setEnabled(flag);	
		
		if(!flag){
			tvlevel_none.setTextColor(getResources().getColor(R.color.grey_txt));
			tvlevel_h.setTextColor(getResources().getColor(R.color.grey_txt));
			tvlevel_a.setTextColor(getResources().getColor(R.color.grey_txt));
			tvlevel_b.setTextColor(getResources().getColor(R.color.grey_txt));
			tvlevel_c.setTextColor(getResources().getColor(R.color.grey_txt));	
		}
	}
	
	private void setLevel(int sgin){
		tvlevel_none.setSelected(false);
		tvlevel_h.setSelected(false);
		tvlevel_a.setSelected(false);
		tvlevel_b.setSelected(false);
		tvlevel_c.setSelected(false);
		
		// Looks up the clicked id in the fragment's root view and selects it after clearing all
		// five.
		getView().findViewById(sgin).setSelected(true);
	}
	
	
	/**
	 * Selects the matching level option and stores the level on the note; values outside 0 to 4
	 * become level 0 with the no-level option selected.
	 */
	private void initLevel(int level) {
		switch (level) {
		case 0:
			tvlevel_none.setSelected(true);
			followup.setLevel(0);
			break;

		case 1:
			followup.setLevel(1);
			tvlevel_h.setSelected(true);
			break;

		case 2:
			followup.setLevel(2);
			tvlevel_a.setSelected(true);
			break;

		case 3:
			followup.setLevel(3);
			tvlevel_b.setSelected(true);
			break;

		case 4:
			followup.setLevel(4);
			tvlevel_c.setSelected(true);
			break;
		default:
			tvlevel_none.setSelected(true);
			followup.setLevel(0);
			break;
		}
	}
}
