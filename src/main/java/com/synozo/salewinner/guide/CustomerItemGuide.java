package com.synozo.salewinner.guide;

/**
 * First-use help of the customer rows.
 */
public class CustomerItemGuide extends BaseGuide {

	@Override
	protected String getGuideText() {
		return "向左滑动客户可快速跟进、设置提醒、标记有效或无效\n长按客户打开同样的操作菜单\n点击客户查看详情";
	}
}
