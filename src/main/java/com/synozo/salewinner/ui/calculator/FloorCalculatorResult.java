/*
 * Displays a mortgage calculation result that arrives entirely as intent extras. initView binds
 * every row view, attaches an empty detail adapter and then calls init. init copies the extra
 * strings into the value fields and toggles row visibility by three inputs: the isInterest flag,
 * the isltv flag, and how loanType compares with a string-array resource. The per-month detail
 * list is stretched to its full content height by setListHeight, so it lays out at full length
 * inside the outer ScrollView.
 */
package com.synozo.salewinner.ui.calculator;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.base.BaseActivity;

import java.util.List;

public class FloorCalculatorResult extends BaseActivity {
	private ScrollView scrollview;
	/**
	 * Row containers. Some are only shown or hidden in init alongside their TextViews; the rest
	 * are just looked up.
	 */
	private View repaymentLay, loanTypeLay, caclTypeLay, housePriceLay, ltvLay,
			yearLay, pfundRateLay, businessRateLay, loanTotalLay, payTotalLay,
			firstPayLay, payInterestLay, monthsLay, monthPayLay,
			firstMonthPayLay, lastMonthPayLay;
	private TextView repaymentText, loanTypeText, caclTypeTextR,
			housePriceTextL, housePriceTextR, ltvTextL, ltvTextR, yearText,
			pfundRateTextL, pfundRateTextR, businessRateTextL, businessRateTextR,
			loanTotalText, payTotalText, firstPayTextL, firstPayTextR,
			payInterestText, monthsText, monthPayTextL, monthPayTextR,
			firstMonthPayTextL, firstMonthPayTextR, lastMonthPayTextL,
			lastMonthPayTextR;
	private RelativeLayout detailLayout;
	private ListView detailListView;
	private ToolMortgageCalcPayDetailAdapter detailsAdapter;

