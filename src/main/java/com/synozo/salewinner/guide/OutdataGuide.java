package com.synozo.salewinner.guide;

/**
 * First-use help of the overdue tab.
 */
public class OutdataGuide extends BaseGuide {

	@Override
	protected String getGuideText() {
		return "这里列出超过设定天数未跟进的A、B、C级客户\n点击右上角设置各级客户的超期天数";
	}
}
