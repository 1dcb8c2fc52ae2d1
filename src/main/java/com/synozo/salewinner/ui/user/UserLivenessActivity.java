/*
 * Shows the signed-in user's activity scores, using views and a chart set up in initView. initData
 * sends one "user/userActive" request and parses the response's "data" field into a LivenessBean.
 * setDataToViews then fills the total and the per-category increments, colours the weekly average
 * and the "defeat" percentage, and sends the history list to the line chart. setDataToViews writes
 * into views assigned in initView, so initView must have run before the response arrives. The
 * options menu handles back navigation and opens the liveness rule dialog.
 */
package com.synozo.salewinner.ui.user;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.HistoryLiveness;
import com.synozo.salewinner.bean.LivenessBean;
import com.synozo.salewinner.dialog.LivenessRuleDialog;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.utils.ObjectUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @function:人员活跃度
 */

public class UserLivenessActivity extends BaseActivity {

    /**
     * These views are filled only by setDataToViews: the total is shown as a bare number and the
     * four category views get a leading "+".
     */
    private TextView totalLivenessView;//总活跃度
    private TextView callLivenessView;//拨打电话活跃度
    private TextView msgLivenessView;//编辑短信活跃度
    private TextView customerLivenessView;//客户新增活跃度
    private TextView signinLivenessView;//签到活跃度
    private TextView avgLivenessView;//周平均
    private TextView featPersonView;//积极人员，击败

    /**
     * Configured once in initView and given data only when the history list is non-empty; until
     * then it shows the no-data text.
     */
    private LineChart lineChart;

    @Override
    public int getLayout() {
        return R.layout.user_liveness_layout;
    }

