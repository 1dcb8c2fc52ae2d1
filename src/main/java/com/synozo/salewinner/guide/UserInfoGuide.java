package com.synozo.salewinner.guide;

/**
 * First-use help of the my-space tab.
 */
public class UserInfoGuide extends BaseGuide {

	@Override
	protected String getGuideText() {
		return "点击头像更换头像\n点击活跃度饼图查看活跃度详情\n点击右上角图标查看消息和工作日报";
	}
}
