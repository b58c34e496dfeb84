/*
 * Right-side popup listing brands as pinned section headers, with each brand's series as rows,
 * loaded once when the popup is constructed. Picking a real series opens a CarSpecPicker for that
 * series id. The chosen spec is then reported through CarSelectBack together with the stored brand
 * and series. Closing the spec popup also closes this one, unless it was left through its back
 * button. A click on this popup's root view closes both, and a failed load shows a tap-to-retry
 * view.
 */
package com.calbedor.dealers.widget.carpicker;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.pinnedheaderlistview.PinnedHeaderListView;

import java.util.List;

public class BrandSeriesPicker extends BasePopup implements View.OnClickListener {
	/**
	 * Request code that routes the brand/series response into the matching branch of
	 * onRequestSucceed and onRequestError.
	 */
	private static final int BRANDSERIESREQUEST = 0xaabb;
	private TextView tvtitle, tvback, tvclose;
	private PinnedHeaderListView pinListView;
	private CarPickerAdapter carAdapter;
	private List<CarGroup> carSeries;
	private View view, nodataView, loadingView;
	private LinearLayout llcarselect;
	private Activity context;
	private CarSelectBack selectback = null;
	/**
	 * Brand and series of the last clicked row, kept so the spec callback can report them
	 * alongside the spec.
	 */
	private Car brand, series;
	/**
	 * Spec popup for the last clicked series; null until a series has been clicked.
	 */
	private CarSpecPicker carSpec;

	public BrandSeriesPicker(Context context) {
		super(context);
		// The cast requires an Activity, which supplies the window attributes and the content view
		// the popup anchors to.
		this.context = (Activity) context;
		init();
	}

	public void setCarSelectBack(CarSelectBack listener) {
		this.selectback = listener;
	}

	private void init() {
		view = View.inflate(context, R.layout.car_select_popup_layout, null);
		setContentView(view);
		llcarselect = (LinearLayout) view.findViewById(R.id.llcarselect);

		tvtitle = (TextView) view.findViewById(R.id.tvtitle);
		tvtitle.setText("选择车系");
		tvback = (TextView) view.findViewById(R.id.tvback);
		tvback.setVisibility(View.INVISIBLE);

		tvclose = (TextView) view.findViewById(R.id.tvclose);
		tvclose.setOnClickListener(this);

		// 数据为空页面
		nodataView = view.findViewById(R.id.nodata);
		nodataView.setOnClickListener(this);
		TextView tvnodata = (TextView) nodataView.findViewById(R.id.tvnodata);
		tvnodata.setText("点击刷新车系列表");

		loadingView = view.findViewById(R.id.loading);

		pinListView = (PinnedHeaderListView) view.findViewById(R.id.lvcarlist);
		carAdapter = new CarPickerAdapter(context);
		pinListView.setAdapter(carAdapter);
		pinListView
				.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int section, int position, long id) {
						brand = carAdapter.getCarGroupInfo(section);
						series = carAdapter.getCar(section, position);
						// Id 0 marks the placeholder row the parser puts first, so tapping it
						// opens nothing.
						if (series.getId() != 0) {
							carSpec = new CarSpecPicker(context,
									series.getId());
							CarSpecPicker.CarSelectListener listener = new CarSpecPicker.CarSelectListener() {

								@Override
								public void onGetCar(Car spec) {
									if (selectback != null) {
										selectback.onGetCar(brand, series, spec);
									}
								}

								@Override
								public void ClosePicker() {
									dismiss();
								}
							};
							carSpec.setCarListener(listener);
							// If the spec popup closes any way other than its back button, this
							// popup closes too. After back, this popup stays open so another
							// series can be chosen.
							carSpec.setOnDismissListener(new PopupWindow.OnDismissListener() {

								@Override
								public void onDismiss() {
									if (!carSpec.isIsback()) {
										dismiss();
									}
								}
							});
							carSpec.show();
						}
					}
				});
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (carSpec != null) {
					carSpec.dismiss();
				}
				dismiss();
			}
		});
		// Loading starts at construction rather than in show(). The retry branch in onClick
		// repeats the same request.
		doGetRequest(BRANDSERIESREQUEST, UrlHelper.makeBrandSiriesUrl(),
				BrandSeriesJsonParser.class);

	}

	public void show() {

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The popup takes three quarters of the display width (e.g. 1080 px gives 810 px) and the
		// full height.
		int width = wm.getDefaultDisplay().getWidth();

		// 设置弹出窗体的宽
		this.setWidth(width * 3 / 4);
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationFadeLeftRight);

		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.update();
		// Anchored at the bottom-right of the activity's content view with no offset.
		this.showAtLocation((View) context.findViewById(android.R.id.content),
				Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// 300 ms after closing, the host window's alpha is set back to 1 (fully opaque).
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// 设置后一个页面的背景
				WindowManager.LayoutParams lp = context.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				context.getWindow().setAttributes(lp);
			}
		}, 300);
	}

	public interface CarSelectBack {
		public void onGetCar(Car brand, Car series, Car spec);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvclose:
			dismiss();
			break;
		// 点击刷新
		case R.id.nodata:
			doGetRequest(BRANDSERIESREQUEST, UrlHelper.makeBrandSiriesUrl(),
					BrandSeriesJsonParser.class);
			// Retry shows the loading view and hides the empty view until a success or error
			// callback hides loading again.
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
		case BRANDSERIESREQUEST:
			// The parsed list goes to the adapter as the same object, not a copy.
			carSeries = (List<CarGroup>) response.getResult();
			if (carSeries.size() == 0) {
				nodataView.setVisibility(View.VISIBLE);
			} else {
				carAdapter.setList(carSeries);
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
		if (requestCode == BRANDSERIESREQUEST) {
			// An error keeps whatever list the adapter already holds and shows the tap-to-retry
			// view.
			nodataView.setVisibility(View.VISIBLE);
		}
	}

}