    @Override
    public void initView() {
        setActionBarTitle();
        totalLivenessView = (TextView) findViewById(R.id.total_liveness);
        callLivenessView = (TextView) findViewById(R.id.call_liveness);
        msgLivenessView = (TextView) findViewById(R.id.message_liveness);
        customerLivenessView = (TextView) findViewById(R.id.customer_liveness);
        signinLivenessView = (TextView) findViewById(R.id.signin_liveness);
        avgLivenessView = (TextView) findViewById(R.id.week_avg);
        featPersonView = (TextView) findViewById(R.id.feat_person);

        lineChart = (LineChart) findViewById(R.id.line_chart);
        // Hides the value printed at each point, the description text, the vertical grid lines and
        // the grid background, so only the line, its fill and the axis labels show.
        lineChart.setDrawYValues(false);
        lineChart.setDescription("");
        lineChart.setDrawVerticalGrid(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setNoDataText("暂无数据");

        // The same asset font is applied to both the X and Y axis labels.
        Typeface mTf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        XLabels xl = lineChart.getXLabels();
        xl.setCenterXLabelText(false);
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        xl.setTypeface(mTf);

        YLabels yl = lineChart.getYLabels();
        yl.setTypeface(mTf);
        // Limits the Y axis to five labels.
        yl.setLabelCount(5);

    }

    private void setActionBarTitle() {
        getSupportActionBar().setTitle("个人活跃度");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
    }

    @Override
    public void initData() {
        // Sends the request only when the network check passes; otherwise the views keep their
        // layout defaults. The parameter map is left empty.
        if (toCheckNetWorkValid()) {
            Map<String, String> paramMap = ObjectUtil.newHashMap();
            HttpUtil.exec("user/userActive", paramMap, new RequestListener() {

                @Override
                public void requestCallback(RequestResultBean resultInfo) {
                    // On status 200 the "data" string is parsed into a LivenessBean; on any other
                    // status the server's message is shown as a toast and the views are left
                    // unchanged.
                    if (resultInfo.getStatus() == 200) {
                        LivenessBean data = JSON.parseObject(resultInfo.getJsonObj()
                                        .getString("data"),
                                LivenessBean.class);
                        setDataToViews(data);
                    } else {
                        toShowToast(resultInfo.getMsg());
                    }
                }
            });
        }
    }

    /**
     * A null bean leaves every view as it was.
     */
    protected void setDataToViews(LivenessBean data) {
        if (data != null) {
            totalLivenessView.setText(data.getTodayLiveness()+"");
            callLivenessView.setText("+" + data.getCallPhoneLiveness());
            msgLivenessView.setText("+" + data.getSendMessageLiveness());
            customerLivenessView.setText("+" + data.getCustomerLiveness());
            signinLivenessView.setText("+" + data.getQiandaoLiveness());

            // The coloured range is found with indexOf on the number's text. Since the prefix
            // contains no digits, the first match is the number itself: a week average of 35 gives
            // "一周平均值35" with the span at 5 to 7.
            String avg = "" + data.getWeekAvg();
            String avgContent = "一周平均值" + avg;
            SpannableStringBuilder avgBuild = new SpannableStringBuilder(avgContent);
            avgBuild.setSpan(new ForegroundColorSpan(Color.parseColor("#3a9ce1")),
                    avgContent.indexOf(avg), avgContent.indexOf(avg) + avg.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            avgLivenessView.setText(avgBuild);

            // The percent sign is included in the searched text, so both the number and "%" turn
            // orange while "经纪人" stays plain. For example, 80 gives "击败80%经纪人" with the span at 2
            // to 5.
            String defeat = data.getDefeat() + "%";
            String defeatContent = "击败" + data.getDefeat() + "%经纪人";
            SpannableStringBuilder defeatBuild = new SpannableStringBuilder(defeatContent);
            defeatBuild.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9900")),
                    defeatContent.indexOf(defeat),
                    defeatContent.indexOf(defeat) + defeat.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            featPersonView.setText(defeatBuild);

            // An empty or null history skips the chart update, so the chart keeps its previous
            // data or its no-data text.
            if (data.getHistoryLiveness() != null
                    && data.getHistoryLiveness().size() != 0) {
                setChartData(data.getHistoryLiveness());
            }
        }
    }

    private void setChartData(List<HistoryLiveness> hLiveness) {
        // The cast holds because generateDataLine always builds a LineData. The line is then
        // animated along X over 1000 ms.
        lineChart.setData((LineData) generateDataLine(hLiveness));
        lineChart.animateX(1000);
    }

    /**
     * Builds one entry per history item, with y set to the liveness value and x set to the list
     * index i. The X label keeps only the part of the day string after its first "-", so
     * "YYYY-MM-DD" becomes "MM-DD". A string with no "-" gives indexOf -1 and is kept whole.
     */
    private ChartData generateDataLine(List<HistoryLiveness> hLiveness) {
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> dateList = new ArrayList<>();
        for (int i = 0; i < hLiveness.size(); i++) {
            entries.add(new Entry(hLiveness.get(i).getLiveness(), i));
            String day = hLiveness.get(i).getDay();
            dateList.add(day.substring(day.indexOf("-") + 1));
        }

        // A single filled series, drawn in the same blue used to highlight the weekly average.
        LineDataSet dataSet = new LineDataSet(entries, "一周活跃值折线图");
        dataSet.setLineWidth(2.0f);
        dataSet.setCircleSize(6.0f);
        dataSet.setCircleColor(Color.parseColor("#3a9ce1"));
        dataSet.setColor(Color.parseColor("#3a9ce1"));
        dataSet.setDrawFilled(true);

        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
        sets.add(dataSet);
        // The labels and entries are index-aligned, so label i sits under entry i.
        return new LineData(dateList, sets);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_liveness, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is the default for items not handled here. Each of the two handled
        // items forces true.
        boolean flag = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                flag = true;
                break;
            case R.id.action_liveness_rule:
                // Shows the rule dialog under the fragment tag "lrd".
                LivenessRuleDialog lrd = LivenessRuleDialog.newInstance();
                lrd.show(getSupportFragmentManager(), "lrd");

                flag = true;
                break;
        }
        return flag;
    }

}
