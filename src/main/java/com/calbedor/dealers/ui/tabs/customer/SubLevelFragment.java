/*
 * Shows the user's customers grouped by level in a pinned-header list, with a letter index that
 * jumps to a group. onCreate starts a background thread that reads each level from ContactDb and
 * posts growing snapshots to a main-thread handler. The handler passes each snapshot to the
 * adapter and toggles the empty view and the index. Contact changes reload the list at once while
 * the page is showing; otherwise they, and every schedule change, set flags that onResume checks.
 * A long press offers forward and delete, and a confirmed delete posts a request whose success
 * removes the customer's local records and cancels its alarms.
 */
package com.calbedor.dealers.ui.tabs.customer;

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
import com.calbedor.dealers.ui.tabs.customer.adapter.CustomerLevelListAdapter;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomersGroup;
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

public class SubLevelFragment extends BaseFragment {

	/**
	 * Request code passed to doPostRequest for the delete call and matched again in
	 * onRequestSucceed.
	 */
	private static final int CUSTOMER_DELETE = 43707;

	/**
	 * Request code that onActivityResult compares against to log whether a forward succeeded.
	 */
	private static final int Customer_Forword = 43724;

	/**
	 * True from onResume until onPause, and true at start, so contact changes before the first
	 * resume reload at once.
	 */
	private boolean currentShowPageFlag = true;
	/**
	 * Set only while the page is hidden; onResume reads it to reload once and then clears it.
	 */
	private boolean contactDbChangedFlag = false;
	private boolean scheduleDbChangedFlag = false;
	private MyDadabase.DatabaseChangedListener contactDbChangedListener = new MyDadabase.DatabaseChangedListener() {

		@Override
		public void onDataChanged() {
			// A visible page reloads immediately, while a hidden page only records the change so
			// the reload waits for onResume.
			if (currentShowPageFlag) {
				getLevelCustomerData();
			} else {
				contactDbChangedFlag = true;
			}
		}
	};
	private MyDadabase.DatabaseChangedListener scheduleDbChangedListener = new MyDadabase.DatabaseChangedListener() {

		@Override
		public void onDataChanged() {
			// Schedule changes never reload at once, even while visible; they only mark the list
			// for a reload on the next onResume.
			scheduleDbChangedFlag = true;
		}
	};

	private PinnedHeaderListView lvcustomerlist;

	private LetterIndexLayout levelindex;

	CustomerLevelListAdapter adapter;

	private List<String> letters;

	private View nodata;

	private CustomersGroup cGroup;

	private List<CustomersGroup> cusGroups = new ArrayList<CustomersGroup>();

