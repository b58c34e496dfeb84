/*
 * Base for tab fragments that builds its view once, fires an initial network load once, and routes
 * HTTP results to subclass callbacks. onCreateView caches the root view, so loadRootView and
 * initUI run only the first time; onActivityCreated calls doNetworkInitRequest only while
 * isCreating is still true. The request helpers lazily create one shared HttpRequest whose
 * listener sorts each response: code -200 starts a forced re-login, code 0 or any code whose
 * decimal text starts with "9" goes to onRequestSucceed, and everything else is logged to
 * analytics and sent to onRequestError.
 */
package com.calbedor.dealers.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.dealers.internet.push.GeTuiManager;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;
import com.calbedor.dealers.widget.RemoteLoginDialog;
import com.calbedor.dealers.widget.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public abstract class TabFragment extends Fragment implements
		View.OnClickListener {

	protected View rootView;
	/**
	 * Cleared after the first onActivityCreated, so later calls do not repeat the initial load.
	 */
	protected boolean isCreating = true;
	private HttpRequest httpRequest;

	/**
	 * Final so subclasses cannot bypass the cached root view; returning the same view after the
	 * view is destroyed keeps its state across tab switches.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = loadRootView(inflater, container);
			initUI(rootView);
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isCreating) {
			doNetworkInitRequest();
		}
		// Cleared after the first pass, so recreating the fragment's view does not fire the
		// initial request again.
		isCreating = false;
	}

	public void onTabChanging() {
	}

	public void onTabChanged() {
	}

	public void onMenuKeyDown() {
		UMHelper.onEvent(getActivity(), UMHelper.Click_TabMenu);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Pause and resume report the hosting activity to the analytics agent as a pair.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	protected abstract View loadRootView(LayoutInflater inflater,
			ViewGroup container);

	protected abstract void initUI(View rootView);

	public abstract void doNetworkInitRequest();

	protected abstract void onRequestSucceed(int requestCode, Response response,
			Object[] objs);

	protected abstract void onRequestError(int requestCode, int errorCode,
			String errorMsg, Object[] objs);

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void doGetRequest(int requestCode, String url,
			Class<? extends JsonParser> jsonParserClazz) {
		// The public overloads pass an empty extras array, which is handed back unchanged in the
		// result callbacks.
		doGetRequest(requestCode, url, jsonParserClazz, new Object[] {});
	}

	public void doGetRequest(int requestCode, String url,
			Class<? extends JsonParser> jsonParserClazz, int timeout) {

		doGetRequest(requestCode, url, jsonParserClazz, timeout, new Object[] {});
	}

	protected void doGetRequest(int requestCode, String url,
			Class<? extends JsonParser> jsonParserClazz, Object... objs) {
		initHttpRequest();
		httpRequest.doGetRequest(requestCode, url, jsonParserClazz, objs);
	}

	protected void doGetRequest(int requestCode, String url,
			Class<? extends JsonParser> jsonParserClazz, int timeout,
			Object... objs) {
		initHttpRequest();
		httpRequest.doGetRequest(requestCode, url, jsonParserClazz, timeout,
				objs);
	}

	public void doPostRequest(int requestCode, String url,
			Map<String, Object> params,
			Class<? extends JsonParser> jsonParserClazz) {
		doPostRequest(requestCode, url, params, jsonParserClazz, new Object[] {});
	}

	protected void doPostRequest(int requestCode, String url,
			Map<String, Object> params,
			Class<? extends JsonParser> jsonParserClazz, Object... objs) {
		initHttpRequest();
		httpRequest.doPostRequest(requestCode, url, params, jsonParserClazz,
				objs);
	}

	/**
	 * 发送错误到统计
	 */
	public void submitUMError(int returncode) {
		// SERVER_ERROR and any unlisted code both log the code itself as text, e.g. 1003 is logged
		// as "1003".
		switch (returncode) {
		case ErrorCode.JSON_ERROR:
			UMHelper.onEvent(getActivity(), "Click_NetError", "Json错误");
			break;
		case ErrorCode.UI_ERROR:
			UMHelper.onEvent(getActivity(), "Click_NetError", "UI错误");
			break;
		case ErrorCode.NETWORK_ERROR:
			UMHelper.onEvent(getActivity(), "Click_NetError",
					"网络不给力，请稍后再试");
			break;
		case ErrorCode.SERVER_ERROR:
			UMHelper.onEvent(getActivity(), "Click_NetError",
					returncode + "");
			break;
		default:
			UMHelper.onEvent(getActivity(), "Click_NetError",
					returncode + "");
			break;
		}
	}

	public void toastNoneNetwork() {
		ToastHelper
				.show("网络不给力，请稍后再试");
	}

	public void toast(String msg) {
		// Empty messages are ignored so that blank server messages produce no toast.
		if (msg.length() > 0) {
			ToastHelper.show(msg);
		}
	}

	/**
	 * Creates the HttpRequest on first use with the activity current at that moment; later
	 * requests reuse it.
	 */
	private void initHttpRequest() {
		if (httpRequest == null) {
			synchronized (this) {
				if (httpRequest == null) {
					httpRequest = new HttpRequest(getActivity(),
							new HttpRequest.RequestListener() {

								@Override
								public void onRequestSucceed(int requestCode,
										Response response, Object... objs) {
									// A -200 code ends the session: push registration is dropped
									// and a re-login dialog is shown, and neither subclass
									// callback runs.
									if (response.getReturnCode() == -200) {
										if (getActivity() != null) {
											GeTuiManager.getInstance(
													getActivity()).unreg();
											RemoteLoginDialog
													.getInstance(getActivity())
													.setMsg(response
															.getMessage());

											RemoteLoginDialog
													.getInstance(getActivity())
													.setOnReLoginOKListener(
															new RemoteLoginDialog.OnReLoginOKListener() {
																@Override
																public void onOkClick() {
																	Intent intent = new Intent();
																	// Broadcasts the logout action and closes the
																	// hosting activity once the user confirms the
																	// dialog.
																	intent.setAction("com.calbedor.dealer.Logout");
																	getActivity()
																			.sendBroadcast(
																					intent);
																	getActivity()
																			.finish();
																}
															});
											RemoteLoginDialog
													.getInstance(getActivity())
													.show();
										}
									} else {
										// The text test counts codes like 9 or 901 as success, but
										// not -9, whose text starts with "-".
										if (response.getReturnCode() == 0
												|| String
														.valueOf(
																response.getReturnCode())
														.startsWith("9")) {
											TabFragment.this.onRequestSucceed(
													requestCode, response, objs);
										} else {
											submitUMError(response
													.getReturnCode());
											TabFragment.this.onRequestError(requestCode, response
													.getReturnCode(), response
													.getMessage(), objs);
										}
									}
								}

								@Override
								public void onRequestError(int requestCode,
										RequestError error, Object... objs) {
									// Transport failures reach subclasses with error code -1 and a
									// fixed message; RequestError values other than these two are
									// dropped without a callback.
									switch (error) {
									case NETWORK_ERROR:
										submitUMError(ErrorCode.NETWORK_ERROR);
										TabFragment.this
												.onRequestError(
														requestCode,
														-1,
														"网络不给力，请稍后再试",
														objs);
										break;
									case JSON_ERROR:
										submitUMError(ErrorCode.JSON_ERROR);
										TabFragment.this.onRequestError(
												requestCode, -1, "数据解析错误!",
												objs);
										break;
									default:
										break;
									}

								}
							});
				}
			}
		}
	}
}
