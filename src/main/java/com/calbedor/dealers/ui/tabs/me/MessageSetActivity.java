/*
 * Lists the user's SMS templates from MsgAndMemoCache and lets them be edited, added or deleted.
 * Tapping a row opens AddMessageActivity to edit it, or in delete mode asks to delete it through a
 * server request. The list reloads from the cache on every resume and after a successful delete,
 * which also removes the entry from the cache. The header button toggles delete mode, which is
 * switched off whenever the list becomes empty.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.base.MsgMemoAdapter;
import com.calbedor.dealers.ui.login.entity.MsgMemoEntity;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信模板
 */
public class MessageSetActivity extends BaseActivity {

	/**
	 * 新增或者修改模板
	 */
	public enum OperateType {
		/**
		 * Sent to AddMessageActivity as the operateType extra to choose between creating and
		 * editing.
		 */
		add, update
	}

	/**
	 * Request code for the delete POST, matched in onRequestSucceed.
	 */
	private static final int DELETE = 0;

	private ListView msgListView;
	private MsgMemoAdapter adapter;
	private TextView btnMore;
	private View tipLayout;
	private View loading;
	private boolean isDeleteMode = false;// 删除状态下点击模板为删除

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_set_activiyt);
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		findViewById(R.id.btnback).setOnClickListener(this);
		findViewById(R.id.lladd).setOnClickListener(this);
		btnMore = (TextView) findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);
		tipLayout = findViewById(R.id.tiplayout);
		loading = findViewById(R.id.msgPoploading);
		msgListView = (ListView) findViewById(R.id.msg_listview);
		adapter = new MsgMemoAdapter(this);
		msgListView.setAdapter(adapter);
		msgListView.setOnItemClickListener(onItemClick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// AddMessageActivity 保存后回到本页，重新读取缓存
		loadTemplates();
	}

	private void loadTemplates() {
		// Assigns the adapter's list field directly and then notifies, so rows reflect the current
		// cache contents.
		adapter.mList = MsgAndMemoCache.getInstance(this).getTemplate(
				MsgAndMemoCache.TYPE_SMS);
		adapter.notifyDataSetChanged();
		// Shows the empty tip when no templates remain, and leaves delete mode so the button reads
		// 删除 again.
		tipLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		if (adapter.getCount() == 0) {
			setDeleteMode(false);
		}
	}

	private void setDeleteMode(boolean deleteMode) {
		isDeleteMode = deleteMode;
		// The label names the next action: 完成 ends delete mode, 删除 starts it.
		btnMore.setText(deleteMode ? "完成" : "删除");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.btn_more:
			setDeleteMode(!isDeleteMode);
			break;
		case R.id.lladd:
			Intent intent = new Intent();
			intent.putExtra("source", "msg");
			intent.putExtra("operateType", OperateType.add);
			// A new template's index is one past the current count, e.g. 3 templates give index 4.
			intent.putExtra("memoIndex", adapter.getCount() + 1);
			intent.setClass(this, AddMessageActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Captured as final so the dialog callback deletes the row tapped now, even if the
			// list reloads before confirmation.
			final MsgMemoEntity entity = (MsgMemoEntity) adapter.getItem(position);
			if (isDeleteMode) {
				ConfirmDialog delDialog = new ConfirmDialog(MessageSetActivity.this);
				delDialog.setBtnName("删除", "取消");
				// Numbers the prompt from 1, matching the memoIndex used for edits.
				delDialog.setInfo("确定删除模板" + (position + 1) + "?");
				delDialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {
					@Override
					public void onOkClick() {
						delete(entity);
					}

					@Override
					public void onCancelClick() {

					}
				});
				delDialog.show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("source", "msg");
				intent.putExtra("operateType", OperateType.update);
				intent.putExtra("id", entity.getId());
				intent.putExtra("content", entity.getContent());
				// One-based position, e.g. the first row is index 1.
				intent.putExtra("memoIndex", position + 1);
				intent.setClass(MessageSetActivity.this, AddMessageActivity.class);
				startActivity(intent);
			}
		}
	};

	private void delete(MsgMemoEntity entity) {
		Map<String, Object> params = new HashMap<>();
		// Sends empty content with the template id and account credentials; type 2 goes as an
		// Integer while the other values are strings.
		params.put("content", "");
		params.put("templateid", String.valueOf(entity.getId()));
		params.put("userid", String.valueOf(AccountDB.getInstance().getUserID()));
		params.put("usertoken", AccountDB.getInstance().getUserToken());
		params.put("source", "android");
		params.put("type", 2);
		params.put("_appid", "app.android");
		loading.setVisibility(View.VISIBLE);
		// The entity travels as the extra object so onRequestSucceed knows which cache entry to
		// remove.
		doPostRequest(DELETE, UrlHelper.makeDeleteMobanUrl(), params,
				NoResultParser.class, entity);
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) {
		// Hides the spinner for any reply before the return code is checked.
		loading.setVisibility(View.GONE);
		switch (requestCode) {
		case DELETE:
			// Return code 0 means success; only then is the template dropped from the cache and
			// the list rebuilt, otherwise the server message is shown.
			if (response.getReturnCode() == 0) {
				MsgMemoEntity entity = (MsgMemoEntity) objs[0];
				MsgAndMemoCache.getInstance(this).removeTemplate(entity.getId(),
						MsgAndMemoCache.TYPE_SMS);
				loadTemplates();
				toast("删除成功");
			} else {
				toast(response.getMessage());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode,
			String message, Object[] objs) {
		loading.setVisibility(View.GONE);
		// A failed request shows the message and leaves the cache and list unchanged.
		toast(message);
	}

}
