/*
 * Profile tab showing the logged-in account from AccountDB, red dots for a new notice or new
 * version read from SPHelper flags, and menu rows that open feature screens. A single cached
 * instance is handed out by getInstance and dropped when its view is destroyed. Each dot refresh
 * also calls back the host activity, which must implement AppInfoStateListener. Logout asks for
 * confirmation, then sends the logout request and broadcasts a logout action.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.TabFragment;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.ui.tabs.calendar.CalendarActivity;
import com.calbedor.dealers.util.AppHelper;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.RollImageView;

/**
 * 我（更多）
 */
public class MeFragment extends TabFragment {

	/**
	 * 新版本、新公告红点变化时通知 MainActivity 刷新底部红点
	 */
	public interface AppInfoStateListener {
		/**
		 * Called after every red-dot refresh so the host can update its own badge.
		 */
		void onAppInfoState();
	}

	/**
	 * Request code for the profile editor; onActivityResult matches it to reload the account.
	 */
	private static final int ChangeInfo = 0xAAAA;
	/**
	 * Request code tagging the logout GET; both result callbacks ignore it.
	 */
	private static final int Logout = 0xAADD;

	/**
	 * Shared instance, reset to null in onDestroyView so the next getInstance builds a fresh
	 * fragment.
	 */
	private static MeFragment instance = null;

	private AppInfoStateListener appInfoStateListener;

	private RollImageView imgPhoto;
	private TextView txtName, txtSex, txtPhone, txtCompany;
	private View imgNewNotice, imgNewVersion;
	private TextView txtVersion;

	/**
	 * Returns the cached fragment, creating one only when none exists or the last one's view was
	 * destroyed.
	 */
	public static MeFragment getInstance() {
		if (instance == null) {
			instance = new MeFragment();
		}
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host does not implement AppInfoStateListener,
		// so every host activity must.
		appInfoStateListener = (AppInfoStateListener) activity;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing here makes a later getInstance create a new fragment instead of reusing this
		// one.
		instance = null;
		Logger.i(getClass(), "MeFragment DestroyView");
	}

