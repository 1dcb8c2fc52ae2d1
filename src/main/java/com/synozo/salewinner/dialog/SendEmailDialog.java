package com.synozo.salewinner.dialog;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for a new e-mail address; the confirm listener gets the typed address as the content.
 */
public class SendEmailDialog extends CommonDialog {

	private EditText emailView;

	/** A new dialog each time, so it can open while another one is showing. */
	public static SendEmailDialog getInstance(boolean hasTitle, String title, String content, boolean singleBtn,
			String leftBtn, String rightBtn) {
		initData(hasTitle, title, content, singleBtn, leftBtn, rightBtn);
		return new SendEmailDialog();
	}

	@Override
	public void initDailogView(View view) {
		super.initDailogView(view);
		emailView = new EditText(getActivity());
		emailView.setHint("请输入邮箱地址");
		emailView.setSingleLine(true);
		emailView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		replaceContent(emailView);
	}

	@Override
	protected String getConfirmContent() {
		return emailView.getText().toString().trim();
	}
}
