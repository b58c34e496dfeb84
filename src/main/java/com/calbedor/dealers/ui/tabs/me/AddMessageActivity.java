/*
 * Lets the user add or edit one message template of type 2, with a live counter out of 280
 * characters. On save, the text is trimmed and its newlines are removed; empty text is rejected.
 * Otherwise a waiting dialog is shown and the text is posted with request code OPERA. The success
 * callback closes the dialog. On return code 0 it writes the result into MsgAndMemoCache: a new
 * entry with the server id when adding, or an update by templateId when editing. It then toasts
 * and finishes; a non-zero code keeps the screen open.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.login.entity.MsgMemoEntity;
import com.calbedor.dealers.ui.tabs.me.entity.TemplateJsonParser;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.dealers.widget.WaitingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddMessageActivity extends BaseActivity {

	private MessageSetActivity.OperateType operateType;// 用于判断新增或者修改操作
	private String source;// 资源
	private int templateId;
	private String templateContent;// 模板内容
	private EditText edtContent;
	private MsgMemoEntity msgEntity;
	private int templateIndex;
	private TextView txtContentNum;
	private View btnBack;
	private TextView txtSave;
	private WaitingDialog waitingDialog;
	private ConfirmDialog saveDialog;// 保存提示框
	private static final int DELETE = 0;
	private static final int OPERA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		source = (String) intent.getSerializableExtra("source");
		//判断加入还是修改消息模板
		operateType = (MessageSetActivity.OperateType) intent.getSerializableExtra("operateType");
		templateIndex = intent.getIntExtra("memoIndex", 1);
		if (operateType == MessageSetActivity.OperateType.update) {
			// Only in update mode is an id read, with 0 if the extra is absent. In add mode
			// templateId stays 0 and is sent as "0".
			templateId = intent.getIntExtra("id", 0);
			templateContent = intent.getStringExtra("content");
		}
		setContentView(R.layout.add_message_activity);
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		waitingDialog = new WaitingDialog(this);
		btnBack = findViewById(R.id.btnback);
		txtSave = (TextView) findViewById(R.id.btnsave);
		edtContent = (EditText) findViewById(R.id.edt_content);
		// In add mode templateContent is null, which a TextView shows as empty text, so the
		// counter starts at 0/280.
		edtContent.setText(templateContent);
		edtContent.setHint(String.format("最多输入280个汉字与标点符号"));
		txtContentNum = (TextView) findViewById(R.id.txt_num);
		// Counts Java chars rather than bytes, so "你好" shows 2/280.
		txtContentNum.setText(String.valueOf(edtContent.getText().toString()
				.length()) + "/280");
		msgEntity = new MsgMemoEntity();
		msgEntity.setContent(edtContent.getText().toString());
		btnBack.setOnClickListener(this);
		txtSave.setOnClickListener(this);
		// 输入变化时更新字数显示，达到上限时标红
		edtContent.addTextChangedListener(new TextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {
				txtContentNum.setText(String.valueOf(edtContent.getText()
						.toString().length()) + "/280");
				if (s.length() == 280) {
					txtContentNum.setTextColor(getResources().getColor(
							R.color.red_txt));
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			this.finish();
			break;
		case R.id.btnsave:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		// Trimming first means the result starts and ends with a non-whitespace char. For example,
		// " a\nb " becomes "a\nb" and then "ab"; a '\r' inside the text is kept.
		String content = edtContent.getText().toString().trim();
		// 去掉所有换行符
		content = replaceBlank(content);
		if ("".equals(content)) {
			toast("请输入内容");
		} else {
			waitingDialog.show();
			doRequest(content);
		}
	}

	// 去掉所有换行符
	private String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	private void doRequest(String content) {
		String userId = String.valueOf(AccountDB.getInstance().getUserID());
		String userToken = AccountDB.getInstance().getUserToken();
		AccountDB.getInstance().getDealerID();
		Map<String, Object> params = new HashMap<>();
		params.put("content", content);
		params.put("templateid", String.valueOf(templateId));
		params.put("userid", userId);
		params.put("usertoken", userToken);
		params.put("source", "android");
		// Type 2 matches the typeInt used when updating the cache and the value passed to
		// clearCache, so server and cache refer to the same template kind.
		params.put("type", 2);
		params.put("_appid", "app.android");

		try {
			if ("".equals(content.trim())) {
				// 若文本为空，则删除模板
				String url = UrlHelper.makeDeleteMobanUrl();
				doPostRequest(DELETE, url, params, NoResultParser.class);
				MsgAndMemoCache.getInstance(getApplication()).clearCache(2);
			} else {
				String url = UrlHelper.MakeTemplateUrl(null);
				// The text is passed as the extra argument, and the success callback reads it back
				// as objs[0] to store it in the cache.
				doPostRequest(OPERA, url, params, TemplateJsonParser.class,
						content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) {
		waitingDialog.dismiss();
		switch (requestCode) {
		case OPERA:
			if (response.getReturnCode() == 0) {
				MsgAndMemoCache memoDb = MsgAndMemoCache
						.getInstance(this.getApplication());
				String content = (String) objs[0];
				MsgMemoEntity entity = new MsgMemoEntity();
				int typeInt = 2;
				if (operateType == MessageSetActivity.OperateType.add) {
					// 存入缓存
					entity.setId((Integer) response.getResult());
					entity.setContent(content);
					memoDb.add(entity, typeInt);
				} else if (operateType == MessageSetActivity.OperateType.update) {
					// 修改缓存
					memoDb.update(templateId, typeInt, content);
				}

				toast("保存成功！");
				break;
			}
			// 保存失败时留在当前页面
			return;
		// Any other request code, such as DELETE, skips the cache work and goes straight to
		// finish.
		default:
			break;
		}
		finish();
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode,
			String message, Object[] objs) {
		// The dialog is dismissed for every request code. Only OPERA errors show a message, and
		// the screen stays open so the user can retry.
		waitingDialog.dismiss();
		switch (requestCode) {
		case OPERA:
			toast(message);
			break;
		default:
			break;
		}
	}

}
