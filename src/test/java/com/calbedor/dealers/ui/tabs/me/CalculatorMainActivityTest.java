/*
 * Tests the car cost calculator. A parent CalculatorMainActivity hosts the all, credit and
 * insurance tabs. child builds each tab's activity with that parent set, and the parent's fields
 * mSpecPrice and wadingEnable are checked as shared state. calculate types a price and taps the
 * start button; pick selects a row in the latest option dialog. The expected figures follow the
 * worked sums in the class comment. The travel tax is recomputed in setUp from
 * SystemHelper.getEffectiveMonth, and n formats numbers with comma grouping as the screens show
 * them.
 */
package com.calbedor.dealers.ui.tabs.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.util.SystemHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * The three calculators. Price 200000, 950 compulsory, preset 自定义 with every item on (the defaults): purchase tax
 * (int)(200000/1.17*0.1+0.5)=17094, third party 746, lost 2176+459, rob 901+102, glass/natural loss 300, passengers 250,
 * wading 150, no-fault (int)(746*0.2+0.5)=149, non-deductible (int)((746+2635+1003+250+150)*0.2+0.5)=957, scratches 400:
 * commercial 6890; travel tax 480 × the months left in the year / 12.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorMainActivityTest {

	/**
	 * The parent calculator that every child built by child is attached to.
	 */
	private CalculatorMainActivity main;
	private int traveltax;

	@Before
	public void setUp() {
		TestSupport.reset();
		main = Robolectric.buildActivity(CalculatorMainActivity.class).setup().get();
		// The default 480 a year is prorated and rounded: with 6 effective months,
		// (int)(480*0.5+0.5)=240.
		traveltax = (int) (480 * (SystemHelper.getEffectiveMonth() / 12f) + 0.5);
	}

	/** The tab's child activity, built from the tab's own intent with the calculator as its parent (Robolectric's TabHost starts none). */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T child(String tag) throws Exception {
		// The tab spec's content intent names the child class; Class.forName loads it, so T
		// matches the caller's cast.
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		// The parent is set before setup, so the child's whole lifecycle runs with main as its
		// parent.
		shadowOf(c.get()).setParent(main);
		return c.setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String n(int value) {
		// Locale.US gives comma grouping whatever the device locale, so 17094 becomes "17,094".
		return String.format(Locale.US, "%,d", value);
	}

	/**
	 * Returns the same activity, so a test can build a tab and calculate in one expression.
	 */
	private static <T extends Activity> T calculate(T a, String price) {
		((EditText) a.findViewById(R.id.etspecprice)).setText(price);
		a.findViewById(R.id.begincalculator).performClick();
		return a;
	}

	/** Picks an option of the InsuranceView the last tap opened. */
	private static void pick(int position) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvinsurance)).performItemClick(null, position, position);
	}

	@Test
	public void allTabComputesEachFigureFromPrice() throws Exception {
		CalculatorAllActivity all = calculate((CalculatorAllActivity) child("all"), "200000");
		assertEquals(View.VISIBLE, all.findViewById(R.id.scrollview).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtClear).getVisibility());
		assertEquals("17,094", text(all, R.id.tvpurchasetax));
		assertEquals("500", text(all, R.id.etcardfee));
		assertEquals(n(traveltax), text(all, R.id.tvtraveltax));
		assertEquals("950", text(all, R.id.tvcompulsory));
		// Ten items joined in one string, in the order: third party, lost, rob, glass, natural
		// loss, non-deductible, no-fault, passengers, scratches, wading.
		assertEquals("746 2,635 1,003 300 300 957 149 250 400 150", text(all, R.id.tvthirdpart) + " " + text(all, R.id.tvlost) + " "
				+ text(all, R.id.tvrob) + " " + text(all, R.id.tvglass) + " " + text(all, R.id.tvnaturalloss) + " "
				+ text(all, R.id.tvnondeductible) + " " + text(all, R.id.tvnonehadliability) + " " + text(all, R.id.tvpassengerliability)
				+ " " + text(all, R.id.tvbodyscratches) + " " + text(all, R.id.tvwading));
		assertEquals("6,890", text(all, R.id.tvbusinessinsuranceprice));
		// Must-cost is purchase tax + card fee 500 + travel tax + compulsory 950; the total adds
		// commercial 6890 and the price.
		assertEquals(n(17094 + 500 + traveltax + 950), text(all, R.id.tvmustcostprice));
		assertEquals(n(17094 + 500 + traveltax + 950 + 6890 + 200000), text(all, R.id.tvtotalprice));

		// 高价值: no wading, no non-deductible, passengers 50: 746+2635+1003+300+300+149+50+400
		all.findViewById(R.id.tvhighvalue).performClick();
		assertEquals("5,583", text(all, R.id.tvbusinessinsuranceprice));
		// The high-value preset also hides the glass switch.
		assertEquals(View.GONE, all.findViewById(R.id.offbglass).getVisibility());
		// a new result price: tax (int)(300000/1.17*0.1+0.5), lost 3264+459
		((EditText) all.findViewById(R.id.etresultspecprice)).setText("300000");
		assertEquals("25,641", text(all, R.id.tvpurchasetax));
		assertEquals("3,723", text(all, R.id.tvlost));
	}

	@Test
	public void customSwitchesDropItemsAndAreKept() throws Exception {
		CalculatorAllActivity all = calculate((CalculatorAllActivity) child("all"), "200000");
		all.findViewById(R.id.offbwading).performClick();
		// wading 0, non-deductible (int)((746+2635+1003+250)*0.2+0.5)=927
		assertEquals("0", text(all, R.id.tvwading));
		assertEquals("927", text(all, R.id.tvnondeductible));
		// 6890 less wading 150 and less non-deductible 957-927=30 gives 6710.
		assertEquals("6,710", text(all, R.id.tvbusinessinsuranceprice));
		// A fresh calculator reads wadingEnable as false, so the switch's state outlives the
		// activity.
		assertFalse(Robolectric.buildActivity(CalculatorMainActivity.class).setup().get().wadingEnable);
	}

	@Test
	public void pickersSetTravelTaxCompulsoryAndThirdParty() throws Exception {
		CalculatorAllActivity all = calculate((CalculatorAllActivity) child("all"), "200000");
		all.findViewById(R.id.traveltaxlayout).performClick();
		pick(3);// 2.0-2.5L(含) 900 a year
		// The picked 900 is prorated by the same months/12 formula as the default.
		assertEquals(n((int) (900 * (SystemHelper.getEffectiveMonth() / 12f) + 0.5)), text(all, R.id.tvtraveltax));

		all.findViewById(R.id.compulsorylayout).performClick();
		pick(1);// 家用6座以上 1100: third party 674, lost 2176+550, rob 748+119, no-fault 135, non-deductible 933
		assertEquals("1,100", text(all, R.id.tvcompulsory));
		assertEquals("674 2,726 867 135 933", text(all, R.id.tvthirdpart) + " " + text(all, R.id.tvlost) + " " + text(all, R.id.tvrob)
				+ " " + text(all, R.id.tvnonehadliability) + " " + text(all, R.id.tvnondeductible));
		// 674+2726+867+300+300+933+135+250+400+150 = 6735.
		assertEquals("6,735", text(all, R.id.tvbusinessinsuranceprice));

		all.findViewById(R.id.thirdpartlayout).performClick();
		pick(3);// 50万: 1094 for 6 seats and more
		assertEquals("1,094", text(all, R.id.tvthirdpart));
	}

	@Test
	public void importedGlassIsAddedToTheCommercialSum() throws Exception {
		CalculatorAllActivity all = calculate((CalculatorAllActivity) child("all"), "200000");
		all.findViewById(R.id.glasslayout).performClick();
		pick(1);// 进口: (int)(200000*0.0025+0.5)=500 instead of 300
		assertEquals("500", text(all, R.id.tvglass));
		// 7090 is 6890 with the glass 200 higher; the total uses the new sum.
		assertEquals("7,090", text(all, R.id.tvbusinessinsuranceprice));
		assertEquals(n(17094 + 500 + traveltax + 950 + 7090 + 200000), text(all, R.id.tvtotalprice));
	}

	@Test
	public void cardFeeClearedThenTypedKeepsWhatIsTyped() throws Exception {
		CalculatorAllActivity all = calculate((CalculatorAllActivity) child("all"), "200000");
		EditText fee = (EditText) all.findViewById(R.id.etcardfee);
		fee.getText().clear();// the user deletes 500, then types 8 at the cursor
		// Clearing and then inserting at the cursor mimics typing. The value 8 shows the emptied
		// field is not refilled with 500 before the insert.
		fee.getText().insert(fee.getSelectionStart(), "8");
		assertEquals("8", fee.getText().toString());
		assertEquals(n(17094 + 8 + traveltax + 950), text(all, R.id.tvmustcostprice));
	}

	@Test
	public void priceChecksAndClear() throws Exception {
		CalculatorAllActivity all = child("all");
		// Clear before any price is calculated opens no confirm dialog.
		main.findViewById(R.id.txtClear).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		calculate(all, "");
		// Empty and zero prices get different toasts, and the result view stays hidden.
		assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
		calculate(all, "0");
		assertEquals("请输入合理价格", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, all.findViewById(R.id.scrollview).getVisibility());

		calculate(all, "200000");
		((EditText) all.findViewById(R.id.etcardfee)).setText("800");
		assertEquals(n(17094 + 800 + traveltax + 950), text(all, R.id.tvmustcostprice));

		main.findViewById(R.id.txtClear).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定恢复为默认状态？", ((TextView) confirm.findViewById(R.id.tvmsg)).getText().toString());
		// Confirming resets everything: the choose layout returns, the price field and
		// main.mSpecPrice clear, and the clear button hides.
		confirm.findViewById(R.id.oklayout).performClick();
		assertEquals(View.VISIBLE, all.findViewById(R.id.chooselayout).getVisibility());
		assertEquals("", text(all, R.id.etspecprice));
		assertEquals(0, main.mSpecPrice);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.txtClear).getVisibility());
	}

	@Test
	public void creditTabComputesPaymentsForFirstPayAndYears() throws Exception {
		// Tapping tvcredit switches the host to the credit tab.
		main.findViewById(R.id.tvcredit).performClick();
		assertEquals("credit", main.getTabHost().getCurrentTabTag());
		CalculatorCreditActivity credit = calculate((CalculatorCreditActivity) child("credit"), "200000");
		int must = 17094 + 500 + traveltax + 950;
		// 30 %, 3 years at 6.65 %: 140000 over 36 months
		assertEquals("60,000", text(credit, R.id.tvfirstpaymoney));
		// Down payment adds must-cost and commercial insurance to the 60000 first payment.
		assertEquals(n(60000 + must + 6890), text(credit, R.id.tvdownpamentprice));
		assertEquals("4,300", text(credit, R.id.tvmonthprice));
		assertEquals(n(60000 + must + 6890 + 4300 * 36), text(credit, R.id.tvtotalprice));
		// The extra cost of the loan: 4300×36 = 154800, less the 140000 financed.
		assertEquals("14,800", text(credit, R.id.tvmoreprice));

		credit.findViewById(R.id.radio2_year5).performClick();// 6.9 %
		assertEquals("月供(60个月)", text(credit, R.id.tvmonth));
		assertEquals("2,766", text(credit, R.id.tvmonthprice));
		credit.findViewById(R.id.firstpaylayout).performClick();
		pick(2);// 50%
		assertEquals("首付比例(50%)", text(credit, R.id.lbfirstpay));
		assertEquals("1,975", text(credit, R.id.tvmonthprice));
		// At 50% over 60 months, 100000 is financed: 1975×60 = 118500, so 18500 more.
		assertEquals("18,500", text(credit, R.id.tvmoreprice));
	}

	@Test
	public void insuranceTabSumsCompulsoryAndCommercial() throws Exception {
		CalculatorInsuranceActivity insurance = calculate((CalculatorInsuranceActivity) child("insurance"), "200000");
		assertEquals("950", text(insurance, R.id.tvforcecost));
		assertEquals("6,890", text(insurance, R.id.tvbusinessinsuranceprice));
		// The total is compulsory 950 plus commercial 6890.
		assertEquals("7,840", text(insurance, R.id.tvtotalprice));
		assertEquals("7,056", text(insurance, R.id.tvtotalpricediscount));
	}
}
