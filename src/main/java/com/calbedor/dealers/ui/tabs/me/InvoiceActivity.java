/*
 * Shows a paged list of deal records with a total-count line above it. Page 1 is fetched on
 * create, on pull-to-refresh, on a tap on the empty view, and when the InvoiceRefresh broadcast
 * arrives. A first-page reply replaces invoiceList, while a load-more reply appends to it, and
 * notifyDataSetChanged then redraws the adapter. The total is read from the first record's invoice
 * sum, and showInvoceCount colours its number.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.InvoiceReceiver;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.me.adapter.InvoiceAdapter;
import com.calbedor.dealers.ui.tabs.me.entity.InvoiceInfoJsonParser;
import com.calbedor.dealers.ui.tabs.me.entity.InvoiceSimpleEntity;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.PullView;
import com.calbedor.dealers.widget.RefreshListView;

import java.util.ArrayList;

/**
 * 我的页面，成交记录
 */
public class InvoiceActivity extends BaseActivity {

	private TextView tvsum;

	/**
	 * Initial count text; showInvoceCount colours from index 2 up to five characters before the
	 * end, which covers exactly the number.
	 */
	private SpannableString sumstr = new SpannableString("共计0条成交记录");

	private View loadingView;
	private View nodataView;
	private PullView pvinvoice;
	private RefreshListView rlvinvoice;
	private InvoiceAdapter adapter;

	private ArrayList<InvoiceSimpleEntity> invoiceList = new ArrayList<InvoiceSimpleEntity>();

	private static final int INVOICE_LIST_REQUEST = 43707;
	private static final int INVOICE_LIST_MORE_REQUEST = 43724;

	/**
	 * Registered in onCreate through initInvoiceReceiver and unregistered in onDestroy.
	 */
	private InvoiceReceiver invoiceReceiver = null;

	/**
	 * RefreshListView中处理刷新的Listener
	 */
	private RefreshListView.RefeshListener refeshListener = new RefreshListView.RefeshListener() {

		@Override
		public void onRefresh(int pageId) {
			// RefreshListView supplies the page number; a refresh replaces the list and a
			// load-more appends to it.
			getInvoiceList(pageId);
		}

		@Override
		public void onLoadMore(int pageId) {
			getMoreInvoiceList(pageId);
		}
	};

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();

		pvinvoice = (PullView) findViewById(R.id.pvinvoice);
		rlvinvoice = (RefreshListView) findViewById(R.id.rlvinvoice);
		loadingView = findViewById(R.id.loading);
		nodataView = findViewById(R.id.nodata);
		((TextView) nodataView.findViewById(R.id.tvnodata)).setText("下拉刷新成交记录列表");

		findViewById(R.id.btnback).setOnClickListener(this);
		rlvinvoice.setRefeshListListener(0, pvinvoice, refeshListener);
		nodataView.setOnClickListener(this);
		tvsum = (TextView) findViewById(R.id.tvsum);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_invoice_activity);
		adapter = new InvoiceAdapter(this);
		adapter.setList(invoiceList);
		rlvinvoice.setAdapter(adapter);
		// Loads the first page, whose reply arrives under INVOICE_LIST_REQUEST.
		getInvoiceList(1);

		initInvoiceReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(invoiceReceiver);
	}

	// 初始化更新成交的BroadcastReceiver
	private void initInvoiceReceiver() {
		invoiceReceiver = new InvoiceReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any matching broadcast reloads page 1 and replaces the current list.
				getInvoiceList(1);
			}
		};
		IntentFilter filter = new IntentFilter("com.calbedor.dealer.InvoiceRefresh");
		registerReceiver(invoiceReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.nodata:
			getInvoiceList(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		// Every reply hides the loading view; a non-zero return code only shows the message and
		// leaves the list and the count unchanged.
		loadingView.setVisibility(View.GONE);
		if (response.getReturnCode() != 0) {
			toast(response.getMessage());
			return;
		}
		@SuppressWarnings("unchecked")
		BaseDataResult<InvoiceSimpleEntity> entity = (BaseDataResult<InvoiceSimpleEntity>) response.getResult();
		switch (requestCode) {
		case INVOICE_LIST_REQUEST:
			// A first-page reply replaces the list. An empty page hides the count row and shows
			// the empty view, and otherwise the total comes from the first record.
			invoiceList.clear();
			invoiceList.addAll(entity.getResourceList());
			adapter.notifyDataSetChanged();
			rlvinvoice.refreshComplete(entity.getPagecount());

			if (invoiceList.size() == 0) {
				findViewById(R.id.llsum).setVisibility(View.INVISIBLE);
				nodataView.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.llsum).setVisibility(View.VISIBLE);
				// For an invoice sum of 25 the text is "共计25条成交记录", which is 9 characters long, so
				// showInvoceCount colours indices 2 to 4, the "25".
				sumstr = new SpannableString("共计" + entity.getResourceList().get(0).getInvoiceSum() + "条成交记录");
			}
			showInvoceCount();
			break;
		case INVOICE_LIST_MORE_REQUEST:
			invoiceList.addAll(entity.getResourceList());
			adapter.notifyDataSetChanged();
			// Appends the next page and passes its page count to the list, without touching the
			// count line.
			rlvinvoice.loadMoreComplete(entity.getPagecount());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		loadingView.setVisibility(View.GONE);
		switch (requestCode) {
		case INVOICE_LIST_REQUEST:
			// A failed first-page load ends the refresh with a page count of 0 and shows the empty
			// view; a failed load-more only shows the toast.
			rlvinvoice.refreshComplete(0);
			findViewById(R.id.llsum).setVisibility(View.INVISIBLE);
			nodataView.setVisibility(View.VISIBLE);
			showInvoceCount();
			break;
		}
		toast(message);
	}

	private void showInvoceCount() {
		// 字体颜色设置
		sumstr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_txt)), 2, sumstr.length() - 5,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvsum.setText(sumstr);
	}

	/**
	 * 获取成交信息列表
	 * 
	 * @param pg
	 */
	private void getInvoiceList(int pg) {
		// Hides the empty view while loading; it comes back only if the reply is empty or the
		// request fails.
		nodataView.setVisibility(View.GONE);
		doGetRequest(INVOICE_LIST_REQUEST, UrlHelper.makeInvoiceInfoListUrl(pg), InvoiceInfoJsonParser.class);
	}

	/**
	 * 获取更多成交信息列表
	 * 
	 * @param pg
	 */
	private void getMoreInvoiceList(int pg) {
		doGetRequest(INVOICE_LIST_MORE_REQUEST, UrlHelper.makeInvoiceInfoListUrl(pg), InvoiceInfoJsonParser.class);
	}

}