	@Override
	protected View loadRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.main_me_frgt, container, false);
	}

	@Override
	protected void initUI(View rootView) {
		imgPhoto = (RollImageView) rootView.findViewById(R.id.my_photo);
		txtName = (TextView) rootView.findViewById(R.id.my_name);
		txtSex = (TextView) rootView.findViewById(R.id.my_sex);
		txtPhone = (TextView) rootView.findViewById(R.id.my_phone);
		txtCompany = (TextView) rootView.findViewById(R.id.my_company);
		imgNewNotice = rootView.findViewById(R.id.img_newnotice);
		imgNewVersion = rootView.findViewById(R.id.img_newversion);
		txtVersion = (TextView) rootView.findViewById(R.id.txt_version);

		// Every row shares this fragment as click listener; onClick dispatches by view id.
		rootView.findViewById(R.id.rela_changeinfo).setOnClickListener(this);
		rootView.findViewById(R.id.rela_codecar).setOnClickListener(this);
		rootView.findViewById(R.id.rlinvoice).setOnClickListener(this);
		rootView.findViewById(R.id.rela_countercar).setOnClickListener(this);
		rootView.findViewById(R.id.rela_calendar).setOnClickListener(this);
		rootView.findViewById(R.id.rela_message).setOnClickListener(this);
		rootView.findViewById(R.id.rela_changepwd).setOnClickListener(this);
		rootView.findViewById(R.id.rela_sysnotice).setOnClickListener(this);
		rootView.findViewById(R.id.rela_update).setOnClickListener(this);
		rootView.findViewById(R.id.rela_aboutus).setOnClickListener(this);
		rootView.findViewById(R.id.btn_logout).setOnClickListener(this);

		// Views are bound above, so the account can be shown right away.
		showAccount();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the account on each resume and rechecks the stored flags so both dots match
		// current storage.
		showAccount();
		showNewFlags();
	}

	@Override
	public void onTabChanging() {
		super.onTabChanging();
		// Skips the refresh when the tab changes before the view exists, since showNewFlags
		// touches the bound views.
		if (rootView != null) {
			showNewFlags();
		}
	}

	/**
	 * No startup request for this tab; everything shown comes from local storage.
	 */
	@Override
	public void doNetworkInitRequest() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the profile editor triggers a reload; a cancel leaves the
		// shown data as is.
		if (requestCode == ChangeInfo && resultCode == Activity.RESULT_OK) {
			showAccount();
		}
	}

	/**
	 * 个人资料
	 */
	private void showAccount() {
		// Assumes a stored account; sex 1 picks the male placeholder and any other value the
		// female one, so 0 and 2 both show female.
		Account account = AccountDB.getInstance().getAccount();
		txtName.setText(account.getSname());
		txtSex.setText(AppHelper.getSex(account.getSsex()));
		txtPhone.setText(account.getSphone());
		txtCompany.setText(account.getDname());
		if (account.getSsex() == 1) {
			imgPhoto.setBackgroundResource(R.drawable.imgmale);
		} else {
			imgPhoto.setBackgroundResource(R.drawable.imgfemale);
		}
		imgPhoto.setTag(account.getSphoto());
		imgPhoto.setImageUrl(account.getSphoto());
	}

	/**
	 * 新公告、新版本红点
	 */
	private void showNewFlags() {
		// Both flags default to false when never stored, which hides the dots.
		boolean newNotice = SPHelper.getInstance().getBoolean("newNoticeFlag", false);
		boolean newVersion = SPHelper.getInstance().getBoolean("newVersionFlag", false);
		imgNewNotice.setVisibility(newNotice ? View.VISIBLE : View.GONE);
		imgNewVersion.setVisibility(newVersion ? View.VISIBLE : View.GONE);
		// With an update pending, the label shows the version number from AppHelper instead of the
		// installed version name from SystemHelper.
		if (newVersion) {
			txtVersion.setText("V " + AppHelper.getInstance(getActivity()).getVersionNum());
		} else {
			txtVersion.setText("V " + SystemHelper.getVersionName());
		}
		// Fires on every call, including from onResume, tab changes and the notice row.
		appInfoStateListener.onAppInfoState();
	}

	@Override
	public void onClick(View v) {
		// One Intent is reused; each case sets its target class before starting.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rela_changeinfo:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_PInfoEditPage);
			intent.setClass(getActivity(), ChangeInfoActivity.class);
			// Started for result so onActivityResult can reload the profile when the editor
			// reports RESULT_OK.
			startActivityForResult(intent, ChangeInfo);
			break;
		case R.id.rela_codecar:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_Code);
			intent.setClass(getActivity(), CheckCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.rlinvoice:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MePage_AddInvoice);
			intent.setClass(getActivity(), InvoiceActivity.class);
			startActivity(intent);
			break;
		case R.id.rela_countercar:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_CalcPage);
			intent.setClass(getActivity(), CalculatorMainActivity.class);
			startActivity(intent);
			break;
		case R.id.rela_calendar:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MePage_CalendarPage);
			intent.setClass(getActivity(), CalendarActivity.class);
			startActivity(intent);
			break;
		case R.id.rela_message:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_Template);
			intent.setClass(getActivity(), MessageSetActivity.class);
			startActivity(intent);
			break;
		case R.id.rela_changepwd:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_CHGPWDPage);
			intent.setClass(getActivity(), ChangePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.rela_sysnotice:
			UMHelper.onEvent(getActivity(), UMHelper.click_morepage_sysimlist);
			// 进入公告列表即视为已看过新公告
			SPHelper.getInstance().commitBoolean("newNoticeFlag", false);
			// Refreshes at once so the notice dot disappears and the host badge updates before the
			// list opens.
			showNewFlags();
			intent.setClass(getActivity(), NoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.rela_update:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_Update);
			// Uses the same flag as the red dot: when set, the update dialog opens, otherwise a
			// toast reports the app is current.
			if (SPHelper.getInstance().getBoolean("newVersionFlag", false)) {
				AppHelper.getInstance(getActivity()).showUpdataDialog();
			} else {
				toast("当前已是最新版本");
			}
			break;
		case R.id.rela_aboutus:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_AboutUs);
			intent.setClass(getActivity(), AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_logout:
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		// Nothing happens until the user confirms; cancel only closes the dialog.
		final ConfirmDialog dialog = new ConfirmDialog(getActivity(),
				R.style.confirmDialogStyle);
		dialog.setInfo("确定要退出登录吗?");
		dialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {
			@Override
			public void onOkClick() {
				UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_LogOut);
				// The request is sent and the broadcast follows at once, without waiting for a
				// reply; both result callbacks leave its outcome unused.
				doGetRequest(Logout, UrlHelper.makeLogoutUrl(), NoResultParser.class);
				Intent intent = new Intent();
				intent.setAction("com.calbedor.dealer.Logout");
				getActivity().sendBroadcast(intent);
			}

			@Override
			public void onCancelClick() {

			}
		});
		dialog.show();
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {

	}

	@Override
	protected void onRequestError(int requestCode, int errorCode, String errorMsg,
			Object[] objs) {

	}

}
