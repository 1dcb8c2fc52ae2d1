package com.synozo.salewinner.ui.contact;

import android.content.DialogInterface;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.DialogBean;
import com.synozo.salewinner.config.CommonConfig;
import com.synozo.salewinner.dialog.CommonDialog;
import com.synozo.salewinner.dialog.OnCustomerDialogListener;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.utils.SharePreferenceUtil;

/**
 * Imports phone-book contacts as customers in LetterSortFragment, which answers result code 2
 * after a batch add. The phone's contact count is stored first: the fragment scans the phone book
 * only when it holds more rows than the cache.
 */
public class ContactActivity extends BaseActivity {

	@Override
	public int getLayout() {
		return R.layout.activity_contact;
	}

	@Override
	public void initView() {
		getSupportActionBar().hide();
		SharePreferenceUtil.getInstance(mContext).setInt(CommonConfig.CONTACT_NUMBER, getSystemContacts());
		getSupportFragmentManager().beginTransaction().add(R.id.frame_content, new LetterSortFragment()).commit();
	}

	@Override
	public void initData() {
	}

	/** Asks before leaving with contacts selected and not added. */
	public void showConfirmDialog() {
		final CommonDialog d = CommonDialog.getInstance("选中的联系人还没有添加为客户，确定离开吗？", "离开", "继续选择");
		d.setOnConfirmListener(new OnCustomerDialogListener() {
			@Override
			public void doAction(DialogBean dialogBean) {
				d.dismissAllowingStateLoss();
			}
		});
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		d.show(getSupportFragmentManager(), "leave");
	}
}
