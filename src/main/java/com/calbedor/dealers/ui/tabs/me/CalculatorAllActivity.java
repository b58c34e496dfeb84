/*
 * Runs the full car-cost calculator screen inside a CalculatorMainActivity parent, which holds all
 * pricing state; this activity only reads and writes that parent's fields and displays them. Every
 * edit takes the same path: a text watcher, plan tab, toggle switch or option dialog writes a
 * value into the parent, then calls the parent's setInsuranceData to recompute, then calls
 * setItemText to copy the results back into the views. The parent's mCurrentIndex picks one of
 * four plans and indexes every per-plan array. Two panes take turns: an entry pane shown until a
 * valid price starts the calculation, and a result scroll view shown while the parent's isBegin
 * flag is set.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.data.DataHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.OffButton;
import com.calbedor.dealers.widget.insurance.InsuranceEntity;
import com.calbedor.dealers.widget.insurance.InsuranceView;

import java.util.ArrayList;

/**
 * Screen for one tab of the calculator; it keeps no pricing values of its own beyond what its
 * views show.
 */
public class CalculatorAllActivity extends BaseActivity {

	/**
	 * Embedding parent that owns every price, flag and per-plan array. It is set once in onCreate
	 * and used by every handler below without a null check.
	 */
	private CalculatorMainActivity mainActivity;
	/**
	 * Plan tabs that set the parent's mCurrentIndex to 0, 1, 2 and 3, in the order declared here.
	 */
	private TextView tvhighvalue, tvuseful, tvallprotect, tvcustom;// 顶部4个按钮

	/**
	 * Request codes checked in onActivityResult: this one stores the chosen car and starts the
	 * calculation at once, while SELECT_CAR_ACTIVITY_AGAIN only stores it.
	 */
	private static final int SELECT_CAR_ACTIVITY = 3;
	private static final int SELECT_CAR_ACTIVITY_AGAIN = 4;

	/**
	 * Entry pane. It is visible exactly when scrollview is hidden, driven by the parent's isBegin
	 * flag.
	 */
	private RelativeLayout chooselayout;
	private TextView tvtotalprice;// 总价格
	private EditText etspecprice;// 请输入新车购置价
	private TextView begincalculator;// 开始计算按钮

	private ScrollView scrollview;// 包含结果的scrollview
	/**
	 * Price editor on the result pane. Its watcher recomputes on every change, unlike etspecprice,
	 * which is read only when the calculation starts.
	 */
	private EditText etresultspecprice;// 请输入新车购置价
	private LinearLayout llPrice;
	private RelativeLayout rlPrice;

	private TextView tvmustcostprice; // 约XX必消费
	private TextView tvpurchasetax; // 车辆购置税
	private EditText etcardfee;
	private RelativeLayout rlCardfeelayout;

	private RelativeLayout traveltaxlayout;
	private TextView tvtraveltax;

	private RelativeLayout compulsorylayout;
	private TextView tvcompulsory;

	private TextView tvbusinessinsuranceprice;

	private RelativeLayout thirdpartlayout;
	private TextView tvthirdpart, tvlost, tvrob;

	private RelativeLayout glasslayout;
	private TextView tvglass, tvnaturalloss, tvnondeductible,
			tvnonehadliability, tvpassengerliability;

	private RelativeLayout bodyscratcheslayout;
	private TextView tvbodyscratches, tvwading;

