/*
 * Wraps a charting-library pie chart in a FrameLayout with a TextView over its center, and
 * animates that TextView as a count-up of two numbers. init inflates the layout and styles the
 * chart; setData and getLegend pass straight through to it. The five-argument setCenterText resets
 * the counters and starts a Handler loop that raises them by about a tenth per message, rendering
 * through setValue each time, and stops once both reach their targets. duration, set by animateXY,
 * spaces those messages; before any animateXY call it is 0 and the steps follow each other with no
 * delay.
 */
package com.synozo.salewinner.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.github.mikephil.charting.charts.CustomerPieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.utils.Legend;

public class CustomerPieChartEx extends FrameLayout {
	private CustomerPieChart chartView;
	private TextView centerView;

	public CustomerPieChartEx(Context context) {
		super(context);
		init();
	}

	public CustomerPieChartEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomerPieChartEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflated without a parent, so the layout root's params are dropped; addView at the end
		// attaches it with FrameLayout's default params.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.customer_piechart_layout, null);
		chartView = view.findViewById(R.id.chart);

		// 设置样式
		Typeface mTf = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");
		chartView.setValueTypeface(mTf);
		chartView.setDescription("");
		chartView.setHoleRadius(getResources().getDimensionPixelSize(R.dimen.pie_holo_radious));
		chartView.setTransparentCircleRadius(getResources().getDimensionPixelSize(R.dimen.pie_translent_radious)); // 外圆
		chartView.setCenterTextTypeface(mTf);
		chartView.setCenterText("");
		chartView.setCenterTextSize(18);
		chartView.setDrawXValues(false);
		chartView.setUsePercentValues(false);
		chartView.setNoDataText("暂无数据");
		chartView.setCanDrawValues(false);
		centerView = view.findViewById(R.id.center_text);
		addView(view);
	}

	public void setData(PieData data) {
		chartView.setData(data);
	}

	/**
	 * Sets plain text with no animation; a count-up still running keeps overwriting it until it
	 * finishes.
	 */
	public void setCenterText(String centerText) {
		centerView.setText(centerText);
	}

	private static final int REFRESH = 1;

	/**
	 * Counts shown during the count-up; each start resets them to 0 and each step clamps them at
	 * their targets.
	 */
	private int curLive = 0;
	private int curDefeat = 0;
	private int liveness;
	private int defeat;
	/**
	 * Per-step increments: a tenth of the target, or 1 for targets under 10.
	 */
	private int rateLive;
	private int rateDefeat;
	private String afterLiveness;
	private String afterDefeat;
	private String closing;
	/**
	 * Longer of the two animateXY durations; each count-up step waits duration/10 ms.
	 */
	private int duration;

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the view.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				// With both counters at their targets the final values are shown and no further
				// message is sent, which ends the loop.
				if ((curDefeat >= defeat) && (curLive >= liveness)) {
					setValue(liveness, afterLiveness, defeat, afterDefeat, closing);
				} else {
					curLive += rateLive;
					curDefeat += rateDefeat;
					if (curDefeat >= defeat) {
						curDefeat = defeat;
					}
					if (curLive >= liveness) {
						curLive = liveness;
					}
					setValue(curLive, afterLiveness, curDefeat, afterDefeat, closing);
					sendEmptyMessageDelayed(REFRESH, duration / 10);
				}
				break;

			default:
				break;
			}
		};

	};

	public void setCenterText(int liveness,String afterLiveness,int defeat,String afterDefeat,String closing) {
		// Zero liveness shows a fixed message in place of the count-up and leaves the stored
		// values untouched. A count-up still running is stopped first.
		mHandler.removeMessages(REFRESH);
		if (liveness == 0) {
			centerView.setText("你今天\n暂无活跃值\n要加油哦");
			centerView.setTextColor(Color.parseColor("#6d87a5"));
			centerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.no_pie_livness_size));
		} else {
			this.liveness = liveness;
			this.defeat = defeat;
			this.afterLiveness = afterLiveness;
			this.afterDefeat = afterDefeat;
			this.closing = closing;
			curLive = 0;
			curDefeat = 0;
			// Example: liveness 57, defeat 3 gives rateLive 5 and rateDefeat 1; liveness shows
			// 5,10,...,55 and is then clamped to 57, defeat shows 1,2,3, so twelve steps run
			// before the final render.
			rateLive = liveness < 10 ? 1 : liveness / 10;
			rateDefeat = defeat < 10 ? 1 : defeat / 10;
			mHandler.sendEmptyMessage(REFRESH);
		}
	}

	private void setValue(int liveness,String afterLiveness,int defeat,String afterDefeat,String closing) {
		String centerString = liveness + afterLiveness + defeat + afterDefeat + closing;
		SpannableStringBuilder centerBuilder = new SpannableStringBuilder(centerString);
		// The defeat value's span starts right after liveness and afterLiveness; each other span is placed
		// at the first occurrence of its substring in the joined text.
		centerBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9900")),
				(liveness + afterLiveness).length(), (liveness + afterLiveness).length() + ("" + defeat).length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		centerBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9900")), centerString.indexOf(afterDefeat),
				centerString.indexOf(afterDefeat) + String.valueOf(afterDefeat).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// The string begins with the liveness digits, so indexOf finds them at 0 and the larger
		// size always lands on the leading number.
		centerBuilder.setSpan(
				new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.pie_livness_size)),
				centerString.indexOf(liveness + ""), centerString.indexOf(liveness + "") + (liveness + "").length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		centerView.setText(centerBuilder);

	}

	public void animateXY(int durationX, int durationY) {
		// Keeps the longer duration so the center count-up, about ten steps of duration/10 each,
		// spans the whole chart animation.
		duration = durationX > durationY ? durationX : durationY;
		chartView.animateXY(durationX, durationY);
	}

	public CustomerPieChart getChartView() {
		return chartView;
	}

	/**
	 * Replaces only the reference; the inflated chart stays in the layout while later calls go to
	 * the new object.
	 */
	public void setChartView(CustomerPieChart chartView) {
		this.chartView = chartView;
	}

	public Legend getLegend() {
		return chartView.getLegend();
	}

}
