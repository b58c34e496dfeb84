/*
 * Loan-and-cost calculator screen that runs inside a CalculatorMainActivity parent, which holds
 * all inputs, the insurance choices and the computed totals. The screen first shows a price-entry
 * panel (chooselayout); after a valid price it shows a results panel (scrollview), and
 * mainActivity.isBegin records which one is active. Every user input follows the same path: write
 * the value into a field on mainActivity, call mainActivity.setInsuranceData() to recompute, then
 * call setItemText() to copy the recomputed figures into the views. Option pickers are
 * InsuranceView dialogs, and all of them report back through onInsuranceSelect with an integer
 * type code.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.data.DataHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.me.CalculatorMainActivity.ResetOnClickListener;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.ConfirmDialog.ConfirmClickListener;
import com.calbedor.dealers.widget.OffButton;
import com.calbedor.dealers.widget.insurance.InsuranceEntity;
import com.calbedor.dealers.widget.insurance.InsuranceView;
import com.calbedor.dealers.widget.insurance.InsuranceView.OnInsuranceSelectListener;

import java.util.ArrayList;

/***
 * 贷款计算器
 * 
 */
public class CalculatorCreditActivity extends BaseActivity {

	/**
	 * Results panel, visible only while mainActivity.isBegin is true; it alternates with
	 * chooselayout.
	 */
	private ScrollView scrollview;
	private LinearLayout resultlayout;
	/**
	 * Parent activity that holds all calculator state; this screen reads and writes its fields
	 * directly and never keeps its own copy.
	 */
	private CalculatorMainActivity mainActivity;
	private RadioGroup radioGroupYear, radioGroupYear2;
	/**
	 * Term radio ids for the entry panel, ordered by year, so mainActivity.year (1 to 5) maps to
	 * index year - 1; for example, 3 years maps to R.id.radio_year3.
	 */
	private int[] radioButtons = { R.id.radio_year1, R.id.radio_year2,
			R.id.radio_year3, R.id.radio_year4, R.id.radio_year5 };
	/**
	 * The matching ids for the results panel's term group, with the same year - 1 indexing as
	 * radioButtons.
	 */
	private int[] radio2Buttons = { R.id.radio2_year1, R.id.radio2_year2,
			R.id.radio2_year3, R.id.radio2_year4, R.id.radio2_year5 };

	private TextView tvInputFirstpay, tvdownpamentprice, tvmonth,
			tvmonthprice, tvtotalprice, tvmoreprice,

			tvhighvalue, tvuseful, tvallprotect, tvcustom,

			begincalculator, lbfirstpay, tvfirstpaymoney, tvmustcostprice,
			tvpurchasetax,

			tvtraveltax, tvcompulsory, tvbusinessinsuranceprice, tvthirdpart,
			tvlost, tvrob, tvglass,

			tvnaturalloss, tvnondeductible, tvnonehadliability,
			tvpassengerliability,

			tvbodyscratches, tvwading;

	private RelativeLayout chooselayout, firstpaylayout,
			rlCardfeelayout, traveltaxlayout, compulsorylayout,
			thirdpartlayout, glasslayout, bodyscratcheslayout;

	private OffButton offbglass, offbbodyscratches, offbthirdpart, offblost,
			offbrob, offbnaturalloss, offbnondeductible, offbnonehadliability,
			offbpassengerliability, offbwading;

	private EditText etspecprice, etresultspecprice, etcardfee;

	private LinearLayout llPrice;
	private RelativeLayout rlPrice;

	/**
	 * Request code for car selection that fills the price and starts the calculation at once.
	 */
	private static final int SELECT_CAR_ACTIVITY = 3;

