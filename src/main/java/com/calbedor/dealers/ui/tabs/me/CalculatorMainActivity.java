/*
 * Models a car cost calculator screen that hosts three tabs (all parameters, financing, insurance)
 * and holds, in public fields, every input and computed total for one vehicle price. onCreate
 * reads the price and name from the launching Intent and the per-item insurance switches from
 * InsuranceSp, then init builds the tabs and runs initData followed by setInsuranceData. initData
 * builds the price-based premium arrays; setInsuranceData recomputes the premiums, must-pay costs
 * and loan figures from them. Most premium arrays are indexed by mCurrentIndex (0 to 3), and index
 * 3 is the customizable plan whose items each collapse to 0 when their switch is off.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.util.InsuranceSp;
import com.calbedor.dealers.util.SystemHelper;

import java.util.LinkedList;

/**
 * 用车计算器主Activity主TabActivity
 * 
 */
public class CalculatorMainActivity extends TabActivity  {
	/**
	 * 清空管理类对象
	 */
	public ResetOnClickListener resetOnClickListener;
	/**
	 * 获取数据是否成功
	 */
	public boolean isBegin=false;
	/**
	 * 从哪里进入计算器
	 */
	
	public static enum From {
		/**
		 * Entry points into the calculator; nothing shown here reads these values.
		 */
		priceDetail, seriesSummary ,specSummary,priceList,tools,subSpec

};
		
	public String mSpecName = "";
	public int mSpecId = 0;
	/**
	 * Invoice price in whole currency units from the "specprice" extra; every premium, tax and
	 * loan figure below scales from it, and 0 keeps the reset action disabled.
	 */
	public int mSpecPrice = 0;

	private int beginIndex = 0;  // 开始tab所以值，0表示全部参数，1表示融资计算，2表示保险计算 */
	/**
	 * Selects the column read from each premium array; 3 is the only index where the enable flags
	 * take effect.
	 */
	public int mCurrentIndex = 3; // 当前tab所以值，0表示新车全损，1表示偷抢，2表示涉水，3表示自定义 */
	public int firstpay = 30; // 首付所占车价百分比，默认为30 */
	public int year=3;// 贷款年限
	public int cardfee = 500; // 上牌费用，默认为500 */
	/**
	 * Holds -1 until initData overwrites it with the month-prorated tax.
	 */
	public int traveltax = -1;// 车船使用税 */
	public int compulsory = 950;// 交强险1100表示6座(含)以上载客,1300表示6座(含)以上载货，950表示其他种类 */

	private TabHost mHost; // 主体标签布局 */

	public TextView tvclear; // 全部参数的清空标签,央视它是否可见 */
	private View imgBack;// 返回主页 */
	private TextView tvall, tvcredit, tvinsurance;// tab的三个标签 */
	private InsuranceSp insuranceSp;// 保险参数本地缓存类 */


	public int insuranceprice; // 全部保险合计 */
	public int businessinsuranceprice; // 商业保险合计 */

	public int naturalloss; // 自然损失险 */
	public int lost; // 盗抢险 */
	/**
	 * Four entries per plan; initData fills index 1 with 0, indices 0 and 3 with the
	 * domestic-glass rate and index 2 with the imported-glass rate.
	 */
	public int[] glass; // 玻璃险 */
	public int[] bodyscratches; // 车身划痕险 */
	public int[] thirdpart; // 第三者责任险(5座) */
	public int[] thirdpart_sixabove; // 第三者责任险(6座以上) */
	public int rob; // 司机座位责任险 */
	public int[] passengerliability; // 乘客责任险 */
	public int[] nonehadliability; // 无过责任险 */
	public int[] nondeductible; // 不计免赔特约险 */
	public int[] wading; // 涉水行驶险 */

	public int mustcost; // 必要花费(包含：购置税，上牌费，使用税，交强险) */
	public int firstpaycapital; // 首付车款 */
	public int firstpaymoney; // 首付合计 */
	public int monthmoney; // 每月还款额 */
	public int totalCredit; // 分期付款总额 */
	public int total; // 全款购车总价 */
	public int morepay; // 分期多花的钱 */

	public int purchasetax; // 购置税(含购置附加费10%) */

	boolean glassEnable = true;// 玻璃险 */
	boolean bodyscratchesEnable = true;// 车身划痕险 */
	boolean thirdpartEnable = true;// 第三者责任险  */
	boolean lostEnable = true;// 盗抢险 */
	boolean robEnable = true;// 司机座位责任险 */
	boolean naturallossEnable = true;// 自然损失险 */
	boolean nondeductibleEnable = true;// 不计免赔特约险 */
	boolean nonehadliabilityEnable = true;// 无过责任险 */
	boolean passengerliabilityEnable = true;// 乘客责任险 */
	boolean wadingEnable = true;// 涉水行驶险 */

