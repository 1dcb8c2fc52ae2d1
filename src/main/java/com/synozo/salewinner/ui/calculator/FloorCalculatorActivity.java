/*
 * The spinner and the calc-type radio group both call showInputs, so only the fields that matter
 * are visible. On submit, onClick reads every field (an unreadable field becomes -1) and checks
 * the values in a fixed order. It then adds the monthly payments of the provident-fund part and
 * the commercial part into one array. From that array it derives the totals and formats everything
 * as strings for the result screen. Amounts are typed in 万元 and turned into yuan by multiplying by
 * 10000.
 */
package com.synozo.salewinner.ui.calculator;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 房贷计算器: a provident-fund, commercial or combined loan (in the order of
 * R.array.tool_mortgage_loan_type), given as the loan amount or as the house price and the LTV in
 * tenths (成), repaid in equal instalments (等额本息) or with equal principal (等额本金). The figures
 * go to FloorCalculatorResult.
 */
public class FloorCalculatorActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Spinner positions; they must stay in the same order as R.array.tool_mortgage_loan_type.
	 */
	private static final int PROVIDENT_FUND = 0, COMMERCIAL = 1, COMBINED = 2;

	private RadioGroup repayGroup, caclGroup;
	private Spinner loanTypeSpinner;
	private TextView amountLabel;
	private EditText amountEdit, businessAmountEdit, ltvEdit, yearsEdit, pfundRateEdit, businessRateEdit;
	private View caclLay, businessAmountLay, ltvLay, pfundRateLay, businessRateLay;

	@Override
	public int getLayout() {
		return R.layout.tool_mortgage_calculator;
	}

	@Override
	public void initView() {
		getSupportActionBar().setTitle("房贷计算器");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		repayGroup = (RadioGroup) findViewById(R.id.calc_repay_type);
		caclGroup = (RadioGroup) findViewById(R.id.calc_cacl_type);
		loanTypeSpinner = (Spinner) findViewById(R.id.calc_loan_type);
		amountLabel = (TextView) findViewById(R.id.calc_amount_label);
		amountEdit = (EditText) findViewById(R.id.calc_amount);
		businessAmountEdit = (EditText) findViewById(R.id.calc_business_amount);
		ltvEdit = (EditText) findViewById(R.id.calc_ltv);
		yearsEdit = (EditText) findViewById(R.id.calc_years);
		pfundRateEdit = (EditText) findViewById(R.id.calc_pfund_rate);
		businessRateEdit = (EditText) findViewById(R.id.calc_business_rate);
		caclLay = findViewById(R.id.calc_cacl_lay);
		businessAmountLay = findViewById(R.id.calc_business_amount_lay);
		ltvLay = findViewById(R.id.calc_ltv_lay);
		pfundRateLay = findViewById(R.id.calc_pfund_rate_lay);
		businessRateLay = findViewById(R.id.calc_business_rate_lay);
		loanTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showInputs();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		caclGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showInputs();
			}
		});
		findViewById(R.id.calc_submit).setOnClickListener(this);
		showInputs();
	}

	@Override
	public void initData() {
	}

	/** A combined loan takes both amounts and no house price; each rate shows for its part of the loan. */
	private void showInputs() {
		int type = loanTypeSpinner.getSelectedItemPosition();
		// Entry by house price is only possible for a single loan type; a combined loan always
		// takes the amounts themselves.
		boolean isltv = type != COMBINED && caclGroup.getCheckedRadioButtonId() == R.id.calc_by_price;
		caclLay.setVisibility(type == COMBINED ? View.GONE : View.VISIBLE);
		businessAmountLay.setVisibility(type == COMBINED ? View.VISIBLE : View.GONE);
		ltvLay.setVisibility(isltv ? View.VISIBLE : View.GONE);
		pfundRateLay.setVisibility(type == COMMERCIAL ? View.GONE : View.VISIBLE);
		businessRateLay.setVisibility(type == PROVIDENT_FUND ? View.GONE : View.VISIBLE);
		amountLabel.setText(type == COMBINED ? "公积金贷款(万元)" : isltv ? "房屋总价(万元)" : "贷款总额(万元)");
	}

	@Override
	public void onClick(View v) {
		int type = loanTypeSpinner.getSelectedItemPosition();
		boolean isltv = type != COMBINED && caclGroup.getCheckedRadioButtonId() == R.id.calc_by_price;
		boolean isInterest = repayGroup.getCheckedRadioButtonId() == R.id.calc_equal_instalment;
		double amount = number(amountEdit);
		// Fields that are hidden count as 0 (the LTV as 10), so later checks can only fail on
		// fields the user can see.
		double businessAmount = type == COMBINED ? number(businessAmountEdit) : 0;
		// An LTV of 10 makes the loan equal to the amount typed: amount × 10000 × 10 / 10.
		double ltv = isltv ? number(ltvEdit) : 10;
		double years = number(yearsEdit);
		double pfundRate = type == COMMERCIAL ? 0 : number(pfundRateEdit);
		double businessRate = type == PROVIDENT_FUND ? 0 : number(businessRateEdit);
		// Only the first failed check shows its toast, and nothing is computed.
		if (amount <= 0) {
			// Reuses the current label without its unit, so the toast names the field that is
			// actually shown.
			toShowToast("请输入" + amountLabel.getText().toString().replace("(万元)", ""));
		} else if (businessAmount < 0) {
			toShowToast("请输入商业贷款");
		} else if (isltv && (ltv <= 0 || ltv >= 10)) {
			toShowToast("按揭成数须在1到9成之间");
		} else if (years < 1 || years > 30 || years != Math.floor(years)) {
			toShowToast("按揭年数须为1到30年");
		} else if (pfundRate < 0 || businessRate < 0) {
			toShowToast("请输入贷款利率");
		} else {
			// For example, a price of 100 万 at 7 成 gives a loan of 700000 and a first payment of
			// 1000000 − 700000 = 300000. With no price entry the first payment is 0.
			double loan = amount * 10000 * ltv / 10;
			double pfundLoan = type == COMMERCIAL ? 0 : loan;
			// For a combined loan the fund part is the first amount and the commercial part is the
			// second one, converted to yuan.
			double businessLoan = type == PROVIDENT_FUND ? 0 : type == COMBINED ? businessAmount * 10000 : loan;
			// 20 years gives 240 months.
			double[] pays = new double[(int) years * 12];
			// Both parts are added into the same array. A part with a loan of 0 adds 0 each month,
			// so one call covers every loan type.
			addMonthPays(pays, pfundLoan, pfundRate, isInterest);
			addMonthPays(pays, businessLoan, businessRate, isInterest);
			double payTotal = 0;
			ArrayList<String> details = new ArrayList<String>();
			for (int i = 0; i < pays.length; i++) {
				payTotal += pays[i];
				details.add("第" + (i + 1) + "月  " + yuan(pays[i]));
			}
			Intent intent = new Intent(this, FloorCalculatorResult.class);
			intent.putExtra("isInterest", isInterest);
			intent.putExtra("isltv", isltv);
			intent.putExtra("loanType", getResources().getStringArray(R.array.tool_mortgage_loan_type)[type]);
			intent.putExtra("repayType", isInterest ? "等额本息" : "等额本金");
			intent.putExtra("caclType", isltv ? "按房价总额" : "按贷款总额");
			// With price entry this is the house price, not the loan.
			intent.putExtra("loansInput", plain(amount + businessAmount) + "万元");
			intent.putExtra("ltv", plain(ltv) + "成");
			intent.putExtra("years", plain(years) + "年");
			intent.putExtra("providentFundValue", plain(pfundRate) + "%");
			intent.putExtra("businessValue", plain(businessRate) + "%");
			intent.putExtra("loanTotal", yuan(pfundLoan + businessLoan));
			intent.putExtra("payTotal", yuan(payTotal));
			intent.putExtra("firstPay", yuan(amount * 10000 - loan));
			// The interest is the total of all payments minus the principal of both parts.
			intent.putExtra("payInterest", yuan(payTotal - pfundLoan - businessLoan));
			intent.putExtra("months", pays.length + "月");
			// monthPay and firstMonthPay are both month one. For equal instalments every month has
			// the same payment.
			intent.putExtra("monthPay", yuan(pays[0]));
			intent.putExtra("firstMonthPay", yuan(pays[0]));
			intent.putExtra("lastMonthPay", yuan(pays[pays.length - 1]));
			// The month-by-month list is only sent for equal principal; equal instalments send
			// null.
			intent.putStringArrayListExtra("details", isInterest ? null : details);
			startActivity(intent);
		}
	}

	/**
	 * Adds each month's payment of a loan at a yearly rate in percent. Equal instalments pay
	 * P·r·(1+r)^n / ((1+r)^n − 1) every month; equal principal pays P/n plus the month's interest on
	 * what is still owed, P·(1 − k/n)·r in month k (from 0); r is the monthly rate.
	 */
	private static void addMonthPays(double[] pays, double loan, double yearRate, boolean isInterest) {
		// The loan is spread over the array's length, so the array must already have one slot per
		// month.
		int n = pays.length;
		// A yearly rate of 6 gives r = 0.005.
		double r = yearRate / 100 / 12;
		double growth = Math.pow(1 + r, n);
		for (int k = 0; k < n; k++) {
			if (isInterest) {
				// The zero-rate branch avoids dividing by growth − 1 = 0. For example, P = 100000,
				// r = 0.005, n = 12 gives about 8606.64 every month.
				pays[k] += r == 0 ? loan / n : loan * r * growth / (growth - 1);
			} else {
				// With P = 120000, n = 120 and r = 0.005, month 0 pays 1000 + 600 = 1600 and month
				// 119 pays 1000 + 5 = 1005.
				pays[k] += loan / n + loan * (n - k) / n * r;
			}
		}
	}

	/** The number typed, or -1 when there is none. */
	private static double number(EditText edit) {
		// Blank or non-numeric text maps to -1, which every check above rejects; "0" parses to 0,
		// and the amount check rejects that too.
		try {
			return Double.parseDouble(edit.getText().toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String plain(double value) {
		// Whole values drop the ".0", so 30.0 prints "30" while 4.9 stays "4.9".
		return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	private static String yuan(double value) {
		// Locale.US keeps "." as the decimal point on any device. For example, 1234.5 becomes
		// "1234.50元".
		return String.format(Locale.US, "%.2f元", value);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up arrow closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
