/*
 * Shows the pending-customer tab as a list read from the local pending cache in pages of 500 rows.
 * A fetch runs on a plain thread and hands the response to CustomerJsonLoader, then reports to the
 * main-thread handler; on error the handler reloads from the cache, and in every case it ends the
 * pull-to-refresh animation. Changes to the pending or schedule tables and the "PendingHandle"
 * broadcast also trigger a reload or a clear. Each reload resets paging, replaces the adapter
 * data, sets the empty and loading views and broadcasts the total pending count. Scrolling onto
 * the footer appends the next cached page.
 */
package com.calbedor.dealers.ui.tabs.pending;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.ContactBackDb;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.db.MyDadabase;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.handler.SyncContactsHandler;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.internet.RequestHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.SubPendingReceiver;
import com.calbedor.dealers.ui.base.CustomerListAdapter;
import com.calbedor.dealers.ui.base.SearchActitvity;
import com.calbedor.dealers.ui.base.TabFragment;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.ForwordActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.pending.entity.CustomerJsonLoader;
import com.calbedor.dealers.util.LogF;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.PullView;
import com.calbedor.dealers.widget.TabMenu;
import com.calbedor.dealers.widget.VerticalDialog;

import java.util.List;

public class PendingPageFragment extends TabFragment implements AbsListView.OnScrollListener {

    /**
     * Request codes: startActivityForResult and httpGetRequest take them, and the value of
     * AutoRequest also matches the "Event" extra handled by subPendingReceiver.
     */
    private static final int ForwordCustomer = 204; //转发客户
    private static final int AutoRequest = 170; //自动请求
    private static final int PullRequest = 187; //手动请求
    /**
     * Message "what" that a failed background fetch posts to handler; success posts 0 instead.
     */
    private final int REQUEST_ERROR = 221;
    /**
     * Shared instance built lazily by getInstance and cleared in onDestroyView, so the next
     * getInstance call after the view is torn down builds a new fragment.
     */
    private static PendingPageFragment instance = null;
    private ListView pendinglistview = null;
    private View loading, nodata;
    /**
     * pageindex is the zero-based page handed to getPendingPageList, and customerCount is the
     * total row count in the cache, which stops load-more once every row is shown.
     */
    private int pageindex = 0, pagesize = 500, customerCount;
    /**
     * Set while a page is being appended so checkCanAutoGetMore refuses a second load in the
     * meantime.
     */
    private boolean isGetMoreing = false;
    private View footView;
    private TextView footText;
    private ProgressBar footProgress;
    private List<Customer> pendings;
    private PullView pullview;
    private TabMenu tabMenu;
    /**
     * Counts back-to-back onScroll calls in which the footer is the last visible position;
     * load-more fires only when it equals 1, so it runs once per arrival at the bottom.
     */
    private int reachLastPositionCount = 0;
    private int lastVisibleIndex;
    private CustomerListAdapter adapter;

    public static PendingPageFragment getInstance() {
        if (instance == null) {
            instance = new PendingPageFragment();
        }
        return instance;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.i(getClass(), "PedingFragment DestroyView");
        instance = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CustomerListAdapter(this, "PendingFragment");
        // Both database listeners and the broadcast receiver are registered here and released in
        // onDestroy, so they live for the whole fragment, not just the view.
        PendingCacheDB.getInstance().addDataChangedListern(pendingDbChangedListener);
        ScheduleDB.getInstance().addDataChangedListern(scheduleDbChangedListener);
        tabMenu = new TabMenu(getActivity());

        IntentFilter pendingFilter = new IntentFilter("com.calbedor.dealer.PendingHandle");
        getActivity().registerReceiver(subPendingReceiver, pendingFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected View loadRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.main_pending_frgt, container, false);
    }

    @Override
    protected void initUI(View parent) {
        parent.findViewById(R.id.btnmore).setOnClickListener(this);
        parent.findViewById(R.id.searchbar).setOnClickListener(this);
        nodata = parent.findViewById(R.id.nodata);
        loading = parent.findViewById(R.id.loading);
        loading.setOnClickListener(this);
        nodata.setOnClickListener(this);
        // Reapplies the views' current visibility through setStatusViewVisable, which hides both
        // and then shows only the flagged ones.
        boolean bnodata = (nodata != null && nodata.getVisibility() == View.VISIBLE);
        setStatusViewVisable(bnodata, loading != null && loading.getVisibility() == View.VISIBLE);
        pendinglistview = (ListView) parent.findViewById(R.id.pendinglistview);
        // The footer is added before setAdapter because older ListView versions accept footers
        // only before an adapter is set; from then on getAdapter() wraps the data and counts the
        // footer as its last position.
        footView = getActivity().getLayoutInflater().inflate(R.layout.aflistview_footer, null);
        footText = (TextView) footView.findViewById(R.id.loadstate);
        footProgress = (ProgressBar) footView.findViewById(R.id.floading);
        footProgress.setVisibility(View.INVISIBLE);
        footText.setVisibility(View.VISIBLE);
        pendinglistview.addFooterView(footView);
        pendinglistview.setAdapter(adapter);

        pendinglistview.setOnScrollListener(this);
        pullview = (PullView) parent.findViewById(R.id.pullview);
        pullview.setUpdateHandle(pullUpdateHandler);
        pendinglistview.setOnItemClickListener(onClick);
    }

