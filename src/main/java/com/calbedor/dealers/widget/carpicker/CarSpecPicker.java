/*
 * Second-level popup listing the specs of one series id, reloaded each time show() runs. Clicking
 * a real spec calls CarSelectListener.onGetCar and closes the popup. The back button also closes
 * it but sets isback, so the owner can tell a return from a final close. A failed load shows a
 * tap-to-retry view, and the request code routes responses into onRequestSucceed or
 * onRequestError.
 */
package com.calbedor.dealers.widget.carpicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.pinnedheaderlistview.PinnedHeaderListView;

import java.util.List;

public class CarSpecPicker extends BasePopup implements View.OnClickListener {
	private static final int CARSPECREQUEST = 0xbbcc;
	private TextView tvtitle, tvback, tvclose;
	private PinnedHeaderListView pinListView;
	private View view, nodataView, loadingView;
	private CarPickerAdapter carAdapter;
	/**
	 * Series whose specs are requested; fixed for the life of the popup.
	 */
	private int seriesid;
	/**
	 * Set only by the back button and never cleared. The owner reads it in its dismiss listener to
	 * decide whether to close as well.
	 */
	private boolean isback = false;
	private CarSelectListener listener = null;
	private Activity context;

	public CarSpecPicker(Context context, int seriesid) {
		super(context);
		this.context = (Activity) context;
		this.seriesid = seriesid;
		init();
	}

	public void setCarListener(CarSelectListener listener) {
		this.listener = listener;
	}

	public boolean isIsback() {
		return isback;
	}

	private void init() {
		view = View.inflate(context, R.layout.car_select_popup_layout, null);
		setContentView(view);

		tvback = (TextView) view.findViewById(R.id.tvback);
		tvback.setOnClickListener(this);
		tvtitle = (TextView) view.findViewById(R.id.tvtitle);
		tvtitle.setText("选择车型");
		tvclose = (TextView) view.findViewById(R.id.tvclose);
		tvclose.setOnClickListener(this);

		// 数据为空页面
		nodataView = view.findViewById(R.id.nodata);
		nodataView.setOnClickListener(this);
		TextView tvnodata = (TextView) nodataView.findViewById(R.id.tvnodata);
		tvnodata.setText("点击刷新车型列表");

		loadingView = view.findViewById(R.id.loading);

		pinListView = (PinnedHeaderListView) view.findViewById(R.id.lvcarlist);
		carAdapter = new CarPickerAdapter(context);
		pinListView.setAdapter(carAdapter);
		pinListView
				.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int section, int position, long id) {
						Car spec = carAdapter.getCar(section, position);
						// Id 0 is the placeholder row. A real spec is reported and the popup
						// closes, but only when a listener is set.
						if (spec.getId() != 0) {
							if (listener != null) {
								listener.onGetCar(spec);
								dismiss();
							}
						}
					}
				});
		// A root-view click closes with isback still false, so the owner closes as well.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	public void show() {
		// Every show() sends a fresh request for seriesid.
		doGetRequest(CARSPECREQUEST, UrlHelper.makeSpecModelsUrl(seriesid),
				CarSpecJsonParser.class);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Width is three quarters of the display, e.g. 720 px gives 540 px.
		int width = wm.getDefaultDisplay().getWidth();

		// 设置弹出窗体的宽
		this.setWidth(width * 3 / 4);
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationFadeLeftRight);
		// 透明背景
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.update();

		// Anchored at the right edge of the activity's content view.
		this.showAtLocation((View) context.findViewById(android.R.id.content),
				Gravity.RIGHT, 0, 0);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public interface CarSelectListener {
		public void onGetCar(Car spec);

		public void ClosePicker();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvback:
			isback = true;
			dismiss();
			break;
		case R.id.tvclose:
			dismiss();
			break;
		// 点击刷新
		case R.id.nodata:
			doGetRequest(CARSPECREQUEST,
					UrlHelper.makeSpecModelsUrl(seriesid),
					CarSpecJsonParser.class);
			loadingView.setVisibility(View.VISIBLE);
			nodataView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) {
		loadingView.setVisibility(View.GONE);
		switch (requestCode) {
		case CARSPECREQUEST:
			// A nonzero return code only toasts the server message; the parsed list is still
			// shown.
			if (response.getReturnCode() != 0) {
				toast(response.getMessage());
			}
			List<CarGroup> carList = (List<CarGroup>) response.getResult();
			if (carList.size() == 0) {
				nodataView.setVisibility(View.VISIBLE);
			} else {
				carAdapter.setList(carList);
				carAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestError(int requestCode, int errorStatus,
			String errorMessage, Object[] objs) {
		loadingView.setVisibility(View.GONE);
		if (requestCode == CARSPECREQUEST) {
			nodataView.setVisibility(View.VISIBLE);
			// The error message is also shown as a toast.
			toast(errorMessage);
		}
	}

}
