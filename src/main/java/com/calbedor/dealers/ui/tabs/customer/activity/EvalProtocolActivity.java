/*
 * Shows an agreement text in a scroll view and keeps the confirm button disabled until the reader
 * scrolls to within 10 pixels of the end. Confirming posts an evaluprotocol value of 1 as an
 * app-config request. A return code of 0 records the accepted state in SPHelper, then opens
 * CustomerEvaluationActivity with the customer and evaluation read from the starting intent, and
 * closes this screen. Any other code, and any request error, shows the server message as a toast.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.KV;
import com.calbedor.dealers.ui.tabs.customer.entity.UserEvaluation;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.MonitorScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户预估协议
 */
public class EvalProtocolActivity extends BaseActivity implements
		MonitorScrollView.ScrollViewListener {
	/**
	 * Request code passed with the post so onRequestSucceed and onRequestError can tell which
	 * request answered.
	 */
	private final static int EVALPROTOCOLREQUEST = 43707;
	private TextView tvok;
	private TextView tvcancel;
	
	private MonitorScrollView svcontent;
	private TextView tvcontent;
	private WebView wvcontent;
	private View btnback;
	
	private UserEvaluation userEvaluation;
	private Customer customer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_eval_protocol_activity);
		Intent intent = this.getIntent();
		userEvaluation = (UserEvaluation) intent
				.getSerializableExtra("CustomerEvaluation");
		customer = (Customer) intent.getSerializableExtra("_Customer");
	}
  @Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		btnback = findViewById(R.id.btnback);
		btnback.setOnClickListener(this);
		tvcancel = (TextView) findViewById(R.id.tvcancel);
		tvcancel.setOnClickListener(this);
		tvok = (TextView) findViewById(R.id.tvok);
		tvok.setOnClickListener(this);
		// Confirm stays disabled here; only onScrollChanged turns it back on, once the content end
		// is reached.
		tvok.setEnabled(false);
		svcontent = (MonitorScrollView) findViewById(R.id.svcontent);
		svcontent.setScrollViewListener(this);
		tvcontent = (TextView) findViewById(R.id.tvcontent);
		// Reads the layout's text back and parses it as HTML, so markup in that text shows as
		// formatting rather than as raw tags.
		tvcontent.setText(Html.fromHtml(tvcontent.getText().toString()));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.tvok:
			doPostRequest();			
			break;
		case R.id.tvcancel:
			finish();
			break;

		default:
			break;
		}
	}
	private void doPostRequest() {
		List<KV> paramKvs = new ArrayList<KV>();
		KV kv = new KV();
		// Single key/value pair, evaluprotocol=1, which PostParamsHelper turns into the app-config
		// post body.
		kv.setDataKey("evaluprotocol");
		kv.setDataValue(String.valueOf(1));
		paramKvs.add(kv);
		doPostRequest(EVALPROTOCOLREQUEST, UrlHelper.setAppConfParam(),
				PostParamsHelper.makeAppConfParam(paramKvs),
				NoResultParser.class);
		paramKvs.clear();
	}
  @Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) throws Exception {
		// Return code 0 is the only success path; otherwise the server's message is shown and the
		// screen stays open.
		if (response.getReturnCode() == 0) {
			SPHelper.getInstance().setEvalProtocolState(1);
			// 跳到客户评估界面
			Intent intent = new Intent();
			intent.setClass(EvalProtocolActivity.this,
					CustomerEvaluationActivity.class);
			intent.putExtra("_Customer", customer);
			// The evaluation is forwarded only when it exists and has entries, so the next screen
			// receives no extra for an empty evaluation.
			if (userEvaluation != null
					&& !userEvaluation.getList().isEmpty()
					&& userEvaluation.getList().size() > 0) {
				intent.putExtra("CustomerEvaluation", userEvaluation);
			}
			startActivity(intent);
			finish();
		} else {
			toast(response.getMessage());
		}
	}
  @Override
	protected void onRequestError(int requestCode, int returnCode,
			String message, Object[] objs) throws Exception {
		toast(message);
	}
	/**
	 * Touch-based bottom check that uses the same 10-pixel rule as onScrollChanged and also
	 * re-enables cancel; it returns false so the touch is not consumed.
	 */
	private View.OnTouchListener listener=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int scrollY=0;
			int height=0;
			int scrollViewMeasuredHeight=0;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				break;

			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				scrollY = v.getScrollY();// 垂直滑动条距离顶部的距离
				height = v.getHeight();// 整个控件的高度
				scrollViewMeasuredHeight = svcontent.getChildAt(0)
						.getMeasuredHeight();// 总高度
				if (scrollY==0) {
					System.out.println("滑动到了顶端 view.getScrollY()="+scrollY);
				}
				if(scrollY+height+10 > scrollViewMeasuredHeight){
					tvok.setEnabled(true);
					tvcancel.setEnabled(true);
					System.out.println("滑动到了底部 scrollY="+scrollY+"滑动到了底部 height="+height);
					System.out.println("滑动到了底部 scrollViewMeasuredHeight="+scrollViewMeasuredHeight);
				}
				break;
			}
			return false;
		}
	};
	@Override
	public void onScrollChanged(MonitorScrollView view, int x, int y, int oldx, int oldy) {
		int scrollY = view.getScrollY();// 垂直滑动条距离顶部的距离
		int height = view.getHeight();// 整个控件的高度
		int scrollViewMeasuredHeight = svcontent.getChildAt(0)
				.getMeasuredHeight();// 总高度
		// Bottom is reached when the visible bottom edge plus a 10-pixel margin passes the content
		// height; e.g. scrollY 900 + height 600 + 10 = 1510 > 1500 enables confirm. If the content
		// is shorter than the view, this already holds at scrollY 0, so the first scroll event
		// enables it.
		if(scrollY+height+10 > scrollViewMeasuredHeight){
			tvok.setTextColor(getResources().getColor(R.color.orange_txt));
			tvok.setEnabled(true);
		}
	}

}
