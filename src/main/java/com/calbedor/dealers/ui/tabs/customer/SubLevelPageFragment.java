/*
 * Shows the locally stored customers grouped by level in a pinned-header list with a letter index
 * beside it. The first page of each level is read from ContactDb into cusGroups and bound to the
 * adapter. Later pages are read and appended when the user scrolls to the last row. Database
 * listeners and the resume flags decide when the whole list is rebuilt. A long press offers
 * forward or delete; a delete is posted to the server, and on success the customer's local rows
 * and alarms are removed.
 */
package com.calbedor.dealers.ui.tabs.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.LetterIndexLayout;
import com.calbedor.dealers.widget.VerticalDialog;
import com.calbedor.dealers.widget.pinnedheaderlistview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubLevelPageFragment extends BaseFragment implements AbsListView.OnScrollListener {
	/**
	 * Request code for the delete post. onRequestSucceed uses it to pick the success handling.
	 */
	private static final int CUSTOMER_DELETE = 43707;

	/**
	 * Request code compared against in onActivityResult to record the forward outcome.
	 */
	private static final int Customer_Forword = 43724;

	private PinnedHeaderListView lvcustomerlist;
	private LetterIndexLayout levelindex;
	CustomerLevelListAdapter adapter;
	private View nodata;

	private View footView;
	private TextView footText;
	private ProgressBar footProgress;

	/**
	 * Zero-based page of each level last read. It is reset to 0 by a full reload and incremented
	 * before each extra page is read.
	 */
	private int pageindex = 0;
	private int pagesize = 100;
	/**
	 * Set just before an extra page is read and cleared after. While it is true,
	 * checkCanAutoGetMore returns false.
	 */
	private boolean isGetMoreing = false;
	private int customercount;
	/**
	 * Number of consecutive onScroll calls in which the last row was visible. Loading fires only
	 * when this is exactly 1.
	 */
	private int reachLastPositionCount = 0;
	private CustomersGroup cGroup;
	private int lastVisibleIndex;
	private List<String> letters;
	private boolean currentShowPageFlag = true;
	private boolean contactDbChangedFlag = false;
	private boolean scheduleDbChangedFlag = false;

	/**
	 * Contact changes rebuild the list at once while the page is showing. Otherwise they only set
	 * a flag, and onResume acts on it.
	 */
	private MyDadabase.DatabaseChangedListener contactDbChangedListener = new MyDadabase.DatabaseChangedListener() {
		@Override
		public void onDataChanged() {
			if (currentShowPageFlag) {
				fillLevelCustomerData();
			} else {
				contactDbChangedFlag = true;
			}
		}
	};

	/**
	 * Schedule changes never reload directly. They only mark the data stale for the next onResume.
	 */
	private MyDadabase.DatabaseChangedListener scheduleDbChangedListener = new MyDadabase.DatabaseChangedListener() {
		@Override
		public void onDataChanged() {
			scheduleDbChangedFlag = true;
		}
	};
	/**
	 * Scratch map of extra-page groups keyed by group name. It is filled and cleared inside each
	 * getMoreLevelCustomerData call.
	 */
	private Map<String, CustomersGroup> cusGroupMap = new HashMap<String, CustomersGroup>();

	private List<CustomersGroup> cusGroups = new ArrayList<CustomersGroup>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Message 0 rebinds the current cusGroups to the adapter. Any other value is
				// ignored.
				switch (msg.what) {
				case 0:
					BinderListData(cusGroups);
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter must exist before fillLevelCustomerData runs, because BinderListData skips
		// binding when adapter is null.
		adapter = new CustomerLevelListAdapter(getActivity());
		fillLevelCustomerData();
		// letters must be built here, before initUI hands it to the index view.
		fillLetters();

		ContactDb.getInstance().addDataChangedListern(contactDbChangedListener);
		ScheduleDB.getInstance().addDataChangedListern(scheduleDbChangedListener);
	}

	@Override
	protected View loadRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.customer_level_frgt, container, false);
	}

	@Override
	protected void initUI(View rootView) {
		// The footer is inflated with no parent, so it takes no layout params from the list.
		footView = getActivity().getLayoutInflater().inflate(R.layout.aflistview_footer, null);
		footText = (TextView) footView.findViewById(R.id.loadstate);
		footProgress = (ProgressBar) footView.findViewById(R.id.floading);
		footProgress.setVisibility(View.INVISIBLE);
		footText.setVisibility(View.VISIBLE);
		lvcustomerlist = (PinnedHeaderListView) rootView.findViewById(R.id.lvcustomerlist);
		// Adding the footer before setAdapter makes the list wrap the adapter. From then on,
		// lvcustomerlist.getAdapter().getCount() includes the footer row.
		lvcustomerlist.addFooterView(footView);
		lvcustomerlist.setAdapter(adapter);
		lvcustomerlist.setOnItemClickListener(onItemClick);
		lvcustomerlist.setOnItemLongClickListener(onItemLongClick);
		lvcustomerlist.setOnScrollListener(this);
		levelindex = (LetterIndexLayout) rootView.findViewById(R.id.levelindex);
		levelindex.setLetterList(letters);
		levelindex.setOnTouchingLetterChangedListener(new LetterIndexLayout.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				List<CustomersGroup> groups = adapter.getList();
				// The touched letter plus the suffix "级" gives the group name to search for. A
				// negative result means no such group is listed, and the jump is skipped.
				int position = GroupsHandler.searchIndexByGroupName(s + "级", groups);
				if (position >= 0) {
					lvcustomerlist.setSelection(position);
				}
			}
		});
		nodata = rootView.findViewById(R.id.nocustomer);
		// Data may already have been bound in onCreate, before nodata and levelindex existed. This
		// call sets their visibility now that the views are found.
		checkData();
	}

	@Override
	public void doNetworkInitRequest() {

	}

	@Override
	public void onClick(View v) {

	}

	private PinnedHeaderListView.OnItemClickListener onItemClick = new PinnedHeaderListView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
			// section and position from the pinned-header list pick the customer inside its group.
			Customer customer = adapter.getCustomer(section, position);
			Intent intent = new Intent(getActivity(), CustomerDetailActivity.class);
			intent.putExtra("_Customer", customer);
			startActivity(intent);
		}
	};

	private PinnedHeaderListView.OnItemLongClickListener onItemLongClick = new PinnedHeaderListView.OnItemLongClickListener() {
		VerticalDialog dialog;

		@Override
		public void onItemLongClick(AdapterView<?> adapterView, View view, final int section, final int position, long id) {
			dialog = new VerticalDialog.Builder(getActivity()).addButton("转发", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UMHelper.onEvent(getActivity(), UMHelper.Click_FWD, UMHelper.LevelPage);
					Customer customer = adapter.getCustomer(section, position);
					// A customer with an entry in PendingCacheDB cannot be forwarded. The user
					// gets a toast, and the menu closes.
					if (PendingCacheDB.getInstance().isExit(customer.getCustomerId())) {
						toast("尚有未处理的线索");
						dialog.dismiss();
					} else {
						Intent intent = new Intent(getActivity(), ForwordActivity.class);
						intent.putExtra("_Customer", customer);
						startActivity(intent);
						dialog.dismiss();
					}
				}
			}).addButton("删除", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UMHelper.onEvent(getActivity(), UMHelper.Click_DEL, UMHelper.LevelPage);
					final Customer customer = adapter.getCustomer(section, position);
					// The same pending check as forward applies, so a customer with an unhandled
					// entry is never deleted from here.
					if (PendingCacheDB.getInstance().isExit(customer.getCustomerId())) {
						toast("尚有未处理的线索");
						dialog.dismiss();

					} else {
						final ConfirmDialog delDialog = new ConfirmDialog(getActivity());
						delDialog.setInfo("确定删除" + customer.getShowName() + "?");
						delDialog.setBtnName("删除", "取消");
						delDialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {
							@Override
							public void onOkClick() {
								Map<String, Object> params = PostParamsHelper.makeDeleteCustomerParam(customer.getCustomerId());
								// The customer is passed as the trailing argument, and
								// onRequestSucceed reads it back as objs[0].
								doPostRequest(CUSTOMER_DELETE, UrlHelper.makeDeleteCustomerUrl(), params, NoResultParser.class, customer);
								delDialog.dismiss();
							}

							@Override
							public void onCancelClick() {

							}
						});
						delDialog.show();
						dialog.dismiss();
					}
				}
			}).create();
			dialog.show();
		}

	};

	@Override
	public void onResume() {
		UMHelper.onEvent(getActivity(), UMHelper.View_MCPage_RankSubPage);
		super.onResume();
		// A reload happens only if a change arrived while the page was hidden. Both flags are then
		// cleared, so a later resume does not repeat it.
		if (contactDbChangedFlag || scheduleDbChangedFlag) {
			fillLevelCustomerData();
		}
		currentShowPageFlag = true;
		contactDbChangedFlag = false;
		scheduleDbChangedFlag = false;
	}

	@Override
	public void onPause() {
		// Clearing this flag makes contact changes that arrive while paused be deferred instead of
		// reloaded.
		currentShowPageFlag = false;
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case Customer_Forword:
			if (resultCode == getActivity().RESULT_OK) {
				UMHelper.onEvent(getActivity(), UMHelper.Event_FWD_T, UMHelper.RecentPage);
			} else {
				UMHelper.onEvent(getActivity(), UMHelper.Event_FWD_F, UMHelper.RecentPage);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ContactDb.getInstance().removeDataChangedListern(contactDbChangedListener);
		ScheduleDB.getInstance().removeDataChangedListern(scheduleDbChangedListener);
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		switch (requestCode) {
		case CUSTOMER_DELETE:
			// Local data is removed only when the server returns 0. The server message is toasted
			// in every case.
			if (response.getReturnCode() == 0) {
				UMHelper.onEvent(getActivity(), UMHelper.Event_DEL_T, UMHelper.LevelPage);
				Customer customer = (Customer) objs[0];
				ContactDb.getInstance().delete(customer.getCustomerId());
				PendingCacheDB.getInstance().remove(customer.getCustomerId());
				FollowupDB.getInstance().deleteFollowupByCid(customer.getCustomerId());

				// Schedules are read before deleteSchedulesByCid, because their alarms must be
				// cancelled from these objects first.
				List<Schedule> schedules = ScheduleDB.getInstance().getLastestScheduleByCid(customer.getCustomerId());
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
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		// Errors for any request code are recorded as a failed delete, and the message is shown.
		UMHelper.onEvent(getActivity(), UMHelper.Event_DEL_F, UMHelper.LevelPage);
		toast(message);
	}

	/**
	 * Replaces the adapter's whole list and refreshes the empty-state views.
	 */
	private void BinderListData(List<CustomersGroup> cusGroups) {
		if (adapter != null) {
			adapter.setList(cusGroups);
			adapter.notifyDataSetChanged();
			checkData();
		}
	}

	/**
	 * Appends the extra-page customers to the group in cusGroups with the same name. Only groups
	 * already listed receive customers; a map entry whose name matches none is not shown.
	 */
	private void BinderListData(Map<String, CustomersGroup> map) {
		if (adapter != null) {
			for (int index = 0; index < cusGroups.size(); index++) {

				if (map.get(cusGroups.get(index).getGroupName()) != null)
					cusGroups.get(index).getCustomers().addAll(map.get(cusGroups.get(index).getGroupName()).getCustomers());

			}
			adapter.setList(cusGroups);
			adapter.notifyDataSetChanged();
			checkData();
		}
	}

	private void checkData() {
		if (nodata != null) {
			// The no-data view is shown when the adapter has no rows. The letter index is shown
			// only when there is at least one row.
			nodata.setVisibility(adapter.getCount() < 1 ? View.VISIBLE : View.GONE);
		}
		if (levelindex != null) {
			levelindex.setVisibility(adapter.getCount() >= 1 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Index order is H, A, B, C, #. With the "级" suffix, each letter is matched against a group
	 * name on touch.
	 */
	private void fillLetters() {
		letters = new ArrayList<String>();
		letters.add("H");
		letters.add("A");
		letters.add("B");
		letters.add("C");
		letters.add("#");
	}

	private void fillLevelCustomerData() {
		try {
			// Resetting pageindex restarts paging, so the next scroll load reads page 1.
			pageindex = 0;
			cusGroups.clear();
			int level = 1;
			int groupCount = 0;
			// levels 1..4 first, then level 0 last
			while (level != 0) {
				if (level == 5) {
					level = 0;
				}
				cGroup = ContactDb.getInstance().getContactByLevelPage(level, pageindex, pagesize);
				if (cGroup.getCustomers().size() > 0) {
					cusGroups.add(cGroup);
					groupCount++;
				}
				if (level != 0) {
					level++;
				}
			}
			// Total contacts plus the number of non-empty groups. For example, 250 contacts in 3
			// groups gives 253. checkCanAutoGetMore compares this with lastVisibleIndex.
			customercount = ContactDb.getInstance().getAllCount() + groupCount;
			Logger.i(getClass(), "fill customer level data. pageindex is:" + pageindex + ",pagesize is:" + pagesize + "customercount is:" + customercount);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Binding runs even if the query threw, so the list shows whatever groups were added
		// before the failure.
		BinderListData(cusGroups);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Index of the last row on screen. For example, first 40 with 12 visible gives 51.
		this.lastVisibleIndex = (firstVisibleItem + visibleItemCount - 1);
		if (lvcustomerlist.getAdapter() != null) {
			// The last adapter position is the footer, so this is true when the footer row is on
			// screen.
			if (lvcustomerlist.getLastVisiblePosition() == lvcustomerlist.getAdapter().getCount() - 1) {
				reachLastPositionCount++;
			} else {
				reachLastPositionCount = 0;
			}
			if (checkCanAutoGetMore()) {
				isGetMoreing = true;
				// The page is advanced before the read, and the read runs synchronously inside
				// this scroll callback.
				pageindex++;
				getMoreLevelCustomerData(pageindex, pagesize);
				footView.setVisibility(View.VISIBLE);
				footText.setText("正在加载数据...");
				footText.setVisibility(View.VISIBLE);
				footProgress.setVisibility(View.VISIBLE);
			} else {
				// Whenever no load is started, the footer is hidden, including right after a load
				// has finished.
				footView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * For direction > 0, reports whether rows or pixels remain below the last child. For other
	 * directions, it reports whether they remain above the first child. For example, first visible
	 * 10 with 8 children gives 18; if 18 is below itemCount 30, the list can scroll down. With no
	 * children, it always returns false.
	 */
	private boolean canScroll(int direction) {
		final int childCount = lvcustomerlist.getChildCount();
		if (childCount == 0) {
			return false;
		}

		final int firstPosition = lvcustomerlist.getFirstVisiblePosition();
		final int listPadding = lvcustomerlist.getPaddingTop();
		final int lvPadding = lvcustomerlist.getListPaddingBottom();
		int itemCount = lvcustomerlist.getAdapter().getCount();

		if (direction > 0) {
			// check if we scroll down
			final int lastVisibleChild = childCount - 1;
			final int lastVisiblePosition = firstPosition + childCount;

			final int lastBottom = lvcustomerlist.getChildAt(lastVisibleChild).getBottom();
			final int lastBottomPadding = lastBottom + lvPadding;
			final int lastViewHeight = lvcustomerlist.getHeight();

			return (lastVisiblePosition < itemCount || lastBottomPadding > lastViewHeight);

		} else {
			// check if we scroll up
			final int firstTop = lvcustomerlist.getChildAt(0).getTop();

			return (firstPosition > 0 || firstTop < listPadding);
		}
	}

	private boolean checkCanAutoGetMore() {
		// Loading needs the footer, no load in progress, and an adapter. It also needs the list to
		// be scrollable and the last row visible for the first time since it was last off screen.
		// Finally, lastVisibleIndex must still be below customercount - 1.
		if (footView != null && !isGetMoreing && lvcustomerlist.getAdapter() != null) {
			if ((canScroll(1) || canScroll(-1)) && // 防止两种情况：1、还没填充满listview之前不断加载数据；2、一下子滑动到最后一项，再向上滚动一定高度后又向下返回的情况
					lvcustomerlist.getLastVisiblePosition() == lvcustomerlist.getAdapter().getCount() - 1 && reachLastPositionCount == 1 && lastVisibleIndex < (customercount - 1)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	private void getMoreLevelCustomerData(int pageindex, int pagesize) {
		try {
			Logger.i(getClass(), "get more customer level data. pageindex is:" + pageindex + ",pagesize is:" + pagesize);
			// Here levels 0 to 4 are read in ascending order for the requested page. Empty results
			// are left out of the map.
			for (int level = 0; level < 5; level++) {
				cGroup = ContactDb.getInstance().getContactByLevelPage(level, pageindex, pagesize);
				if (cGroup.getCustomers().size() > 0) {
					cusGroupMap.put(cGroup.getGroupName(), cGroup);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		BinderListData(cusGroupMap);
		// The map is cleared after binding because its customers have been copied into cusGroups.
		// Leaving them would append them again on the next page.
		cusGroupMap.clear();
		isGetMoreing = false;
	}

	/**
	 * Reads the requested page for levels 0 to 4 without keeping the results. It then rebinds the
	 * current cusGroups and clears the loading flag.
	 */
	private void getMoreLevelCustomerDatas(int pageindex, int pagesize) {
		try {
			for (int level = 0; level < 5; level++) {
				cGroup = ContactDb.getInstance().getContactByLevelPage(level, pageindex, pagesize);
				cGroup.getCustomers().size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		BinderListData(cusGroups);
		isGetMoreing = false;
	}
}
