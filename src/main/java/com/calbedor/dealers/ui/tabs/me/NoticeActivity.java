/*
 * Shows a list of notices fetched from the server, flags each one read or unread using the ids
 * stored in ReadInfoDB, and opens a detail screen when one is tapped. Two request paths feed the
 * one shared noticeList: pull-to-refresh sends a request whose result replaces the list, and the
 * first load or a retry sends one whose result is appended and moves lastnoticeid. Before either
 * request, the stored read ids are reloaded into readList and tempIdList is cleared, so
 * onRequestSucceed can compare the new page against them. A mark mode, toggled by tvhandle,
 * reveals tvread, which records the listed notices as read.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.ReadInfoDB;
import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.me.adapter.NoticeAdapter;
import com.calbedor.dealers.ui.tabs.me.entity.NoticeEntity;
import com.calbedor.dealers.ui.tabs.me.entity.NoticeJsonParser;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.MyRefreshListView;
import com.calbedor.dealers.widget.PullView;

import java.util.ArrayList;

public class NoticeActivity extends BaseActivity {

	/** MyListView 分页控件！ */
	private PullView pullView = null;

	/** 公告列表控件 */
	private MyRefreshListView flvnotice = null;
	/** 标记已读控件 */
	private TextView tvhandle = null, tvread = null;

	/** 公告列表控件 Adapter */
	private NoticeAdapter adapter = null;

	/** 页面加载时-数据为空显示UI！ */
	private View nodataView = null;
	/** 等待。。。 */
	private View loadingView = null;

	/** 公告集合 */
	private ArrayList<NoticeEntity> noticeList = new ArrayList<NoticeEntity>();

	/** 上一条公告id */
	private int lastnoticeid = -1;

	/** 公告列表 - 公告列表Id集合 */
	private ArrayList<Integer> tempIdList = new ArrayList<Integer>();

	/**
	 * Notice ids already recorded as read in ReadInfoDB; reloaded before each request and used to
	 * set each fetched entity's read flag.
	 */
	private ArrayList<Integer> readList = new ArrayList<Integer>();
	/** 公告列表数据加载成功->requestCode */
	private static final int NOTICE_REQUEST = 0xAABB, NOTICE_REQUEST_MORE = 0xAACC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_notice_activity);

		adapter = new NoticeAdapter(this);
		// flvnotice is assigned only in fillStaticUI, which therefore has to run before this line.
		flvnotice.setAdapter(adapter);
		// The adapter is handed noticeList, which the response handlers later clear and fill
		// before calling notifyDataSetChanged.
		adapter.setList(noticeList);

		// The first load uses the append path with lastnoticeid still -1, so the empty list simply
		// receives the first page.
		getMoreNoticeList(lastnoticeid);
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();

		findViewById(R.id.btnback).setOnClickListener(this);
		tvhandle = (TextView) findViewById(R.id.tvhandle);
		tvhandle.setOnClickListener(this);
		tvread = (TextView) findViewById(R.id.tvread);
		tvread.setOnClickListener(this);
		tvread.setEnabled(false);
		this.pullView = (PullView) findViewById(R.id.pvnotice);
		flvnotice = (MyRefreshListView) findViewById(R.id.lvnotice);
		flvnotice.setOnItemClickListener(listener);
		// Pull-to-refresh calls back into refeshListener, whose onRefresh starts the replacing
		// request.
		flvnotice.setRefeshListListener(0, pullView, this.refeshListener);

		nodataView = findViewById(R.id.nodata);
		nodataView.setOnClickListener(this);
		TextView tvtextView = (TextView) nodataView.findViewById(R.id.tvnodata);
		tvtextView.setText("下拉刷新公告列表");

		loadingView = findViewById(R.id.loading);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws the rows on return, picking up read flags set by the item click before the
		// detail screen opened.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.nodata:
			// Tapping the empty view retries with the append request and shows the spinner until a
			// response hides it.
			getMoreNoticeList(lastnoticeid);
			loadingView.setVisibility(View.VISIBLE);
			nodataView.setVisibility(View.GONE);
			break;
		case R.id.tvhandle:
			// The label text doubles as the mode flag: in mark mode tvread is shown and enabled,
			// otherwise it is hidden and disabled.
			if (tvhandle.getText().toString().equals("标记")) {
				tvhandle.setText("取消");
				tvread.setVisibility(View.VISIBLE);
				tvread.setEnabled(true);
			} else {
				tvhandle.setText("标记");
				tvread.setVisibility(View.GONE);
				tvread.setEnabled(false);
			}
			break;
		case R.id.tvread:
			// Each listed notice is recorded in ReadInfoDB and flagged read; afterwards the mark
			// controls are hidden and tvhandle returns to its first label.
			for (NoticeEntity entity : noticeList) {
				if (!readList.contains(entity)) {
					ReadInfoDB.getInstance().addReadInfo(entity.getnId(), ReadInfoDB.NOTICE_READ);
					entity.setRead(true);
				}
			}
			adapter.notifyDataSetChanged();
			toast("成功");

			tvread.setVisibility(View.GONE);
			tvread.setEnabled(false);
			tvhandle.setText("标记");
			tvhandle.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		loadingView.setVisibility(View.GONE);
		// A return code of 0 is success; any other code only shows the server message and leaves
		// the list unchanged.
		switch (response.getReturnCode()) {
		case 0:
			BaseDataResult<NoticeEntity> dataResult = (BaseDataResult<NoticeEntity>) response.getResult();
			// Collects this page's ids into tempIdList and sets each entity's read flag by whether
			// its id is in readList.
			for (NoticeEntity entity : dataResult.getResourceList()) {
				tempIdList.add(entity.getnId());
				if (readList.contains(entity.getnId())) {
					entity.setRead(true);
				} else {
					entity.setRead(false);
				}
			}
			switch (requestCode) {
			case NOTICE_REQUEST:
				noticeList.clear();
				noticeList.addAll(dataResult.getResourceList());
				adapter.notifyDataSetChanged();
				flvnotice.refreshComplete(dataResult.getPagecount());
				if (noticeList.size() == 0) {
					nodataView.setVisibility(View.VISIBLE);
				} else {
					// On a non-empty result the first notice's id is persisted under NoticeLastId;
					// an empty result shows the no-data view instead.
					SPHelper.getInstance().commitInt("NoticeLastId", noticeList.get(0).getnId());
				}
				break;
			case NOTICE_REQUEST_MORE:
				noticeList.addAll(dataResult.getResourceList());
				adapter.notifyDataSetChanged();
				flvnotice.refreshComplete(dataResult.getPagecount());
				if (noticeList.size() == 0) {
					nodataView.setVisibility(View.VISIBLE);
				} else {
					SPHelper.getInstance().commitInt("NoticeLastId", noticeList.get(0).getnId());
					// Only the append path moves lastnoticeid, so the next retry through the empty
					// view requests from that id.
					lastnoticeid = noticeList.get(0).getnId();
				}
				break;
			}
			
			// Hides the mark button when every id on this page is already read; e.g. readList
			// {1,2,3}, page ids {2,3} and two listed notices give 3 >= 2 and containsAll true, so
			// it is hidden.
			if (readList.size() >= noticeList.size() && readList.containsAll(tempIdList)) {
				tvhandle.setVisibility(View.GONE);
			} else {
				tvhandle.setVisibility(View.VISIBLE);
			}

			break;
		default:
			toast(response.getMessage());
			break;
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		// Both request paths show the no-data view on error, and refreshComplete(0) ends the pull
		// state.
		loadingView.setVisibility(View.GONE);
		if(requestCode==NOTICE_REQUEST){
			nodataView.setVisibility(View.VISIBLE);
		}
		if(requestCode==NOTICE_REQUEST_MORE){
			nodataView.setVisibility(View.VISIBLE);
		}
		flvnotice.refreshComplete(0);
		toast(message);
	}

	/**
	 * 查询数据库公告数据
	 */
	private void getNoticeList(int id) {
		// Hides the no-data view before refreshing; on the append path the caller handles that
		// view itself.
		nodataView.setVisibility(View.GONE);
		readList.clear();
		readList.addAll(ReadInfoDB.getInstance().getAll(ReadInfoDB.NOTICE_READ));
		tempIdList.clear();
		doGetRequest(NOTICE_REQUEST, UrlHelper.makeNoticeListNewUrl(id), NoticeJsonParser.class);
	}

	/**
	 * 查询数据库公告数据(刷新)
	 */
	private void getMoreNoticeList(int id) {
		readList.clear();
		readList.addAll(ReadInfoDB.getInstance().getAll(ReadInfoDB.NOTICE_READ));
		tempIdList.clear();
		doGetRequest(NOTICE_REQUEST_MORE, UrlHelper.makeNoticeListNewUrl(id), NoticeJsonParser.class);
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The notice is recorded as read at once, before the detail screen is shown, and its
			// id is passed as the NoticeId extra.
			NoticeEntity model = (NoticeEntity) adapter.getItem(position);
			ReadInfoDB.getInstance().addReadInfo(model.getnId(), ReadInfoDB.NOTICE_READ);
			model.setRead(true);
			Intent intent = new Intent();
			intent.setClass(NoticeActivity.this, NoticeDetailActivity.class);
			intent.putExtra("NoticeId", model.getnId());
			startActivity(intent);
		}
	};

	private MyRefreshListView.RefeshListener refeshListener = new MyRefreshListView.RefeshListener() {
		@Override
		public void onRefresh(int pageId) {
			// A refresh always requests with -1 rather than lastnoticeid; onLoadMore does nothing.
			getNoticeList(-1);
		}
		@Override
		public void onLoadMore(int pageId) {
		}
	};
}
