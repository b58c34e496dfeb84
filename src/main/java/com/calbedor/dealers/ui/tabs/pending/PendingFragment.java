/*
 * Shows the pending customer list. Network requests refresh it, and the rows on screen are always
 * reread from PendingCacheDB, which happens whenever that table or ScheduleDB reports a change. A
 * request can come from three triggers: the initial network call, a pull-to-refresh, or a
 * broadcast that carries an event code. Each request uses a request code that decides how success
 * and error update the status views and the pull view. After every reload the row count is
 * broadcast to the rest of the app. onCreate registers the database listeners and the receiver
 * that onDestroy removes, so the two methods must stay paired.
 */
package com.calbedor.dealers.ui.tabs.pending;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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

public class PendingFragment extends TabFragment {

    /**
     * Request codes passed to doGetRequest and returned in the success and error callbacks.
     * AutoRequest is also compared with the "Event" extra in subPendingReceiver, so senders of
     * that broadcast must use the same value.
     */
    private static final int AutoRequest = 170;
    private static final int ForwordCustomer = 204;
    private static final int PullRequest = 187;
    private TabMenu tabMenu;
    /**
     * Shared instance handed out by getInstance. It stays reused until onDestroyView clears it,
     * and the next getInstance call then builds a fresh fragment.
     */
    static private PendingFragment instance = null;
    private View nodata;
    private View loading;
    private CustomerListAdapter pendingAdapter;
    private ListView pendinglistview;
    private PullView pullview;
    private boolean currentShowPageFlag = true;
    private boolean pendingDbChangedFlag = false;
    private boolean scheduleDbChangedFlag = false;

    public static PendingFragment getInstance() {
        if (instance == null) {
            instance = new PendingFragment();
        }
        return instance;
    }

