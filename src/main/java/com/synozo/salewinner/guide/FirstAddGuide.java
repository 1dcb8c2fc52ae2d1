package com.synozo.salewinner.guide;

/**
 * First-use help of an empty customer list.
 */
public class FirstAddGuide extends BaseGuide {

	@Override
	protected String getGuideText() {
		return "点击下方“添加客户”录入您的第一位客户";
	}
}
