/*
 * Shows the customers most recently contacted, read from the local contact database, and keeps
 * that list current. When the contact database changes while the page is visible, the list reloads
 * at once. Otherwise the change is flagged and the reload waits for the next onResume; schedule
 * changes are always deferred this way. A long press offers forward and delete, and a confirmed
 * delete posts a request whose success clears the customer's local rows and cancels its alarms.
 * Pulling down or tapping the empty layout starts a contact sync, and
 * CusOnSyncStateChangedListener hides the loading view and ends the pull when the sync finishes.
 */
package com.calbedor.dealers.ui.tabs.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.db.MyDadabase;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.handler.SyncContactsHandler;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.internet.push.GeTuiManager;
import com.calbedor.dealers.ui.base.BaseFragment;
import com.calbedor.dealers.ui.base.CustomerListAdapter;
import com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.ForwordActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.PullView;
import com.calbedor.dealers.widget.RemoteLoginDialog;
import com.calbedor.dealers.widget.VerticalDialog;

import java.util.List;
import java.util.Map;

public class SubRecentFragment extends BaseFragment
{

	/**
	 * Request codes: CUSTOMER_DELETE and PullRequest are compared in onRequestSucceed and
	 * onRequestError, and Customer_Forword is matched in onActivityResult.
	 */
	private static final int CUSTOMER_DELETE = 43707;
	
	private static final int Customer_Forword = 43724;
	
	private static final int PullRequest = 43741;
	
	private CustomerListAdapter adapter;

	private View nocustomerlayout;

	private ListView recentlistview;

	private PullView recentpullview;
	