    @Override
    public void doNetworkInitRequest() {
        httpGetRequest(AutoRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ForwordCustomer:
                // Result OK logs a successful-forward event; any other result code, including
                // cancel, logs a failed one.
                if (resultCode == getActivity().RESULT_OK) {
                    UMHelper.onEvent(getActivity(), UMHelper.Event_FWD_T, UMHelper.PendingPage);
                } else
                    UMHelper.onEvent(getActivity(), UMHelper.Event_FWD_F, UMHelper.PendingPage);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(subPendingReceiver);
        PendingCacheDB.getInstance().removeDataChangedListern(pendingDbChangedListener);
        ScheduleDB.getInstance().removeDataChangedListern(scheduleDbChangedListener);
    }

    @Override
    protected void onRequestSucceed(int requestCode, Response response, Object[] exts) {
        switch (requestCode) {
            case AutoRequest:
                if (adapter.getCount() < 1)
                    setStatusViewVisable(true, false);
                else
                    setStatusViewVisable(false, false);
                break;
            case PullRequest:
                UMHelper.onEvent(getActivity(), UMHelper.Event_RefreshSucess);
                pullview.endUpdate();
                if (adapter.getCount() < 1)
                    setStatusViewVisable(true, false);
                else
                    setStatusViewVisable(false, false);
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode, int returnCode, String message, Object[] exts) {
        switch (requestCode) {
            // A failed automatic request falls back to the cached list so the tab still shows
            // data.
            case AutoRequest:
                toast(message);
                setStatusViewVisable(false, false);
                loadData();
                break;
            case PullRequest:
                UMHelper.onEvent(getActivity(), UMHelper.Event_RefreshFail);
                toast(message);
                pullview.endUpdate();
                break;
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Resetting pageindex to 0 means the next load-more asks for page 1; the old list is
        // cleared before the first page is read again from the cache.
        pageindex = 0;
        if (pendings != null) pendings.clear();
        pendings = PendingCacheDB.getInstance().getPendingPageList(pageindex, pagesize);
        if (ContactBackDb.getInstance().getCount() <= 0)
            FollowupDB.getInstance().getNeedsSyncCount();
        if (adapter != null) {
            adapter.setData(pendings);
            adapter.notifyDataSetChanged();
            if (adapter.getCount() < 1)
                setStatusViewVisable(true, false);
            else
                setStatusViewVisable(false, false);
        }
        // Total cached rows, read after the page itself; checkCanAutoGetMore compares it with the
        // last visible index.
        customerCount = PendingCacheDB.getInstance().getCount();
        Logger.i(getClass(), "load pending curtomer data. pageindex is:" + pageindex + ",pagesize is:" + pagesize + ",allcount:" + customerCount);
        broadcastPendingCount(customerCount);
    }

    /**
     * Pending数据监听回调
     */
    private MyDadabase.DatabaseChangedListener pendingDbChangedListener = new MyDadabase.DatabaseChangedListener() {
        @Override
        public void onDataChanged() {
            loadData();
        }
    };

    /**
     * 提醒数据监听回调
     */
    private MyDadabase.DatabaseChangedListener scheduleDbChangedListener = new MyDadabase.DatabaseChangedListener() {
        @Override
        public void onDataChanged() {
            loadData();
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment; the fetch thread talks to the UI only through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only the error message reloads from the cache; message 0 has no case and just
                // ends the pull animation below.
                case REQUEST_ERROR:
                    loadData();
                    break;
            }
            pullview.endUpdate();
        }
    };

    /**
     * 执行Get请求
     */
    private void httpGetRequest(int requestCode) {
        if (NetworkStateWatcher.isNetworkEnable()) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        String result = RequestHelper.getInstance().urlConnetGet(UrlHelper.makeGetPendingListUrl());
                        CustomerJsonLoader jsonLoader = new CustomerJsonLoader();
                        jsonLoader.parser(result);

                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(REQUEST_ERROR);
                    }
                }
            }.start();
            // The loading view is shown for automatic requests only, because a pull refresh
            // already shows its own indicator.
            if (requestCode == AutoRequest) setStatusViewVisable(false, true);
        } else {
            loadData();
            // Offline, the cache is shown at once; for a pull refresh the animation is ended 500
            // ms later through pullview's queue so it is seen briefly.
            if (requestCode == PullRequest) {
                pullview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullview.endUpdate();
                    }
                }, 500);
            }
        }
    }

    /**
     * 下拉刷新回调
     */
    private PullView.UpdateHandle pullUpdateHandler = new PullView.UpdateHandle() {
        @Override
        public void onUpdate() {
            UMHelper.onEvent(getActivity(), UMHelper.Click_PendingPage_Refresh);
            httpGetRequest(PullRequest);
            LogF.log(Constants.OperateType.RequstPendingList, PendingFragment.class.getSimpleName(), "前台下拉刷新");
        }
    };

    /**
     * 执行Get请求
     */
    private void doRequest(int requestCode) {
        if (NetworkStateWatcher.isNetworkEnable()) {
            doGetRequest(requestCode, UrlHelper.makeGetPendingListUrl(), CustomerJsonLoader.class, 90 * 1000);
            if (requestCode == AutoRequest) setStatusViewVisable(false, true);
        } else {
            loadData();
            if (requestCode == PullRequest) {
                pullview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullview.endUpdate();
                    }
                }, 500);
            }
        }
    }

    /**
     * Hides both views and then shows the flagged ones, so passing true twice shows both; before
     * initUI has found the views it does nothing.
     */
    protected void setStatusViewVisable(boolean bnodata, boolean bloading) {
        if (nodata != null && loading != null) {
            nodata.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            if (bnodata) nodata.setVisibility(View.VISIBLE);
            if (bloading) loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 菜单键事件回调
     */
    @Override
    public void onMenuKeyDown() {
        super.onMenuKeyDown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchbar:
                UMHelper.onEvent(getActivity(), UMHelper.Click_Search);
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchActitvity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.search_activity_show, R.anim.search_activity_none_anim);
                break;
            // Tapping the no-data view hides it and retries the automatic fetch.
            case R.id.nodata:
                setStatusViewVisable(false, false);
                httpGetRequest(AutoRequest);
                break;
            case R.id.btnmore:
                tabMenu.show();
                break;
        }
    }

    /**
     * Long press opens a one-button dialog; the dialog is kept in a field so its own button can
     * dismiss it, and the forward result returns to onActivityResult under ForwordCustomer.
     */
    private AdapterView.OnItemLongClickListener onLongClick = new AdapterView.OnItemLongClickListener() {
        VerticalDialog forwarddialog;

        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, View view,
                                       final int position, long id) {
            forwarddialog = new VerticalDialog.Builder(getActivity()).addButton("转发", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMHelper.onEvent(getActivity(), UMHelper.Click_FWD, UMHelper.PendingPage);
                    Customer customer = (Customer) adapter.getItem(position);
                    Intent intent = new Intent(getActivity(), ForwordActivity.class);
                    intent.putExtra("_Customer", customer);
                    startActivityForResult(intent, ForwordCustomer);
                    forwarddialog.dismiss();
                }
            }).create();
            forwarddialog.show();
            return true;
        }
    };

    private AdapterView.OnItemClickListener onClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row is passed to the detail screen with IsPending set to true.
            Customer customer = (Customer) adapter.getItem(position);
            Intent i = new Intent();
            i.setClass(getActivity(), CustomerDetailActivity.class);
            i.putExtra("_Customer", customer);
            i.putExtra("IsPending", true);
            startActivity(i);
        }
    };

    /**
     * Sent through the application object, so the count is delivered even when this fragment has
     * no activity.
     */
    private void broadcastPendingCount(int count) {
        Intent i = new Intent();
        i.setAction("com.calbedor.dealer.PendingCounter");
        i.putExtra("PendingCount", count);
        MyApplication.getInstance().sendBroadcast(i);
    }

    /**
     * PendingBroadcast广播监听事件
     */
    private SubPendingReceiver subPendingReceiver = new SubPendingReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && intent.hasExtra("Event")) {
                int event = intent.getIntExtra("Event", 0);
                switch (event) {
                    // A push event with the AutoRequest value refetches the list and starts the
                    // contact sync handler.
                    case AutoRequest:
                        httpGetRequest(AutoRequest);
                        SyncContactsHandler.getInstance().start();
                        LogF.log(Constants.OperateType.RequstPendingList, PendingFragment.class.getSimpleName(), "前台推送刷新");
                        break;
                    // ClearAll empties only the adapter and the status views and reports zero; the
                    // cache tables are not touched here.
                    case SubPendingReceiver.Event.ClearAll:
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        setStatusViewVisable(true, false);
                        broadcastPendingCount(0);
                        break;
                }
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                Logger.i(getClass(), "Pending list state is SCROLL_STATE_IDLE");
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                Logger.i(getClass(), "Pending list state is SCROLL_STATE_TOUCH_SCROLL");
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                Logger.i(getClass(), "Pending list state is SCROLL_STATE_FLING");
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last row on screen, e.g. first 10 plus 8 visible minus 1 gives 17.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        if (pendinglistview.getAdapter() == null) return;

        // The wrapped adapter counts the footer, so with 500 rows the count is 501 and position
        // 500 is the footer.
        if (pendinglistview.getLastVisiblePosition() == pendinglistview.getAdapter().getCount() - 1)
            reachLastPositionCount++;
        else
            reachLastPositionCount = 0;

        // The page index is raised before loading; loadMoreDate runs on this thread and clears
        // isGetMoreing before it returns.
        if (checkCanAutoGetMore()) {
            isGetMoreing = true;
            pageindex++;
            loadMoreDate(pageindex, pagesize);
            footView.setVisibility(View.VISIBLE);
            footText.setText("正在加载数据...");
            footText.setVisibility(View.VISIBLE);
            footProgress.setVisibility(View.VISIBLE);
        } else
            footView.setVisibility(View.GONE);
    }

    /**
     * Direction above zero asks whether the list can scroll down: rows lie beyond the visible
     * children, or the last child ends below the bottom padding. E.g. first 0, 8 children, 10
     * items gives 8 < 10, true. Otherwise it asks about scrolling up. No children gives false.
     */
    private boolean canScroll(int direction) {
        boolean scrollable = false;
        int childCount = pendinglistview.getChildCount();
        if (childCount == 0) return scrollable;
        int firstPosition = pendinglistview.getFirstVisiblePosition();
        int listPaddingTop = pendinglistview.getPaddingTop();
        int listPaddingBottom = pendinglistview.getPaddingBottom();
        final int itemCount = pendinglistview.getAdapter().getCount();
        if (direction > 0) {
            final int lastBottom = pendinglistview.getChildAt(childCount - 1).getBottom();
            final int lastPosition = firstPosition + childCount;
            scrollable = lastPosition < itemCount || lastBottom > pendinglistview.getHeight() - listPaddingBottom;
        } else {
            final int firstTop = pendinglistview.getChildAt(0).getTop();
            scrollable = firstPosition > 0 || firstTop < listPaddingTop;
        }
        return scrollable;
    }

    /**
     * All must hold: a footer exists, no load is running, the list can scroll either way (a list
     * that fits on screen never loads more), the footer is the last visible position on the first
     * such callback, and rows remain. E.g. 500 loaded of 1200: the footer index 500 is below 1199,
     * so page 1 loads; with all 1200 loaded the footer index 1200 is not, so it stops.
     */
    private boolean checkCanAutoGetMore() {
        return footView != null && !isGetMoreing && pendinglistview.getAdapter() != null &&
                (canScroll(1) || canScroll(-1)) &&
                pendinglistview.getLastVisiblePosition() == pendinglistview.getAdapter().getCount() - 1 &&
                reachLastPositionCount == 1 && lastVisibleIndex < customerCount - 1;
    }

    /**
     * The parameters shadow the fields of the same names. An empty or null page only clears the
     * guard, leaving the list and adapter as they were.
     */
    private void loadMoreDate(int pageindex, int pagesize) {
        Logger.i(getClass(), "get more pending curtomer data. pageindex is:" + pageindex + ",pagesize is:" + pagesize);
        List<Customer> tmplist = PendingCacheDB.getInstance().getPendingPageList(pageindex, pagesize);
        if (tmplist == null || tmplist.size() < 1) {
            isGetMoreing = false;
            return;
        }
        // Appends to pendings, the list given to adapter.setData in loadData, then notifies the
        // adapter so the new rows appear.
        pendings.addAll(tmplist);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() < 1)
            setStatusViewVisable(true, false);
        else
            setStatusViewVisable(false, false);
        isGetMoreing = false;
    }
}
