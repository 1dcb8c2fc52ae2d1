package com.synozo.salewinner.guide;

/**
 * First-use help of the customer detail.
 */
public class CustomerDetailGuide extends BaseGuide {

	@Override
	protected String getGuideText() {
		return "点击右上角“编辑”修改客户资料\n点击电话、短信图标联系客户\n切换上方标签查看关注楼盘和跟进记录";
	}
}