	/**
	 * Requires non-null extras, because getBoolean is called on the bundle directly. Missing
	 * boolean extras read as false, and every value is shown as the received string with no
	 * formatting.
	 */
	private void init() {
		Bundle bun = getIntent().getExtras();
		boolean isInterest = bun.getBoolean("isInterest");
		boolean isltv = bun.getBoolean("isltv");
		String loanType = bun.getString("loanType");
		repaymentText.setText(bun.getString("repayType"));
		loanTypeText.setText(bun.getString("loanType"));
		caclTypeTextR.setText(bun.getString("caclType"));
		housePriceTextR.setText(bun.getString("loansInput"));
		ltvTextR.setText(bun.getString("ltv"));

		yearText.setText(bun.getString("years"));
		pfundRateTextR.setText(bun.getString("providentFundValue"));
		businessRateTextR.setText(bun.getString("businessValue"));
		loanTotalText.setText(bun.getString("loanTotal"));
		payTotalText.setText(bun.getString("payTotal"));
		firstPayTextR.setText(bun.getString("firstPay"));

		payInterestText.setText(bun.getString("payInterest"));
		monthsText.setText(bun.getString("months"));
		monthPayTextR.setText(bun.getString("monthPay"));
		firstMonthPayTextR.setText(bun.getString("firstMonthPay"));
		lastMonthPayTextR.setText(bun.getString("lastMonthPay"));

		// The list is filled first, then sized from its rows, then the scroll view returns to the
		// top.
		List<String> details = bun.getStringArrayList("details");
		detailsAdapter.loadMore(details);
		setListHeight(detailListView, detailsAdapter);
		scrollview.smoothScrollTo(0, 0);
		// true shows a single monthly-payment row and hides the detail list. false hides that row
		// and shows the first-month row, the last-month row and the per-month detail list.
		if (isInterest) {
			monthPayTextL.setVisibility(View.VISIBLE);
			monthPayTextR.setVisibility(View.VISIBLE);
			monthPayLay.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.GONE);
			firstMonthPayTextL.setVisibility(View.GONE);
			firstMonthPayTextR.setVisibility(View.GONE);
			firstMonthPayLay.setVisibility(View.GONE);
			lastMonthPayTextL.setVisibility(View.GONE);
			lastMonthPayTextR.setVisibility(View.GONE);
			lastMonthPayLay.setVisibility(View.GONE);
		} else {
			monthPayTextL.setVisibility(View.GONE);
			monthPayTextR.setVisibility(View.GONE);
			monthPayLay.setVisibility(View.GONE);
			detailLayout.setVisibility(View.VISIBLE);
			firstMonthPayTextL.setVisibility(View.VISIBLE);
			firstMonthPayTextR.setVisibility(View.VISIBLE);
			firstMonthPayLay.setVisibility(View.VISIBLE);
			lastMonthPayTextL.setVisibility(View.VISIBLE);
			lastMonthPayTextR.setVisibility(View.VISIBLE);
			lastMonthPayLay.setVisibility(View.VISIBLE);
		}
		// true labels the first amount as house price and shows the LTV and first-payment rows.
		// false labels it as the loan amount and hides both rows.
		if (isltv) {
			housePriceTextL.setText(getResources().getString(
					R.string.tool_mortgage_house_price));
			ltvTextL.setVisibility(View.VISIBLE);
			ltvTextR.setVisibility(View.VISIBLE);
			ltvLay.setVisibility(View.VISIBLE);
			firstPayTextL.setVisibility(View.VISIBLE);
			firstPayTextR.setVisibility(View.VISIBLE);
			firstPayLay.setVisibility(View.VISIBLE);
		} else {
			housePriceTextL.setText(getResources().getString(
					R.string.tool_mortgage_loans));
			ltvTextL.setVisibility(View.GONE);
			ltvTextR.setVisibility(View.GONE);
			ltvLay.setVisibility(View.GONE);
			firstPayTextL.setVisibility(View.GONE);
			firstPayTextR.setVisibility(View.GONE);
			firstPayLay.setVisibility(View.GONE);
		}
		// Index 0 of the array shows only the provident-fund rate, and index 1 shows only the
		// business rate. Any other value, including a missing loanType, shows both rates. The
		// array needs at least two entries.
		String[] loanTypes = getResources().getStringArray(
				R.array.tool_mortgage_loan_type);
		if (loanTypes[0].equals(loanType)) {
			pfundRateTextL.setVisibility(View.VISIBLE);
			pfundRateTextR.setVisibility(View.VISIBLE);
			pfundRateLay.setVisibility(View.VISIBLE);
			businessRateTextL.setVisibility(View.GONE);
			businessRateTextR.setVisibility(View.GONE);
			businessRateLay.setVisibility(View.GONE);
		} else if (loanTypes[1].equals(loanType)) {
			pfundRateTextL.setVisibility(View.GONE);
			pfundRateTextR.setVisibility(View.GONE);
			pfundRateLay.setVisibility(View.GONE);
			businessRateTextL.setVisibility(View.VISIBLE);
			businessRateTextR.setVisibility(View.VISIBLE);
			businessRateLay.setVisibility(View.VISIBLE);
		} else {
			pfundRateTextL.setVisibility(View.VISIBLE);
			pfundRateTextR.setVisibility(View.VISIBLE);
			pfundRateLay.setVisibility(View.VISIBLE);
			businessRateTextL.setVisibility(View.VISIBLE);
			businessRateTextR.setVisibility(View.VISIBLE);
			businessRateLay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sums each row's measured height, adds a divider between each pair of rows and 10 px extra.
	 * Example: 3 rows of 60 px with a 2 px divider give 180 + 2 × 2 + 10 = 194. With no rows the
	 * result is 10 minus one divider height.
	 */
	private void setListHeight(ListView lv, ToolMortgageCalcPayDetailAdapter adapter) {
		if (adapter == null || lv == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh view, so each row is measured on
			// its own. measure(0, 0) passes UNSPECIFIED for both dimensions, giving the row's
			// natural height.
			View listItem = adapter.getView(i, null, lv);
			if (listItem != null) {
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
		}
		// Edits the list's existing layout params, so the list must already be part of the
		// inflated layout.
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		params.height = totalHeight
				+ (lv.getDividerHeight() * (adapter.getCount() - 1)) + 10;
		lv.setLayoutParams(params);
	}

	@Override
	public int getLayout() {
		return R.layout.tool_interest_result;
	}

	@Override
	public void initData() {

	}

	/**
	 * The order matters: views are bound and the adapter attached before init, which writes to all
	 * of them.
	 */
	@Override
	public void initView() {

		setActionBarTitle();

		scrollview = (ScrollView) findViewById(R.id.scrollview);

		repaymentLay = findViewById(R.id.repayment_lay);
		repaymentText = (TextView) findViewById(R.id.repayment_textr);

		loanTypeLay = findViewById(R.id.loan_type_lay);
		loanTypeText = (TextView) findViewById(R.id.loan_type_textr);

		caclTypeLay = findViewById(R.id.calculated_lay);
		caclTypeTextR = (TextView) findViewById(R.id.calculated_textr);

		housePriceLay = findViewById(R.id.house_price_lay);
		housePriceTextL = (TextView) findViewById(R.id.house_price_textl);
		housePriceTextR = (TextView) findViewById(R.id.house_price_textr);

		ltvLay = findViewById(R.id.ltv_lay);
		ltvTextL = (TextView) findViewById(R.id.ltv_textl);
		ltvTextR = (TextView) findViewById(R.id.ltv_textr);

		yearLay = findViewById(R.id.years_lay);
		yearText = (TextView) findViewById(R.id.years_textr);

		pfundRateLay = findViewById(R.id.pfund_rate_value_lay);
		pfundRateTextL = (TextView) findViewById(R.id.pfund_rate_valuel);
		pfundRateTextR = (TextView) findViewById(R.id.pfund_rate_valuer);

		businessRateLay = findViewById(R.id.business_rate_value_lay);
		businessRateTextL = (TextView) findViewById(R.id.business_rate_valuel);
		businessRateTextR = (TextView) findViewById(R.id.business_rate_valuer);

		loanTotalLay = findViewById(R.id.loan_total_lay);
		loanTotalText = (TextView) findViewById(R.id.loan_total_textr);

		payTotalLay = findViewById(R.id.pay_total_lay);
		payTotalText = (TextView) findViewById(R.id.pay_total_textr);

		firstPayLay = findViewById(R.id.first_pay_lay);
		firstPayTextL = (TextView) findViewById(R.id.first_pay_textl);
		firstPayTextR = (TextView) findViewById(R.id.first_pay_textr);

		payInterestLay = findViewById(R.id.pay_interest_lay);
		payInterestText = (TextView) findViewById(R.id.pay_interest_textr);

		monthsLay = findViewById(R.id.months_lay);
		monthsText = (TextView) findViewById(R.id.months_textr);

		monthPayLay = findViewById(R.id.month_pay_lay);
		monthPayTextL = (TextView) findViewById(R.id.month_pay_textl);
		monthPayTextR = (TextView) findViewById(R.id.month_pay_textr);

		firstMonthPayLay = findViewById(R.id.first_month_pay_lay);
		firstMonthPayTextL = (TextView) findViewById(R.id.first_month_pay_textl);
		firstMonthPayTextR = (TextView) findViewById(R.id.first_month_pay_textr);
		lastMonthPayLay = findViewById(R.id.last_manth_pay_lay);
		lastMonthPayTextL = (TextView) findViewById(R.id.last_month_pay_textl);
		lastMonthPayTextR = (TextView) findViewById(R.id.last_month_pay_textr);

		detailLayout = (RelativeLayout) findViewById(R.id.month_pay_detail);
		detailListView = (ListView) findViewById(R.id.month_pay_detai_list);
		// Starts empty; init fills it through loadMore with the "details" extra.
		detailsAdapter = new ToolMortgageCalcPayDetailAdapter(
				FloorCalculatorResult.this);
		detailListView.setAdapter(detailsAdapter);
		init();
	}

	/**
	 * Enables the up arrow, whose press is handled in onOptionsItemSelected.
	 */
	private void setActionBarTitle() {
		String title = getString(R.string.tool_mortgage_m_result);
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow closes this screen; the event is still passed on to super.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

}