	/* 按钮点击事件 */
	private OnClickListener onClick = new OnClickListener() {

		// Dispatches by view id; each tab case first resets all three labels through
		// initSecondTitleBg, then highlights the chosen one and switches the TabHost to it.
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.txtClear:

			
				// Reset runs only after init has seen a positive price and a listener has been
				// registered through setResetOnClickListener; otherwise the tap does nothing.
				if (isBegin&&resetOnClickListener!=null)
				{

					resetOnClickListener.onClick();

				}
			
				break;

			case R.id.tvall:// 切换到全部参数

				initSecondTitleBg();
				tvall.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.left_roll_orange));
				tvall.setTextColor(getResources().getColor(R.color.white));

				ChangeScreen(0);
				break;
			case R.id.tvcredit:// 切换到融资计算
				initSecondTitleBg();
				tvcredit.setBackgroundResource(R.color.orange_bg);
				tvcredit.setTextColor(getResources().getColor(R.color.white));

				ChangeScreen(1);
				break;
			case R.id.tvinsurance:// 切换到保险计算
				initSecondTitleBg();
				tvinsurance.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.right_roll_orange));
				tvinsurance.setTextColor(getResources().getColor(R.color.white));

				ChangeScreen(2);
				break;
			case R.id.img_back:// 返回
				// Hides the soft keyboard before finishing so it does not stay open over the
				// previous screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					finish();
				break;
			}
		}
	};

	/**
	 * The enable flags must be loaded before init, because setInsuranceData (called from init)
	 * reads them when it zeroes the custom-plan entries.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpecPrice = getIntent().getIntExtra("specprice", 0);
		// A missing "specname" extra becomes an empty string so later string use does not hit
		// null.
		mSpecName = getIntent().getStringExtra("specname") == null ? "" : getIntent().getStringExtra("specname");

		insuranceSp = new InsuranceSp(CalculatorMainActivity.this);
		glassEnable = insuranceSp.isGlassEnable();
		bodyscratchesEnable = insuranceSp.isBodyscratchesEnable();
		thirdpartEnable = insuranceSp.isThirdpartEnable();
		lostEnable = insuranceSp.isLostEnable();
		robEnable = insuranceSp.isRobEnable();
		naturallossEnable = insuranceSp.isNaturallossEnable();
		nondeductibleEnable = insuranceSp.isNondeductibleEnable();
		nonehadliabilityEnable = insuranceSp.isNonehadliabilityEnable();
		passengerliabilityEnable = insuranceSp.isPassengerliabilityEnable();
		wadingEnable = insuranceSp.isWadingEnable();

		this.setContentView(R.layout.more_calculatormain_activity);

		init();
	}

	/**
	 * Looks up views and wires clicks, adds the tabs, then computes the figures; initData has to
	 * run before setInsuranceData because the latter reads glass, bodyscratches and thirdpart and
	 * writes into nondeductible, all of which initData allocates.
	 */
	private void init() {

		tvclear = (TextView) findViewById(R.id.txtClear);
		tvclear.setOnClickListener(onClick);
		imgBack = findViewById(R.id.img_back);
		imgBack.setOnClickListener(onClick);

		tvall = (TextView) findViewById(R.id.tvall);
		tvall.setOnClickListener(onClick);
		tvcredit = (TextView) findViewById(R.id.tvcredit);
		tvcredit.setOnClickListener(onClick);
		tvinsurance = (TextView) findViewById(R.id.tvinsurance);
		tvinsurance.setOnClickListener(onClick);

		mHost = getTabHost();

		Intent allIntent = new Intent();
		allIntent.setClass(this, CalculatorAllActivity.class);
		mHost.addTab(buildTabSpec("all", 0, R.drawable.btn_back,
				allIntent));

		Intent creditIntent = new Intent();
		creditIntent.setClass(this, CalculatorCreditActivity.class);
		mHost.addTab(buildTabSpec("credit", 0, R.drawable.btn_back,
				creditIntent));

		Intent insuranceIntent = new Intent();
		insuranceIntent.setClass(this, CalculatorInsuranceActivity.class);
		mHost.addTab(buildTabSpec("insurance", 0, R.drawable.btn_back,
				insuranceIntent));

		// beginIndex stays 0 in this class, so the "all" tab is selected and highlighted at start.
		mHost.setCurrentTab(beginIndex);
		

		if (beginIndex == 0) {
			initSecondTitleBg();
			tvall.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.left_roll_orange));
			tvall.setTextColor(getResources().getColor(R.color.white));
		}
		if (beginIndex == 1) {
			initSecondTitleBg();
		}
		initData();
		setInsuranceData();
		// Without a positive price the calculator stays un-begun and the clear label's reset is
		// ignored.
		if (mSpecPrice>0) {
			isBegin=true;
		}

	}

	/**
	 * Creates a tab with an empty text label and the given drawable as its indicator, whose
	 * content is the activity started by the Intent.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {

		return mHost
				.newTabSpec(tag)
				.setIndicator("",
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * 根据车价计算默认车险等信息
	 */
	public void initData() {
		// Removes the 17% tax included in the price, then takes 10%; e.g. 117000 / 1.17 = 100000,
		// times 0.1 = 10000, plus 0.5 rounds to 10000.
		purchasetax = (int) ((mSpecPrice / 1.17) * 0.1 + 0.5); // 购置税的报价精确到元

		cardfee = 500;

		// Prorates a 480 annual tax by the months from SystemHelper; e.g. 6 months gives 480 * 0.5
		// = 240.
		traveltax = (int) (480 * (SystemHelper.getEffectiveMonth() / 12f) + 0.5);

		compulsory = 950;
			naturalloss = getNaturalloss();
		glass = new int[] { initGlass(true), 0,
				initGlass(false), initGlass(true) };
		thirdpart = new int[] { 746, 516, 924, 746 }; // 插入第三者责任险的值
															// (5座)
		thirdpart_sixabove = new int[] { 674, 478, 821, 674 }; // 第三者责任险(6座以上)

		// Scratch premium steps by price band: below 300000 gives 400, 300000 to 499999 gives 585,
		// and 500000 up to 99999999 gives 850; e.g. 350000 yields 585 in all four plans.
		if (mSpecPrice >=0 &&mSpecPrice<300000){
			bodyscratches = new int[] { 400, 400, 400, 400 }; 
		}else if(mSpecPrice>=300000&&mSpecPrice<500000){
			bodyscratches = new int[] { 585, 585, 585, 585 }; 
		}else if (mSpecPrice>=500000&&mSpecPrice<=99999999){
			bodyscratches = new int[] { 850, 850, 850, 850 }; 
		}
		
		// Wading cover is 0.075% of the price for plans 2 and 3; e.g. 200000 * 0.00075 = 150.
		wading = new int[] { 0, 0,
				(int) (mSpecPrice * 0.00075 + 0.5),
				(int) (mSpecPrice * 0.00075 + 0.5) };
		// Plans 0 and 1 keep 0 here; setInsuranceData later overwrites indices 2 and 3.
		nondeductible = new int[] { 0, 0, 0, 0 };

	}

	private int getNaturalloss() {
		
		// 0.15% of the price, rounded to whole units (e.g. 200000 gives 300), or 0 when the custom
		// plan has this item switched off.
		return mCurrentIndex==3&&!naturallossEnable?0:(int) (mSpecPrice * 0.0015 + 0.5);
	}

	/**
	 * 每次价格改变后计算默认车险等信息
	 */
	public void setInsuranceData() {
		// Rebuilt on every call so a previously zeroed custom entry is restored before the enable
		// flag is checked again.
		passengerliability = new int[] { 50, 0, 250, 250 }; // 乘客责任险的值
		if (!passengerliabilityEnable){

			passengerliability[3]=0;
		}
		purchasetax = (int) ((mSpecPrice / 1.17) * 0.1 + 0.5); // 购置税的报价精确到元
		naturalloss = getNaturalloss();
		wading = new int[] { 0, 0,
				(int) (mSpecPrice * 0.00075 + 0.5),
				(int) (mSpecPrice * 0.00075 + 0.5) };
		if (!wadingEnable){
			wading[3]=0;
		}
		// Only the 1100 and 950 compulsory values are handled; any other value hits default and
		// leaves the previous businessinsuranceprice and the old nonehadliability, lost and rob
		// values untouched.
		switch (compulsory) {
		case 1100:
			nonehadliability = new int[] { (int) (getThirdpartSixabove() * 0.2 + 0.5),
					0, (int) (getThirdpartSixabove() * 0.2 + 0.5),
					(int) (getThirdpartSixabove() * 0.2 + 0.5) };
			if (!nonehadliabilityEnable){
				nonehadliability[3]=0;
			}
			lost = getLostMoney();
			rob = getRobMoney();
			// Waiver premium is 20% of the listed covers for the current plan, written to both
			// plans 2 and 3; plans 0 and 1 keep the 0 set in initData.
			nondeductible[3] = nondeductible[2] =
					(int) ((getThirdpartSixabove() + lost + rob
							+ passengerliability[mCurrentIndex] + wading[mCurrentIndex]) * 0.2 + 0.5);
			if(!nondeductibleEnable){
				nondeductible[3]=0;
			}

			businessinsuranceprice = getThirdpartSixabove() + lost + rob
					+ 
					getGlass() + naturalloss + nondeductible[mCurrentIndex]
					+ nonehadliability[mCurrentIndex]
					+ passengerliability[mCurrentIndex]
					+ getBodyscratches() + wading[mCurrentIndex];

			break;
		case 950:
			nonehadliability = new int[] { (int) (getThirdpart() * 0.2 + 0.5), 0,
					(int) (getThirdpart() * 0.2 + 0.5),
					(int) (getThirdpart() * 0.2 + 0.5) };
			if (!nonehadliabilityEnable){
				nonehadliability[3]=0;
			}

			lost = getLostMoney();

			rob = getRobMoney();
		
			nondeductible[3] = nondeductible[2] =
					(int) ((getThirdpart() + lost + rob
							+ passengerliability[mCurrentIndex] + wading[mCurrentIndex]) * 0.2 + 0.5);
			if(!nondeductibleEnable){
				nondeductible[3]=0;
			}
			businessinsuranceprice = getThirdpart() + lost + rob
					+ getGlass() + naturalloss + nondeductible[mCurrentIndex]
					+ nonehadliability[mCurrentIndex]
					+ passengerliability[mCurrentIndex]
					+ getBodyscratches() + wading[mCurrentIndex];
			break;
		default:
			break;
		}
		
		// Adds purchase tax, plate fee, the prorated travel tax and the compulsory premium; total
		// then adds the business insurance and the price.
		mustcost = purchasetax + cardfee + traveltax + compulsory; // +purchasetax+卡牌费+车船使用税+(交强险)
		// +车船费+发票价+商业险总价
		total = mustcost + businessinsuranceprice + mSpecPrice;

		// Down payment on the car alone; with the default 30% and a price of 200000 this is 60000.
		firstpaycapital = (int) (mSpecPrice * (firstpay / 100.0) + 0.5); // 首付车款
		firstpaymoney = firstpaycapital + mustcost + businessinsuranceprice;
		monthmoney = getMonthMoney();// 本金是车价-首付车款
		// Loan total is the down payment plus year * 12 monthly installments; morepay is how much
		// more that is than paying in full.
		totalCredit = firstpaymoney + monthmoney * year * 12;
		morepay = totalCredit - total;
		insuranceprice = compulsory + businessinsuranceprice;
	}

	/**
	 * These accessors share one rule: custom plan with the item switched off returns 0, otherwise
	 * the entry for the current plan.
	 */
	int getBodyscratches(){
		
		
		return mCurrentIndex==3&&!bodyscratchesEnable?0:bodyscratches[mCurrentIndex];
	}
	int getGlass(){
		
		return mCurrentIndex==3&&!glassEnable?0:glass[mCurrentIndex];
	}
	int getThirdpartSixabove(){
		
		return mCurrentIndex==3&&!thirdpartEnable?0:thirdpart_sixabove[mCurrentIndex];
	}
	int getThirdpart(){
		
		return mCurrentIndex==3&&!thirdpartEnable?0:thirdpart[mCurrentIndex];
	}
	/**
	 * 把所有的标签背景全部设为普通
	 */
	private void initSecondTitleBg() {

		Resources rs = getResources();
		tvall.setTextColor(rs.getColor(R.color.black_txt));
		tvcredit.setTextColor(rs.getColor(R.color.black_txt));
		tvinsurance.setTextColor(rs.getColor(R.color.black_txt));

		tvall.setBackgroundDrawable(rs.getDrawable(R.drawable.bt_snav_normal));
		tvcredit.setBackgroundDrawable(rs
				.getDrawable(R.drawable.bt_snav_normal));
		tvinsurance.setBackgroundDrawable(rs
				.getDrawable(R.drawable.bt_snav_normal));

	}

	/**
	 * Maps 0, 1 and 2 to the tab tags added in init; other values leave the current tab unchanged.
	 */
	private void ChangeScreen(int arrow) {

		switch (arrow) {
		case 0:
			mHost.setCurrentTabByTag("all");
			break;
		case 1:
			mHost.setCurrentTabByTag("credit");
			break;
		case 2:
			mHost.setCurrentTabByTag("insurance");
			break;

		}
	}

	/**
	 * 计算分期付款月还款额
	 * 
	 * @return 月还款额
	 */
	private int getMonthMoney() {
		LinkedList<Float> rateList  = new LinkedList<Float>();
		rateList.add(0.0656f);
		rateList.add(0.0665f);
		rateList.add(0.0665f);
		rateList.add(0.0690f);
		rateList.add(0.0690f);
	
		// Annual rate chosen by loan term; year must lie in 1 to 5 because it indexes a five-entry
		// list.
		float rate = rateList.get(year-1);// 年利率
		
		// Standard equal-installment formula on price minus down payment with monthly rate rate /
		// 12 over year * 12 months; e.g. 70000 at 6.65% for 3 years comes to about 2150 per month.
		return (int) ((mSpecPrice - firstpaycapital)
				* (rate / 12f
				* Math.pow(1 + rate / 12f, year * 12))
				/ (Math.pow(1 + rate / 12f, year * 12) - 1) + 0.5);
	}
	/**
	 * 盗抢险计算方法
	 * @return 盗抢险
	 */
	private int getLostMoney() {
		// The switch only applies to the custom plan; plans 0 to 2 always include theft cover.
		if(mCurrentIndex==3&&!lostEnable){
			
			return 0;
		}
		// Theft premium is 1.088% of the price plus a fixed part that depends on the compulsory
		// type; e.g. 200000 with 950 gives 2176 + 459 = 2635.
		if (compulsory==1100){
			return (int)(mSpecPrice*0.01088+0.5)+550; //盗抢险
		}else{
			return (int)(mSpecPrice*0.01088+0.5)+459; //盗抢险
		}		
	}
	/**
	 * 司机座位责任险计算方法
	 * @return 司机座位责任险
	 */
	private int getRobMoney() {
		if(mCurrentIndex==3&&!robEnable){
			return 0;
		}
		// Both rate and fixed part differ by compulsory type; e.g. 200000 with 950 gives 901 + 102
		// = 1003.
		if (compulsory==1100){
			return (int)(mSpecPrice*0.00374+ 0.5)+119;
			}
		else{
			return (int)(mSpecPrice*0.004505+ 0.5)+102;
		}
	}
	/**
	 * 计算车辆家玻璃险
	 * @param isMadeInChina 是否国产玻璃
	 * @return 玻璃险
	 */
	int initGlass(boolean isMadeInChina){
		
		// Domestic glass is 0.15% of the price and imported glass 0.25%, each rounded to whole
		// units.
		if(isMadeInChina){
			return (int)(mSpecPrice*0.0015+0.5);
		}
		
		return (int)(mSpecPrice*0.0025+0.5);
		
	}
