/*
 * Hosts the main screen: a three-page ViewPager with a tab indicator, a first-run guide overlay,
 * and background housekeeping on create and resume. onCreate clears any fragments restored by the
 * FragmentManager before the layout is inflated, registers four broadcast receivers, and then
 * builds the pager in initUI. Network calls go through one lazily built HttpRequest. Its listener
 * turns return code -200 into a remote-login dialog and routes everything else, by request code,
 * to onRequestSucceed or onRequestError. The red dot on the Me tab is derived from the
 * "newVersionFlag" and "newNoticeFlag" preferences, and throttle timestamps live in SPHelper, so
 * they survive restarts.
 */
package com.calbedor.dealers.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.MyDadabase;
import com.calbedor.dealers.db.ReadInfoDB;
import com.calbedor.dealers.entity.AppInfoJsonParser;
import com.calbedor.dealers.handler.BackSyncHandler;
import com.calbedor.dealers.handler.SyncContactsHandler;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.internet.push.GeTuiManager;
import com.calbedor.dealers.internet.push.Notifys;
import com.calbedor.dealers.receiver.LogoutReveiver;
import com.calbedor.dealers.receiver.NewNoticeReceiver;
import com.calbedor.dealers.receiver.PendingCounterReceiver;
import com.calbedor.dealers.receiver.SubPendingReceiver;
import com.calbedor.dealers.ui.base.BaseFragmentActivity;
import com.calbedor.dealers.ui.base.TabFragment;
import com.calbedor.dealers.ui.login.LoginActivity;
import com.calbedor.dealers.ui.tabs.customer.CustomerFragment;
import com.calbedor.dealers.ui.tabs.fast.FastFragment;
import com.calbedor.dealers.ui.tabs.me.MeFragment;
import com.calbedor.dealers.ui.tabs.pending.PendingPageFragment;
import com.calbedor.dealers.ui.tabs.pending.entity.CustomerJsonLoader;
import com.calbedor.dealers.util.AppHelper;
import com.calbedor.dealers.util.LoadContactSp;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.util.StartSp;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.MainTabIndicator;
import com.calbedor.dealers.widget.RemoteLoginDialog;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * Implementing MeFragment.AppInfoStateListener only adds onAppInfoState, which recomputes the
 * Me-tab dot.
 */