	// 10个按钮
	private OffButton offbglass, offbbodyscratches, offbthirdpart, offblost, offbrob,
						offbnaturalloss, offbnondeductible, offbnonehadliability, offbpassengerliability, offbwading;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getParent returns the activity this one is embedded in. The cast requires that the
		// parent be a CalculatorMainActivity.
		mainActivity = (CalculatorMainActivity) getParent();
		setContentView(R.layout.more_calculatorall_activity);
	}

	@Override
	protected void fillStaticUI() {
		tvhighvalue = (TextView) findViewById(R.id.tvhighvalue);
		tvhighvalue.setOnClickListener(onClick);
		tvuseful = (TextView) findViewById(R.id.tvuseful);
		tvuseful.setOnClickListener(onClick);
		tvallprotect = (TextView) findViewById(R.id.tvallprotect);
		tvallprotect.setOnClickListener(onClick);
		tvcustom = (TextView) findViewById(R.id.tvcustom);
		tvcustom.setOnClickListener(onClick);

		chooselayout = (RelativeLayout) findViewById(R.id.chooselayout);

		tvtotalprice = (TextView) findViewById(R.id.tvtotalprice);
		etspecprice = (EditText) findViewById(R.id.etspecprice);
		begincalculator = (TextView) findViewById(R.id.begincalculator);
		begincalculator.setOnClickListener(onClick);
		scrollview = (ScrollView) findViewById(R.id.scrollview);

		etresultspecprice = (EditText) findViewById(R.id.etresultspecprice);
		etresultspecprice.setImeOptions(EditorInfo.IME_ACTION_DONE);
		llPrice = (LinearLayout) findViewById(R.id.speclayout);
		// Tapping the surrounding row focuses the editor and toggles the soft keyboard, so the
		// whole row behaves like the field. toggleSoftInput shows the keyboard if it is hidden and
		// hides it if it is shown.
		llPrice.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				etspecprice.requestFocus();
				InputMethodManager imm = (InputMethodManager) etspecprice
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		rlPrice = (RelativeLayout) findViewById(R.id.rl_price);
		rlPrice.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				etresultspecprice.requestFocus();
				InputMethodManager imm = (InputMethodManager) etresultspecprice
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		rlCardfeelayout = (RelativeLayout) findViewById(R.id.cardfeelayout);

		rlCardfeelayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				etcardfee.requestFocus();
				InputMethodManager imm = (InputMethodManager) etcardfee
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		// Live recalculation on the result pane: each text change rewrites the parent's price and
		// refreshes every figure.
		etresultspecprice.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// Empty text is turned into "0" before parsing, so clearing the field stores a
				// price of 0. This range accepts 0, while begincalculator requires a price above
				// 0.
				int price = StringHelper.getInt(
						etresultspecprice.getText().toString().equals("") ? "0"
								: etresultspecprice.getText().toString(), 0);
				// For example, 99999999 is stored and recomputed. 100000000 only shows the toast,
				// and the parent keeps its previous price.
				if (price >= 0 && price < 100000000) {
					mainActivity.mSpecPrice = price;
					mainActivity.setInsuranceData();
					setItemText();
				} else {
					toast("请输入合理价格");
				}
			}
		});

		tvmustcostprice = (TextView) findViewById(R.id.tvmustcostprice);
		tvpurchasetax = (TextView) findViewById(R.id.tvpurchasetax);

		etcardfee = (EditText) findViewById(R.id.etcardfee);
		etcardfee.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Card-fee watcher. setItemText can also write this field, and its equality check there is
		// what stops the watcher from firing in a loop.
		etcardfee.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// Unlike the price watcher, the text goes to StringHelper.getInt as it is, with 0
				// as the second argument. The accepted range is 0 to 9999999 inclusive.
				int price = StringHelper.getInt(etcardfee.getText().toString(),
						0);
				if (price >= 0 && price <= 9999999) {
					mainActivity.cardfee = price;
					mainActivity.setInsuranceData();
					setItemText();
				} else {
					toast("请输入合理价格0-9999999");
				}
			}
		});

		traveltaxlayout = (RelativeLayout) findViewById(R.id.traveltaxlayout);
		traveltaxlayout.setOnClickListener(onClick);
		tvtraveltax = (TextView) findViewById(R.id.tvtraveltax);

		compulsorylayout = (RelativeLayout) findViewById(R.id.compulsorylayout);
		compulsorylayout.setOnClickListener(onClick);
		tvcompulsory = (TextView) findViewById(R.id.tvcompulsory);

		tvbusinessinsuranceprice = (TextView) findViewById(R.id.tvbusinessinsuranceprice);

		thirdpartlayout = (RelativeLayout) findViewById(R.id.thirdpartlayout);
		thirdpartlayout.setOnClickListener(onClick);
		tvthirdpart = (TextView) findViewById(R.id.tvthirdpart);
		tvlost = (TextView) findViewById(R.id.tvlost);
		tvrob = (TextView) findViewById(R.id.tvrob);

		glasslayout = (RelativeLayout) findViewById(R.id.glasslayout);
		glasslayout.setOnClickListener(onClick);
		tvglass = (TextView) findViewById(R.id.tvglass);
		tvnaturalloss = (TextView) findViewById(R.id.tvnaturalloss);
		tvnondeductible = (TextView) findViewById(R.id.tvnondeductible);
		tvnonehadliability = (TextView) findViewById(R.id.tvnonehadliability);
		tvpassengerliability = (TextView) findViewById(R.id.tvpassengerliability);

		bodyscratcheslayout = (RelativeLayout) findViewById(R.id.bodyscratcheslayout);
		bodyscratcheslayout.setOnClickListener(onClick);
		tvbodyscratches = (TextView) findViewById(R.id.tvbodyscratches);
		tvwading = (TextView) findViewById(R.id.tvwading);

		// Per-item on/off switches. They are visible only on the custom plan (index 3); see
		// setCustomBtnVisibility.
		offbglass = (OffButton) findViewById(R.id.offbglass);
		offbbodyscratches = (OffButton) findViewById(R.id.offbbodyscratches);
		offbthirdpart = (OffButton) findViewById(R.id.offbthirdpart);
		offblost = (OffButton) findViewById(R.id.offblost);
		offbrob = (OffButton) findViewById(R.id.offbrob);
		offbnaturalloss = (OffButton) findViewById(R.id.offbnaturalloss);
		offbnondeductible = (OffButton) findViewById(R.id.offbnondeductible);
		offbnonehadliability = (OffButton) findViewById(R.id.offbnonehadliability);
		offbpassengerliability = (OffButton) findViewById(R.id.offbpassengerliability);
		offbwading = (OffButton) findViewById(R.id.offbwading);

		offbglass.setOnChangeListener(onChangeListener);
		offbbodyscratches.setOnChangeListener(onChangeListener);
		offbthirdpart.setOnChangeListener(onChangeListener);
		offblost.setOnChangeListener(onChangeListener);
		offbrob.setOnChangeListener(onChangeListener);
		offbnaturalloss.setOnChangeListener(onChangeListener);
		offbnondeductible.setOnChangeListener(onChangeListener);
		offbnonehadliability.setOnChangeListener(onChangeListener);
		offbpassengerliability.setOnChangeListener(onChangeListener);
		offbwading.setOnChangeListener(onChangeListener);
	}

	/**
	 * 设置各项的text、可点击状态和开关状态
	 */
	private void setItemText() {
		// Pushes the parent's current figures into every view. Call it only after
		// setInsuranceData, otherwise it shows values from before the last edit.
		tvpurchasetax.setText(StringHelper.addComma(String.valueOf(mainActivity.purchasetax)));
		// The card-fee editor is written only when its parsed value differs. Writing it fires its
		// watcher, which calls setItemText again; after this write the values match, so the second
		// pass stops here.
		if (StringHelper.getInt(etcardfee.getText().toString(), 0) != mainActivity.cardfee) {
			etcardfee.setText(String.valueOf(mainActivity.cardfee));
		}

		tvtraveltax.setText(StringHelper.addComma(String.valueOf(mainActivity.traveltax)));
		tvcompulsory.setText(StringHelper.addComma(String.valueOf(mainActivity.compulsory)));
		// The third-party figure comes from one of two getters, chosen by the compulsory value.
		// Those are the two values offered by the compulsory dialog. For any other value,
		// tvthirdpart keeps its previous text.
		switch (mainActivity.compulsory) {
		case 950:
			tvthirdpart.setText(StringHelper.addComma(String.valueOf(mainActivity.getThirdpart())));
			break;
		case 1100:
			tvthirdpart.setText(StringHelper.addComma(String.valueOf(mainActivity.getThirdpartSixabove())));
			break;
		default:
			break;
		}
		tvlost.setText(StringHelper.addComma(String.valueOf(mainActivity.lost)));
		tvrob.setText(StringHelper.addComma(String.valueOf(mainActivity.rob)));

		tvglass.setText(StringHelper.addComma(String.valueOf(mainActivity.getGlass())));
		tvnaturalloss
				.setText(StringHelper.addComma(String.valueOf(mainActivity.naturalloss)));
		// These arrays are indexed by mCurrentIndex, so it must stay within their length. The tab
		// handlers set it only to 0 through 3.
		tvnondeductible
				.setText(StringHelper
						.addComma(String.valueOf(mainActivity.nondeductible[mainActivity.mCurrentIndex])));
		// These two figures are shown without addComma grouping.
		tvnonehadliability.setText(String.valueOf(mainActivity.nonehadliability[mainActivity.mCurrentIndex]));
		tvpassengerliability.setText(String.valueOf(mainActivity.passengerliability[mainActivity.mCurrentIndex]));

		tvbodyscratches.setText(StringHelper.addComma(String.valueOf(mainActivity.getBodyscratches())));
		tvwading.setText(StringHelper.addComma(String.valueOf(mainActivity.wading[mainActivity.mCurrentIndex])));

		tvbusinessinsuranceprice
				.setText(StringHelper.addComma(String.valueOf(mainActivity.businessinsuranceprice)));
		tvmustcostprice.setText(StringHelper.addComma(String.valueOf(mainActivity.mustcost)));
		tvtotalprice.setText(StringHelper.addComma(String.valueOf(mainActivity.total)));

		// 设置layout可不可点击
		thirdpartlayout.setClickable(mainActivity.thirdpartEnable);
		glasslayout.setClickable(mainActivity.glassEnable);
		bodyscratcheslayout.setClickable(mainActivity.bodyscratchesEnable);

		// 设置button的开关状态
		offbglass.switchTo(mainActivity.glassEnable);
		offbbodyscratches.switchTo(mainActivity.bodyscratchesEnable);
		offbthirdpart.switchTo(mainActivity.thirdpartEnable);
		offblost.switchTo(mainActivity.lostEnable);
		offbrob.switchTo(mainActivity.robEnable);
		offbnaturalloss.switchTo(mainActivity.naturallossEnable);
		offbnondeductible.switchTo(mainActivity.nondeductibleEnable);
		offbnonehadliability.switchTo(mainActivity.nonehadliabilityEnable);
		offbpassengerliability.switchTo(mainActivity.passengerliabilityEnable);
		offbwading.switchTo(mainActivity.wadingEnable);

	}

	/**
	 * 设置第二层title的颜色和背景色
	 */
	private void initSecondTitleBg() {
		// Greys out all four plan tabs. Callers then highlight the selected tab in white on
		// orange, so exactly one tab ends up highlighted.
		Resources rs = getResources();
		tvhighvalue.setTextColor(rs.getColor(R.color.grey_txt));
		tvuseful.setTextColor(rs.getColor(R.color.grey_txt));
		tvallprotect.setTextColor(rs.getColor(R.color.grey_txt));
		tvcustom.setTextColor(rs.getColor(R.color.grey_txt));
		tvhighvalue.setBackgroundDrawable(rs
				.getDrawable(R.drawable.bt_snav_center_grey_xml));
		tvuseful.setBackgroundDrawable(rs
				.getDrawable(R.drawable.bt_snav_center_grey_xml));
		tvallprotect.setBackgroundDrawable(rs
				.getDrawable(R.drawable.bt_snav_center_grey_xml));
		tvcustom.setBackgroundDrawable(rs
				.getDrawable(R.drawable.bt_snav_center_grey_xml));
	}

	/**
	 * Maps each switch id to its enable flag on the parent. An unknown id changes no flag but
	 * still saves and recomputes.
	 */
	private OffButton.OnChangeListener onChangeListener = new OffButton.OnChangeListener() {
		@Override
		public void onChange(View v, boolean on) {
			switch (v.getId()) {
			case R.id.offbglass:
				mainActivity.glassEnable = on;
				break;
			case R.id.offbbodyscratches:
				mainActivity.bodyscratchesEnable = on;
				break;
			case R.id.offbthirdpart:
				mainActivity.thirdpartEnable = on;
				break;
			case R.id.offblost:
				mainActivity.lostEnable = on;
				break;
			case R.id.offbrob:
				mainActivity.robEnable = on;
				break;
			case R.id.offbnaturalloss:
				mainActivity.naturallossEnable = on;
				break;
			case R.id.offbnondeductible:
				mainActivity.nondeductibleEnable = on;
				break;
			case R.id.offbnonehadliability:
				mainActivity.nonehadliabilityEnable = on;
				break;
			case R.id.offbpassengerliability:
				mainActivity.passengerliabilityEnable = on;
				break;
			case R.id.offbwading:
				mainActivity.wadingEnable = on;
				break;
			default:
				break;
			}
			// Saving through the parent comes before the recompute, and the recompute comes before
			// setItemText, so the display reflects the new flag.
			mainActivity.saveCustomInsuranceSp();
			mainActivity.setInsuranceData();
			setItemText();
		}
	};

	/**
	 * One click handler serves the plan tabs, the start button and every row that opens an option
	 * dialog.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each plan tab follows the same steps: re-highlight, set the index, recompute,
			// refresh, hide the keyboard and set switch visibility.
			case R.id.tvhighvalue:
				initSecondTitleBg();
				tvhighvalue.setTextColor(getResources().getColor(R.color.white));
				tvhighvalue
						.setBackgroundColor(getResources().getColor(R.color.orange_bg));
				mainActivity.mCurrentIndex = 0;
				mainActivity.setInsuranceData();
				setItemText();
				hideSoft();
				setCustomBtnVisibility(View.GONE);
				break;
			case R.id.tvuseful:
				initSecondTitleBg();
				tvuseful.setTextColor(getResources().getColor(R.color.white));
				tvuseful
						.setBackgroundColor(getResources().getColor(R.color.orange_bg));
				mainActivity.mCurrentIndex = 1;
				mainActivity.setInsuranceData();
				setItemText();
				hideSoft();
				setCustomBtnVisibility(View.GONE);
				break;
			case R.id.tvallprotect:
				initSecondTitleBg();
				tvallprotect.setTextColor(getResources().getColor(R.color.white));
				tvallprotect
						.setBackgroundColor(getResources().getColor(R.color.orange_bg));
				mainActivity.mCurrentIndex = 2;
				mainActivity.setInsuranceData();
				setItemText();
				hideSoft();
				setCustomBtnVisibility(View.GONE);
				break;
			case R.id.tvcustom:
				initSecondTitleBg();
				tvcustom.setTextColor(getResources().getColor(R.color.white));
				tvcustom
						.setBackgroundColor(getResources().getColor(R.color.orange_bg));
				mainActivity.mCurrentIndex = 3;
				mainActivity.setInsuranceData();
				setItemText();
				hideSoft();
				// Only the custom plan shows the ten per-item switches.
				setCustomBtnVisibility(View.VISIBLE);
				break;
			case R.id.begincalculator:
				begincalculator();
				break;
			case R.id.traveltaxlayout:
				// Built-in option list for travel tax. Each value is scaled by the portion of the
				// year that remains effective before the dialog shows it.
				String sSource = "{\"result\":{\"list\":[{\"name\":\"1.0L(含)以下\","
						+ "\"value\":\"300\"},{\"name\":\"1.0-1.6L(含)\",\"value\":\"420\"},{\"name\":\"1.6-2.0L(含)\","
						+ "\"value\":\"480\"},{\"name\":\"2.0-2.5L(含)\",\"value\":\"900\"},{\"name\":\"2.5-3.0L(含)\","
						+ "\"value\":\"1920\"},{\"name\":\"3.0-4.0L(含)\",\"value\":\"3480\"},{\"name\":\"4.0L以上\",\"value\":\"5280\"}]}}";
				ArrayList<InsuranceEntity> datas1 = DataHelper.getInstance()
						.getInsuranceList(sSource);
				for (InsuranceEntity insuranceEntity : datas1) {
					int sPrice = insuranceEntity.getValue();
					// Scales by effectiveMonth/12 and rounds half up through +0.5 and a truncating
					// cast. For example, 300 with an effectiveMonth of 5.5 gives 137.5, then
					// 138.0, then 138.
					float effectiveMonth = SystemHelper.getEffectiveMonth();
					float portion = effectiveMonth / 12;
					portion = sPrice * portion;
					int effectiveMonthPrice = (int) (portion + 0.5);
					insuranceEntity.setValue(effectiveMonthPrice);
				}
				InsuranceView ins1 = new InsuranceView(
						CalculatorAllActivity.this, R.style.confirmDialogStyle);
				ins1.setOnInsuranceSelectListener(onInsuranceSelect);
				// The first argument is a type tag that the dialog passes back to
				// onInsuranceSelect, where 100 routes to travel tax. The second argument is the
				// current value.
				ins1.setDataList(100, mainActivity.traveltax, datas1);
				ins1.show();
				hideSoft();
				break;
			case R.id.compulsorylayout:
				// The two compulsory options. The chosen value later decides which third-party
				// table and getter are used, here and in setItemText.
				String sSource1 = "{\"result\":{\"list\":[{\"name\":\"家用6座以下\",\"value\":\"950\"},{\"name\":\"家用6座以上\",\"value\":\"1100\"}]}}";
				ArrayList<InsuranceEntity> datas2 = DataHelper.getInstance()
						.getInsuranceList(sSource1);
				InsuranceView ins2 = new InsuranceView(CalculatorAllActivity.this, R.style.confirmDialogStyle);
				ins2.setOnInsuranceSelectListener(onInsuranceSelect);
				ins2.setDataList(200, mainActivity.compulsory, datas2);
				ins2.show();
				hideSoft();
				break;
			case R.id.thirdpartlayout:
				InsuranceView ins3 = new InsuranceView(
						CalculatorAllActivity.this, R.style.confirmDialogStyle);
				ins3.setOnInsuranceSelectListener(onInsuranceSelect);
				// Chooses the third-party table and the array holding the current selection from
				// the compulsory value. Any other value sets no list before the dialog shows.
				switch (mainActivity.compulsory) {
				case 950:
					ins3.setDataList(
							300,
							mainActivity.thirdpart[mainActivity.mCurrentIndex],
							DataHelper
									.getInstance()
									.getInsuranceList(
											"{\"result\":{\"list\":[{\"name\":\"5万\","
													+ "\"value\":\"516\"},{\"name\":\"10万\",\"value\":\"746\"},{\"name\":\"20万\","
													+ "\"value\":\"924\"},{\"name\":\"50万\",\"value\":\"1252\"},{\"name\":\"100万\","
													+ "\"value\":\"1630\"}]}}"));
					break;
				case 1100:
					ins3.setDataList(
							300,
							mainActivity.thirdpart_sixabove[mainActivity.mCurrentIndex],
							DataHelper
									.getInstance()
									.getInsuranceList(
											"{\"result\":{\"list\":[{\"name\":\"5万\","
													+ "\"value\":\"478\"},{\"name\":\"10万\",\"value\":\"674\"},{\"name\":\"20万\","
													+ "\"value\":\"821\"},{\"name\":\"50万\",\"value\":\"1094\"},{\"name\":\"100万\","
													+ "\"value\":\"1425\"}]}}"));
					break;
				default:
					break;
				}

				ins3.show();
				hideSoft();
				break;
			case R.id.glasslayout:
				// Plan index 1 opens no glass dialog.
				if (mainActivity.mCurrentIndex != 1) {
					ArrayList<InsuranceEntity> datas4 = new ArrayList<InsuranceEntity>();
					// Glass choices are built at run time from the parent's initGlass, with true
					// and false giving the two entries.
					datas4.add(new InsuranceEntity("国产", mainActivity
							.initGlass(true)));
					datas4.add(new InsuranceEntity("进口", mainActivity
							.initGlass(false)));
					InsuranceView ins4 = new InsuranceView(
							CalculatorAllActivity.this, R.style.confirmDialogStyle);
					ins4.setOnInsuranceSelectListener(onInsuranceSelect);
					ins4.setDataList(400,
							mainActivity.glass[mainActivity.mCurrentIndex], datas4);
					ins4.show();
					hideSoft();
				}
				break;
			case R.id.bodyscratcheslayout:
				// Starting table, kept when the price falls in no bracket below, for example a
				// price of 0.
				String sSource2 = "{\"result\":{\"list\":[{\"name\":\"2千\","
						+ "\"value\":\"400\"},{\"name\":\"5千\",\"value\":\"570\"},{\"name\":\"1万\","
						+ "\"value\":\"760\"},{\"name\":\"2万\",\"value\":\"1140\"}]}}";
				// Picks the scratch table by price bracket: above 0 and under 300000, then 300000
				// to 500000, then above 500000 up to 99999999. For example, 350000 selects the
				// second table, whose first entry is 585.
				if (mainActivity.mSpecPrice > 0
						&& mainActivity.mSpecPrice < 300000) {
					sSource2 = "{\"result\":{\"list\":[{\"name\":\"2千\","
							+ "\"value\":\"400\"},{\"name\":\"5千\",\"value\":\"570\"},{\"name\":\"1万\","
							+ "\"value\":\"760\"},{\"name\":\"2万\",\"value\":\"1140\"}]}}";
				} else if (mainActivity.mSpecPrice >= 300000
						&& mainActivity.mSpecPrice <= 500000) {
					sSource2 = "{\"result\":{\"list\":[{\"name\":\"2千\","
							+ "\"value\":\"585\"},{\"name\":\"5千\",\"value\":\"900\"},{\"name\":\"1万\","
							+ "\"value\":\"1170\"},{\"name\":\"2万\",\"value\":\"1780\"}]}}";
				} else if (mainActivity.mSpecPrice > 500000
						&& mainActivity.mSpecPrice <= 99999999) {
					sSource2 = "{\"result\":{\"list\":[{\"name\":\"2千\","
							+ "\"value\":\"850\"},{\"name\":\"5千\",\"value\":\"1100\"},{\"name\":\"1万\","
							+ "\"value\":\"1500\"},{\"name\":\"2万\",\"value\":\"2250\"}]}}";
				}
				InsuranceView ins5 = new InsuranceView(
						CalculatorAllActivity.this, R.style.confirmDialogStyle);
				ins5.setOnInsuranceSelectListener(onInsuranceSelect);
				ins5.setDataList(500,
						mainActivity.bodyscratches[mainActivity.mCurrentIndex], DataHelper
								.getInstance().getInsuranceList(sSource2));
				ins5.show();
				hideSoft();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Receives a dialog choice through the type tag given to setDataList, writes it into the
	 * parent, then recomputes and refreshes.
	 */
	private InsuranceView.OnInsuranceSelectListener onInsuranceSelect = new InsuranceView.OnInsuranceSelectListener() {

		@Override
		public void onInsuranceSelect(int type, String name, int value) {
			switch (type) {
			case 100:
				mainActivity.traveltax = value;
				// Shown briefly as a plain number; the setItemText call below replaces it with the
				// comma-grouped text.
				tvtraveltax.setText(String.valueOf(mainActivity.traveltax));
				mainActivity.setInsuranceData();
				setItemText();
				break;
			case 200:
				mainActivity.compulsory = value;
				tvcompulsory.setText(String.valueOf(mainActivity.compulsory));
				mainActivity.setInsuranceData();
				setItemText();
				break;
			case 300:
				// For third party, the passed value is not used. The chosen name is looked up in
				// both tables and each match is stored in its own array under the same plan index.
				// This keeps both arrays in step whichever compulsory option is active later.
				String sSource3 = "{\"result\":{\"list\":[{\"name\":\"5万\",\"value\":\"516\"},{\"name\":\"10万\","
						+ "\"value\":\"746\"},{\"name\":\"20万\",\"value\":\"924\"},{\"name\":\"50万\","
						+ "\"value\":\"1252\"},{\"name\":\"100万\",\"value\":\"1630\"}]}}";
				ArrayList<InsuranceEntity> datas = DataHelper
						.getInstance().getInsuranceList(sSource3);
				for (int i = 0; i < datas.size(); i++) {
					InsuranceEntity insuranceEntity = datas.get(i);
					if (insuranceEntity.getName().equals(name)) {
						// For example, picking the second entry stores 746 here and 674 in
						// thirdpart_sixabove.
						mainActivity.thirdpart[mainActivity.mCurrentIndex] = datas
								.get(i).getValue();
					}
				}
				String sSource4 = "{\"result\":{\"list\":[{\"name\":\"5万\",\"value\":\"478\"},{\"name\":\"10万\","
						+ "\"value\":\"674\"},{\"name\":\"20万\",\"value\":\"821\"},{\"name\":\"50万\","
						+ "\"value\":\"1094\"},{\"name\":\"100万\",\"value\":\"1425\"}]}}";
				ArrayList<InsuranceEntity> datas_Sixabove = DataHelper
						.getInstance().getInsuranceList(sSource4);
				for (int i = 0; i < datas_Sixabove.size(); i++) {
					InsuranceEntity insuranceEntity = datas_Sixabove.get(i);
					if (insuranceEntity.getName().equals(name)) {
						mainActivity.thirdpart_sixabove[mainActivity.mCurrentIndex] = datas_Sixabove
								.get(i).getValue();
					}
				}

				mainActivity.setInsuranceData();
				setItemText();
				break;
			case 400:
				// The glass and scratch choices overwrite only the current plan's slot; the other
				// plans keep their own values.
				mainActivity.glass[mainActivity.mCurrentIndex] = value;
				mainActivity.setInsuranceData();
				setItemText();
				break;
			case 500:
				mainActivity.bodyscratches[mainActivity.mCurrentIndex] = value;
				mainActivity.setInsuranceData();
				setItemText();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Returns the screen to the entry pane and clears the chosen car and price on the parent.
	 * mCurrentIndex, card fee, the per-plan arrays and the switch flags stay as they are.
	 */
	private void reset() {
		mainActivity.isBegin = false;
		mainActivity.mSpecId = 0;
		mainActivity.mSpecName = "";
		mainActivity.mSpecPrice = 0;

		chooselayout.setVisibility(View.VISIBLE);
		scrollview.setVisibility(View.GONE);
		etspecprice.setText("");
		hideSoft(); // 隐藏输入法
		// Hides the parent's clear control again; begincalculator makes it visible.
		mainActivity.tvclear.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A price of 0 is shown as empty text. Setting the result editor fires its watcher, which
		// writes the same price back to the parent and recomputes, even while the entry pane is
		// showing.
		etspecprice.setText(mainActivity.mSpecPrice == 0 ? "" : String.valueOf(mainActivity.mSpecPrice));
		etresultspecprice.setText(mainActivity.mSpecPrice == 0 ? "" : String.valueOf(mainActivity.mSpecPrice));

		// The pane shown follows isBegin. Figures are recomputed and refreshed only when the
		// result pane is visible.
		if (!mainActivity.isBegin) {
			chooselayout.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.GONE);
		} else {
			chooselayout.setVisibility(View.GONE);
			scrollview.setVisibility(View.VISIBLE);

			mainActivity.setInsuranceData();
			setItemText();
		}

		initSecondTitleBg();
		// Re-highlights the tab for the stored plan index and sets switch visibility to match,
		// since the views may have been rebuilt while the index stayed on the parent.
		switch (mainActivity.mCurrentIndex) {
		case 0:
			tvhighvalue.setTextColor(getResources().getColor(R.color.white));
			tvhighvalue
					.setBackgroundColor(getResources().getColor(R.color.orange_bg));
			setCustomBtnVisibility(View.GONE);
			break;
		case 1:
			tvuseful.setTextColor(getResources().getColor(R.color.white));
			tvuseful
					.setBackgroundColor(getResources().getColor(R.color.orange_bg));
			setCustomBtnVisibility(View.GONE);
			break;
		case 2:
			tvallprotect.setTextColor(getResources().getColor(R.color.white));
			tvallprotect
					.setBackgroundColor(getResources().getColor(R.color.orange_bg));
			setCustomBtnVisibility(View.GONE);
			break;
		case 3:
			tvcustom.setTextColor(getResources().getColor(R.color.white));
			tvcustom.setBackgroundColor(getResources().getColor(R.color.orange_bg));
			setCustomBtnVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
		// Registered again on every resume, so the parent's reset action goes to this activity's
		// confirm dialog and reset method.
		mainActivity.setResetOnClickListener(new CalculatorMainActivity.ResetOnClickListener() {
			
			@Override
			public void onClick() {
				ConfirmDialog confirmDialog = new ConfirmDialog(CalculatorAllActivity.this,
							R.style.confirmDialogStyle);
				confirmDialog.setInfo("确定恢复为默认状态？");
				confirmDialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {
						@Override
						public void onOkClick() {
							reset();
						}
						@Override
						public void onCancelClick() {
							
						}
					});
					confirmDialog.show();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code is ignored. On RESULT_OK, data and its specPrice extra must be
		// present, because replace is called on the extra directly.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_CAR_ACTIVITY:
				mainActivity.mSpecId = data.getIntExtra("specId", 0);
				mainActivity.mSpecName = data.getStringExtra("seriesName") + " "
						+ data.getStringExtra("specName");
				// Strips the ten-thousand unit character, parses the rest as a float and
				// multiplies by 10000, truncating with the int cast. For example, "15.5" plus that
				// character gives 155000.
				mainActivity.mSpecPrice = (int) (StringHelper.getFloat(data
						.getStringExtra("specPrice").replace("万", ""), 0) * 10000);
				etspecprice
						.setText(mainActivity.mSpecPrice == 0 ? "" : String.valueOf(mainActivity.mSpecPrice));
				mainActivity.initData();
				// begincalculator reads etspecprice, set just above. If the price came out as 0,
				// the field is empty and the user gets the enter-a-price toast instead of a
				// calculation.
				begincalculator();
				break;
			case SELECT_CAR_ACTIVITY_AGAIN:
				mainActivity.mSpecId = data.getIntExtra("specId", 0);
				mainActivity.mSpecName = data.getStringExtra("seriesName") + " "
						+ data.getStringExtra("specName");
				mainActivity.mSpecPrice = (int) (StringHelper.getFloat(data
						.getStringExtra("specPrice").replace("万", ""), 0) * 10000);
				// Only the parent's fields are updated here; the price editors are filled from
				// them when onResume runs after this result.
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 计算 主要用于开始计算按钮
	 */
	private void begincalculator() {
		// Starts the calculation from the entry-pane price. Empty text gives one toast, text that
		// parses to 0 or less or to 100000000 or more gives the range toast, and only 1 to
		// 99999999 proceeds.
		String priceTxt = etspecprice.getText().toString();
		if (priceTxt.equals("")) {
			toast("请输入价格");
		} else if (StringHelper.getInt(priceTxt, 0) > 0
				&& StringHelper.getInt(priceTxt, 0) < 100000000) {
			// Sets isBegin so that onResume keeps showing the result pane later.
			mainActivity.isBegin = true;
			chooselayout.setVisibility(View.GONE);
			scrollview.setVisibility(View.VISIBLE);

			mainActivity.mSpecPrice = StringHelper.getInt(etspecprice.getText()
					.toString(), 0);
			// This setText fires the result editor's watcher, which recomputes once before
			// initData runs.
			etresultspecprice.setText(String.valueOf(mainActivity.mSpecPrice));

			// initData has to come before the final setInsuranceData; otherwise the recompute
			// would use the state from before initData.
			mainActivity.initData();
			mainActivity.setInsuranceData();
			setItemText();

			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					etresultspecprice.getWindowToken(), 0);
			// Shows the parent's clear control, which reset hides again.
			mainActivity.tvclear.setVisibility(View.VISIBLE);
		} else {
			toast("请输入合理价格");
		}

	}

	/** 隐藏输入法 */
	private void hideSoft() {
		// The result editor's window token identifies the whole window, so this hides the keyboard
		// whichever editor has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		imm.hideSoftInputFromWindow(
				etresultspecprice.getWindowToken(), 0);
	}

	/** 设置自定义按钮的可见性 */
	private void setCustomBtnVisibility(int visibility) {
		// Shows or hides all ten per-item switches together. The tab handlers and onResume pass
		// VISIBLE only for plan index 3.
		offbglass.setVisibility(visibility);
		offbbodyscratches.setVisibility(visibility);
		offbthirdpart.setVisibility(visibility);
		offblost.setVisibility(visibility);
		offbrob.setVisibility(visibility);
		offbnaturalloss.setVisibility(visibility);
		offbnondeductible.setVisibility(visibility);
		offbnonehadliability.setVisibility(visibility);
		offbpassengerliability.setVisibility(visibility);
		offbwading.setVisibility(visibility);
	}

	/**
	 * Left empty: clicks on this screen go through the onClick listener field instead.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * Left empty, like onRequestError below: no request is issued from the code here.
	 */
	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] tag) {

	}

	@Override
	protected void onRequestError(int requestCode, int errorCode,
			String message, Object[] tag) {

	}

}
