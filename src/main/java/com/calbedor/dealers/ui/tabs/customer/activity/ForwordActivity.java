/*
 * Lets the user pick a salesperson from a letter-grouped list and hand the current customer, read
 * from the "_Customer" intent extra, over to them. onCreate fetches the sales groups under request
 * code GetSales. onRequestSucceed passes them through loadSales into the adapter, and the side
 * letter index scrolls the list via searchIndexByGroupName. Tapping a row opens a confirm dialog
 * that posts a Forword request. On success, the customer's local contact, pending, schedule, alarm
 * and follow-up data are removed, and the activity finishes with RESULT_OK.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.adapter.SalesListAdapter;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.Sales;
import com.calbedor.dealers.ui.tabs.customer.entity.SalesGroup;
import com.calbedor.dealers.ui.tabs.customer.entity.SalesGroupJsonParser;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ForwordDialog;
import com.calbedor.dealers.widget.LetterIndexLayout;
import com.calbedor.dealers.widget.pinnedheaderlistview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ForwordActivity extends BaseActivity {
	/**
	 * Request codes that the shared success and error callbacks switch on to tell the sales fetch
	 * from the forward post.
	 */
	private final static int GetSales = 0xAABB;
	private final static int Forword=0xAACC;
	private View nodata;
	private View loadView;
	private TextView tvnodata;
	private ImageView img_back;
	private PinnedHeaderListView lvsales;
	private LetterIndexLayout lvletter;
	private SalesListAdapter salesAdapter;
	private List<String> letters;
    private Customer customer;
	private ArrayList<SalesGroup> mSalesGroups = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		letters = new ArrayList<String>();
		// Builds the index labels A to Z followed by "#", 27 entries, which fillStaticUI hands to
		// the letter index.
		for (char c = 'A'; c <= 'Z'; c++) {
			letters.add(new String(new char[] { c }));
		}
		letters.add("#");
		salesAdapter=new SalesListAdapter(this);
		Intent data = getIntent();
		if(data!=null){
			customer=(Customer)data.getSerializableExtra("_Customer");
		}
		setContentView(R.layout.sales_list_avtivity);

		// lvsales is only assigned in fillStaticUI, so this line needs that to have run by this
		// point.
		lvsales.setAdapter(salesAdapter);
		// Without a customer, or without a network, there is nothing to forward or fetch, so the
		// activity closes at once.
		if(customer!=null){
			if (NetworkStateWatcher.isNetworkEnable()) {
				doGetRequest(GetSales, UrlHelper.makeGetSalesUrl(),
						SalesGroupJsonParser.class);
			} else {
				toast("网络不给力，请稍后再试");
				finish();
			}
		}
		else {
			finish();
		}


	}
	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		loadView = findViewById(R.id.loading);
		nodata = findViewById(R.id.nodata);
		// Tapping the no-data view retries the fetch; see onClick.
		nodata.setOnClickListener(this);
		tvnodata = (TextView) nodata.findViewById(R.id.tvnodata);
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		lvsales = (PinnedHeaderListView) findViewById(R.id.lvsales);
		lvsales.setOnItemClickListener(itemClick);
		lvletter = (LetterIndexLayout) findViewById(R.id.lvletter);
		lvletter.setLetterList(letters);
		lvletter.setOnTouchingLetterChangedListener(new LetterIndexLayout.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String key) {

				List<SalesGroup> groups=salesAdapter.getList();

				// A key with no matching group yields 0, so the list jumps to its top.
				int selectPosition=searchIndexByGroupName(key, groups);
				if(selectPosition>=0)
				{
					lvsales.setSelection(selectPosition);
				}
			}
		});

		// Starts with the loading view shown and the no-data view hidden, while the fetch runs.
		setStatusViewVisable(true, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nodata:
			doGetRequest(GetSales, UrlHelper.makeGetSalesUrl(),
					SalesGroupJsonParser.class);
			setStatusViewVisable(true, false);
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] parserParam) {
		switch (requestCode) {
		case GetSales:
			// A return code of 0 means success; any other code puts the server message into the
			// no-data view and hides the letter index.
			if (response.getReturnCode() == 0) {   
				mSalesGroups = (ArrayList<SalesGroup>) response.getResult();
				lvletter.setVisibility(View.VISIBLE);
				setStatusViewVisable(false, false);
				loadSales();
			} else {
				toast(response.getMessage());
				lvletter.setVisibility(View.GONE);
				setStatusViewVisable(false, true);
				tvnodata.setText(response.getMessage());				
			}
			break;
		case Forword:
			if(response.getReturnCode()==0){
     			// Once the server accepts the transfer, every local record of this customer is
     			// purged.
     			ContactDb.getInstance().delete(customer.getCustomerId());
     			PendingCacheDB.getInstance().remove(customer.getCustomerId());
     			// Schedules are read before deleteSchedulesByCid so their alarms can still be
     			// cancelled.
     			List<Schedule> schedules=ScheduleDB.getInstance().getLastestScheduleByCid(customer.getCustomerId());
				for(Schedule s:schedules){
					  AlarmManager.getInstance().cancelAlarm(s);
				}
				ScheduleDB.getInstance().deleteSchedulesByCid(customer.getCustomerId());
				FollowupDB.getInstance().deleteFollowupByCid(customer.getCustomerId());
			
				Intent data=new Intent();
				setResult(RESULT_OK, data);
				finish();
			}
			// The server message is toasted whether or not the forward succeeded.
			toast(response.getMessage());
			
    	break;

		}
	}

	@Override
	protected void onRequestError(int requestCode, int errorCode, String message,
			Object[] parserParam) {
		switch (requestCode) {
		case GetSales:
			lvletter.setVisibility(View.GONE);
			setStatusViewVisable(false, true);
			tvnodata.setText(message);
			break;
		case Forword:
    		// A failed forward sets RESULT_CANCELED but leaves the activity open, so the user can
    		// pick again.
    		Intent data=new Intent();
    		setResult(RESULT_CANCELED, data);
			toast(message);
			break;
		}
	}

	/**
	 * The two flags are applied independently, so both views may show or hide together.
	 */
	private void setStatusViewVisable(boolean loadState, boolean nodateState) {
		if (loadState) {
			loadView.setVisibility(View.VISIBLE);
		} else {
			loadView.setVisibility(View.GONE);
		}
		if (nodateState) {
			nodata.setVisibility(View.VISIBLE);
		} else {
			nodata.setVisibility(View.GONE);
		}
	}

	private void loadSales() {
		if (mSalesGroups == null || mSalesGroups.size() < 1) {
			return;
		}
		Logger.i(this, mSalesGroups.size());
		// Only the first group is checked. A "#" group there is moved to the end, so [#, A, B]
		// becomes [A, B, #], which matches the index where "#" is last.
		if (mSalesGroups.get(0).getGroupName().equals("#")) {
			SalesGroup g = mSalesGroups.get(0);
			mSalesGroups.remove(0);
			mSalesGroups.add(g);
		}
		if(mSalesGroups!=null) {
			salesAdapter.setList(mSalesGroups);
		}
		salesAdapter.notifyDataSetChanged();

		if (nodata != null) {
			// Shows the no-data view when the adapter ends up with no groups.
			nodata.setVisibility((salesAdapter.getList().size() == 0) ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Returns the flat list position of the group's header, counting one header row plus its sales
	 * rows for each earlier group. For example, with groups A (3 sales) and B (2 sales), key "B"
	 * gives 3 + 1 = 4. If no group matches, it returns 0.
	 */
	public int searchIndexByGroupName(String key,List<SalesGroup> groups)
	{
		int selectPosition=0;
		boolean flag=false;
		for(SalesGroup group:groups)
		{
			System.err.println(group.getGroupName());
			if(key.equals(group.getGroupName())){
				flag=true;
				break;		
			}
			selectPosition+=group.getSalesList().size()+1;
		}
		if(!flag)
			selectPosition=0;
		return selectPosition;
	}
	private PinnedHeaderListView.OnItemClickListener itemClick=new PinnedHeaderListView.OnItemClickListener() {		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int section,
				int position, long id) {
			
			   // section and position identify a group and a row within it, and the adapter
			   // resolves them to a Sales item.
			   final Sales sales=salesAdapter.getSales(section, position);
			   ForwordDialog dialog=new ForwordDialog(ForwordActivity.this);
			   dialog.setInfo("确定要将"+customer.getShowName()+"转给"+sales.getSname()+"?");
			   dialog.setonConfirmClickListener(new ForwordDialog.ConfirmClickListener() {
				
				@Override
				public void onOkClick() {
					 // A customer still held in the pending cache is not forwarded; the user gets
					 // a toast instead, and no request is sent.
					 if(PendingCacheDB.getInstance().isExit(customer.getCustomerId())){
		                    toast("尚有未处理的线索");
		                }else{
					   Map<String, Object> params=PostParamsHelper.makeForwordCustomerParam(customer.getCustomerId(), sales.getSid());
					   doPostRequest(Forword, UrlHelper.makeForwordCustomerUrl(), params, NoResultParser.class);
		                }
				}
				
				@Override
				public void onCancelClick() {
					
				}
			});
			   dialog.show();
		}
	};
}