	/**
	 * Request code for car selection that only stores the chosen spec on the parent; onResume then
	 * refreshes the price fields.
	 */
	private static final int SELECT_CAR_ACTIVITY_AGAIN = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getParent() must be the hosting CalculatorMainActivity; the cast fails if this activity
		// is started on its own.
		mainActivity = (CalculatorMainActivity) getParent();
		setContentView(R.layout.more_calculatorcredit_activity);
	}

	@Override
	protected void fillStaticUI() {

		tvdownpamentprice = (TextView) findViewById(R.id.tvdownpamentprice);
		tvmonth = (TextView) findViewById(R.id.tvmonth);
		tvmonthprice = (TextView) findViewById(R.id.tvmonthprice);
		tvtotalprice = (TextView) findViewById(R.id.tvtotalprice);
		tvmoreprice = (TextView) findViewById(R.id.tvmoreprice);

		// The four plan tabs below (high value, useful, full protection, custom) all go to the
		// shared onClick, which sets mainActivity.mCurrentIndex to 0 through 3.
		tvhighvalue = (TextView) findViewById(R.id.tvhighvalue);
		tvhighvalue.setOnClickListener(onClick);

		tvuseful = (TextView) findViewById(R.id.tvuseful);
		tvuseful.setOnClickListener(onClick);

		tvallprotect = (TextView) findViewById(R.id.tvallprotect);
		tvallprotect.setOnClickListener(onClick);

		tvcustom = (TextView) findViewById(R.id.tvcustom);
		tvcustom.setOnClickListener(onClick);

		chooselayout = (RelativeLayout) findViewById(R.id.chooselayout);
		etspecprice = (EditText) findViewById(R.id.etspecprice);
		begincalculator = (TextView) findViewById(R.id.begincalculator);
		begincalculator.setOnClickListener(onClick);

		View layoutInputFirstpay = findViewById(R.id.layout_input_firstpay);
		layoutInputFirstpay.setOnClickListener(onClick);
		tvInputFirstpay = (TextView) findViewById(R.id.tvinput_firstpay);
		radioGroupYear = (RadioGroup) findViewById(R.id.radiogroupon_year);
		// Both term groups share one listener, because the ids from either group map to the same
		// year count.
		radioGroupYear.setOnCheckedChangeListener(onCheckListener);

		radioGroupYear2 = (RadioGroup) findViewById(R.id.radiogroupon_year2);
		radioGroupYear2.setOnCheckedChangeListener(onCheckListener);

		scrollview = (ScrollView) findViewById(R.id.scrollview);
		resultlayout = (LinearLayout) findViewById(R.id.resultlayout);

		llPrice = (LinearLayout) findViewById(R.id.speclayout);
		// Tapping anywhere on the price row focuses the entry field and toggles the soft keyboard,
		// so the whole row acts as the input target.
		llPrice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etspecprice.requestFocus();
				InputMethodManager imm = (InputMethodManager) etspecprice
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		etresultspecprice = (EditText) findViewById(R.id.etresultspecprice);
		etresultspecprice.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Edits to the price on the results panel recompute at once; this watcher also fires when
		// code calls setText on this field, for example in begincalculator and onResume.
		etresultspecprice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field is read as 0, so clearing the box sets the price to 0 instead of
				// showing the toast.
				int result = StringHelper.getInt(etresultspecprice.getText()
						.toString().equals("") ? "0" : etresultspecprice
						.getText().toString(), 0);
				// Only values from 0 to 99,999,999 are applied; any value outside that shows a
				// toast and leaves mSpecPrice and the displayed figures unchanged.
				if (result >= 0 && result < 100000000) {
					mainActivity.mSpecPrice = result;
					mainActivity.setInsuranceData();
					setItemText();
				} else {
					toast("请输入合理价格");
				}
			}
		});

		rlPrice = (RelativeLayout) findViewById(R.id.rl_price);
		rlPrice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etresultspecprice.requestFocus();
				InputMethodManager imm = (InputMethodManager) etresultspecprice
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		firstpaylayout = (RelativeLayout) findViewById(R.id.firstpaylayout);
		firstpaylayout.setOnClickListener(onClick);

		lbfirstpay = (TextView) findViewById(R.id.lbfirstpay);
		tvfirstpaymoney = (TextView) findViewById(R.id.tvfirstpaymoney);
		tvmustcostprice = (TextView) findViewById(R.id.tvmustcostprice);
		tvpurchasetax = (TextView) findViewById(R.id.tvpurchasetax);

		etcardfee = (EditText) findViewById(R.id.etcardfee);
		etcardfee.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etcardfee.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Card fee text is parsed with 0 as the fallback passed to getInt; setItemText
				// writes this field back only when the parsed value differs from
				// mainActivity.cardfee, which stops the watcher and setItemText from calling each
				// other in a loop.
				int result = StringHelper.getInt(etcardfee.getText().toString(),
						0);

				// Accepted card fee range is 0 to 9,999,999; anything outside shows the range in a
				// toast and keeps the previous fee.
				if (result >= 0 && result <= 9999999) {
					mainActivity.cardfee = result;
					mainActivity.setInsuranceData();
					setItemText();
				} else {
					toast("请输入合理价格0-9999999");
				}

			}
		});

		rlCardfeelayout = (RelativeLayout) findViewById(R.id.cardfeelayout);
		rlCardfeelayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etcardfee.requestFocus();
				InputMethodManager imm = (InputMethodManager) etcardfee
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		traveltaxlayout = (RelativeLayout) findViewById(R.id.traveltaxlayout);
		// Travel tax, compulsory insurance, third-party, glass and body-scratch rows open picker
		// dialogs through the shared onClick.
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

		// All ten coverage switches share onChangeListener, which tells them apart by view id.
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
	 * Handles a custom-plan coverage switch: it sets the matching enable flag on the parent, calls
	 * saveCustomInsuranceSp, then recomputes and redraws. The saveCustomInsuranceSp call comes
	 * before setInsuranceData, so the saved choice and the totals both see the new flag.
	 */
	private OffButton.OnChangeListener onChangeListener = new OffButton.OnChangeListener() {

		@Override
		public void onChange(View v, boolean on) {
			switch (v.getId()) {
			case R.id.offbthirdpart:
				mainActivity.thirdpartEnable = on;
				break;
			case R.id.offblost:
				mainActivity.lostEnable = on;
				break;
			case R.id.offbrob:
				mainActivity.robEnable = on;
				break;
			case R.id.offbglass:
				mainActivity.glassEnable = on;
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
			case R.id.offbbodyscratches:
				mainActivity.bodyscratchesEnable = on;
				break;
			case R.id.offbwading:
				mainActivity.wadingEnable = on;
				break;
			}
			mainActivity.saveCustomInsuranceSp();
			mainActivity.setInsuranceData();
			setItemText();
		}
	};

	/**
	 * Turns a checked term button from either group into a year count of 1 to 5, stores it as
	 * mainActivity.year and updates the monthly-payment label. For example, 4 years gives
	 * "月供(48个月)".
	 */
	private OnCheckedChangeListener onCheckListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int selectValue = 0;
			// 1-5年
			switch (checkedId) {
			case R.id.radio_year1:
			case R.id.radio2_year1:
				selectValue = 1;
				break;
			case R.id.radio_year2:
			case R.id.radio2_year2:
				selectValue = 2;
				break;
			case R.id.radio_year3:
			case R.id.radio2_year3:
				selectValue = 3;
				break;
			case R.id.radio_year4:
			case R.id.radio2_year4:
				selectValue = 4;
				break;
			case R.id.radio_year5:
			case R.id.radio2_year5:
				selectValue = 5;
				break;
			}
			mainActivity.year = selectValue;
			tvmonth.setText("月供(" + (selectValue * 12) + "个月)");
			mainActivity.setInsuranceData();
			setItemText();
		}
	};

	@Override
	public void onClick(View v) {

	}

	/**
	 * Resets all four plan tabs to grey text on the grey background; each caller then highlights
	 * exactly one tab, so only the selected plan stands out.
	 */
	private void initSecondTitleBg() {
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
	 * 隐藏软键盘
	 */
	private void hideSoft() {
		// Uses the window token of etresultspecprice, which lives in the same window as the other
		// inputs, so the keyboard is hidden whichever field opened it.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etresultspecprice.getWindowToken(), 0);
	}

	/**
	 * Click dispatcher for the start button, the plan tabs and the picker rows. Plan tabs set
	 * mCurrentIndex, and the per-plan arrays on the parent are indexed by it. Picker rows open an
	 * InsuranceView whose first setDataList argument is the type code that onInsuranceSelect
	 * switches on.
	 */
	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.begincalculator:
				begincalculator();
				break;
			case R.id.tvhighvalue:
				initSecondTitleBg();
				tvhighvalue.setTextColor(getResources().getColor(R.color.white));
				tvhighvalue.setBackgroundColor(getResources().getColor(
						R.color.orange_bg));
				// The index must be set before setInsuranceData, because the recomputation and
				// setItemText read plan-specific values through mCurrentIndex.
				mainActivity.mCurrentIndex = 0;
				mainActivity.setInsuranceData();
				setItemText();
				hideSoft();
				setCustomBtnVisibility(View.GONE);
				break;
			case R.id.tvuseful:
				initSecondTitleBg();
				tvuseful.setTextColor(getResources().getColor(R.color.white));
				tvuseful.setBackgroundColor(getResources().getColor(
						R.color.orange_bg));
				mainActivity.mCurrentIndex = 1;
				mainActivity.setInsuranceData();
				setItemText();
				hideSoft();
				setCustomBtnVisibility(View.GONE);
				break;
			case R.id.tvallprotect:
				initSecondTitleBg();
				tvallprotect.setTextColor(getResources().getColor(R.color.white));
				tvallprotect.setBackgroundColor(getResources().getColor(
						R.color.orange_bg));
				mainActivity.mCurrentIndex = 2;
				mainActivity.setInsuranceData();
				setItemText();
				hideSoft();
				setCustomBtnVisibility(View.GONE);
				break;
			case R.id.tvcustom:
				initSecondTitleBg();
				tvcustom.setTextColor(getResources().getColor(R.color.white));
				tvcustom.setBackgroundColor(getResources().getColor(
						R.color.orange_bg));
				mainActivity.mCurrentIndex = 3;
				mainActivity.setInsuranceData();
				setItemText();
				hideSoft();
				// Only the custom plan (index 3) shows the on/off switches; the preset plans hide
				// them.
				setCustomBtnVisibility(View.VISIBLE);
				break;
			case R.id.firstpaylayout:
			case R.id.layout_input_firstpay:
				InsuranceView insuranceViewFirst = new InsuranceView(
						CalculatorCreditActivity.this, R.style.confirmDialogStyle);
				insuranceViewFirst.setOnInsuranceSelectListener(onInsuranceSelect);
				// Type 600 is the down-payment picker, offering 30% to 90% in steps of 10; the
				// dialog receives the current percentage as its current value.
				insuranceViewFirst.setDataList(600,
						mainActivity.firstpay, DataHelper.getInstance()
								.getInsuranceList(
										"{\"result\":{\"list\":"
												+ "[{\"name\":\"30%\",\"value\":\"30\"},{\"name\":\"40%\",\"value\":\"40\"},"
												+ "{\"name\":\"50%\",\"value\":\"50\"},{\"name\":\"60%\",\"value\":\"60\"},"
												+ "{\"name\":\"70%\",\"value\":\"70\"},{\"name\":\"80%\",\"value\":\"80\"},"
												+ "{\"name\":\"90%\",\"value\":\"90\"}]" + "}}"));
				insuranceViewFirst.show();
				hideSoft();
				break;
			case R.id.traveltaxlayout:// 车船税
				ArrayList<InsuranceEntity> traveltaxList = DataHelper.getInstance()
						.getInsuranceList(
								"{\"result\":{\"list\":"
										+ "[{\"name\":\"1.0L(含)以下\",\"value\":\"300\"},{\"name\":\"1.0-1.6L(含)\",\"value\":\"420\"},"
										+ "{\"name\":\"1.6-2.0L(含)\",\"value\":\"480\"},{\"name\":\"2.0-2.5L(含)\",\"value\":\"900\"},"
										+ "{\"name\":\"2.5-3.0L(含)\",\"value\":\"1920\"},{\"name\":\"3.0-4.0L(含)\",\"value\":\"3480\"},"
										+ "{\"name\":\"4.0L以上\",\"value\":\"5280\"}]" + "}}");

				// Each annual tax is prorated by getEffectiveMonth()/12 and rounded to the nearest
				// unit by adding 0.5 before truncating. For example, 480 with 6 effective months
				// gives 480 * 0.5 + 0.5 = 240.5, which becomes 240.
				for (InsuranceEntity entity : traveltaxList) {
					int value = (int) (entity.getValue() * (SystemHelper
							.getEffectiveMonth() / 12f) + 0.5);
					entity.setValue(value);
				}

				InsuranceView insuranceViewTraveltax = new InsuranceView(
						CalculatorCreditActivity.this, R.style.confirmDialogStyle);
				insuranceViewTraveltax.setOnInsuranceSelectListener(onInsuranceSelect);
				// Type 100 is the travel tax picker; its list holds the prorated values, not the
				// annual ones.
				insuranceViewTraveltax.setDataList(
						100,
						mainActivity.traveltax, traveltaxList);
				insuranceViewTraveltax.show();
				hideSoft();
				break;
			case R.id.compulsorylayout:// 交强险
				InsuranceView insuranceViewCompulsory = new InsuranceView(
						CalculatorCreditActivity.this, R.style.confirmDialogStyle);

				// Type 200 is the compulsory insurance picker with two seat classes. The value
				// chosen here (950 or 1100) later selects which third-party price table applies.
				insuranceViewCompulsory.setDataList(
						200,
						mainActivity.compulsory, DataHelper.getInstance()
								.getInsuranceList(
										"{\"result\":{\"list\":"
												+ "[{\"name\":\"家用6座以下\",\"value\":\"950\"},{\"name\":\"家用6座以上\",\"value\":\"1100\"}]"
												+ "}}"));
				insuranceViewCompulsory.setOnInsuranceSelectListener(onInsuranceSelect);
				insuranceViewCompulsory.show();
				hideSoft();
				break;
			case R.id.thirdpartlayout:// 第三方责任险
				InsuranceView insuranceViewThirdpart = new InsuranceView(
						CalculatorCreditActivity.this, R.style.confirmDialogStyle);
				insuranceViewThirdpart.setOnInsuranceSelectListener(onInsuranceSelect);
				// The third-party dialog shows the table for the current seat class: the 950 case
				// uses the under-six-seat premiums and the current value in thirdpart, and the
				// 1100 case uses the six-and-over premiums and thirdpart_sixabove. Both use type
				// 300 and mCurrentIndex.
				switch (mainActivity.compulsory) {
				case 950:
					insuranceViewThirdpart
							.setDataList(
									300,
									mainActivity.thirdpart[mainActivity.mCurrentIndex],
									DataHelper
											.getInstance(
											// 6座以下各价位保费
											)
											.getInsuranceList(
													"{\"result\":{\"list\":"
															+ "[{\"name\":\"5万\",\"value\":\"516\"},{\"name\":\"10万\",\"value\":\"746\"},"
															+ "{\"name\":\"20万\",\"value\":\"924\"},{\"name\":\"50万\",\"value\":\"1252\"},"
															+ "{\"name\":\"100万\",\"value\":\"1630\"}]"
															+ "}}"));
					break;
				case 1100:
					insuranceViewThirdpart
							.setDataList(
									300,
									mainActivity.thirdpart_sixabove[mainActivity.mCurrentIndex],
									DataHelper
											.getInstance(
											// 6座以上各价位保费
											)
											.getInsuranceList(
													"{\"result\":{\"list\":"
															+ "[{\"name\":\"5万\",\"value\":\"478\"},{\"name\":\"10万\",\"value\":\"674\"},"
															+ "{\"name\":\"20万\",\"value\":\"821\"},{\"name\":\"50万\",\"value\":\"1094\"},"
															+ "{\"name\":\"100万\",\"value\":\"1425\"}]"
															+ "}}"));
					break;
				}
				insuranceViewThirdpart.show();
				hideSoft();
				break;
			case R.id.glasslayout:
				// Under plan index 1 the glass row opens no dialog.
				if (mainActivity.mCurrentIndex != 1) {
					ArrayList<InsuranceEntity> glassList = new ArrayList<InsuranceEntity>();
					// Glass options are computed by the parent: initGlass(true) for the domestic
					// glass entry and initGlass(false) for the imported one. The selection goes
					// back as type 400 into glass[mCurrentIndex].
					glassList.add(new InsuranceEntity("国产", mainActivity.initGlass(true)));
					glassList.add(new InsuranceEntity("进口", mainActivity.initGlass(false)));

					InsuranceView insuranceViewGlass = new InsuranceView(
							CalculatorCreditActivity.this, R.style.confirmDialogStyle);
					insuranceViewGlass.setOnInsuranceSelectListener(onInsuranceSelect);

					insuranceViewGlass.setDataList(400,
							mainActivity.glass[mainActivity.mCurrentIndex], glassList);
					insuranceViewGlass.show();
					hideSoft();
				}
				break;
			case R.id.bodyscratcheslayout:
				String bodyJson = "{\"result\":{\"list\":"
						+ "[{\"name\":\"2千\",\"value\":\"400\"},{\"name\":\"5千\",\"value\":\"570\"},"
						+ "{\"name\":\"1万\",\"value\":\"760\"},{\"name\":\"2万\",\"value\":\"1140\"}]"
						+ "}}";
				// The body-scratch premium table depends on the car price. For example, a price of
				// 400,000 falls in the 300,000 to 500,000 bracket, so the 2万 option costs 1780. A
				// price of 0 matches no bracket and keeps the first table.
				if (mainActivity.mSpecPrice > 0 && mainActivity.mSpecPrice < 300000) {
					bodyJson = "{\"result\":{\"list\":"
							+ "[{\"name\":\"2千\",\"value\":\"400\"},{\"name\":\"5千\",\"value\":\"570\"},"
							+ "{\"name\":\"1万\",\"value\":\"760\"},{\"name\":\"2万\",\"value\":\"1140\"}]"
							+ "}}";
				} else if (mainActivity.mSpecPrice >= 300000
						&& mainActivity.mSpecPrice <= 500000) {
					bodyJson = "{\"result\":{\"list\":"
							+ "[{\"name\":\"2千\",\"value\":\"585\"},{\"name\":\"5千\",\"value\":\"900\"},"
							+ "{\"name\":\"1万\",\"value\":\"1170\"},{\"name\":\"2万\",\"value\":\"1780\"}]"
							+ "}}";
				} else if (mainActivity.mSpecPrice > 500000
						&& mainActivity.mSpecPrice <= 99999999) {
					bodyJson = "{\"result\":{\"list\":"
							+ "[{\"name\":\"2千\",\"value\":\"850\"},{\"name\":\"5千\",\"value\":\"1100\"},"
							+ "{\"name\":\"1万\",\"value\":\"1500\"},{\"name\":\"2万\",\"value\":\"2250\"}]"
							+ "}}";
				}
				InsuranceView insuranceViewBody = new InsuranceView(
						CalculatorCreditActivity.this, R.style.confirmDialogStyle);
				insuranceViewBody.setOnInsuranceSelectListener(onInsuranceSelect);
				insuranceViewBody.setDataList(500,
						mainActivity.bodyscratches[mainActivity.mCurrentIndex],
						DataHelper.getInstance().getInsuranceList(bodyJson));
				insuranceViewBody.show();
				hideSoft();
				break;
			}

		}

	};

	/**
	 * 重置
	 */
	private void reset() {
		// Reset returns to the price-entry panel and clears the selected spec and price. It keeps
		// the term year, plan index and insurance settings, and re-checks the radio buttons for
		// the current year.
		mainActivity.isBegin = false;
		mainActivity.mSpecId = 0;
		mainActivity.mSpecName = "";
		mainActivity.mSpecPrice = 0;

		chooselayout.setVisibility(View.VISIBLE);
		scrollview.setVisibility(View.GONE);
		etspecprice.setText("");
		hideSoft();

		// mainActivity.year must still be between 1 and 5 here, or the year - 1 array index is out
		// of range.
		radioGroupYear.check(radioButtons[mainActivity.year - 1]);
		radioGroupYear2.check(radio2Buttons[mainActivity.year - 1]);

		// The parent's clear button shows only while a calculation is active; begincalculator
		// makes it visible again.
		mainActivity.tvclear.setVisibility(View.INVISIBLE);
	}

	/**
	 * Receives picker results by type code: 100 travel tax, 200 compulsory, 300 third-party, 400
	 * glass, 500 body scratches, 600 down payment, 700 term years. Each branch stores the value on
	 * the parent and then recomputes and redraws in that order.
	 */
	private OnInsuranceSelectListener onInsuranceSelect = new OnInsuranceSelectListener() {

		@Override
		public void onInsuranceSelect(int type, String selectName, int selectValue) {
			switch (type) {
			case 100:
				mainActivity.traveltax = selectValue;
				tvtraveltax.setText(mainActivity.traveltax + "");
				mainActivity.setInsuranceData();
				setItemText();
				break;
			case 200:
				mainActivity.compulsory = selectValue;
				tvcompulsory.setText(mainActivity.compulsory + "");
				mainActivity.setInsuranceData();
				setItemText();
				break;
			case 300:
				// Third-party selections are matched by tier name, not by the selected value, and
				// both seat-class arrays are updated. For example, choosing "10万" stores 746 in
				// thirdpart and 674 in thirdpart_sixabove, so changing the compulsory seat class
				// later keeps the same coverage tier.
				ArrayList<InsuranceEntity> sList = DataHelper.getInstance().getInsuranceList("{\"result\":{\"list\":"
						+ "[{\"name\":\"5万\",\"value\":\"516\"},{\"name\":\"10万\",\"value\":\"746\"},"
						+ "{\"name\":\"20万\",\"value\":\"924\"},{\"name\":\"50万\",\"value\":\"1252\"},"
						+ "{\"name\":\"100万\",\"value\":\"1630\"}]" + "}}");
				for (int i = 0; i < sList.size(); i++) {
					if (sList.get(i).getName().equals(selectName)) {
						mainActivity.thirdpart[mainActivity.mCurrentIndex] = sList.get(i).getValue();
					}
				}
				ArrayList<InsuranceEntity> bList = DataHelper.getInstance()
						.getInsuranceList(
						// 6座以上各价位保费
								"{\"result\":{\"list\":"
										+ "[{\"name\":\"5万\",\"value\":\"478\"},{\"name\":\"10万\",\"value\":\"674\"},"
										+ "{\"name\":\"20万\",\"value\":\"821\"},{\"name\":\"50万\",\"value\":\"1094\"},"
										+ "{\"name\":\"100万\",\"value\":\"1425\"}]" + "}}");
				for (int i = 0; i < bList.size(); i++) {
					if (bList.get(i).getName().equals(selectName)) {
						mainActivity.thirdpart_sixabove[mainActivity.mCurrentIndex] = bList.get(i).getValue();
					}
				}
				mainActivity.setInsuranceData();
				setItemText();
				break;
			case 400:
				// Glass, body scratches and the other per-plan values are stored per plan, so the
				// choice applies only to the plan at mCurrentIndex.
				mainActivity.glass[mainActivity.mCurrentIndex] = selectValue;
				mainActivity.setInsuranceData();
				setItemText();
				break;
			case 500:
				mainActivity.bodyscratches[mainActivity.mCurrentIndex] = selectValue;
				mainActivity.setInsuranceData();
				setItemText();
				break;
			case 600:
				mainActivity.firstpay = selectValue;
				mainActivity.setInsuranceData();
				setItemText();
				break;
			case 700:
				mainActivity.year = selectValue;
				tvmonth.setText("月供(" + (selectValue * 12) + "个月)");
				mainActivity.setInsuranceData();
				setItemText();
				break;

			}
		}
	};

	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] requestObjs) {

	}

	@Override
	protected void onRequestError(int requestCode, int errorCode,
			String errorMsg, Object[] requestObjs) {

	}

	/**
	 * Copies the parent's computed figures into every result view and syncs the coverage switches
	 * and row clickability with the enable flags. It only reads results, so setInsuranceData must
	 * run first or stale totals appear.
	 */
	@SuppressLint("SetTextI18n")
	private void setItemText() {

		lbfirstpay.setText("首付比例(" + mainActivity.firstpay + "%)");

		// A negative extra-cost value is shown as "0".
		tvmoreprice.setText((mainActivity.morepay < 0) ? "0" : StringHelper
				.addComma(mainActivity.morepay + ""));
		tvtotalprice.setText(StringHelper.addComma(mainActivity.totalCredit + ""));
		tvdownpamentprice.setText(StringHelper.addComma(mainActivity.firstpaymoney
				+ ""));
		tvfirstpaymoney.setText(StringHelper.addComma(mainActivity.firstpaycapital
				+ ""));

		tvInputFirstpay.setText(mainActivity.firstpay + "%");
		tvmonthprice.setText(StringHelper.addComma(mainActivity.monthmoney + ""));

		// 购置税
		tvpurchasetax.setText(StringHelper.addComma(mainActivity.purchasetax + ""));

		// Writes the card fee back only when it differs from the field; an unconditional setText
		// would refire the card fee watcher, which calls this method again.
		if (StringHelper.getInt(etcardfee.getText().toString(), 0) != mainActivity.cardfee) {
			etcardfee.setText(mainActivity.cardfee + "");
		}

		// 车船税
		tvtraveltax.setText(StringHelper.addComma(mainActivity.traveltax + ""));

		// 交强险
		tvcompulsory.setText(StringHelper.addComma(mainActivity.compulsory + ""));

		// 第三方责任险
		switch (mainActivity.compulsory) {
		// The third-party figure is taken from the table that matches the compulsory seat class,
		// 950 or 1100; any other value leaves the previous text.
		case 950:
			tvthirdpart.setText(StringHelper.addComma(mainActivity.getThirdpart()
					+ ""));
			break;
		case 1100:
			tvthirdpart.setText(StringHelper.addComma(mainActivity
					.getThirdpartSixabove() + ""));
			break;
		}

		// 损失险
		tvlost.setText(StringHelper.addComma(mainActivity.lost + ""));
		// 盗抢险
		tvrob.setText(StringHelper.addComma(mainActivity.rob + ""));
		// 玻璃险
		tvglass.setText(StringHelper.addComma(mainActivity.getGlass() + ""));
		// 自燃险
		tvnaturalloss.setText(StringHelper.addComma(mainActivity.naturalloss + ""));
		// 不计免赔险
		tvnondeductible.setText(StringHelper.addComma(mainActivity.nondeductible[mainActivity.mCurrentIndex] + ""));
		// 无过责险
		tvnonehadliability.setText(mainActivity.nonehadliability[mainActivity.mCurrentIndex] + "");
		// 乘客责险
		tvpassengerliability.setText(mainActivity.passengerliability[mainActivity.mCurrentIndex] + "");
		// 车身险
		tvbodyscratches.setText(StringHelper.addComma(mainActivity.getBodyscratches() + ""));
		// 涉水险
		tvwading.setText(StringHelper.addComma(mainActivity.wading[mainActivity.mCurrentIndex] + ""));
		// 商业险保费
		tvbusinessinsuranceprice.setText(StringHelper.addComma(mainActivity.businessinsuranceprice + ""));
		tvmustcostprice.setText(StringHelper.addComma(mainActivity.mustcost + ""));

		// Disabled coverages make their rows unclickable, so no picker opens for a coverage that
		// is switched off.
		thirdpartlayout.setClickable(mainActivity.thirdpartEnable);

		glasslayout.setClickable(mainActivity.glassEnable);

		bodyscratcheslayout.setClickable(mainActivity.bodyscratchesEnable);

		// switchTo moves each switch to match the parent's flags, for example after the user
		// changes plan or this screen resumes.
		offbglass.switchTo(mainActivity.glassEnable);

		offbbodyscratches.switchTo(mainActivity.bodyscratchesEnable);

		offbthirdpart.switchTo(mainActivity.thirdpartEnable);

		offblost.switchTo(mainActivity.lostEnable);

		offbrob.switchTo(mainActivity.robEnable);

		offbnaturalloss.switchTo(mainActivity.naturallossEnable);

		offbnondeductible.switchTo(mainActivity.nondeductibleEnable);

		offbnonehadliability.switchTo(mainActivity.nonehadliabilityEnable);

		offbpassengerliability
				.switchTo(mainActivity.passengerliabilityEnable);

		offbwading.switchTo(mainActivity.wadingEnable);

	}

	/**
	 * Shows or hides all ten coverage switches together; only the custom plan uses VISIBLE.
	 */
	private void setCustomBtnVisibility(int visibility) {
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

	@SuppressLint("SetTextI18n")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK, such as a cancelled car pick, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_CAR_ACTIVITY:
				mainActivity.mSpecId = data.getIntExtra("specId", 0);
				mainActivity.mSpecName = data.getStringExtra("seriesName")
						+ " " + data.getStringExtra("specName");
				// The price arrives as text in units of 万 (ten thousand). The unit is stripped,
				// the number is parsed as a float with fallback 0 and multiplied by 10000, so
				// "20万" becomes 200000.
				mainActivity.mSpecPrice = (int) (StringHelper
						.getFloat(data.getStringExtra("specPrice").replace("万",
								""), 0) * 10000);
				etspecprice.setText(mainActivity.mSpecPrice == 0 ? ""
						: mainActivity.mSpecPrice + "");

				// initData runs before begincalculator, which reads etspecprice just set above. If
				// the parsed price is 0, the field is empty and begincalculator shows the
				// enter-price toast.
				mainActivity.initData();
				begincalculator();

				break;
			case SELECT_CAR_ACTIVITY_AGAIN:
				mainActivity.mSpecId = data.getIntExtra("specId", 0);
				mainActivity.mSpecName = data.getStringExtra("seriesName")
						+ " " + data.getStringExtra("specName");
				// Only the parent's state changes here; onResume, which runs after this result,
				// writes the new price into both edit fields.
				mainActivity.mSpecPrice = (int) (StringHelper
						.getFloat(data.getStringExtra("specPrice").replace("万",
								""), 0) * 10000);
				break;
			}
		}
	}

	/**
	 * 开始计算器
	 */
	private void begincalculator() {
		// Validates the entry-panel price: an empty field shows a toast, any value from 1 to
		// 99,999,999 starts the calculation, and anything else, including 0, shows the
		// out-of-range toast.
		String priceTxt = etspecprice.getText().toString();
		if (priceTxt.equals("")) {
			toast("请输入价格");
		} else if (StringHelper.getInt(priceTxt, 0) > 0 && StringHelper.getInt(priceTxt, 0) < 100000000) {
			mainActivity.isBegin = true;
			chooselayout.setVisibility(View.GONE);
			scrollview.setVisibility(View.VISIBLE);
			mainActivity.mSpecPrice = StringHelper.getInt(etspecprice.getText().toString(), 0);
			// Setting the results-panel price field also fires its watcher, which recomputes once
			// before initData and setInsuranceData run below.
			etresultspecprice.setText(mainActivity.mSpecPrice + "");

			// initData runs before setInsuranceData, and both run before setItemText, so the
			// displayed figures come from the fresh starting data.
			mainActivity.initData();
			mainActivity.setInsuranceData();
			// Syncs the results panel's term group to mainActivity.year, because that group was
			// hidden while the user chose a term on the entry panel.
			radioGroupYear2.check(radio2Buttons[mainActivity.year - 1]);
			setItemText();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etresultspecprice.getWindowToken(), 0);

			mainActivity.tvclear.setVisibility(View.VISIBLE);
		} else {
			toast("请输入合理价格");
		}
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onResume() {
		super.onResume();
		// Both price fields are refilled from the parent on every resume, so values set while this
		// screen was hidden, such as a car picked with SELECT_CAR_ACTIVITY_AGAIN, appear here; a
		// price of 0 shows as an empty field.
		etspecprice.setText(mainActivity.mSpecPrice == 0 ? "" : mainActivity.mSpecPrice + "");
		etresultspecprice.setText(mainActivity.mSpecPrice == 0 ? "" : mainActivity.mSpecPrice + "");

		// isBegin on the parent decides which panel is shown; the results are only recomputed and
		// redrawn when the results panel is active.
		if (!mainActivity.isBegin) {
			chooselayout.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.GONE);
		} else {
			chooselayout.setVisibility(View.GONE);
			scrollview.setVisibility(View.VISIBLE);
			mainActivity.setInsuranceData();
			this.setItemText();
		}

		this.initSecondTitleBg();
		// Highlights the tab for the stored plan index and shows the coverage switches only for
		// the custom plan (3).
		switch (mainActivity.mCurrentIndex) {
		case 0:
			tvhighvalue.setTextColor(getResources().getColor(R.color.white));
			tvhighvalue.setBackgroundColor(getResources().getColor(
					R.color.orange_bg));
			setCustomBtnVisibility(View.GONE);
			break;
		case 1:
			tvuseful.setTextColor(getResources().getColor(R.color.white));
			tvuseful.setBackgroundColor(getResources().getColor(
					R.color.orange_bg));
			setCustomBtnVisibility(View.GONE);
			break;
		case 2:
			tvallprotect.setTextColor(getResources().getColor(R.color.white));
			tvallprotect.setBackgroundColor(getResources().getColor(
					R.color.orange_bg));
			setCustomBtnVisibility(View.GONE);
			break;
		case 3:
			tvcustom.setTextColor(getResources().getColor(R.color.white));
			tvcustom.setBackgroundColor(getResources().getColor(
					R.color.orange_bg));
			setCustomBtnVisibility(View.VISIBLE);
			break;
		}

		// The reset listener is registered again on each resume, so the parent's clear action
		// opens a confirmation dialog owned by this screen and calls reset() only after the user
		// confirms.
		mainActivity.setResetOnClickListener(new ResetOnClickListener() {

			@Override
			public void onClick() {
				ConfirmDialog confirmDialog = new ConfirmDialog(
						CalculatorCreditActivity.this, R.style.confirmDialogStyle);
				confirmDialog.setInfo("确定恢复为默认状态？");
				confirmDialog.setonConfirmClickListener(new ConfirmClickListener() {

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

		// Restores both term groups to the stored year; when the checked id changes,
		// onCheckListener fires and recomputes.
		radioGroupYear.check(radioButtons[mainActivity.year - 1]);
		radioGroupYear2.check(radio2Buttons[mainActivity.year - 1]);
	}

}
