/*
 * Draws a horizontal bar chart by hand on a Canvas: a color legend at the top right, one text
 * label per map key down the left, numeric ticks along the bottom, and for each key a stack of
 * colored bars whose length grows with an animation counter. setData parses the map into row
 * labels, a legend taken from the first entry, and a rounded axis maximum. onDraw then paints
 * legend, row labels, ticks and bars in that order, because the legend and row-label passes record
 * the legend height and widest label width that the later passes use for layout. animateX advances
 * the shared curLength from a background thread and requests redraws.
 */
package com.synozo.salewinner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.synozo.salewinner.bean.Legend;
import com.synozo.salewinner.utils.AndroidUtils;
import com.synozo.salewinner.utils.LogUtil;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class CustomerBarChart extends View {

	/**
	 * parseData sorts each Legend value into curMonthList or preMonthList by these types; values
	 * of any other type count only toward maxValue.
	 */
	public static final int CURRENT_MONTH_TYPE = 1;
	public static final int PREVIOUS_MONTH_TYPE = 2;
	private static final String TAG = "CustomerBarChart";
	private Paint labelPaint;
	private Paint legendPaint;
	private Paint renderPaint;

	private int topOffset;
	private int bottomOffset;
	private int rightOffset;
	private int leftOffset;
	/**
	 * Widest row label in px seen by drawYLabel; it only grows, and drawXLabel and drawData read
	 * it to shift the plot right of the labels.
	 */
	private int yLabelWidth;
	/**
	 * Tallest legend text height seen by drawLegend; it only grows and pushes the row bands down
	 * below the legend.
	 */
	private int legendHeight;
	/**
	 * Scale maximum for bar lengths; parseData raises it to the last axis tick, so after any parse
	 * it is at least 12 and the division in drawData is never by zero.
	 */
	private int maxValue = 0;
	/**
	 * Thickness in px of each bar; drawData stacks the bars of one row barWidth plus 5 px apart.
	 */
	private int barWidth = AndroidUtils.dip2px(getContext(), 10);

	private ArrayList<Integer> xLabel;
	private ArrayList<String> yLabel;
	private ArrayList<Legend> legendList;
	private ArrayList<Integer> curMonthList;
	private ArrayList<Integer> preMonthList;

	/**
	 * Row key to the bars drawn in that row; parseData builds yLabel and drawData draws bars in
	 * this map's iteration order, so labels and bars line up while the map is unchanged.
	 */
	private HashMap<String, List<Legend>> data;

	/**
	 * Set at the start of each onDraw and read by every draw helper.
	 */
	private Canvas mDrawCanvas;

	private ObjectAnimator mAnimatorX;
	/**
	 * Animated bar length in px; bars draw at this length plus 2 until it passes their value
	 * length, and it starts at 0, so without animateX each bar is 2 px long.
	 */
	private int curLength;

	private Thread mDrawThread;

	public CustomerBarChart(Context context) {
		super(context);
		init();
	}

	public CustomerBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomerBarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		int dp2px = AndroidUtils.dip2px(getContext(), 15);
		bottomOffset = dp2px;
		rightOffset = dp2px;
		topOffset = dp2px;
		leftOffset = dp2px;

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setColor(Color.parseColor("#999999"));
		labelPaint.setTextSize(AndroidUtils.dip2px(getContext(), 14));

		legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		legendPaint.setStyle(Paint.Style.FILL);
		legendPaint.setColor(Color.parseColor("#999999"));
		legendPaint.setTextSize(AndroidUtils.dip2px(getContext(), 12));

		renderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		renderPaint.setStyle(Paint.Style.FILL);
		renderPaint.setColor(Color.parseColor("#94FF85"));

	}

	/**
	 * Runs off the UI thread, which is why it uses postInvalidate: curLength grows 2 px every 5
	 * ms. Once curLength passes the view width the thread interrupts itself, so the next sleep
	 * throws and the loop ends; it clears mDrawThread only while that still names it, so a thread
	 * left from an earlier call never stops or clears a newer one. curLength is not reset here.
	 */
	public void animateX() {
		mDrawThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						if (curLength > getWidth()) {
							Thread self = Thread.currentThread();
							if (!self.isInterrupted()) {
								self.interrupt();
								if (mDrawThread == self) {
									mDrawThread = null;
								}
							}
						}
						curLength += 2;
						postInvalidate();

						Thread.sleep(5);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		});

		mDrawThread.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// drawLegend sets legendHeight and drawYLabel sets yLabelWidth before drawXLabel and
		// drawData lay out from them, so this call order matters even on the first pass.
		mDrawCanvas = canvas;
		drawLegend();
		drawYLabel();
		drawXLabel();
		drawData();
	}

	private void drawData() {
		if (data == null || data.size() == 0) {
			LogUtil.i(TAG, "please set data");
			return;
		}
		// 绘图区域的可用高度（高度-顶部-底部-Legend）
		int marginLegend = AndroidUtils.dip2px(getContext(), 1);
		// Example: height 600, offsets 45 px each, legendHeight 36, 1dp = 3 px gives
		// 600-(45+36+45+3) = 471 px; with 3 rows each band is 471/3 = 157 px.
		int renderAbleHeight = getHeight() - (topOffset + legendHeight + bottomOffset + marginLegend);

		// 绘图区域的可用宽度（宽度-左部-右部-Y坐标的label宽度）
		int marginYlabel = AndroidUtils.dip2px(getContext(), 1);
		int renderAbleWidth = getWidth() - (leftOffset + yLabelWidth + rightOffset + marginYlabel);

		// 每份占用的长度（值与长度的比例）
		float itemWidthByValue = (float) renderAbleWidth / maxValue;
		// 每份占用的高度
		int itemHeightByValue = renderAbleHeight / yLabel.size();

		// 每个Item的开始Y坐标
		int startHeight = topOffset + legendHeight + marginLegend;

		// Bars start 20dp right of the label column. Scale example: width 1080, yLabelWidth 120,
		// offsets 45, margin 3 gives renderAbleWidth 867; with maxValue 48 one unit is 867/48 ≈
		// 18.06 px.
		int startWidth = leftOffset + yLabelWidth + marginYlabel + AndroidUtils.dip2px(getContext(), 20);
		Iterator<Entry<String, List<Legend>>> iter = data.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, List<Legend>> entry = iter.next();
			String key = entry.getKey();
			List<Legend> val = entry.getValue();
			// 将绘图的起点调整至当前Y坐标位置
			int top = startHeight + itemHeightByValue / 2 - AndroidUtils.dip2px(getContext(), 15);
			// Starting 15dp above the band's middle, each Legend in the row gets one bar, the next
			// one barWidth+5 px lower.
			for (int i = 0; i < val.size(); i++) {
				Legend legend = val.get(i);
				// Color.parseColor throws IllegalArgumentException for a color string it cannot
				// parse, which aborts this draw pass.
				renderPaint.setColor(Color.parseColor(legend.color));
				RectF rectF = new RectF();
				// curLength每5ms增加2px，超过数值对应的长度后按数值长度绘制
				if (curLength > legend.value * itemWidthByValue) {
					// Full value length once curLength passes it, otherwise curLength; both add 2
					// px. Example: value 20 at 18.06 px/unit is 361 px, so with curLength 100 the
					// bar is 102 px wide.
					rectF = new RectF(startWidth, top,
							startWidth + 2 + legend.value * itemWidthByValue, barWidth + top);
				} else {
					rectF = new RectF(startWidth, top, startWidth + 2 + curLength, barWidth + top);
				}
				mDrawCanvas.drawRect(rectF, renderPaint);
				top += barWidth + 5;
			}
			startHeight += itemHeightByValue;
		}
	}

	/**
	 * 画出字符标记
	 */
	private void drawLegend() {
		if (legendList == null || legendList.size() == 0) {
			LogUtil.i(TAG, "please input legends");
			return;
		}
		int legendCount = legendList.size();
		int legendMarginCom = AndroidUtils.dip2px(getContext(), 10);// 字符标记之间的间距
		int textSpaceForm = AndroidUtils.dip2px(getContext(), 5);
		int colorWidth = AndroidUtils.dip2px(getContext(), 20);
		String sampleStr = legendList.get(0).name;
		int sampleHeight = calcTextHeight(legendPaint, sampleStr);
		int sampleWidth = calcTextWidth(legendPaint, sampleStr);

		// Legends are right-aligned and every slot is sized from the first legend's name. Example:
		// width 1080, right 45, sample 90, swatch 60, gap 15, two legends, spacing 30 gives
		// 1080-45-330-30 = 675.
		int startWidth = getWidth() - rightOffset - (sampleWidth + colorWidth + textSpaceForm) * legendCount
				- (legendCount - 1) * legendMarginCom;
		int currWidth = startWidth;
		int currHeight = topOffset;
		String legendStr;
		String legendCor;
		for (int i = 0; i < legendList.size(); i++) {
			legendStr = legendList.get(i).name;
			legendCor = legendList.get(i).color;
			// 先用颜色画个矩形
			renderPaint.setColor(Color.parseColor(legendCor));
			// The swatch sits on the text baseline at topOffset and is as tall as the sample text.
			mDrawCanvas.drawRect(currWidth, currHeight - sampleHeight, currWidth + colorWidth, currHeight, renderPaint);
			currWidth = currWidth + colorWidth + textSpaceForm;

			// 在矩形后面画出文字
			mDrawCanvas.drawText(legendStr, currWidth, currHeight, legendPaint);
			currWidth = currWidth + legendMarginCom + sampleWidth;
			legendHeight = legendHeight > sampleHeight ? legendHeight : sampleHeight;
		}
	}

	private void drawYLabel() {
		if (yLabel == null || yLabel.size() == 0) {
			LogUtil.i(TAG, "please input yLabel");
			return;
		}

		// 绘图区域的可用高度（高度-顶部-底部-Legend）
		int marginLegend = AndroidUtils.dip2px(getContext(), 1);
		int renderAbleHeight = getHeight() - (topOffset + legendHeight + bottomOffset + marginLegend);

		// 每份占用的高度
		int itemHeightByValue = renderAbleHeight / yLabel.size();

		// 每个Label的开始Y坐标，同时记录最宽的Label宽度
		int startHeight = topOffset + legendHeight + marginLegend;
		for (int i = 0; i < yLabel.size(); i++) {
			String text = yLabel.get(i);
			int width = calcTextWidth(labelPaint, text);
			// Text starts at leftOffset with its baseline at the middle of its row band, matching
			// the rows drawData uses.
			mDrawCanvas.drawText(text, leftOffset, startHeight + itemHeightByValue / 2, labelPaint);
			startHeight += itemHeightByValue;
			yLabelWidth = yLabelWidth > width ? yLabelWidth : width;
		}
	}

	private void drawXLabel() {
		if (xLabel == null || xLabel.size() == 0) {
			LogUtil.i(TAG, "please input xLabel");
			return;
		}
		// 绘图区域的可用宽度（宽度-左部-右部-Y坐标的label宽度）
		int marginYlabel = AndroidUtils.dip2px(getContext(), 1);
		int renderAbleWidth = getWidth() - (leftOffset + yLabelWidth + rightOffset + marginYlabel);

		// 每个Label所要占用的宽度
		int itemWidth = renderAbleWidth / xLabel.size();
		// Tick slots split the plot width evenly from the label column; each tick text starts at
		// its slot's midpoint with its baseline at height minus bottomOffset.
		int startWidth = leftOffset + yLabelWidth + marginYlabel;
		for (int i = 0; i < xLabel.size(); i++) {
			Integer word = xLabel.get(i);
			String text = "";
			text += String.valueOf(word);
			calcTextHeight(labelPaint, text);
			mDrawCanvas.drawText(text, startWidth + itemWidth / 2, getHeight() - bottomOffset, labelPaint);
			startWidth += itemWidth;
		}
	}

	/**
	 * Height of the tight pixel bounds of these glyphs, not the font's line height.
	 */
	public int calcTextHeight(Paint paint, String demoText) {
		Rect bounds = new Rect();
		paint.getTextBounds(demoText, 0, demoText.length(), bounds);
		return bounds.height();
	}

	/**
	 * Advance width of the text, truncated to int.
	 */
	public int calcTextWidth(Paint paint, String demoText) {
		return (int) paint.measureText(demoText);
	}

	public HashMap<String, List<Legend>> getData() {
		return data;
	}

	/**
	 * A null map is stored without parsing; the earlier label and legend lists stay and drawData
	 * skips the bars.
	 */
	public void setData(HashMap<String, List<Legend>> data) {
		this.data = data;
		if (this.data != null) {
			parseData();
		}
	}

	/**
	 * Rebuilds every derived list from data; edits made to the map after setData are not seen
	 * until setData runs again.
	 */
	private void parseData() {
		maxValue = 0;
		xLabel = new ArrayList<>();
		yLabel = new ArrayList<>();
		legendList = new ArrayList<>();
		curMonthList = new ArrayList<>();
		preMonthList = new ArrayList<>();
		Iterator<Entry<String, List<Legend>>> iter = data.entrySet().iterator();
		boolean addLegend = false;
		while (iter.hasNext()) {
			Entry<String, List<Legend>> entry = iter.next();
			String key = entry.getKey();
			List<Legend> val = entry.getValue();
			// 获取Y坐标值
			yLabel.add(key);
			for (int i = 0; i < val.size(); i++) {
				Legend legend = val.get(i);
				// Only the first entry's Legend objects join legendList, so the legend shows names
				// and colors from the first row alone.
				if (!addLegend) {
					legendList.add(legend);
				}
				if (legend.type == CURRENT_MONTH_TYPE) {
					curMonthList.add(legend.value);
				} else if (legend.type == PREVIOUS_MONTH_TYPE) {
					preMonthList.add(legend.value);
				}
				maxValue = maxValue > legend.value ? maxValue : legend.value;
			}
			addLegend = true;
		}

		int value10 = maxValue % 10 == 0 ? maxValue / 10 : maxValue / 10;
		// The axis gets 7 ticks, 0 to 6*step, with step a fifth of maxValue rounded down to tens
		// plus 10. Example: maxValue 37 gives value10 3, step (30+10)/5 = 8, ticks 0,8,...,48;
		// maxValue 0 gives step 2, ticks up to 12.
		int step = (value10 * 10 + 10) / 5;
		int x = 0;
		xLabel.add(x);
		for (int i = 0; i < 6; i++) {
			x += step;
			xLabel.add(x);
			// The last tick, 6*step, is above every value, so maxValue ends up there and the
			// longest bar stays short of the full scale.
			maxValue = maxValue > x ? maxValue : x;
		}
	}

}
