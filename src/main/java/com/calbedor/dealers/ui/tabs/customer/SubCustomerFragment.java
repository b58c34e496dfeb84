/*
 * Shows the customer list grouped by initial letter in a pinned-header list, with a letter index
 * on the side for jumping between groups. The index letters and the adapter are set up in
 * onCreate, which also starts a background thread that reads groups from ContactDb and posts
 * growing snapshots to a main-thread Handler that swaps the adapter's list. Listeners on ContactDb
 * and ScheduleDB rerun that load on every data change; they are added in onCreate and removed in
 * onDestroy. A long press offers forwarding or deleting, and a confirmed delete sends a network
 * request whose success clears the customer from the local stores.
 */
package com.calbedor.dealers.ui.tabs.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.db.MyDadabase;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.handler.GroupsHandler;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseFragment;
import com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.ForwordActivity;
import com.calbedor.dealers.ui.tabs.customer.adapter.ContactsAdapter;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomersGroup;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.LetterIndexLayout;
import com.calbedor.dealers.widget.VerticalDialog;
import com.calbedor.dealers.widget.pinnedheaderlistview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubCustomerFragment extends BaseFragment{

	ContactsAdapter adapter;
    private LetterIndexLayout letterindex;
	private List<String> letters;
	private PinnedHeaderListView lvcustomers;
	CustomersGroup cGroup;
	List<CustomersGroup> customersGroups = new ArrayList<CustomersGroup>();
	private View nodata;
	/**
	 * Request code passed to doPostRequest for the delete call and matched in onRequestSucceed.
	 */
	private static final int CUSTOMER_DELETE = 43707;
	/**
	 * Request code matched in onActivityResult to record whether forwarding succeeded.
	 */
	private static final int Customer_Forword = 43724;

	/**
	 * A Handler built with no arguments binds to the looper of the thread creating the fragment,
	 * so messages from the loader threads run on that thread. Message what 0 carries a
	 * List<CustomersGroup> that replaces the adapter's contents; any exception while applying it
	 * is printed and dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					if (adapter != null) {
						adapter.setList((List<CustomersGroup>) msg.obj);
						adapter.notifyDataSetChanged();
					}
					checkData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter exists before the load starts, so early messages can fill it even though the
		// list view is only attached later in initUI.
		adapter = new ContactsAdapter(getActivity());
		fillLetters();
		getContactsByLetter();

		// Either database changing reruns getContactsByLetter, so deletes and schedule edits
		// refresh the list.
		ContactDb.getInstance().addDataChangedListern(contactDbChangedListener);
		ScheduleDB.getInstance().addDataChangedListern(
				scheduleChangedListener);
	}
    


	@Override
	protected View loadRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.customer_customers_frgt, container,
				false);
	}

	@Override
	protected void initUI(View rootView) {
		lvcustomers = (PinnedHeaderListView) rootView.findViewById(R.id.lvcustomerlist);
		lvcustomers.setAdapter(adapter);
		lvcustomers.setOnItemClickListener(onItemClickListener);
		lvcustomers.setOnItemLongClickListener(onItemLongClickListener);

        letterindex = (LetterIndexLayout) rootView.findViewById(R.id.letterindex);
        // letters was filled in onCreate, which runs before initUI, so the index gets all 27
        // entries.
        letterindex.setLetterList(letters);
        letterindex
                .setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);

		nodata = rootView.findViewById(R.id.nocustomer);
		// Loader messages may arrive before the views exist, when checkData skips them, so
		// visibility is set again here once the views are found.
		checkData();
	}
    
    @Override
	public void onResume() {
    	UMHelper.onEvent(getActivity(),
    			UMHelper.View_MCPage_PBSubPage);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
    
	private PinnedHeaderListView.OnItemClickListener onItemClickListener = new PinnedHeaderListView.OnItemClickListener(){
		
		@Override
		public void onItemClick(AdapterView<?> adapterView,View view,int section,int position,long id){
			// The list reports a section (group) and a position within that section, and the
			// adapter resolves the pair to a Customer.
			Customer customer = adapter.getCustomer(section, position);
			
		    Intent intent = new Intent(getActivity(), CustomerDetailActivity.class);
		    intent.putExtra("_Customer", customer);

		    startActivity(intent);
		}
	};
	
	private PinnedHeaderListView.OnItemLongClickListener onItemLongClickListener = new PinnedHeaderListView.OnItemLongClickListener() {
		VerticalDialog dialog;
		@Override
		public void onItemLongClick(AdapterView<?> adapterView, View view,
				final int section, final int position, long id) {
			  // The dialog is kept in a field of the listener so both button handlers can dismiss
			  // it; each long press replaces it with a new one.
			  dialog = new VerticalDialog.Builder(getActivity())
				    .addButton("转发", new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	UMHelper.onEvent(getActivity(),
				    				UMHelper.Click_FWD,
				    				UMHelper.ContactsPage);
				        	final Customer customer = adapter.getCustomer(section,position);
				        	// A customer that still has an entry in PendingCacheDB can't be
				        	// forwarded; the user gets a toast and the dialog just closes.
				        	if(PendingCacheDB.getInstance().isExit(customer.getCustomerId())){
				        		toast("尚有未处理的线索");
				        		 dialog.dismiss();
				        	}else{
					        	Intent intent = new Intent(getActivity(),ForwordActivity.class);
					        	intent.putExtra("_Customer", customer);
					        	startActivity(intent);
					        	dialog.dismiss();
				        	}
				        }
				    })
				    .addButton("删除", new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	UMHelper.onEvent(getActivity(), UMHelper.Click_DEL,
				    				UMHelper.ContactsPage);
				        	final Customer customer = adapter.getCustomer(section,position);
				        	// The same PendingCacheDB check blocks deletion of a customer who
				        	// still has a pending entry.
				        	if(PendingCacheDB.getInstance().isExit(customer.getCustomerId())){
				        		toast("尚有未处理的线索");
				        		 dialog.dismiss();
				        	}else{
					        	ConfirmDialog delDialog = new ConfirmDialog(getActivity());
					        	delDialog.setInfo("确定删除"+customer.getShowName()+"?");
					        	delDialog.setBtnName("删除", "取消");
					        	delDialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {
									
									@Override
									public void onOkClick() {
										
										Logger.i(this, "删除操作");
										Map<String,Object> params = PostParamsHelper.makeDeleteCustomerParam(customer.getCustomerId());
										// The customer is passed as an extra object and comes back
										// as objs[0] in onRequestSucceed, where the local cleanup
										// needs its id.
										doPostRequest(CUSTOMER_DELETE, UrlHelper.makeDeleteCustomerUrl(), params, NoResultParser.class, customer);
									}
									
									@Override
									public void onCancelClick() {
									}
								});
					        	// The options dialog closes before the confirmation opens, so only
					        	// one dialog is on screen.
					        	dialog.dismiss();
					        	delDialog.show();
				        	}
				        }
				    })
				    .create();

				dialog.show();//显示

		}
	};
	
	private LetterIndexLayout.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new LetterIndexLayout.OnTouchingLetterChangedListener() {
		
		@Override
		public void onTouchingLetterChanged(String key) {

			List<CustomersGroup> groups = adapter.getList();
			// A negative index means no group has that name. For example, touching "Q" when no
			// customer files under Q leaves the list where it is.
			int position = GroupsHandler.searchIndexByGroupName(key, groups);
			if(position >= 0){
				lvcustomers.setSelection(position);
			}
		}
	};
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Customer_Forword:
			
			// RESULT_OK counts as a successful forward; any other result code, including a cancel,
			// is logged as a failure.
			if(resultCode == Activity.RESULT_OK){//是否转发成功
				UMHelper.onEvent(getActivity(), UMHelper.Event_FWD_T,
        				UMHelper.ContactsPage);
			}else{
				UMHelper.onEvent(getActivity(), UMHelper.Event_FWD_F,
        				UMHelper.ContactsPage);
			}
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops the databases from calling back into a destroyed fragment and
		// starting new loader threads.
		ContactDb.getInstance().removeDataChangedListern(contactDbChangedListener);
		ScheduleDB.getInstance().removeDataChangedListern(scheduleChangedListener);
	}
	private MyDadabase.DatabaseChangedListener contactDbChangedListener = new MyDadabase.DatabaseChangedListener() {
        
		//数据更新时刷新列表
		@Override
		public void onDataChanged() {
			// Each change starts a new loader thread, so changes that come close together can run
			// several loads at once.
			getContactsByLetter();
		}
	};
	
	private MyDadabase.DatabaseChangedListener scheduleChangedListener = new MyDadabase.DatabaseChangedListener() {
		
		@Override
		public void onDataChanged() {
			getContactsByLetter();
		}
	};
	

	@Override
	public void onClick(View v) {

	}


	@Override
	public void doNetworkInitRequest() {

	}


	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) {
		switch (requestCode) {
		case CUSTOMER_DELETE:
            

			// A return code of 0 means the server deleted the customer; the server's message is
			// shown either way.
			if (response.getReturnCode() == 0) {// 成功
				
				UMHelper.onEvent(getActivity(), UMHelper.Event_DEL_T,
        				UMHelper.ContactsPage);
				
				Customer customer = (Customer) objs[0];// 获取删除条件
				ContactDb.getInstance().delete(customer.getCustomerId());
				PendingCacheDB.getInstance().remove(customer.getCustomerId());
				FollowupDB.getInstance().deleteFollowupByCid(customer.getCustomerId());
				// Schedules are read before deleteSchedulesByCid so that their alarms can still be
				// cancelled.
				List<Schedule> schedules = ScheduleDB.getInstance()
						.getLastestScheduleByCid(customer.getCustomerId());

				// 删除相关的日程
				for (Schedule s : schedules) {
					AlarmManager.getInstance().cancelAlarm(s);
				}
				ScheduleDB.getInstance().deleteSchedulesByCid(customer.getCustomerId());
			}
			toast(response.getMessage());
			break;
		default:
			break;
		}

	}


	@Override
	protected void onRequestError(int requestCode, int returnCode,
			String message, Object[] objs) {
		// The only request this fragment sends is the delete, so every error is recorded as a
		// failed delete.
		UMHelper.onEvent(getActivity(), UMHelper.Event_DEL_F,
				UMHelper.ContactsPage);
		toast(message);
	}
	
	/**
	 * Loads all groups at once on the calling thread, passes them through
	 * GroupsHandler.reversePound, and applies them directly without the Handler.
	 */
	private void fillContacts() {
		List<CustomersGroup> customersGroups = ContactDb.getInstance()
				.getContactByLetter();
		GroupsHandler.reversePound(customersGroups);
		if (adapter != null) {
			adapter.setList(customersGroups);
			adapter.notifyDataSetChanged();
		}
		checkData();
	}
	/**
	 * Loads all groups on a new thread into the shared customersGroups field, then waits 100 ms
	 * before posting them in one message.
	 */
	private void getContacts() {

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					customersGroups = ContactDb.getInstance()
							.getContactByLetter();
					GroupsHandler.reversePound(customersGroups);
					Thread.sleep(100);
					handler.sendMessage(handler.obtainMessage(0, customersGroups));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}
	// 按字母逐组加载联系人，每加入一组就刷新一次列表，最后加载"#"组
	private void getContactsByLetter() {

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					// 每次加载用自己的列表，把快照交给主线程
					List<CustomersGroup> customersGroups = new ArrayList<CustomersGroup>();
					CustomersGroup cGroup;
					// Groups are read in order from A to Z, and empty groups are skipped. With
					// contacts only under B and D, this posts [B] and then [B, D]; a non-empty "#"
					// group then adds [B, D, #].
					for (char i = 'A'; i <= 'Z'; i++) {
						cGroup = ContactDb.getInstance().getContactByLetter(
								String.valueOf(i));
						if (cGroup.getCustomers().size() > 0) {
							customersGroups.add(cGroup);
							handler.sendMessage(handler.obtainMessage(0, new ArrayList<CustomersGroup>(customersGroups)));
							// The 50 ms pause follows only non-empty groups, so the list visibly
							// fills one group at a time.
							Thread.sleep(50);
						}
					}
					cGroup = ContactDb.getInstance().getContactByLetter("#");
					if (cGroup.getCustomers().size() > 0) {
						customersGroups.add(cGroup);
						handler.sendMessage(handler.obtainMessage(0, new ArrayList<CustomersGroup>(customersGroups)));
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Builds the 27 index entries, "A" to "Z" followed by "#", in the order the loader adds
	 * groups.
	 */
	private void fillLetters() {
		letters = new ArrayList<String>();
		
			for (char letter = 'A'; letter <= 'Z'; letter++) {
				letters.add(new String(new char[] { letter }));
			}
			letters.add("#");
		
	}

	/**
	 * With an empty adapter, the no-data view shows and the letter index hides, and the reverse
	 * otherwise. Views that are still null before initUI are skipped.
	 */
	private void checkData() {
		if (nodata != null) {
			nodata.setVisibility(adapter.getCount() < 1 ? View.VISIBLE
					: View.GONE);
		}
		if (letterindex != null) {
			letterindex.setVisibility(adapter.getCount() < 1 ? View.GONE
					: View.VISIBLE);
		}
	}
	
}
