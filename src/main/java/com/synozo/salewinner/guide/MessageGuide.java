package com.synozo.salewinner.guide;

/**
 * First-use help of the message centre.
 */
public class MessageGuide extends BaseGuide {

	@Override
	protected String getGuideText() {
		return "左右滑动切换系统消息和提醒消息\n点击消息查看详情，红点表示未读";
	}
}