/**
 * Callback invoked by the clear label once the calculator has begun; a single registered instance
 * is kept in resetOnClickListener.
 */
public interface ResetOnClickListener{
	
	public void  onClick();
}
/**
 * 保存保险定制参数
 */
public void saveCustomInsuranceSp(){
	
	// Writes every enable flag back to InsuranceSp, mirroring the reads in onCreate so the custom
	// plan choices survive the next launch.
	insuranceSp.setGlassEnable(glassEnable);
	insuranceSp.setBodyscratchesEnable(bodyscratchesEnable);
	insuranceSp.setThirdpartEnable(thirdpartEnable);// 第三者责任险
												// (5座)
	insuranceSp.setLostEnable(lostEnable);
	insuranceSp.setRobEnable(robEnable);
	insuranceSp.setNaturallossEnable(naturallossEnable);// 自然损失险
	insuranceSp.setNondeductibleEnable(nondeductibleEnable);// 不计免赔特约险
	insuranceSp.setNonehadliabilityEnable(nonehadliabilityEnable);// 无过责任险
	insuranceSp.setPassengerliabilityEnable(passengerliabilityEnable);// 乘客责任险
	insuranceSp.setWadingEnable(wadingEnable);// 涉水行驶险
												
}

/**
 * Replaces any previously registered reset callback; passing null turns the clear label into a
 * no-op.
 */
public void setResetOnClickListener(ResetOnClickListener resetOnClickListener) {
	this.resetOnClickListener = resetOnClickListener;
}
}
