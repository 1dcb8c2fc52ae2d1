/*
 * Drives the mortgage calculator through its form and checks the figures and visible sections of
 * FloorCalculatorResult. It covers three cases: an equal-instalment commercial loan, an
 * equal-principal loan sized by house price and LTV, and a combined loan. Amounts are entered in
 * units of ten thousand, so 100 becomes 1000000.00元. The loan type is a spinner row: row 1 is
 * shown as 商业贷款, row 0 shows the pfund rate section, and row 2 shows both rates.
 */
package com.synozo.salewinner.ui.calculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The figures checked here were worked out by hand from the closed forms of the two repayments. */
public class FloorCalculatorActivityTest extends AppTestBase {

	@Before
	public void logInFirst() throws Exception {
		logIn("13200000002", "secret2");
	}

	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Chooses the loan type (row of tool_mortgage_loan_type) and the years, then computes. */
	private FloorCalculatorResult compute(FloorCalculatorActivity calculator, int loanType, String years) {
		((Spinner) calculator.findViewById(R.id.calc_loan_type)).setSelection(loanType);
		// Idling lets the spinner's selection be handled before the years are typed and the form
		// is submitted.
		shadowOf(Looper.getMainLooper()).idle();
		type(calculator, R.id.calc_years, years);
		calculator.findViewById(R.id.calc_submit).performClick();
		return follow(calculator, FloorCalculatorResult.class);
	}

	@Test
	public void aCommercialLoanInEqualInstalmentsFromTheMoreTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.v_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.more_calculator).performClick();
		FloorCalculatorActivity calculator = follow(main, FloorCalculatorActivity.class);
		calculator.findViewById(R.id.calc_submit).performClick();
		// Submitting without an amount stops at a toast asking for the loan total.
		assertEquals("请输入贷款总额", ShadowToast.getTextOfLatestToast());
		type(calculator, R.id.calc_amount, "100");
		FloorCalculatorResult result = compute(calculator, 1, "20");
		assertEquals("商业贷款", text(result, R.id.loan_type_textr));
		assertEquals("4.9%", text(result, R.id.business_rate_valuer));
		assertEquals("1000000.00元", text(result, R.id.loan_total_textr));
		// Twenty years give 240 monthly payments, here at a 4.9% rate.
		assertEquals("240月", text(result, R.id.months_textr));
		assertEquals("6544.44元", text(result, R.id.month_pay_textr));
		// 6544.44 times 240 is 1570665.60, so the 570665.72 interest comes from the unrounded
		// payment, about 6544.4405.
		assertEquals("570665.72元", text(result, R.id.pay_interest_textr));
		assertEquals("1570665.72元", text(result, R.id.pay_total_textr));
		assertEquals(true, shown(result, R.id.month_pay_lay) && shown(result, R.id.business_rate_value_lay));
		// Equal instalments show one monthly payment and no first-month figure, monthly detail,
		// pfund rate or LTV.
		assertEquals(false, shown(result, R.id.first_month_pay_lay) || shown(result, R.id.month_pay_detail)
				|| shown(result, R.id.pfund_rate_value_lay) || shown(result, R.id.ltv_lay));
	}

	@Test
	public void equalPrincipalByHousePriceAndLtvFallsMonthByMonth() throws Exception {
		FloorCalculatorActivity calculator = Robolectric.buildActivity(FloorCalculatorActivity.class).setup().get();
		((RadioButton) calculator.findViewById(R.id.calc_equal_principal)).setChecked(true);
		((RadioButton) calculator.findViewById(R.id.calc_by_price)).setChecked(true);
		type(calculator, R.id.calc_amount, "150");
		// An LTV entry of 7 gives a loan of seven tenths of the 1500000 price, which is 1050000,
		// leaving 450000 as the first payment.
		type(calculator, R.id.calc_ltv, "7");
		FloorCalculatorResult result = compute(calculator, 0, "30");
		assertEquals("房屋总价", text(result, R.id.house_price_textl));
		assertEquals("1050000.00元", text(result, R.id.loan_total_textr));
		assertEquals("450000.00元", text(result, R.id.first_pay_textr));
		// Principal is 1050000/360 = 2916.67 a month; the first month adds 2843.75 of interest,
		// which is a monthly rate of 3.25%/12.
		assertEquals("5760.42元", text(result, R.id.first_month_pay_textr));
		// The last month pays interest only on the final 2916.67: 2916.67 + 7.90 = 2924.57.
		assertEquals("2924.57元", text(result, R.id.last_month_pay_textr));
		// Total interest is 2843.75 × 361 / 2 = 513296.875, shown rounded as 513296.88.
		assertEquals("513296.88元", text(result, R.id.pay_interest_textr));
		// The detail list has one row per month, 360 for 30 years.
		assertEquals(360, ((ListView) result.findViewById(R.id.month_pay_detai_list)).getAdapter().getCount());
		assertEquals(true, shown(result, R.id.first_month_pay_lay) && shown(result, R.id.ltv_lay) && shown(result, R.id.pfund_rate_value_lay));
		assertEquals(false, shown(result, R.id.month_pay_lay) || shown(result, R.id.business_rate_value_lay));
	}

	@Test
	public void aCombinedLoanAddsUpBothParts() throws Exception {
		FloorCalculatorActivity calculator = Robolectric.buildActivity(FloorCalculatorActivity.class).setup().get();
		type(calculator, R.id.calc_amount, "50");
		type(calculator, R.id.calc_business_amount, "50");
		FloorCalculatorResult result = compute(calculator, 2, "20");
		assertEquals("1000000.00元", text(result, R.id.loan_total_textr));
		// The commercial half alone pays 3272.22, half of the first test's 6544.44, which leaves
		// about 2835.98 for the pfund half.
		assertEquals("6108.20元", text(result, R.id.month_pay_textr));
		// 6108.20 × 240 = 1465968, so here too the interest comes from the unrounded payments,
		// giving 465967.77.
		assertEquals("465967.77元", text(result, R.id.pay_interest_textr));
		assertEquals(true, shown(result, R.id.pfund_rate_value_lay) && shown(result, R.id.business_rate_value_lay));
	}
}
