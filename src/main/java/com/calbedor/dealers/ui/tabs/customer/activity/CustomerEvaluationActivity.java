/*
 * Shows a customer's evaluation as a list of title and content rows, taken from a serialized
 * UserEvaluation in the Intent or, when that is missing or empty, fetched by customer id through
 * doGetRequest and handed back in onRequestSucceed. analyseEvaluationData inflates one row for
 * each item that has a valid title and content. Items of type 5 with well-formed detail data also
 * get a ranked list built by addSpecData in llcontainer, which is shown or hidden by tapping that
 * row.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.KV;
import com.calbedor.dealers.ui.tabs.customer.entity.UserEvaluation;
import com.calbedor.dealers.ui.tabs.customer.entity.UserEvaluationItem;
import com.calbedor.dealers.ui.tabs.customer.entity.UserEvaluationJsonParser;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerEvaluationActivity extends BaseActivity {
	private LinearLayout llevaluation;
	private LinearLayout llcontainer;
	private LinearLayout llcontaineritem;
	/**
	 * Request code passed to doGetRequest; onRequestSucceed checks it so only this fetch's result
	 * is parsed as a UserEvaluation.
	 */
	private final static int Evaluation_Request = 43707;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_evaluation_activity);

		Intent intent = this.getIntent();
		// 判断缓存评估
		UserEvaluation userEvaluation = (UserEvaluation) intent
				.getSerializableExtra("CustomerEvaluation");
		// The network fetch runs only when the cached evaluation is null or has no items; if the
		// "_Customer" extra is also missing, nothing is loaded and the list stays empty.
		if (userEvaluation == null
				|| userEvaluation.getList().isEmpty()
				|| userEvaluation.getList().size() <= 0) {
			Customer c = (Customer) intent.getSerializableExtra("_Customer");
			if (c != null) {
				getEvaluationData(c.getCustomerId());
			}
		} else {
			analyseEvaluationData(userEvaluation);
		}
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		findViewById(R.id.btnback).setOnClickListener(this);
		llevaluation = (LinearLayout) findViewById(R.id.llevaluation);
		llcontainer = (LinearLayout) findViewById(R.id.llcontainer);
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
	protected void onResume() {
		super.onResume();
		UMHelper.onEvent(this, UMHelper.View_CustomerForecastPage);
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) {
		// A different request code or a non-zero return code only toasts the message and keeps the
		// screen open, unlike onRequestError, which also finishes the activity.
		if (requestCode == Evaluation_Request
				&& response.getReturnCode() == 0) {
			UserEvaluation userEvaluation = (UserEvaluation) response
					.getResult();
			analyseEvaluationData(userEvaluation);
		} else {
			toast(response.getMessage());
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode,
			String message, Object[] objs) {
		toast(message);
		finish();
	}

	/**
	 * 根据客户id查询评估结果
	 * 
	 * @param cid
	 */
	private void getEvaluationData(int cid) {
		doGetRequest(Evaluation_Request, UrlHelper.makeUserEvaluation(cid),
				UserEvaluationJsonParser.class);
	}

	private void analyseEvaluationData(UserEvaluation data) {
		// Null data, a null list or an empty list leaves the screen unchanged.
		if (data == null
				|| data.getList() == null
				|| data.getList().size() < 1)
			return;
		int size = data.getList().size();
		for (int i = 0; i < size; i++) {
			UserEvaluationItem item = data.getList().get(i);
			String title = item.getTitle();
			String content = item.getContent();
			if (StringHelper.isValid(title) && StringHelper.isValid(content)) {
				View evaluationView = LayoutInflater.from(
						CustomerEvaluationActivity.this).inflate(
						R.layout.customer_evaluation_item, null);
				TextView tvtitle = (TextView) evaluationView
						.findViewById(R.id.tvtitle);
				TextView tvcontent = (TextView) evaluationView
						.findViewById(R.id.tvcontent);
				tvtitle.setText(title);

				// Characters in the range 0x4E00 to 0x9FBB are kept plain and every other
				// character is wrapped in an orange font tag. For example, "评估A1" becomes "评估"
				// followed by separately tagged "A" and "1", so digits and Latin letters stand
				// out.
				String temp = "";
				for (int j = 0; j < content.length(); j++) {
					char word = content.charAt(j);
					if (word >= 0x4e00 && word <= 0x9fbb)
						temp += word;
					else
						temp += "<font color='#eb6100'>" + word + "</font>";
				}
				tvcontent.setText(Html.fromHtml(temp));
				// Only type-5 items that pass isSpecRankValid get the ranked list and the tap
				// handler; other items are plain rows.
				if (item.getType() == 5) {
					if (isSpecRankValid(item)) {
						addSpecData(item);
						evaluationView
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										// The container toggles to INVISIBLE rather than GONE, so
										// its space stays reserved while it is hidden.
										if (llcontainer.getVisibility() == View.VISIBLE) {
											llcontainer
													.setVisibility(View.INVISIBLE);
										} else {
											llcontainer
													.setVisibility(View.VISIBLE);
										}
									}
								});
					}
				}
				llevaluation.addView(evaluationView);
			}
		}
	}

	private boolean isSpecRankValid(UserEvaluationItem item) {
		// Requires non-null detail data and at least one base entry. Every detail row must then
		// hold exactly three key/value pairs. An empty detail list passes.
		if (item.getDetailData() != null
				&& item.getBaseData() != null
				&& item.getBaseData().size() >= 1
				&& item.getDetailData() != null
				&& item.getBaseData() != null
				&& item.getBaseData().size() >= 1) {
			for (int i = 0; i < item.getDetailData().size(); i++) {
				if (item.getDetailData().get(i).size() != 3) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private void addSpecData(UserEvaluationItem item) {
		// The first base entry's value is the customer's rank. If it cannot be parsed, it stays 0,
		// so no row is highlighted and the tail section below is skipped.
		KV baseData = item.getBaseData().get(0);
		int specRank = 0;
		try {
			specRank = Integer.parseInt(baseData.getDataValue());
		} catch (Exception e) {
		}
		List<List<KV>> detailDate = item.getDetailData();
		int specCount = detailDate.size();
		List<String> specList = new ArrayList<String>();

		// Pre-filled with empty strings so set(index) works for any slot, and slots with no
		// matching rank show blank text.
		for (int j = 0; j < specCount; j++) {
			specList.add("");
		}

		for (int i = 0; i < specCount; i++) {
			List<KV> kvs = detailDate.get(i);
			Map<String, String> specMap = new HashMap<String, String>();

			for (int j = 0; j < kvs.size(); j++) {
				specMap.put(kvs.get(j).getDataKey(), kvs.get(j).getDataValue());
			}
			int rank = 0;
			try {
				// A missing or non-numeric "car_rk" leaves rank at 0, which gives index -1, so
				// that row is skipped.
				rank = Integer.parseInt(specMap.get("car_rk"));
			} catch (Exception e) {
			}
			String specInfo = specMap.get("car_sri") + "/"
					+ specMap.get("car_sp");
			// Ranks above 4 are clamped to index 3. For example, rank 7 gives index 6, which
			// becomes 3 and lands in a slot the display loop below never shows.
			int index = rank - 1;
			if (index > 3) {
				index = 3;
			}
			if (index < 0 || index >= specCount) {
				continue;
			}
			specList.set(index, specInfo);
		}
		// Shows at most the first three slots, numbered 1 to 3, and highlights the slot whose
		// number equals specRank.
		for (int k = 0; k < specCount && k < 3; k++) {
			View specView = LayoutInflater.from(CustomerEvaluationActivity.this)
					.inflate(R.layout.customer_evaluation_spec_item, null);
			TextView tvnum = (TextView) specView.findViewById(R.id.tvnum);
			TextView tvspec = (TextView) specView.findViewById(R.id.tvspec);

			tvnum.setText(k + 1 + "");
			tvspec.setText(specList.get(k));
			if (specRank == k + 1) {
				tvspec.setTextColor(getResources().getColor(R.color.orange_txt));
				tvnum.setTextColor(getResources().getColor(R.color.orange_txt));
				tvnum.setBackgroundResource(R.drawable.round_bg_white_line_orange);
			}
			llcontainer.addView(specView);
		}
		// The tail appears only when the customer's rank is beyond 3 and there are more than three
		// detail rows. With specRank 6 and 8 rows, an omit marker is added and then a highlighted
		// row labelled 6. With specRank 4, the row labelled 4 follows directly with no marker.
		if (specRank <= 3 || specCount <= 3) {
			return;
		} else {
			if (specRank > 4) {
				View omit = getLayoutInflater().inflate(
						R.layout.customer_evaluation_spec_omit, null);
				llcontainer.addView(omit);
			}
			// The customer's own row is read from the last detail entry, not from the entry whose
			// "car_rk" matches specRank.
			List<KV> kvs = detailDate.get(specCount - 1);
			Map<String, String> specMap = new HashMap<String, String>();
			for (int j = 0; j < kvs.size(); j++) {
				specMap.put(kvs.get(j).getDataKey(), kvs.get(j).getDataValue());
			}
			String specInfo = specMap.get("car_sri") + "/"
					+ specMap.get("car_sp");

			View specView = LayoutInflater.from(CustomerEvaluationActivity.this)
					.inflate(R.layout.customer_evaluation_spec_item, null);
			TextView tvnum = (TextView) specView.findViewById(R.id.tvnum);
			TextView tvspec = (TextView) specView.findViewById(R.id.tvspec);

			tvnum.setText(specRank + "");
			tvspec.setText(specInfo);
			tvspec.setTextColor(getResources().getColor(R.color.orange_txt));
			tvnum.setTextColor(getResources().getColor(R.color.orange_txt));
			tvnum.setBackgroundResource(R.drawable.round_bg_white_line_orange);
			llcontainer.addView(specView);
		}
	}
}
