/*
 * Drives the car-insurance calculator page inside a parent CalculatorMainActivity, which holds all
 * calculator state. The user enters or picks a car price, starts a calculation, then switches
 * between four plan tabs, toggles items on the custom tab and picks coverage levels in
 * InsuranceView dialogs. Every change writes into the parent's fields, asks the parent to
 * recompute with setInsuranceData, and then redraws with setItemText, which only reads those
 * results. The page shows one of two screens: the price-entry layout, or the result scroll view.
 * Which one is chosen by the parent's isBegin flag, so it survives onResume.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.ConfirmDialog.ConfirmClickListener;
import com.calbedor.dealers.widget.OffButton;
import com.calbedor.dealers.widget.OffButton.OnChangeListener;
import com.calbedor.dealers.widget.insurance.InsuranceEntity;
import com.calbedor.dealers.widget.insurance.InsuranceView;
import com.calbedor.dealers.widget.insurance.InsuranceView.OnInsuranceSelectListener;

import java.util.ArrayList;

/**
 * 计算器页
 */
public class CalculatorInsuranceActivity extends BaseActivity {

	// 选择车型返回
	private static final int SELECT_CAR_ACTIVITY = 3;
	
	// 选择车型返回(更新全局数据:不执行计算)
	private static final int SELECT_CAR_ACTIVITY_AGAIN = 4;

	/**
	 * Shared state lives on the parent activity: price, car identity, tab index, per-tab arrays,
	 * item enable flags and computed premiums. This class reads and writes it but never computes
	 * premiums itself.
	 */
	private CalculatorMainActivity mainActivity;
	
	// tab
	private TextView tvhighvalue, tvuseful, tvallprotect, tvcustom;
	// 选择车型布局
	private RelativeLayout chooselayout;
	// 选择价格布局
	private LinearLayout llPrice;
	// 选择价格布局
	private RelativeLayout rlPrice;

	// 车型信息
	private TextView tvtotalprice, tvtotalpricediscount;
	/**
	 * Price field on the entry screen; etresultspecprice below is the editable copy on the result
	 * screen, and both are refilled from mSpecPrice in onResume.
	 */
	private EditText etspecprice;

	// 开始计算
	private TextView begincalculator;

	// 滑动布局
	private ScrollView scrollview;
	// 结果布局
	private LinearLayout resultlayout;
	// 修改车售价
	private EditText etresultspecprice;

	// 交强险
	private RelativeLayout compulsorylayout;
	// 交强险，商业险
	private TextView tvforcecost, tvcompulsory, tvbusinessinsuranceprice;
	// 三者险
	private RelativeLayout thirdpartlayout;
	// 三者险，车损险，盗抢险
	private TextView tvthirdpart, tvlost, tvrob;
	
	// 玻璃险
	private RelativeLayout glasslayout;
	// 玻璃险，自燃损失险，不计免赔，车上人员责任险（司机），车上人员责任险（乘客）
	private TextView tvglass, tvnaturalloss, tvnondeductible, tvnonehadliability, tvpassengerliability;
	// 车身划痕损失险
	private RelativeLayout bodyscratcheslayout;
	// 车身划痕损失险，涉水险
	private TextView tvbodyscratches, tvwading;

	/**
	 * Per-item on/off switches, visible only on the custom tab (index 3); their state mirrors the
	 * parent's *Enable flags.
	 */
	private OffButton offbthirdpart, offblost, offbrob, offbglass, offbnaturalloss, offbnondeductible,
			offbnonehadliability, offbpassengerliability, offbbodyscratches, offbwading;

