package com.synozo.salewinner.bean;

import android.content.Context;

/**
 * Labels of the customer attribute codes. A code n (from 1) is the n-th label; 0 means not set and
 * reads "" for area and house type, "不限" for the others. The option lists of
 * customer/cunstomerBaseData and customer/saixuanList use the same codes and labels.
 */
public class CustomerBaseDataHelper {
	/** Customer status labels; status n is status[n - 1]. */
	public String[] status = { "潜在客户", "意向客户", "成交客户" };
	private static final String[] BUY_AREA = { "市中心", "城区", "近郊", "远郊" };
	private static final String[] HOURSE_TYPE = { "一居", "二居", "三居", "四居", "五居及以上" };
	private static final String[] BUDGET = { "100万以下", "100-200万", "200-300万", "300-500万", "500万以上" };
	private static final String[] MOTIVATION = { "首次置业", "改善住房", "投资", "养老", "子女教育" };
	private static final String[] URGENT = { "非常急迫", "比较急迫", "一般", "不急" };
	private static final String[] DECISION = { "能决策", "需商量", "不能决策" };
	private static final String[] INTENTION_LEVEL = { "A级", "B级", "C级" };
	private static final String[] INTENTION_TYPE = { "二手房", "现房", "期房" };
	private static final String[] PAY_TYPE = { "一次性付款", "商业贷款", "公积金贷款", "组合贷款" };
	private static final String[] LIVE_PEOPLE = { "单身", "两口之家", "三口之家", "三代同堂" };
	private static final String[] EMPHASIS = { "价格", "地段", "户型", "交通", "学区", "配套" };

	public CustomerBaseDataHelper(Context context) {
	}

	/** Label of status index + 1; "" when out of range (status not set). */
	public String getStatus(int index) {
		return label(status, index + 1, "");
	}

	public String getBuyArea(int code) {
		return label(BUY_AREA, code, "");
	}

	public String getHourseType(int code) {
		return label(HOURSE_TYPE, code, "");
	}

	public String getBudget(int code) {
		return label(BUDGET, code, "不限");
	}

	public String getMotivation(int code) {
		return label(MOTIVATION, code, "不限");
	}

	public String getUrgent(int code) {
		return label(URGENT, code, "不限");
	}

	public String getDecision(int code) {
		return label(DECISION, code, "不限");
	}

	public String getIntentionlevel(int code) {
		return label(INTENTION_LEVEL, code, "不限");
	}

	public String getIntentiontype(int code) {
		return label(INTENTION_TYPE, code, "不限");
	}

	public String getPaytype(int code) {
		return label(PAY_TYPE, code, "不限");
	}

	public String getLivepeople(int code) {
		return label(LIVE_PEOPLE, code, "不限");
	}

	public String getEmphasis(int code) {
		return label(EMPHASIS, code, "不限");
	}

	private static String label(String[] labels, int code, String unset) {
		return code >= 1 && code <= labels.length ? labels[code - 1] : unset;
	}
}