	/**
	 * Runs on the thread that created the fragment, so BinderListData touches the adapter and
	 * views on the UI thread. Message 0 carries a snapshot list of groups, and any exception is
	 * caught and printed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					BinderListData((List<CustomersGroup>) msg.obj);
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected View loadRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.customer_level_frgt,
				container, false);
	}

	@Override
	protected void initUI(View rootView) {
		lvcustomerlist = (PinnedHeaderListView) rootView
				.findViewById(R.id.lvcustomerlist);
		// The adapter already exists here because onCreate runs before the fragment's view is
		// built.
		lvcustomerlist.setAdapter(adapter);
		lvcustomerlist.setOnItemClickListener(onItemClick);
		lvcustomerlist.setOnItemLongClickListener(onItemLongClick);

		levelindex = (LetterIndexLayout) rootView
				.findViewById(R.id.levelindex);
		// The letters were filled in onCreate by fillLetters, in the order H, A, B, C, #.
		levelindex.setLetterList(letters);
		levelindex
				.setOnTouchingLetterChangedListener(new LetterIndexLayout.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String key) {
						List<CustomersGroup> groups = adapter.getList();
						// The touched letter gets the level suffix to form a group name, e.g. "A"
						// becomes "A級"-style "A级", and the list scrolls only when a group with
						// that name is found.
						int i = GroupsHandler.searchIndexByGroupName(key + "级",
								groups);
						if (i >= 0) {
							lvcustomerlist.setSelection(i);
						}
					}
				});
		nodata = rootView.findViewById(R.id.nocustomer);
		// Sets the first visibility: an empty adapter shows the no-customer view and hides the
		// index.
		checkData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new CustomerLevelListAdapter(getActivity());
		// Loading starts before any view exists, so early snapshots only fill the adapter, and
		// checkData skips views that are still null.
		getLevelCustomerData();
		fillLetters();

		// Both listeners stay registered until onDestroy, so changes made while other screens are
		// open are still caught.
		ContactDb.getInstance().addDataChangedListern(contactDbChangedListener);
		ScheduleDB.getInstance().addDataChangedListern(
				scheduleDbChangedListener);
	}

	@Override
	public void doNetworkInitRequest() {
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {
		UMHelper.onEvent(getActivity(), UMHelper.View_MCPage_RankSubPage);
		super.onResume();

		// Even if both databases changed, the list is loaded only once.
		if (contactDbChangedFlag || scheduleDbChangedFlag) {
			getLevelCustomerData();
		}

		// Flags are reset after the reload so the next pause starts with no pending changes.
		currentShowPageFlag = true;
		contactDbChangedFlag = false;
		scheduleDbChangedFlag = false;
	}

	@Override
	public void onPause() {
		currentShowPageFlag = false;
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Customer_Forword:
			if (resultCode == getActivity().RESULT_OK) {
				UMHelper.onEvent(getActivity(), UMHelper.Event_FWD_T,
						UMHelper.RecentPage);
			} else {
				UMHelper.onEvent(getActivity(), UMHelper.Event_FWD_F,
						UMHelper.RecentPage);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregistering stops database callbacks from reaching this fragment after it is
		// destroyed.
		ContactDb.getInstance()
				.removeDataChangedListern(contactDbChangedListener);
		ScheduleDB.getInstance().removeDataChangedListern(
				scheduleDbChangedListener);
	}

	private PinnedHeaderListView.OnItemClickListener onItemClick = new PinnedHeaderListView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int section, int position, long id) {
			// Section picks the level group and position picks the customer inside it.
			Customer customer = adapter.getCustomer(section, position);

			Intent intent = new Intent(getActivity(),
					CustomerDetailActivity.class);
			intent.putExtra("_Customer", customer);
			startActivity(intent);
		}
	};

	private PinnedHeaderListView.OnItemLongClickListener onItemLongClick = new PinnedHeaderListView.OnItemLongClickListener() {
		// Kept in a field so the button listeners can dismiss it; each long press replaces it with
		// a new dialog.
		VerticalDialog dialog;

		@Override
		public void onItemLongClick(AdapterView<?> adapterView, View view,
				final int section, final int position, long id) {
			dialog = new VerticalDialog.Builder(getActivity())
					.addButton("转发", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							UMHelper.onEvent(getActivity(), UMHelper.Click_FWD,
									UMHelper.LevelPage);
							final Customer customer = adapter.getCustomer(
									section, position);

							// A customer with an entry in PendingCacheDB cannot be forwarded; the
							// user is told and the menu closes.
							if (PendingCacheDB.getInstance().isExit(
									customer.getCustomerId())) {
								toast("尚有未处理的线索");
								dialog.dismiss();
								return;
							}
							Intent intent = new Intent(getActivity(),
									ForwordActivity.class);
							intent.putExtra("_Customer", customer);
							startActivity(intent);
							dialog.dismiss();

						}
					}).addButton("删除", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							UMHelper.onEvent(getActivity(), UMHelper.Click_DEL,
									UMHelper.LevelPage);
							final Customer customer = adapter.getCustomer(
									section, position);

							// The same pending-entry guard blocks deletion before any confirmation
							// is shown.
							if (PendingCacheDB.getInstance().isExit(
									customer.getCustomerId())) {
								toast("尚有未处理的线索");
								dialog.dismiss();
								return;
							}
							final ConfirmDialog delDialog = new ConfirmDialog(
									getActivity());
							delDialog
									.setInfo("确定删除" + customer.getShowName() + "?");
							delDialog.setBtnName("删除", "取消");
							delDialog
									.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {

										@Override
										public void onOkClick() {
											Map<String, Object> params = PostParamsHelper
													.makeDeleteCustomerParam(customer
															.getCustomerId());
											// The customer is passed as an extra argument and
											// comes back as objs[0] in onRequestSucceed.
											doPostRequest(CUSTOMER_DELETE,
													UrlHelper
															.makeDeleteCustomerUrl(),
													params,
													NoResultParser.class,
													customer);
											delDialog.dismiss();

										}

										@Override
										public void onCancelClick() {

										}

									});
							delDialog.show();
							// Only the option menu is closed here; the confirmation dialog stays
							// open until the user answers.
							dialog.dismiss();
						}
					}).create();

			dialog.show();
		}
	};

	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) {
		switch (requestCode) {
		case CUSTOMER_DELETE:
			// A return code of 0 counts as success, and only then is local data removed, while the
			// server message is shown in either case.
			if (response.getReturnCode() == 0) {
				UMHelper.onEvent(getActivity(), UMHelper.Event_DEL_T,
						UMHelper.LevelPage);
				final Customer customer = (Customer) objs[0];
				ContactDb.getInstance().delete(customer.getCustomerId());
				PendingCacheDB.getInstance().remove(customer.getCustomerId());
				FollowupDB.getInstance().deleteFollowupByCid(
						customer.getCustomerId());
				// Alarms are cancelled from the customer's schedules before those schedules are
				// deleted, since they cannot be read back afterwards.
				List<Schedule> schedules = ScheduleDB.getInstance()
						.getLastestScheduleByCid(customer.getCustomerId());
				for (Schedule s : schedules) {
					AlarmManager.getInstance().cancelAlarm(s);
				}
				ScheduleDB.getInstance().deleteSchedulesByCid(
						customer.getCustomerId());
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
		// Only the delete request is posted in this class, so every error is logged as a failed
		// delete.
		UMHelper.onEvent(getActivity(), UMHelper.Event_DEL_F,
				UMHelper.LevelPage);
		toast(message);
	}

	/**
	 * 获取等级客户数据
	 */
	private void getLevelCustomerData() {

		// Each run builds its own list and posts copies of it, so the main thread never reads a
		// list the worker is still changing.
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					// 每次加载用自己的列表，把快照交给主线程
					List<CustomersGroup> cusGroups = new ArrayList<CustomersGroup>();
					CustomersGroup cGroup;
					// Levels are read in the order 1, 2, 3, 4, 0: when i reaches 5 it becomes 0,
					// level 0 is loaded, i is not incremented, and the loop ends.
					int i = 1;
					while (i != 0) {
						if (i == 5) {
							i = 0;
						}
						cGroup = ContactDb.getInstance().getContactByLevel(i);
						// Empty levels are skipped, and each non-empty level sends the whole list
						// so far, so the screen fills in one group at a time.
						if (cGroup.getCustomers().size() > 0) {
							cusGroups.add(cGroup);
							handler.sendMessage(handler.obtainMessage(0,
									new ArrayList<CustomersGroup>(cusGroups)));
							// The 200 ms pause comes only after a group is posted, so empty levels
							// add no delay.
							Thread.sleep(200);
						}
						if (i != 0)
							i++;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		// Each call starts a new thread, including every reload caused by a database change.
		new Thread(runnable).start();
	}

	/**
	 * Replaces the adapter's whole list with the snapshot and refreshes the empty view and the
	 * index.
	 */
	private void BinderListData(List<CustomersGroup> cusGroups) {
		if (adapter != null) {
			adapter.setList(cusGroups);
			adapter.notifyDataSetChanged();
			checkData();
		}
	}

	/**
	 * 加载客户级别
	 */
	private void fillLevelCustomer() {
		List<CustomersGroup> cusGroups = ContactDb.getInstance()
				.getContactByLevel();
		if (cusGroups.size() > 0) {
			// If the group named "#级" comes first, it is moved to the end of the list.
			if (cusGroups.get(0).getGroupName().equals("#级")) {
				CustomersGroup group = cusGroups.get(0);
				cusGroups.remove(0);
				cusGroups.add(group);
			}
		}
		if (adapter != null) {
			adapter.setList(cusGroups);
			adapter.notifyDataSetChanged();
			checkData();
		}
	}

	/**
	 * 排序查找客户级别
	 */
	private void fillCustomer() {
		// Shows only one group: the first non-empty level in the order 1, 2, 3, 4, 0. If every
		// level is empty, the level-0 group is shown, because i stays 0 after that load and the
		// next pass breaks.
		List<CustomersGroup> cusGroups = new ArrayList<CustomersGroup>();
		CustomersGroup cGroup = new CustomersGroup();
		int i = 1;
		while (cGroup.getCustomers().size() < 1) {

			if (i == 0)
				break;

			if (i == 5)
				i = 0;

			cGroup = ContactDb.getInstance().getContactByLevel(i);
			if (i != 0)
				i++;
		}
		cusGroups.add(cGroup);
		if (adapter != null) {
			adapter.setList(cusGroups);
			adapter.notifyDataSetChanged();
			checkData();
		}
	}

	/**
	 * Null checks are needed because snapshots can arrive before initUI has found these views.
	 */
	private void checkData() {

		if (nodata != null) {
			nodata.setVisibility(adapter.getCount() < 1 ? View.VISIBLE
					: View.GONE);
		}

		if (levelindex != null) {
			levelindex.setVisibility(adapter.getCount() < 1 ? View.GONE
					: View.VISIBLE);
		}
	}

	private void fillLetters() {
		// Sets the index order. The H group comes first, and the # group comes last, matching the
		// name lookup in initUI.
		letters = new ArrayList<String>();
		letters.add("H");
		letters.add("A");
		letters.add("B");
		letters.add("C");
		letters.add("#");
	}
}