public class MainActivity extends BaseFragmentActivity implements
		MeFragment.AppInfoStateListener {
	public static String FirstConstact = "FirstConstact";
	private boolean pressflag = false;
	// 待办页面
	private PendingPageFragment pendingfrgt;
	/**
	 * 10 * 60 * 1000 = 600,000 ms; used as the throttle for the app-info request and for
	 * incremental contact sync.
	 */
	private static final long TenMinutes = 10 * 60 * 1000;
	private MainTabIndicator tabindicator;
	private ViewPagerAdapter pagerAdapter;
	private ViewPager viewpager;
	// 我页面
	private MeFragment mefrgt;
	/**
	 * Only ever set to 0 or 1 here, so it acts as an on/off dot rather than a count.
	 */
	private int meCount = 0;// mefrgt显示的红点数量
	/**
	 * Mirrors the "newNoticeFlag" preference as 0/1, but getMePoint reads the preference, not this
	 * field.
	 */
	private int newNoticeFlag = 0;

	private LogoutReveiver logoutReveiver; // 注销监听
	private PendingCounterReceiver pendingCountReveiver; // 待办任务数监听
	private NetworkStateWatcher networkStateChangedReveiver; // 网络监听
	private NewNoticeReceiver newNoticeReceiver; // 系统公告监听

	private FragmentManager fm;

	private SubPendingReceiver subPendingReceiver;
	/**
	 * Set only by the exit confirmation; onDestroy uses it to decide whether to tear down the
	 * database and end the process.
	 */
	private boolean isExit = false;
	private CustomerFragment customerfrgt; // 客户
	private FastFragment fastfrgt; // 快速建档
	private LinearLayout llGuide;
	private SharedPreferences sp;
	/**
	 * Updated in onPageSelected; onTabChanging compares it with the scroll position to tell the
	 * swipe direction, and the menu key is routed to this page.
	 */
	private int currentTab;
	private Animation plusInAnimation;
	private Animation plusOutAnimation;
	// 快速建档
	private ImageView imgPlus;

	Fragment[] fragments;

	// http请求对象
	private HttpRequest httpRequest;

	/**
	 * Distinct request codes that tag each call so the shared listener can route its response;
	 * only LastNoticeId and AppInfo get handling in the result methods.
	 */
	private static final int Start_Request = 0xAAAA;
	private static final int AppInfo = 0xAACC;
	private static final int LastNoticeId = 0xAAEE;
	private static final int Logout = 0xAADD;
	private static final int Pending_Request = 0xBBBB;
	private static final int LoginCheck = 0xFAAA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView and initUI: FragmentPagerAdapter reuses fragments it
		// finds by tag in the FragmentManager, so removing restored ones makes it add the
		// instances returned by getItem.
		resumeFragment();
		Logger.i(this, "initializing sdk...");
		// 个推
		PushManager.getInstance().initialize(this.getApplicationContext());
		// 联系人后台同步
		BackSyncHandler.getInstance();
		setContentView(R.layout.main_activity);

		// The receivers' callbacks use tabindicator, which is only assigned later in initUI.
		registerReceiver();
		// 版本更新，吐司介绍，系统公告检查
		doGetRequest(AppInfo, UrlHelper.makeGetAppInfoUrl(),
				AppInfoJsonParser.class);
		SPHelper.getInstance().commitLong(SPHelper.LastAppInfoRequestTime,
				System.currentTimeMillis());
		// 检查新手指引
		int count = SPHelper.getInstance().getInt("FirstIntoMain", 0);// 是否首次登录
		llGuide = (LinearLayout) findViewById(R.id.ll_guid);
		// The counter defaults to 0 and is bumped to 1 on the first pass, so the guide appears
		// only on the first entry into this screen.
		if (count < 1) {
			llGuide.setVisibility(View.VISIBLE);
			llGuide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					llGuide.setVisibility(View.GONE);
				}
			});
			llGuide.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					llGuide.setVisibility(View.GONE);
					// Returning false lets the touch continue to the click listener; either one
					// hides the guide.
					return false;
				}
			});
			SPHelper.getInstance().commitInt("FirstIntoMain", count + 1);
		} else {
			llGuide.setVisibility(View.GONE);
		}
		initUI();
	}

	private void initReLoadDataService() {
		// 监听网络连接，网络可用时后台同步一次联系人数据
		NetworkStateWatcher.NetworkChangedListener newworkchanged = new NetworkStateWatcher.NetworkChangedListener() {
			@Override
			public void onNetworkEnable(boolean enable) {
				Logger.i(MainActivity.this, "onNetworkEnable:" + enable);
				if (enable) {
					SyncContactsHandler.getInstance().start();
				}
			}
		};
		NetworkStateWatcher.register(newworkchanged);

	}

	protected void doGetRequest(int requestCode, String url,
			Class<? extends JsonParser> jsonParserClazz, Object... objs) {
		// Creates the shared HttpRequest on first use; the extra objs are passed through, and the
		// listener forwards the objs it gets back unchanged.
		initHttpRequest();
		httpRequest.doGetRequest(requestCode, url, jsonParserClazz, objs);
	}

	protected void doPostRequest(int requestCode, String url,
			Map<String, Object> params,
			Class<? extends JsonParser> jsonParserClazz, Object... objs) {

		initHttpRequest();
		httpRequest.doPostRequest(requestCode, url, params, jsonParserClazz,
				objs);
	}

	// 启动数据统计
	private void getStartInfo() {
		// The flag is marked as soon as the request is issued, not when it succeeds, so this start
		// report is attempted once, even if it fails.
		boolean isFirst = StartSp.getInstance(this).hasMark("StartFlag");
		if (!isFirst) {
			doGetRequest(Start_Request, UrlHelper.makeStartUrl(),
					NoResultParser.class);
			StartSp.getInstance(this).markFlag("StartFlag");
		}
		return;
	}

	// 十分钟更新一次VersionInfo
	private void getAppInfo(){
		// With no stored time the default 0 makes the difference huge, so the request goes out.
		// Example: last stamp 09:00:00 and resume at 09:09:00 gives 540,000 ms, which is not over
		// 600,000, so the call is skipped.
		long temp =  System.currentTimeMillis() - SPHelper.getInstance().getLong(SPHelper.LastAppInfoRequestTime, 0);
		if(temp > TenMinutes){
		
			doGetRequest(AppInfo, UrlHelper.makeGetAppInfoUrl(),
					AppInfoJsonParser.class);
			SPHelper.getInstance().commitLong(SPHelper.LastAppInfoRequestTime,
					System.currentTimeMillis());
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(getClass(), "mainActivity onResume 方法调用");
		// 版本更新，吐司介绍，系统公告检查,十分钟检查一次
		getAppInfo();
		// 启动信息后台请求，仅请求一次
		getStartInfo();
		// 拉取最新系统公告ID
		getLastNoticeId();

		// 检查上一次拉取待办列表的时间和现在时间的差值，超过10小时重拉待办列表
		refreshPending();
		MobclickAgent.onResume(this);

		// Incremental contact sync needs all three: network up, more than ten minutes since the
		// last load, and the last load having succeeded.
		if (NetworkStateWatcher.isNetworkEnable()
				&& ((System.currentTimeMillis() - LoadContactSp.getInstance(this)
						.getLastLoadTime()) > TenMinutes)
				&& ((LoadContactSp.getInstance(this).isLoadsucceed()))) {
			Logger.i(getClass(), "开始增量更新");
			SyncContactsHandler.getInstance().start();
		}
		// 清空所有notification
		Notifys.newPendingNumber = 0;
		Notifys.cancleAll(this);
	}

	@Override
	protected void onPause() {
		Logger.i(getClass(), "mainActivity onPause 方法调用");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void getMePoint() {
		// The dot is on if either preference is true. Example: newVersionFlag false and
		// newNoticeFlag true gives meCount 1.
		meCount = (SPHelper.getInstance()
				.getBoolean("newVersionFlag", false) || SPHelper
				.getInstance().getBoolean("newNoticeFlag", false)) ? 1
				: 0;
		tabindicator.setMeNew(meCount);
	}

	// 拉取最新系统公告ID
	private void getLastNoticeId() {
		// Sends the stored last-read notice id, default 1; whether a newer notice exists is
		// decided from the reply text in onRequestSucceed.
		doGetRequest(LastNoticeId, UrlHelper.makeNoticeNewUrl(SPHelper
				.getInstance().getInt("NoticeLastId", 1)),
				NoResultParser.class);
	}

	private void registerReceiver() {
		// 广播机制拉取待办任务数
		pendingCountReveiver = new PendingCounterReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without "PendingCount" falls back to 0, which is passed on to the
				// indicator.
				int count = intent.getIntExtra(
						"PendingCount", 0);
				tabindicator.setPendingNew(count);

			}
		};
		IntentFilter pendingCountFilter = new IntentFilter();
		pendingCountFilter
				.addAction("com.calbedor.dealer.PendingCounter");
		registerReceiver(pendingCountReveiver, pendingCountFilter);

		// 网络监听
		networkStateChangedReveiver = new NetworkStateWatcher();
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateChangedReveiver, networkFilter);

		// 注销监听
		logoutReveiver = new LogoutReveiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Logout order: close the database, clear the login date, tell pending handlers to
				// ClearAll, unregister push, then open login in a new cleared task and finish this
				// activity.
				MyDadabase.destroy();
				AccountDB.getInstance().clearLoginDate();

				// 退出时刷新待办
				Intent pending = new Intent();
				pending.setAction("com.calbedor.dealer.PendingHandle");
				pending.putExtra("Event", SubPendingReceiver.Event.ClearAll);
				sendBroadcast(pending);
				// 释放个推
				GeTuiManager.getInstance(MainActivity.this).unreg();
				// 跳转到登录退出
				Intent i = new Intent(MainActivity.this, LoginActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // 清理掉当前的所有Task
				MainActivity.this.startActivity(i);
				MainActivity.this.finish();
			}
		};
		IntentFilter logoutFilter = new IntentFilter();
		logoutFilter.addAction("com.calbedor.dealer.Logout");
		registerReceiver(logoutReveiver, logoutFilter);

		// 系统公告
		newNoticeReceiver = new NewNoticeReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts without the event extra are ignored. Receiver lights the dot; Read
				// records the notice and recomputes the dot from newVersionFlag alone.
				if (intent.hasExtra(NewNoticeReceiver.Key)) {
					int event = intent.getIntExtra(NewNoticeReceiver.Key, 0);
					switch (event) {
					case NewNoticeReceiver.Event.Receiver:
						meCount = 1;
						tabindicator.setMeNew(meCount);
						Logger.i(this, "newNoticeReceiver---Receiver");
						break;
					case NewNoticeReceiver.Event.Read:
						int noticeId = intent.getIntExtra(
								"NoticeId", 0);
						// NoticeLastId only moves forward. Example: stored 5 and read 7 stores 7,
						// while read 3 leaves 5.
						if (noticeId > SPHelper.getInstance().getInt(
								"NoticeLastId")) {
							SPHelper.getInstance().commitInt(
									"NoticeLastId", noticeId);
						}
						ReadInfoDB.getInstance().addReadInfo(noticeId, ReadInfoDB.NOTICE_READ);
						meCount = SPHelper.getInstance().getBoolean(
								"newVersionFlag", false) ? 1 : 0;
						tabindicator.setMeNew(meCount);
						Logger.i(this, "newNoticeReceiver---Read");
						break;
					default:
						break;
					}
				}
			}
		};
		IntentFilter newNoticeFilter = new IntentFilter();
		newNoticeFilter.addAction(NewNoticeReceiver.Action);
		registerReceiver(newNoticeReceiver, newNoticeFilter);
	}

	private void unregisterReveiver() {
		// Unregisters exactly the four receivers registered in registerReceiver; called from
		// onDestroy.
		unregisterReceiver(pendingCountReveiver);
		unregisterReceiver(networkStateChangedReveiver);
		unregisterReceiver(logoutReveiver);
		unregisterReceiver(newNoticeReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.i(getClass(), "mainActivity onRestoreInstanceState 方法调用");
	}

	private void initUI() {
		plusOutAnimation = AnimationUtils.loadAnimation(MainActivity.this,
				R.anim.plusoutanim);
		tabindicator = (MainTabIndicator) findViewById(R.id.tabindicator);

		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// A limit of 4 covers all three pages, so none is destroyed while swiping. The mask code
		// still checks for null views.
		viewpager.setOffscreenPageLimit(4);
		viewpager.setAdapter(pagerAdapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabindicator.onTabSelected(position);
				currentTab = position;
				onTabChanged(position);
				// The event name is picked by page index from a three-entry array, matching
				// getCount.
				UMHelper.onEvent(MainActivity.this, new String[] { UMHelper.Click_PendingTab, UMHelper.Click_MCTab, UMHelper.Click_MoreTab }[position]);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				tabindicator.onTabChanged(position, positionOffset,
						positionOffsetPixels);
				onTabChanging(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					tabindicator.onTabScrollEnd(currentTab);
				}
			}

		});
		tabindicator.setOnTabSelected(new MainTabIndicator.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int index) {
				// Jumps without animation; onPageSelected still fires on a change, so currentTab
				// and the masks are updated there.
				viewpager.setCurrentItem(index, false);
			}
		});
	}

	/**
	 * 获取当前fragment并删除
	 */
	private void resumeFragment() {
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// getFragments may return null when nothing was added, hence the guard.
		List<Fragment> oldfrgts = fm.getFragments();
		if (oldfrgts != null) {
			for (Fragment oldfrg : oldfrgts) {
				ft.remove(oldfrg);
			}
		}
		ft.commit();
		// Runs the removal right away, so the old fragments are gone before the pager adapter
		// looks for its fragments.
		fm.executePendingTransactions();
	}

	@SuppressLint("NewApi")
	private void onTabChanging(int position, float positionOffset,
			int positionOffsetPixels) {
		// An offset of 0 pixels means the pager is settled, so masks are left as onTabChanged set
		// them.
		if (positionOffsetPixels != 0) {
			float alphaFrom;
			float alphaTo;
			ImageView imgFrom = null;
			ImageView imgTo = null;
			// Position equal to currentTab means the drag is toward the next page. The current
			// mask rises from 0 while the next page's mask falls from 1. Example: offset 0.25
			// gives the current mask 0.25 and the next 0.75.
			if (currentTab == position) {
				// 手指向左滑
				View v = pagerAdapter.getItem(position).getView();
				if (v != null) {
					imgFrom = (ImageView) v.findViewById(R.id.mask);
				}
				v = pagerAdapter.getItem(position + 1).getView();
				if (v != null) {
					imgTo = (ImageView) v.findViewById(R.id.mask);
				}
				alphaFrom = positionOffset;
				alphaTo = 1 - alphaFrom;
			} else {
				// 手指向右滑
				View v = pagerAdapter.getItem(position + 1).getView();
				if (v != null) {
					imgFrom = (ImageView) v.findViewById(R.id.mask);
				}
				v = pagerAdapter.getItem(position).getView();
				if (v != null) {
					imgTo = (ImageView) v.findViewById(R.id.mask);
				}
				// Here page position is the target and position+1 the page being left. Example:
				// offset 0.75 gives the left-behind page mask 0.25 and the target mask 0.75.
				alphaTo = positionOffset;
				alphaFrom = 1 - alphaTo;
			}
			if (imgFrom != null) {
				imgFrom.setAlpha(alphaFrom);
			}
			if (imgTo != null) {
				imgTo.setAlpha(alphaTo);
			}
			// Casting requires every page returned by getItem to be a TabFragment.
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				((TabFragment) pagerAdapter.getItem(i)).onTabChanging();
			}
		}
	}

	@SuppressLint("NewApi")
	private void onTabChanged(int position) {
		// All masks are made opaque first, then only the selected page's mask is cleared, so
		// exactly one page is left unmasked when its view exists.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			View v = pagerAdapter.getItem(i).getView();
			if (v != null) {
				ImageView mask = (ImageView) v.findViewById(R.id.mask);
				if (mask != null) {
					mask.setAlpha(1.0F);
				}
			}
		}
		View v = pagerAdapter.getItem(position).getView();
		if (v != null) {
			ImageView mask = (ImageView) v.findViewById(R.id.mask);
			if (mask != null) {
				mask.setAlpha(0.0F);
			}
		}
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			((TabFragment) pagerAdapter.getItem(i)).onTabChanging();
		}
	}

	/**
	 * Pages come from each fragment's getInstance; positions outside 0 to 2 yield null. Returning
	 * POSITION_NONE makes the pager treat every page as changed whenever the adapter is notified.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment instance = null;
			switch (position) {
			case 0:
				instance = PendingPageFragment.getInstance();
				break;
			case 1:
				instance = CustomerFragment.getInstance();
				break;
			case 2:
				instance = MeFragment.getInstance();
				break;
			}
			return instance;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press opens the exit prompt. OK marks isExit and
		// finishes, and cancel does nothing.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			final ConfirmDialog dialog = new ConfirmDialog(MainActivity.this,
					R.style.confirmDialogStyle);
			dialog.setInfo("确定要退出吗?");
			dialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {
				@Override
				public void onOkClick() {
					isExit = true;
					MainActivity.this.finish();
				}

				@Override
				public void onCancelClick() {

				}

			});
			dialog.show();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			((TabFragment) pagerAdapter.getItem(currentTab)).onMenuKeyDown();

		}
		// Back and menu are always reported as handled, including repeats, so the default back
		// action never finishes the activity directly; other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.i(this, "onNewIntent");
		super.onNewIntent(intent);
		// Any new intent delivered to this instance brings the pager back to the first page.
		if (intent != null) {
			viewpager.setCurrentItem(0, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(this, "destory method");
		// If isExit is set, the database is released and System.exit(0) ends the process, so only
		// a confirmed exit goes that far.
		unregisterReveiver();
		if (isExit) {
			// 释放数据库
			MyDadabase.destroy();
			System.exit(0);
			isExit = false;
		}
	}

	/**
	 * 系统各种请求请求失败,处理
	 */
	protected void onRequestError(int requestCode, int returnCode,
			String message, Object... objs) {
		// Only a failed LastNoticeId call is handled: the notice flag is cleared and the dot is
		// recomputed. The listener always passes -1 as returnCode.
		switch (requestCode) {
		case LastNoticeId:
			newNoticeFlag = 0;
			SPHelper.getInstance().commitBoolean("newNoticeFlag",
					false);
			getMePoint();
			break;
		default:
			break;
		}
	}

	/**
	 * 系统各种请求请求成功，处理
	 */
	protected void onRequestSucceed(int requestCode, Response response,
			Object... objs) {
		switch (requestCode) {
		case LastNoticeId:
			// Return code 0 whose message contains the server's "no update" text clears the flag;
			// any other 0 reply sets it, and a non-zero code clears it.
			if (response.getReturnCode() == 0) {
				if (response.getMessage().contains("系统公告没有更新")) {
					// 没有更新
					newNoticeFlag = 0;
					SPHelper.getInstance().commitBoolean(
							"newNoticeFlag", false);
				} else {
					// 有新公告
					SPHelper.getInstance().commitBoolean(
							"newNoticeFlag", true);
					newNoticeFlag = 1;
				}

			} else {
				// 出错
				SPHelper.getInstance().commitBoolean(
						"newNoticeFlag", false);
				newNoticeFlag = 0;
			}
			getMePoint();
			break;
		case AppInfo:
			// After the update handling, the dot is recomputed, because newVersionFlag may have
			// changed.
			AppHelper.getInstance(MainActivity.this).UpdateHandle();
			getMePoint();
			break;
		default:
			break;
		}
	}

	private void refreshPending() {
		long now = System.currentTimeMillis();
		// 36,000,000 ms is 10 hours. The stamp is written when the request is sent, and a missing
		// stamp (default 0) always triggers a pull.
		if (now
				- SPHelper.getInstance()
						.getLong("LastPullPending", 0) > 36000000L) {
			doGetRequest(Pending_Request, UrlHelper.makeGetPendingListUrl(),
					CustomerJsonLoader.class);

			// 定时更新
			SPHelper.getInstance().commitLong("LastPullPending", now);
		}
	}

	/**
	 * Synchronized lazy init, so the activity builds one HttpRequest and one listener and reuses
	 * them for every call.
	 */
	private synchronized void initHttpRequest() {
		if (httpRequest == null) {
			httpRequest = new HttpRequest(this,
					new HttpRequest.RequestListener() {

						@Override
						public void onRequestSucceed(int requestCode,
								Response response, Object... objs) {
							// -200 is handled as a login elsewhere. The dialog shows the server
							// message, and OK broadcasts Logout, which logoutReveiver handles,
							// then finishes.
							if (response.getReturnCode() == -200) {
								RemoteLoginDialog.getInstance(MainActivity.this)
										.setMsg(response.getMessage());
								RemoteLoginDialog
										.getInstance(MainActivity.this)
										.setOnReLoginOKListener(
												new RemoteLoginDialog.OnReLoginOKListener() {
													@Override
													public void onOkClick() {
														// 发送广播
														Intent logout = new Intent();
														logout.setAction("com.calbedor.dealer.Logout");
														sendBroadcast(logout);
														MainActivity.this
																.finish();

													}
												});
								RemoteLoginDialog.getInstance(MainActivity.this)
										.show();
							} else {
								MainActivity.this.onRequestSucceed(requestCode,
										response, objs);
							}

						}

						@Override
						public void onRequestError(int requestCode,
								RequestError error, Object... objs) {
							// Only NETWORK_ERROR and JSON_ERROR are forwarded, each with -1 and a
							// user message; any other error value is dropped.
							switch (error) {
							case NETWORK_ERROR:
								MainActivity.this.onRequestError(requestCode,
										-1, "网络不给力，请稍后再试!", objs);
								break;
							case JSON_ERROR:
								MainActivity.this.onRequestError(requestCode,
										-1, "数据解析错误!", objs);
								break;

							}

						}

					});
		}
	}

	@Override
	public void onAppInfoState() {
		getMePoint();
	}

}