    /**
     * Clearing the static reference makes the next getInstance create a new fragment instead of
     * returning one whose views are gone.
     */
    public void onDestroyView() {
        super.onDestroyView();
        Logger.i(this.getClass(), "PedingFragment DestroyView");
        PendingFragment.instance = null;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingAdapter = new CustomerListAdapter(this, "PendingFragment");
        // The listener fields are set up when the fragment is constructed, so they are non-null
        // here even though they are declared further down. onDestroy removes both listeners.
        PendingCacheDB.getInstance().addDataChangedListern(pendingDbChangedListener);
        ScheduleDB.getInstance().addDataChangedListern(scheduleDbChangedListener);
        tabMenu = new TabMenu(this.getActivity());

        // Listens for the action that SubPendingReceiver events arrive on. onDestroy unregisters
        // it through getActivity(), so the fragment must still be attached at that point.
        IntentFilter pendingFilter = new IntentFilter("com.calbedor.dealer.PendingHandle");
        getActivity().registerReceiver(subPendingReceiver, pendingFilter);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected View loadRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.main_pending_frgt, container, false);
    }

    protected void initUI(View rootView) {
        rootView.findViewById(R.id.btnmore).setOnClickListener(this);
        rootView.findViewById(R.id.searchbar).setOnClickListener(this);
        nodata = rootView.findViewById(R.id.nodata);
        loading = rootView.findViewById(R.id.loading);

        loading.setOnClickListener(this);
        nodata.setOnClickListener(this);
        // Runs the layout's starting visibilities through setStatusViewVisable. For example, if
        // the layout shows nodata, it stays visible and loading stays hidden.
        setStatusViewVisable(nodata != null && nodata.getVisibility() == View.VISIBLE, loading != null && loading.getVisibility() == View.VISIBLE);

        pendinglistview = (ListView) rootView.findViewById(R.id.pendinglistview);
        pendinglistview.setAdapter(pendingAdapter);

        pullview = (PullView) rootView.findViewById(R.id.pullview);
        pullview.setUpdateHandle(pullUpdateHandler);

        pendinglistview.setOnItemClickListener(onClick);
    }

    @Override
    public void doNetworkInitRequest() {
        // The first load goes through doRequest, which shows the loading view only when the
        // network is available.
        doRequest(AutoRequest);
    }

    private PullView.UpdateHandle pullUpdateHandler = new PullView.UpdateHandle() {

        // A pull uses PullRequest, so its callbacks end the pull animation instead of showing the
        // loading view.
        public void onUpdate() {
            UMHelper.onEvent(getActivity(), UMHelper.Click_PendingPage_Refresh);
            doRequest(PullRequest);
            LogF.log(Constants.OperateType.RequstPendingList, PendingFragment.class.getSimpleName(),"前台下拉刷新");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the forward screen's result is handled. RESULT_OK is logged as a successful
        // forward, and any other result (including back) is logged as a failed one.
        switch (requestCode) {
            case ForwordCustomer:
                if(resultCode == Activity.RESULT_OK){
                    UMHelper.onEvent(getActivity(), UMHelper.Event_FWD_T,UMHelper.PendingPage);
                }else {
                    UMHelper.onEvent(getActivity(), UMHelper.Event_FWD_F,UMHelper.PendingPage);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.getActivity().unregisterReceiver(subPendingReceiver);
        PendingCacheDB.getInstance().removeDataChangedListern(pendingDbChangedListener);
        ScheduleDB.getInstance().removeDataChangedListern(scheduleDbChangedListener);
    }

    //监听
    private MyDadabase.DatabaseChangedListener pendingDbChangedListener = new MyDadabase.DatabaseChangedListener(){

        @Override
        public void onDataChanged() {
            // Any change to the pending cache rereads the whole table through loadData instead of
            // patching single rows.
            loadData();
        }
    };

    private MyDadabase.DatabaseChangedListener scheduleDbChangedListener = new MyDadabase.DatabaseChangedListener(){

        @Override
        public void onDataChanged() {
            // A schedule change also triggers a full reread of the pending table.
            loadData();
        }
    };

    @Override
    protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
        // Neither success case reloads rows here. The status views follow the adapter's current
        // count: 0 rows shows nodata, while 3 rows hides both views.
        switch (requestCode) {
            case AutoRequest:
                if (pendingAdapter.getCount() < 1) {
                    setStatusViewVisable(true, false);
                } else {
                    setStatusViewVisable(false, false);
                }
                break;
            case PullRequest:
                UMHelper.onEvent(getActivity(),UMHelper.Event_RefreshSucess );
                pullview.endUpdate();
                if (pendingAdapter.getCount() < 1) {
                    setStatusViewVisable(true, false);
                } else {
                    setStatusViewVisable(false, false);
                }
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
        // When the automatic request fails, the cached rows are shown so the screen is not left
        // empty. A failed pull only stops the pull animation and keeps the list already displayed.
        switch (requestCode) {
            case AutoRequest:
                toast(message);
                setStatusViewVisable(false, false);
                loadData();
                break;
            case PullRequest:
                UMHelper.onEvent(getActivity(),UMHelper.Event_RefreshFail);
                toast(message);
                pullview.endUpdate();
                break;
        }
    }

    /**
     * Replaces the adapter contents with every PendingCacheDB row and updates the empty view. It
     * then broadcasts the count; for example, 5 rows sends PendingCount 5.
     */
    private void loadData() {
        List<Customer> pendings = PendingCacheDB.getInstance().getAll();
        int syncCount = ContactBackDb.getInstance().getCount();
        if(syncCount<=0){
            syncCount = FollowupDB.getInstance().getNeedsSyncCount();
        }
        // The adapter is created in onCreate, and this check keeps a listener call that arrives
        // before then from failing.
        if (pendingAdapter != null) {
            pendingAdapter.setData(pendings);
            pendingAdapter.notifyDataSetChanged();
            if (pendingAdapter.getCount() < 1) {
                setStatusViewVisable(true, false);
            } else {
                setStatusViewVisable(false, false);
            }
            broadcastPendingCount(pendingAdapter.getCount());
        }
    }

    /**
     * When online, this issues a GET to the pending-list URL with a timeout of 90 * 1000 = 90000
     * ms. When offline, it falls back to the cache.
     */
    private void doRequest(int requestCode) {
        if (NetworkStateWatcher.isNetworkEnable()) {

            doGetRequest(requestCode, UrlHelper.makeGetPendingListUrl(), CustomerJsonLoader.class, 90 * 1000);

            // Only AutoRequest shows the loading view; a pull already shows its own indicator.
            if (requestCode == AutoRequest)
                setStatusViewVisable(false, true);
        } else {
            loadData();

            // Offline pulls end the pull indicator after 500 ms instead of immediately.
            if (requestCode == PullRequest)
                pullview.postDelayed(new Runnable() {
                    public void run() {
                        pullview.endUpdate();
                    }
                }, 500);
        }
    }

    private AdapterView.OnItemLongClickListener onLongClick = new AdapterView.OnItemLongClickListener() {
        VerticalDialog forwarddialog;

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            forwarddialog = new VerticalDialog.Builder(PendingFragment.this.getActivity())
                    .addButton("转发", new View.OnClickListener() {

                        public void onClick(View v) {
                            UMHelper.onEvent(getActivity(), UMHelper.Click_FWD, UMHelper.PendingPage);
                            Customer customer = (Customer) pendingAdapter.getItem(position);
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

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the detail screen for the tapped row. The IsPending flag marks that the
            // customer came from this pending list.
            Customer customer = (Customer) pendingAdapter.getItem(position);
            Intent i = new Intent();
            i.setClass(getActivity(), CustomerDetailActivity.class);
            i.putExtra("_Customer", customer);
            i.putExtra("IsPending", true);
            startActivity(i);
        }
    };

    /**
     * Both views are reset to GONE before the flags are applied, so (false, false) hides both and
     * (true, true) shows both. The method does nothing until initUI has found the views.
     */
    protected void setStatusViewVisable(boolean nodata, boolean loading) {
        if (this.nodata == null || this.loading == null)
            return;
        this.nodata.setVisibility(View.GONE);
        this.loading.setVisibility(View.GONE);
        if (nodata)
            this.nodata.setVisibility(View.VISIBLE);
        if (loading)
            this.loading.setVisibility(View.VISIBLE);
    }

    public void onMenuKeyDown() {
        super.onMenuKeyDown();
    }

    /**
     * Shared click handler for the views that initUI registers.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchbar:
                UMHelper.onEvent(getActivity(),UMHelper.Click_Search);
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchActitvity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.search_activity_show, R.anim.search_activity_none_anim);
                break;
            // Tapping the empty view hides it and retries the automatic request.
            case R.id.nodata:
                setStatusViewVisable(false, false);
                doRequest(AutoRequest);
                break;
            case R.id.btnmore:
                tabMenu.show();
                break;
        }
    }

    /**
     * Tells other components how many pending rows are shown, using the PendingCounter action with
     * a PendingCount extra.
     */
    private void broadcastPendingCount(int count) {
        Intent i = new Intent();
        i.setAction("com.calbedor.dealer.PendingCounter");
        i.putExtra("PendingCount", count);
        MyApplication.getInstance().sendBroadcast(i);
    }

    /**
     * Reacts to the integer "Event" extra. Intents without that extra are ignored, and a missing
     * value reads as 0.
     */
    private SubPendingReceiver subPendingReceiver = new SubPendingReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("Event")) {
                int event = intent.getIntExtra("Event", 0);
                switch (event) {
                    case AutoRequest:
                        // A broadcast AutoRequest reloads the list the same way as the first load,
                        // and it also starts the contact sync handler.
                        PendingFragment.this.doRequest(AutoRequest);
                        SyncContactsHandler.getInstance().start();
                        LogF.log(Constants.OperateType.RequstPendingList, PendingFragment.class.getSimpleName(),"前台推送刷新");
                        break;
                    case SubPendingReceiver.Event.ClearAll:
                        // ClearAll empties only the adapter, not PendingCacheDB, so the next
                        // database change or loadData call brings the cached rows back. It shows
                        // the empty view and broadcasts a count of 0.
                        pendingAdapter.clear();
                        pendingAdapter.notifyDataSetChanged();
                        PendingFragment.this.setStatusViewVisable(true, false);
                        PendingFragment.this.broadcastPendingCount(0);
                        break;
                }
            }
        }
    };

}
