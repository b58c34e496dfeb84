/*
 * Hosts the customer tab: three sub-tab views, a search bar and a menu button, placed above a
 * child container that shows one of three sub-fragments. onCreate builds the sub-fragments and the
 * sub-tab listener, then puts the recent-contacts fragment in the container. initUI wires the
 * views afterwards, so it depends on that listener already existing. Clicking a sub-tab marks it
 * selected, logs an analytics event and swaps the fragment in the container. getInstance hands out
 * a static instance, and onDestroyView clears it.
 */
package com.calbedor.dealers.ui.tabs.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calbedor.dealers.R;
import com.calbedor.dealers.ui.base.SearchActitvity;
import com.calbedor.dealers.ui.base.TabFragment;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.MainTabIndicator;
import com.calbedor.dealers.widget.TabMenu;

import java.util.List;

public class CustomerFragment extends TabFragment {

	private MainTabIndicator indecator;

	private MainTabIndicator.OnTabSelectedListener tabSelectedListener;
	private SubCustomerFragment mSubCustomerFrgt;

	private SubRecentFragment mSubRecentFrgt;

	private SubLevelPageFragment mSubLevelFrgt;

	private SubTabChangedListener mTabChangedListener;

	private TabMenu tabMenu;

	private FrameLayout fl_customer;

	/**
	 * Cleared in onDestroyView, so the next getInstance call after the view is torn down builds a
	 * fresh fragment.
	 */
	private static CustomerFragment instance = null;

	public static CustomerFragment getInstance() {
		if (instance == null) {
			instance = new CustomerFragment();
		}
		return instance;
	}

	public CustomerFragment() {
		tabSelectedListener = new MainTabIndicator.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int index) {

			}
		};
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		instance = null;
		Logger.i(getClass(), "CustomerFragment DestroyView");
	}

	public static void notifyAllSub() {

	}

	@Override
	protected View loadRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.main_customer_frgt, container, false);
	}

	@Override
	protected void initUI(View rootView) {

		View tabrecent = rootView.findViewById(R.id.tabrecent);
		tabrecent.setSelected(true);
		// mTabChangedListener is created in onCreate; if initUI ran before it, these tabs would
		// get a null listener and ignore clicks.
		tabrecent.setOnClickListener(mTabChangedListener);
		View tablevel = rootView.findViewById(R.id.tablevel);
		tablevel.setOnClickListener(mTabChangedListener);
		View tabcustomers = rootView.findViewById(R.id.tabcustomers);
		tabcustomers.setOnClickListener(mTabChangedListener);

		// The fragment itself handles these two clicks, in onClick below.
		rootView.findViewById(R.id.btnmore).setOnClickListener(this);
		rootView.findViewById(R.id.searchbar).setOnClickListener(this);

		fl_customer = (FrameLayout) rootView.findViewById(R.id.fl_customer);

		indecator = new MainTabIndicator(getActivity());

		indecator.setOnTabSelected(tabSelectedListener);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabMenu = new TabMenu(getActivity());
		mTabChangedListener = new SubTabChangedListener();
		mSubCustomerFrgt = new SubCustomerFragment();
		mSubLevelFrgt = new SubLevelPageFragment();
		mSubRecentFrgt = new SubRecentFragment();

		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		List<Fragment> oldfrgts = fm.getFragments();
		// Removes child fragments the manager already holds, such as ones restored after
		// recreation, so the container does not end up with a second copy of a sub-fragment;
		// getFragments can return null when there are none.
		if (oldfrgts != null) {
			for (Fragment oldfrg : oldfrgts) {
				fragmentTransaction.remove(oldfrg);
			}
		}

		fragmentTransaction.add(R.id.frgt_contaniner, mSubRecentFrgt);

		// The entry on the child back stack lets back undo the change; commitAllowingStateLoss
		// lets the commit go ahead even after state has been saved, at the cost of losing it on
		// restore.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void onRequestSucceed(int actionId, Response response, Object[] params) {

	}

	@Override
	protected void onRequestError(int actionId, int httpStatus, String message,
			Object[] params) {

	}

	@Override
	public void doNetworkInitRequest() {

	}

	class SubTabChangedListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clears all three so that only the clicked tab shows as selected.
			rootView.findViewById(R.id.tabrecent).setSelected(false);
			rootView.findViewById(R.id.tablevel).setSelected(false);
			rootView.findViewById(R.id.tabcustomers).setSelected(false);
			v.setSelected(true);

			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			switch (v.getId()) {
			case R.id.tabrecent:
				// 最近联系人统计
				UMHelper.onEvent(getActivity(), UMHelper.View_MCPage_RCSubPage);
				// replace removes whichever sub-fragment is showing and reuses the instance built
				// in onCreate, so each tab keeps its own fragment object.
				fragmentTransaction.replace(R.id.frgt_contaniner, mSubRecentFrgt);
				break;
			case R.id.tablevel:
				// 客户等级统计
				UMHelper.onEvent(getActivity(), UMHelper.View_MCPage_RankSubPage);
				fragmentTransaction.replace(R.id.frgt_contaniner, mSubLevelFrgt);
				break;
			case R.id.tabcustomers:
				// 客户池统计
				UMHelper.onEvent(getActivity(), UMHelper.View_MCPage_PBSubPage);
				fragmentTransaction.replace(R.id.frgt_contaniner, mSubCustomerFrgt);
				break;
			default:
				break;
			}
			// Each tab switch adds an entry to the back stack, so back steps through earlier
			// sub-tabs.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchbar:
			UMHelper.onEvent(getActivity(), UMHelper.Click_Search);
			Intent intent = new Intent();
			intent.setClass(getActivity(), SearchActitvity.class);
			startActivity(intent);
			// Called right after startActivity so the search screen opens with these animations.
			getActivity().overridePendingTransition(R.anim.search_activity_show,
					R.anim.search_activity_none_anim);
			break;
		case R.id.btnmore:
			tabMenu.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMenuKeyDown() {
		super.onMenuKeyDown();
	}

}