	/**
	 * One listener serves all ten switches and picks the flag to update by the view id; ids not
	 * listed change no flag but still trigger the save and redraw below.
	 */
	private OnChangeListener onChangeListener = new OnChangeListener() {
		@Override
		public void onChange(View v, boolean isOn) {
			switch (v.getId()) {
			case R.id.offbthirdpart:
				mainActivity.thirdpartEnable = isOn;
				break;
			case R.id.offblost:
				mainActivity.lostEnable = isOn;
				break;
			case R.id.offbrob:
				mainActivity.robEnable = isOn;
				break;
			case R.id.offbglass:
				mainActivity.glassEnable = isOn;
				break;
			case R.id.offbnaturalloss:
				mainActivity.naturallossEnable = isOn;
				break;
			case R.id.offbnondeductible:
				mainActivity.nondeductibleEnable = isOn;
				break;
			case R.id.offbnonehadliability:
				mainActivity.nonehadliabilityEnable = isOn;
				break;
			case R.id.offbpassengerliability:
				mainActivity.passengerliabilityEnable = isOn;
				break;
			case R.id.offbbodyscratches:
				mainActivity.bodyscratchesEnable = isOn;
				break;
			case R.id.offbwading:
				mainActivity.wadingEnable = isOn;
				break;
			}
			// Order matters: the custom choice is persisted first, then premiums are recomputed,
			// then the view is redrawn from the fresh values.
			mainActivity.saveCustomInsuranceSp();
			mainActivity.setInsuranceData();
			setItemText();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page must be hosted by a CalculatorMainActivity; the cast fails otherwise, and every
		// later handler dereferences mainActivity.
		mainActivity = (CalculatorMainActivity) getParent();
		setContentView(R.layout.more_calculatorinsurance_activity);
	}

	/**
	 * Clicks are handled by the onClick field below, not by this override.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void fillStaticUI() {
		tvhighvalue = (TextView) findViewById(R.id.tvhighvalue);
		// All four plan tabs share the onClick field, which maps each to mCurrentIndex 0 to 3.
		tvhighvalue.setOnClickListener(onClick);
		tvuseful = (TextView) findViewById(R.id.tvuseful);
		tvuseful.setOnClickListener(onClick);
		tvallprotect = (TextView) findViewById(R.id.tvallprotect);
		tvallprotect.setOnClickListener(onClick);
		tvcustom = (TextView) findViewById(R.id.tvcustom);
		tvcustom.setOnClickListener(onClick);

		chooselayout = (RelativeLayout) findViewById(R.id.chooselayout);
		tvtotalprice = (TextView) findViewById(R.id.tvtotalprice);
		tvtotalpricediscount = (TextView) findViewById(R.id.tvtotalpricediscount);
		etspecprice = (EditText) findViewById(R.id.etspecprice);
		begincalculator = (TextView) findViewById(R.id.begincalculator);
		begincalculator.setOnClickListener(onClick);

		scrollview = (ScrollView) findViewById(R.id.scrollview);
		resultlayout = (LinearLayout) findViewById(R.id.resultlayout);
		etresultspecprice = (EditText) findViewById(R.id.etresultspecprice);
		// Setting IME_ACTION_DONE makes the keyboard's action key report DONE, which is the only
		// action the listener at 189 handles.
		etresultspecprice.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// 强制弹出键盘
		llPrice = (LinearLayout) findViewById(R.id.speclayout);
		// Tapping anywhere on the price row focuses the entry field and toggles the soft keyboard,
		// so the small field need not be hit exactly.
		llPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etspecprice.requestFocus();
				InputMethodManager imm = (InputMethodManager) etspecprice.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		rlPrice = (RelativeLayout) findViewById(R.id.rl_price);
		rlPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etresultspecprice.requestFocus();
				InputMethodManager imm = (InputMethodManager) etresultspecprice.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		etresultspecprice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Unparseable text falls back to 0, which the range check below then rejects.
					int result = StringHelper.getInt(etresultspecprice.getText().toString(), 0);
					// Accepted prices are 1 to 99,999,999; for example, 0 or 100000000 show the
					// toast and leave mSpecPrice unchanged.
					if (result > 0 && result < 100000000) {
						mainActivity.mSpecPrice = result;
						mainActivity.setInsuranceData();
						setItemText();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etresultspecprice.getWindowToken(), 0);
					} else {
						toast("请输入合理价格");
					}
					// DONE is consumed in both branches; on rejection the keyboard is not hidden,
					// so the user can correct the value.
					return true;
				}
				return false;
			}
		});

		tvforcecost = (TextView) findViewById(R.id.tvforcecost);
		compulsorylayout = (RelativeLayout) findViewById(R.id.compulsorylayout);
		// These four rows open coverage dialogs; setItemText later makes three of them clickable
		// only while their item is enabled.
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

		// Registered after all ten switches are found, since the shared listener may touch any of
		// them through setItemText.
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
	 * Tabs set mCurrentIndex, recompute and redraw. Coverage rows open an InsuranceView tagged
	 * with a type code (200, 300, 400 or 500), and onInsuranceSelect uses that code to decide
	 * which parent field to update.
	 */
	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			InsuranceView dialog;
			switch (v.getId()) {
			case R.id.tvhighvalue:
				// All tabs are reset to grey first, so only the tapped one ends up highlighted.
				initSecondTitleBg();
				tvhighvalue.setTextColor(getResources().getColor(R.color.white));
				tvhighvalue.setBackgroundColor(getResources().getColor(R.color.orange_bg));
				mainActivity.mCurrentIndex = 0;
				mainActivity.setInsuranceData();
				setItemText();
				hideSoft();
				// Switches are hidden on the preset tabs 0 to 2 and shown only on the custom tab.
				setCustomBtnVisibility(View.GONE);
				break;
			case R.id.tvuseful:
				initSecondTitleBg();
				tvuseful.setTextColor(getResources().getColor(R.color.white));
				tvuseful.setBackgroundColor(getResources().getColor(R.color.orange_bg));
				mainActivity.mCurrentIndex = 1;
				mainActivity.setInsuranceData();
				setItemText();
				hideSoft();
				setCustomBtnVisibility(View.GONE);
				break;
			case R.id.tvallprotect:
				initSecondTitleBg();
				tvallprotect.setTextColor(getResources().getColor(R.color.white));
				tvallprotect.setBackgroundColor(getResources().getColor(R.color.orange_bg));
				mainActivity.mCurrentIndex = 2;
				mainActivity.setInsuranceData();
				setItemText();
				hideSoft();
				setCustomBtnVisibility(View.GONE);
				break;
			case R.id.tvcustom:
				initSecondTitleBg();
				tvcustom.setTextColor(getResources().getColor(R.color.white));
				tvcustom.setBackgroundColor(getResources().getColor(R.color.orange_bg));
				mainActivity.mCurrentIndex = 3;
				mainActivity.setInsuranceData();
				setItemText();
				hideSoft();
				setCustomBtnVisibility(View.VISIBLE);
				break;
			case R.id.begincalculator:
				begincalculator();
				break;
			case R.id.compulsorylayout:
				dialog = new InsuranceView(CalculatorInsuranceActivity.this, R.style.confirmDialogStyle);
				dialog.setOnInsuranceSelectListener(onInsuranceSelect);
				// The dialog gets the type code, the current compulsory value and the two-entry
				// option list parsed from the inline JSON.
				dialog.setDataList(200, mainActivity.compulsory, DataHelper.getInstance().getInsuranceList(
						"{\"result\":{\"list\":[{\"name\":\"家用6座以下\",\"value\":\"950\"},{\"name\":\"家用6座以上\",\"value\":\"1100\"}]}}"));
				dialog.show();
				hideSoft();
				break;
			case R.id.thirdpartlayout:
				dialog = new InsuranceView(CalculatorInsuranceActivity.this, R.style.confirmDialogStyle);
				dialog.setOnInsuranceSelectListener(onInsuranceSelect);
				// The third-party option table and the per-tab array passed as the current value
				// both depend on which compulsory value (950 or 1100) is selected.
				switch (mainActivity.compulsory) {
				case 950:
					dialog.setDataList(300, mainActivity.thirdpart[mainActivity.mCurrentIndex], DataHelper
							.getInstance().getInsuranceList("{\"result\":{\"list\":[{\"name\":\"5万\",\"value\":\"516\"},{\"name\":\"10万\",\"value\":\"746\"},{\"name\":\"20万\",\"value\":\"924\"},{\"name\":\"50万\",\"value\":\"1252\"},{\"name\":\"100万\",\"value\":\"1630\"}]}}"));
					break;
				case 1100:
					dialog.setDataList(300, mainActivity.thirdpart_sixabove[mainActivity.mCurrentIndex], DataHelper
							.getInstance().getInsuranceList("{\"result\":{\"list\":[{\"name\":\"5万\",\"value\":\"478\"},{\"name\":\"10万\",\"value\":\"674\"},{\"name\":\"20万\",\"value\":\"821\"},{\"name\":\"50万\",\"value\":\"1094\"},{\"name\":\"100万\",\"value\":\"1425\"}]}}"));
					break;
				}
				dialog.show();
				hideSoft();
				break;
			case R.id.glasslayout:
				// The glass dialog is not offered on tab index 1; the click does nothing there.
				if (mainActivity.mCurrentIndex != 1) {
					ArrayList<InsuranceEntity> glassList = new ArrayList<InsuranceEntity>();
					// The two glass options are built from the parent's initGlass for the true and
					// false cases rather than from a fixed list.
					glassList.add(new InsuranceEntity("国产", mainActivity.initGlass(true)));
					glassList.add(new InsuranceEntity("进口", mainActivity.initGlass(false)));
					dialog = new InsuranceView(CalculatorInsuranceActivity.this, R.style.confirmDialogStyle);
					dialog.setOnInsuranceSelectListener(onInsuranceSelect);
					dialog.setDataList(400, mainActivity.glass[mainActivity.mCurrentIndex], glassList);
					dialog.show();
					hideSoft();
				}
				break;
			case R.id.bodyscratcheslayout:
				// This default list is kept when no tier below matches, for example when
				// mSpecPrice is 0.
				String str = "{\"result\":{\"list\":[{\"name\":\"2千\",\"value\":\"400\"},{\"name\":\"5千\",\"value\":\"570\"},{\"name\":\"1万\",\"value\":\"760\"},{\"name\":\"2万\",\"value\":\"1140\"}]}}";
				// Price tiers choose the table: 250000 uses the first, 400000 the second (300000
				// to 500000 inclusive), and 600000 the third.
				if (mainActivity.mSpecPrice > 0 && mainActivity.mSpecPrice < 300000) {
					str = "{\"result\":{\"list\":[{\"name\":\"2千\",\"value\":\"400\"},{\"name\":\"5千\",\"value\":\"570\"},{\"name\":\"1万\",\"value\":\"760\"},{\"name\":\"2万\",\"value\":\"1140\"}]}}";
				} else if (mainActivity.mSpecPrice >= 300000 && mainActivity.mSpecPrice <= 500000) {
					str = "{\"result\":{\"list\":[{\"name\":\"2千\",\"value\":\"585\"},{\"name\":\"5千\",\"value\":\"900\"},{\"name\":\"1万\",\"value\":\"1170\"},{\"name\":\"2万\",\"value\":\"1780\"}]}}";
				} else if (mainActivity.mSpecPrice > 500000 && mainActivity.mSpecPrice <= 99999999) {
					str = "{\"result\":{\"list\":[{\"name\":\"2千\",\"value\":\"850\"},{\"name\":\"5千\",\"value\":\"1100\"},{\"name\":\"1万\",\"value\":\"1500\"},{\"name\":\"2万\",\"value\":\"2250\"}]}}";
				}
				dialog = new InsuranceView(CalculatorInsuranceActivity.this, R.style.confirmDialogStyle);
				dialog.setOnInsuranceSelectListener(onInsuranceSelect);
				dialog.setDataList(500, mainActivity.bodyscratches[mainActivity.mCurrentIndex],
						DataHelper.getInstance().getInsuranceList(str));
				dialog.show();
				hideSoft();
				break;
			}
		}
	};

	/**
	 * Stores the chosen value for the dialog's type code, then recomputes and redraws. Glass and
	 * body-scratch values are stored per tab index; compulsory is a single value.
	 */
	private OnInsuranceSelectListener onInsuranceSelect = new OnInsuranceSelectListener() {
		@Override
		public void onInsuranceSelect(int type, String selectName, int selectValue) {
			ArrayList<InsuranceEntity> sList;
			switch (type) {
			case 200:
				mainActivity.compulsory = selectValue;
				// This text is overwritten by setItemText two lines later with the comma-formatted
				// value.
				tvcompulsory.setText(mainActivity.compulsory + "");
				mainActivity.setInsuranceData();
				setItemText();
				break;
			case 300:
				// For type 300 the passed selectValue is ignored. The chosen name is looked up in
				// both third-party tables, so choosing 20万 sets thirdpart to 924 and
				// thirdpart_sixabove to 821 for the current tab. This keeps both tables consistent
				// if compulsory is later switched.
				sList = DataHelper.getInstance().getInsuranceList("{\"result\":{\"list\":[{\"name\":\"5万\",\"value\":\"516\"},{\"name\":\"10万\",\"value\":\"746\"},{\"name\":\"20万\",\"value\":\"924\"},{\"name\":\"50万\",\"value\":\"1252\"},{\"name\":\"100万\",\"value\":\"1630\"}]}}");
				for (int i = 0; i < sList.size(); i++) {
					if (sList.get(i).getName().equals(selectName)) {
						mainActivity.thirdpart[mainActivity.mCurrentIndex] = sList.get(i).getValue();
					}
				}
				ArrayList<InsuranceEntity> bList = DataHelper.getInstance().getInsuranceList(
						"{\"result\":{\"list\":[{\"name\":\"5万\",\"value\":\"478\"},{\"name\":\"10万\",\"value\":\"674\"},{\"name\":\"20万\",\"value\":\"821\"},{\"name\":\"50万\",\"value\":\"1094\"},{\"name\":\"100万\",\"value\":\"1425\"}]}}");
				for (int i = 0; i < bList.size(); i++) {
					if (bList.get(i).getName().equals(selectName)) {
						mainActivity.thirdpart_sixabove[mainActivity.mCurrentIndex] = bList.get(i).getValue();
					}
				}
				mainActivity.setInsuranceData();
				setItemText();
				break;
			case 400:
				// Only the entry for the active tab changes, so each plan tab keeps its own glass
				// and body-scratch choice.
				mainActivity.glass[mainActivity.mCurrentIndex] = selectValue;
				mainActivity.setInsuranceData();
				setItemText();
				break;
			case 500:
				mainActivity.bodyscratches[mainActivity.mCurrentIndex] = selectValue;
				mainActivity.setInsuranceData();
				setItemText();
				break;
			}
		}
	};

	/**
	 * Puts all four tabs into the unselected grey style; callers then highlight one.
	 */
	private void initSecondTitleBg() {
		Resources rs = getResources();
		tvhighvalue.setTextColor(rs.getColor(R.color.grey_txt));
		tvuseful.setTextColor(rs.getColor(R.color.grey_txt));
		tvallprotect.setTextColor(rs.getColor(R.color.grey_txt));
		tvcustom.setTextColor(rs.getColor(R.color.grey_txt));

		tvhighvalue.setBackgroundDrawable(rs.getDrawable(R.drawable.bt_snav_center_grey_xml));
		tvuseful.setBackgroundDrawable(rs.getDrawable(R.drawable.bt_snav_center_grey_xml));
		tvallprotect.setBackgroundDrawable(rs.getDrawable(R.drawable.bt_snav_center_grey_xml));
		tvcustom.setBackgroundDrawable(rs.getDrawable(R.drawable.bt_snav_center_grey_xml));
	}

	/**
	 * Purely displays parent state, so it must run after setInsuranceData or it shows stale
	 * premiums. It also re-syncs row clickability and switch positions with the enable flags.
	 */
	private void setItemText() {
		tvcompulsory.setText(StringHelper.addComma(mainActivity.compulsory + ""));
		// The third-party figure comes from the getter that matches the selected compulsory value;
		// for any other value the old text is left in place.
		switch (mainActivity.compulsory) {
		case 950:
			tvthirdpart.setText(StringHelper.addComma((mainActivity.getThirdpart()) + ""));
			break;
		case 1100:
			tvthirdpart.setText(StringHelper.addComma((mainActivity.getThirdpartSixabove()) + ""));
			break;
		}
		tvlost.setText(StringHelper.addComma(mainActivity.lost + ""));
		tvrob.setText(StringHelper.addComma(mainActivity.rob + ""));
		tvglass.setText(StringHelper.addComma(mainActivity.getGlass() + ""));
		tvnaturalloss.setText(StringHelper.addComma(mainActivity.naturalloss + ""));
		tvnondeductible.setText(StringHelper.addComma(mainActivity.nondeductible[mainActivity.mCurrentIndex] + ""));
		// These two are shown without comma formatting, unlike the other amounts.
		tvnonehadliability.setText(mainActivity.nonehadliability[mainActivity.mCurrentIndex] + "");
		tvpassengerliability.setText(mainActivity.passengerliability[mainActivity.mCurrentIndex] + "");
		tvbodyscratches.setText(StringHelper.addComma(mainActivity.getBodyscratches() + ""));
		tvwading.setText(StringHelper.addComma(mainActivity.wading[mainActivity.mCurrentIndex] + ""));
		tvbusinessinsuranceprice.setText(StringHelper.addComma(mainActivity.businessinsuranceprice + ""));
		tvtotalprice.setText(StringHelper.addComma(mainActivity.insuranceprice + ""));
		// The discounted total is 90% truncated to an int: 5555 gives 4999.5, which is shown as
		// 4,999.
		tvtotalpricediscount.setText(StringHelper.addComma((int) (mainActivity.insuranceprice * 0.9) + ""));
		tvforcecost.setText(StringHelper.addComma(mainActivity.compulsory + ""));

		// A disabled item's row stops responding to taps, so its dialog cannot be opened while it
		// is off.
		thirdpartlayout.setClickable(mainActivity.thirdpartEnable);
		glasslayout.setClickable(mainActivity.glassEnable);
		bodyscratcheslayout.setClickable(mainActivity.bodyscratchesEnable);

		// Switch positions are forced to match the flags after every redraw.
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
	 * Uses the result field's window token; both price fields sit in the same window.
	 */
	private void hideSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etresultspecprice.getWindowToken(), 0);
	}

	/**
	 * Returns to the entry screen with no car and no price. It clears isBegin, so onResume also
	 * shows the entry screen, and it hides the parent's clear control that begincalculator showed.
	 */
	private void reset() {
		mainActivity.isBegin = false;
		mainActivity.mSpecId = 0;
		mainActivity.mSpecName = "";
		mainActivity.mSpecPrice = 0;
		chooselayout.setVisibility(View.VISIBLE);
		scrollview.setVisibility(View.GONE);
		etspecprice.setText("");
		hideSoft();
		mainActivity.tvclear.setVisibility(View.INVISIBLE);
	}

	/**
	 * Applies one visibility to all ten switches; called with VISIBLE only for the custom tab.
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

	/**
	 * Rebuilds the screen from the parent's state, because the parent may have changed it while
	 * this page was paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A price of 0 means none has been set, so the fields are left blank instead of showing
		// "0".
		etspecprice.setText(mainActivity.mSpecPrice == 0 ? "" : mainActivity.mSpecPrice + "");
		etresultspecprice.setText(mainActivity.mSpecPrice == 0 ? "" : mainActivity.mSpecPrice + "");
		// Premiums are recomputed only when a calculation has started; otherwise the entry screen
		// is shown untouched.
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
		// Re-highlights the tab stored in mCurrentIndex, with the same styling and switch
		// visibility as a tap on it.
		switch (mainActivity.mCurrentIndex) {
		case 0:
			tvhighvalue.setTextColor(getResources().getColor(R.color.white));
			tvhighvalue.setBackgroundColor(getResources().getColor(R.color.orange_bg));
			setCustomBtnVisibility(View.GONE);
			break;
		case 1:
			tvuseful.setTextColor(getResources().getColor(R.color.white));
			tvuseful.setBackgroundColor(getResources().getColor(R.color.orange_bg));
			setCustomBtnVisibility(View.GONE);
			break;
		case 2:
			tvallprotect.setTextColor(getResources().getColor(R.color.white));
			tvallprotect.setBackgroundColor(getResources().getColor(R.color.orange_bg));
			setCustomBtnVisibility(View.GONE);
			break;
		case 3:
			tvcustom.setTextColor(getResources().getColor(R.color.white));
			tvcustom.setBackgroundColor(getResources().getColor(R.color.orange_bg));
			setCustomBtnVisibility(View.VISIBLE);
			break;
		}
		// Re-registered on each resume so the parent's reset action targets this page. The reset
		// runs only after the user confirms the dialog.
		mainActivity.setResetOnClickListener(new CalculatorMainActivity.ResetOnClickListener() {
			@Override
			public void onClick() {
				ConfirmDialog confirmDialog = new ConfirmDialog(CalculatorInsuranceActivity.this,
						R.style.confirmDialogStyle);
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
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks leave all state unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_CAR_ACTIVITY:
				mainActivity.mSpecId = data.getIntExtra("specId", 0);
				mainActivity.mSpecName = data.getStringExtra("seriesName") + " " + data.getStringExtra("specName");
				// The price arrives as text in units of 万 (10,000); for example, "15万" becomes 15
				// and then 150000. Unparseable text becomes 0.
				mainActivity.mSpecPrice = (int) (StringHelper.getFloat(data.getStringExtra("specPrice").replace("万", ""),
						0) * 10000);
				// The entry field is set first because begincalculator reads the price from it,
				// not from mSpecPrice.
				etspecprice.setText(mainActivity.mSpecPrice == 0 ? "" : mainActivity.mSpecPrice + "");
				mainActivity.initData();
				begincalculator();
				break;
			// This request code only updates the shared car data; it neither recalculates nor
			// refreshes the fields, leaving that to onResume.
			case SELECT_CAR_ACTIVITY_AGAIN:
				mainActivity.mSpecId = data.getIntExtra("specId", 0);
				mainActivity.mSpecName = data.getStringExtra("seriesName") + " " + data.getStringExtra("specName");
				mainActivity.mSpecPrice = (int) (StringHelper.getFloat(data.getStringExtra("specPrice").replace("万", ""),
						0) * 10000);
				break;
			}
		}
	}

	/**
	 * Starts a calculation from the entry field: it validates the price, switches to the result
	 * screen, resets and recomputes the parent's data, and redraws.
	 */
	private void begincalculator() {
		String priceTxt = etspecprice.getText().toString();
		// An empty field and an out-of-range value get different toasts.
		if (priceTxt.equals("")) {
			toast("请输入价格");
		} else if (StringHelper.getInt(priceTxt, 0) > 0 && StringHelper.getInt(priceTxt, 0) < 100000000) {
			mainActivity.isBegin = true;
			chooselayout.setVisibility(View.GONE);
			scrollview.setVisibility(View.VISIBLE);
			mainActivity.mSpecPrice = StringHelper.getInt(etspecprice.getText().toString(), 0);
			// Copies the accepted price into the result screen's field so both fields agree.
			etresultspecprice.setText(mainActivity.mSpecPrice + "");
			// initData runs before setInsuranceData, so every fresh calculation starts from the
			// parent's initial values rather than from earlier edits.
			mainActivity.initData();
			mainActivity.setInsuranceData();
			setItemText();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etresultspecprice.getWindowToken(), 0);
			// Shows the parent's clear control; reset hides it again.
			mainActivity.tvclear.setVisibility(View.VISIBLE);
		} else {
			toast("请输入合理价格");
		}
	}

	/**
	 * Left empty; nothing on this page reacts to request results.
	 */
	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] args) {
	}

	/**
	 * Left empty; request errors are not surfaced on this page.
	 */
	@Override
	protected void onRequestError(int requestCode, int errorNo, String message, Object[] args) {
	}
}
