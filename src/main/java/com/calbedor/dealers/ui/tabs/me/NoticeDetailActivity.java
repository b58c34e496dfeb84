/*
 * Shows one notice fetched by its id. onCreate takes the id from the launching intent and issues a
 * GET request. onRequestSucceed then fills the title, time and HTML body views, which fillStaticUI
 * looks up and blanks. After setting the layout, onCreate broadcasts the NewNoticeReceiver action
 * carrying -1 and the notice id. A rejected reply or a request error is shown as a toast.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.NewNoticeReceiver;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.me.entity.NoticeDetailJsonParser;
import com.calbedor.dealers.ui.tabs.me.entity.NoticeEntity;
import com.calbedor.dealers.util.TimeUtil;
import com.calbedor.dealers.volley.entry.Response;

public class NoticeDetailActivity extends BaseActivity {

	/** 标题、时间、内容 ： */
	private TextView tvtitle = null, tvtime = null, tvcontent = null;

	/** 请求通知详情 */
	private static final int NOTICE_DETAIL = 0xAABB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Stays 0 when the extra is missing; no request is made then, but the broadcast below
		// still carries id 0.
		int lastNoticeId = 0;
		if (intent.hasExtra("NoticeId")) {
			lastNoticeId = intent.getIntExtra("NoticeId", 0);
			getNoticeDetail(lastNoticeId);
		}
		// The detail request has already been issued before the layout is set.
		setContentView(R.layout.me_noticedetail_activity);
		Intent i = new Intent();
		i.setAction(NewNoticeReceiver.Action);
		i.putExtra(NewNoticeReceiver.Key, -1);
		i.putExtra("NoticeId", lastNoticeId);
		// Sent on every creation, whether or not a notice id was supplied.
		sendBroadcast(i);
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		findViewById(R.id.btnback).setOnClickListener(this);

		tvtitle = (TextView) findViewById(R.id.tv_title);
		tvtime = (TextView) findViewById(R.id.tvtime);
		tvcontent = (TextView) findViewById(R.id.tvcontent);
		// Cleared so no layout text shows before the reply fills the views.
		tvtitle.setText("");
		tvtime.setText("");
		tvcontent.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		// Any other request code, or a nonzero return code, falls through to the toast branch.
		if (requestCode == NOTICE_DETAIL && response.getReturnCode() == 0) {
			// The cast relies on NoticeDetailJsonParser yielding a NoticeEntity.
			NoticeEntity entity = (NoticeEntity) response.getResult();
			tvtitle.setText(entity.getnTitle());
			tvtime.setText(TimeUtil.toFormatMonthDate(entity.getnTime()));
			// The body is HTML, so it is rendered through Html.fromHtml rather than shown as raw
			// markup.
			tvcontent.setText(Html.fromHtml(entity.getnContent()));
		} else {
			toast(response.getMessage());
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		toast(message);
	}

	/**
	 * 查询公告详情
	 */
	private void getNoticeDetail(int id) {
		doGetRequest(NOTICE_DETAIL, UrlHelper.makeNoticeDetailUrl(id), NoticeDetailJsonParser.class);
	}
}