	private View loadView;
	
	
	/**
	 * Created at field initialisation so initUI can attach it to the pull view.
	 */
	private PullView.UpdateHandle pullUpdateHandler = new PullUpdateHandle();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The adapter is built before loadData, so its null check passes and the rows exist before
		// any view does; initUI later uses the adapter's count to pick the empty-layout state.
		adapter = new CustomerListAdapter(this, "SubRecentFragment");
		loadData();
		// The two database listeners are registered here and removed in onDestroy.
		ContactDb.getInstance().addDataChangedListern(contactDbChangedListener);
		ScheduleDB.getInstance().addDataChangedListern(scheduleDbChangedListener);
		SyncContactsHandler.getInstance().setOnSyncStateChangedListener(new CusOnSyncStateChangedListener());
	}
	
	/**
	 * currentShowPageFlag is true between onResume and onPause; the other two flags record
	 * database changes that arrive while the page is hidden.
	 */
	private boolean currentShowPageFlag = true;
	private boolean contactDbChangedFlag  = false;
	private boolean scheduleDbChangedFlag = false;
	
	@Override
	public void onResume() 
	{
		UMHelper.onEvent(getActivity(),UMHelper.View_MCPage_RCSubPage);
		super.onResume();
		 // Reloads once if either database changed while paused. The flags are then cleared, so
		 // the next pause starts from a clean state.
		 if(contactDbChangedFlag || scheduleDbChangedFlag){
			loadData();
		}
		 contactDbChangedFlag = false;
		 scheduleDbChangedFlag= false;
		 currentShowPageFlag  = true;
	}
	
	@Override
	public void onPause() 
	{
		// Cleared before super.onPause so that contact changes arriving from now on are deferred,
		// not applied to a hidden list.
		currentShowPageFlag = false;
		super.onPause();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Customer_Forword:
			// Logs a forward success or failure event tagged with the recent page.
			if(resultCode==getActivity().RESULT_OK)
				UMHelper.onEvent(getActivity(), UMHelper.Event_FWD_T, UMHelper.RecentPage);
			else
				UMHelper.onEvent(getActivity(), UMHelper.Event_FWD_F, UMHelper.RecentPage);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters from the singleton databases so they stop calling into a destroyed fragment.
		ContactDb.getInstance().removeDataChangedListern(contactDbChangedListener);
		ScheduleDB.getInstance().removeDataChangedListern(scheduleDbChangedListener);
	}

	@Override
	protected View loadRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.customer_recent_frgt, container, false);
	}

	@Override
	protected void initUI(View rootView) 
	{
		recentlistview = (ListView) rootView.findViewById(R.id.recentlistview);
		recentlistview.setAdapter(adapter);
		recentlistview.setOnItemClickListener(onClick);
		recentlistview.setOnItemLongClickListener(onLongClick);

		nocustomerlayout = rootView.findViewById(R.id.nocustomer);
		nocustomerlayout.setOnClickListener(this);
		// When the adapter held no rows at view creation, the empty layout is shown and acts as a
		// button that starts a sync.
		if (adapter.getCount() < 1) 
		{
			nocustomerlayout.setVisibility(View.VISIBLE);
			nocustomerlayout.setOnClickListener(this);
		}
		else
		{
			nocustomerlayout.setVisibility(View.GONE);
		}

		recentpullview = (PullView) rootView.findViewById(R.id.pullview_recent);
		recentpullview.setUpdateHandle(pullUpdateHandler);
		
		loadView = rootView.findViewById(R.id.loading);
	}
	
	private void loadData() 
	{
		// loadData also runs from onCreate, before initUI has set nocustomerlayout, which is why
		// that field is null-checked below.
		List<Customer> contacts = ContactDb.getInstance().getLastContactCustomer();
		if (adapter != null) 
		{
			
			adapter.setData(contacts);
			adapter.notifyDataSetChanged();
			if(nocustomerlayout!=null)
			{
				if(adapter.getCount()<1)
					nocustomerlayout.setVisibility(View.VISIBLE);
				else
					nocustomerlayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.nocustomer:
			// A sync starts only if none is running. In both cases the empty layout is disabled
			// and hidden and the loading view is shown until a sync callback hides it.
			if (!SyncContactsHandler.getInstance().getIsLoading())
			{
				Logger.i(getClass(), "开始增量更新");
				SyncContactsHandler.getInstance().start();
			}
			nocustomerlayout.setEnabled(false);
			nocustomerlayout.setVisibility(View.GONE);
			loadView.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Kept in a field so the button listeners inside the dialog can dismiss it.
	 */
	VerticalDialog dialog;
	private AdapterView.OnItemLongClickListener onLongClick = new AdapterView.OnItemLongClickListener() 
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			dialog = new VerticalDialog.Builder(getActivity())
			.addButton("转发", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UMHelper.onEvent(getActivity(), UMHelper.Click_FWD, UMHelper.RecentPage);
					// position is the row that was long-pressed, captured as final for this button
					// listener.
					Customer customer = (Customer) adapter.getItem(position);
					// A customer with an entry in PendingCacheDB cannot be forwarded; the dialog
					// closes with a toast instead.
					if(PendingCacheDB.getInstance().isExit(customer.getCustomerId()))
					{
						toast("尚有未处理的线索");
						dialog.dismiss();
						return;
					}
					
					Intent intent = new Intent(getActivity(),ForwordActivity.class);
					intent.putExtra("_Customer", customer);
					startActivity(intent);
					dialog.dismiss();
				}
			})
			.addButton("删除", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					UMHelper.onEvent(getActivity(), UMHelper.Click_DEL, UMHelper.RecentPage);
					final Customer customer = (Customer) adapter.getItem(position);
					// Deletion is blocked by the same pending-entry check as forwarding.
					if(PendingCacheDB.getInstance().isExit(customer.getCustomerId()))
					{
						toast("尚有未处理的线索");
						dialog.dismiss();
						return;
					}
					
					ConfirmDialog delDialog = new ConfirmDialog(getActivity());
					delDialog.setBtnName("删除", "取消");
					delDialog.setInfo("确定删除" + customer.getShowName() + "?");
					delDialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {
						@Override
						public void onOkClick()
						{
							Logger.i(this, "删除操作");
							Map<String, Object> params = PostParamsHelper.makeDeleteCustomerParam(customer.getCustomerId());
							// The customer is passed as an extra object and comes back as objs[0]
							// in onRequestSucceed, which uses its id for the local cleanup.
							doPostRequest(CUSTOMER_DELETE, UrlHelper.makeDeleteCustomerUrl(), params, NoResultParser.class,customer);
							
						}
						@Override
						public void onCancelClick() 
						{
							
						}
					});
					delDialog.show();
					// The action dialog closes at once; the confirm dialog stays open on its own.
					dialog.dismiss();
				}
			})
			.create();
			dialog.show();
			return true;
		}
	};
	
	private AdapterView.OnItemClickListener onClick = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			Customer customer = (Customer)adapter.getItem(position);
			Intent i = new Intent();
			i.setClass(getActivity(), CustomerDetailActivity.class);
			i.putExtra("_Customer", customer);
			startActivity(i);
		}
	};
	
	@Override
	public void doNetworkInitRequest() 
	{
		
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			 Object[] objs) 
	{
		if (requestCode == CUSTOMER_DELETE) 
		{
			// Return code 0 means the server deleted the customer. Any other code counts as a
			// failure and toasts the server message.
			if(response.getReturnCode() == 0)
			{
				UMHelper.onEvent(getActivity(), UMHelper.Event_DEL_T, UMHelper.RecentPage);
				//同步更新本地数据库 联系人
				Customer customer = (Customer) objs[0];
				// The same customer id is removed from the contact, pending, follow-up and
				// schedule stores, so no leftovers point to the deleted customer.
				ContactDb.getInstance().delete(customer.getCustomerId());
				//同步更新本地数据库 线索
				PendingCacheDB.getInstance().remove(customer.getCustomerId());
				//同步更新本地数据库 跟进
				FollowupDB.getInstance().deleteFollowupByCid(customer.getCustomerId());
				//同步提醒
				List<Schedule> schedules = ScheduleDB.getInstance().getLastestScheduleByCid(customer.getCustomerId());
				  // Alarms are cancelled from the schedules read just before those rows are
				  // deleted, because after deleteSchedulesByCid the list could no longer be read.
				  for(Schedule s:schedules){
					  AlarmManager.getInstance().cancelAlarm(s);
				  }
				ScheduleDB.getInstance().deleteSchedulesByCid(customer.getCustomerId());
			}
			else
			{
				UMHelper.onEvent(getActivity(), UMHelper.Event_DEL_F, UMHelper.RecentPage);
				toast("删除：" + response.getMessage());
			}
		}
		
		if(requestCode == PullRequest)
		{
			// On a PullRequest response, the loading view is hidden and the pull gesture ended.
			loadView.setVisibility(View.GONE);
			recentpullview.endUpdate();			
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode,
			String message, Object[] objs)
	{
		// Here the request failed outright, so a delete is logged as failed and its error message
		// toasted.
		if (requestCode == CUSTOMER_DELETE) 
		{
			UMHelper.onEvent(getActivity(), UMHelper.Event_DEL_F, UMHelper.RecentPage);
			toast(message);
		}
		
		if(requestCode == PullRequest)
		{
			// A failed PullRequest toasts its message and then resets the loading view and pull
			// state, as on success.
			toast(message);
			loadView.setVisibility(View.GONE);
			recentpullview.endUpdate();			
		}
	}
	
	private class CusOnSyncStateChangedListener implements SyncContactsHandler.OnSyncStateChangedListener
	{

		@Override
		public void onSyncSuccess() 
		{
			// After a successful sync, the loading view is hidden, the empty layout can be tapped
			// again and the pull ends.
			loadView.setVisibility(View.GONE);
			nocustomerlayout.setEnabled(true);
			recentpullview.endUpdate();
		}

		@Override
		public void onSyncError(int errorCode, String errorMsg) 
		{
            loadView.setVisibility(View.GONE);
			
			// On an error the UI is reset the same way before the error code is checked.
			nocustomerlayout.setEnabled(true);
			recentpullview.endUpdate();
			// -200: logged in elsewhere, force re-login
			if(errorCode==-200)
			{
				// Unregisters push and shows the re-login dialog with the server message. Pressing
				// OK broadcasts the logout action and finishes the host activity.
				GeTuiManager.getInstance(getActivity()).unreg();
				RemoteLoginDialog.getInstance(getActivity()).setMsg(errorMsg);
				RemoteLoginDialog.getInstance(getActivity()).setOnReLoginOKListener(new RemoteLoginDialog.OnReLoginOKListener() {
					@Override
					public void onOkClick() 
					{
						Intent intent = new Intent();
						intent.setAction("com.calbedor.dealer.Logout");
						getActivity().sendBroadcast(intent);
						getActivity().finish();
					}
				});
				RemoteLoginDialog.getInstance(getActivity()).show();
			}
			else
			{
			  // Any error code other than -200 only shows a toast asking for a new sync.
			  toast("通讯录同步发生错误,请重新同步");
			}
		}

		@Override
		public void onSyncStateChanged(int pageCount, int currentPage) 
		{
			
		}
	

	};
	
	private class PullUpdateHandle implements PullView.UpdateHandle
	{

		@Override
		public void onUpdate() 
		{
			// With a network and no sync running, a sync starts and the pull is ended later by
			// CusOnSyncStateChangedListener. If a sync is already running, it is left alone and
			// the pull ends after 500 ms.
			if(NetworkStateWatcher.isNetworkEnable())
			{
				Logger.i(getClass(), "开始增量更新");
				if(SyncContactsHandler.getInstance().getIsLoading())
					recentpullview.postDelayed(new Runnable() {
						@Override
						public void run() 
						{
						    loadView.setVisibility(View.GONE);
						    recentpullview.endUpdate();	
						}
					}, 500);
				else
				    SyncContactsHandler.getInstance().start();
			}
			else
			{
				// With no network, no sync starts; the pull just closes after 500 ms.
				recentpullview.postDelayed(new Runnable() {
					@Override
					public void run() 
					{
					    loadView.setVisibility(View.GONE);
					    recentpullview.endUpdate();	
					}
				}, 500);
			}
				
		
		}
	}
	
	/**
	 * 监听：通信录数据库变化
	 */
	private MyDadabase.DatabaseChangedListener contactDbChangedListener = new MyDadabase.DatabaseChangedListener()
	{
		@Override
		public void onDataChanged()
		{
			// 当前界面对用户可见：直接刷新界面 当前界面对用户不可见：暂不刷新 ,但是标记数据已修改
			if (currentShowPageFlag) {
				loadData();
			} else {
				contactDbChangedFlag = true;
			}
		}
	};
	
	/**
	 * 监听：日程数据库变化
	 */
	private MyDadabase.DatabaseChangedListener scheduleDbChangedListener = new MyDadabase.DatabaseChangedListener()
	{
		@Override
		public void onDataChanged()
		{
			// The flag is set even while the page is visible, so a schedule change reloads the
			// list only at the next onResume, never immediately.
			scheduleDbChangedFlag = true;
		}
	};

}
