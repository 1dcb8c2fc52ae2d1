/*
 * A message dialog with one or two buttons, built on BaseFragmentDialog. Each getInstance overload
 * writes the title, content and button texts into static fields through initData and returns one
 * shared instance; when the view is inflated, initDailogView reads those statics to show or hide
 * the title and to choose between one button and two. The cancel button calls the cancel listener
 * and dismisses, while confirm and the single button only hand a DialogBean with the title and
 * content to confirmListener.
 */
package com.synozo.salewinner.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.DialogBean;

public class CommonDialog extends BaseFragmentDialog {
	/**
	 * One instance is created lazily and reused by every caller, so configuring it for a new
	 * message changes the texts of that shared object.
	 */
	private static CommonDialog mInstance = null;
	
	/**
	 * Static, so the latest getInstance call decides what any CommonDialog shows when its view is
	 * next built.
	 */
	private static boolean hasTitle = false;
	private static String title = "";
	private static String content = "";
	private static boolean singleBtn = true;
	private static String leftBtn = "";
	private static String rightBtn = "";

	private TextView titleView;
	private FrameLayout contentLay;
	private TextView contentView;
	private Button leftBtnView;
	private Button rightBtnView;
	private Button singleBtnView;
	private View titleLay;
	private View multiBtnLay;
	
	private DialogInterface.OnCancelListener cancelListener;
	
	public void setOnCancelListener(DialogInterface.OnCancelListener l) {
		this.cancelListener = l;
	}
	
	protected static CommonDialog getInstance() {
		if(mInstance == null) {
			mInstance = new CommonDialog();
		}
		return mInstance;
	}
	
	/**
	 * 单按钮, 无标题
	 */
	public static synchronized CommonDialog getInstance(String content,String leftBtn) {
		// Single-button mode shows leftBtn on the single button; the right text is left empty.
		initData(false, "", content, true, leftBtn, "");
		return CommonDialog.getInstance();
	}
	
	/**
	 * 双按钮, 无标题
	 */
	public static synchronized CommonDialog getInstance(String content, String leftBtn, String rightBtn) {
		initData(false, "", content, false, leftBtn, rightBtn);
		return CommonDialog.getInstance();
	}
	
	/**
	 * 是否有标题，单按钮或双按钮
	 */
	public static synchronized CommonDialog getInstance(boolean hasTitle,String title,String content,boolean singleBtn,String leftBtn,String rightBtn) {
		initData(hasTitle, title, content, singleBtn, leftBtn, rightBtn);
		return CommonDialog.getInstance();
	}

	/**
	 * All six fields are overwritten on each call, so nothing carries over from an earlier
	 * message.
	 */
	protected static void initData(boolean hasTitle,String title,String content,boolean singleBtn,String leftBtn,String rightBtn) {
		CommonDialog.hasTitle = hasTitle;
		CommonDialog.title = title;
		CommonDialog.content = content;
		CommonDialog.singleBtn = singleBtn;
		CommonDialog.leftBtn = leftBtn;
		CommonDialog.rightBtn = rightBtn;
	}

	@Override
	public int getDailogLayout() {
		return R.layout.common_dialog_layout;
	}

	@Override
	public void initDailogView(View view) {
		titleLay = view.findViewById(R.id.title_lay);
		titleView = view.findViewById(R.id.title);
		contentLay = view.findViewById(R.id.content_lay);
		contentView = view.findViewById(R.id.content);
		leftBtnView = view.findViewById(R.id.cancel_btn);
		rightBtnView = view.findViewById(R.id.confirm_btn);
		multiBtnLay = view.findViewById(R.id.two_button_lay);
		singleBtnView = view.findViewById(R.id.single_button_lay);
		initDialogStatus();
		leftBtnView.setOnClickListener(btnClickListener);
		rightBtnView.setOnClickListener(btnClickListener);
		singleBtnView.setOnClickListener(btnClickListener);
	}
	
	/**
	 * contentLay is only set in initDailogView, so call this after the view is built.
	 */
	protected void replaceContent(View child) {
		contentLay.removeAllViews();
		contentLay.addView(child);
		
	}

	private void initDialogStatus() {
		if(hasTitle) {		//标题
			titleLay.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}else{
			titleLay.setVisibility(View.GONE);
		}
		contentView.setText(content);
		if(singleBtn){		//单按钮
			singleBtnView.setVisibility(View.VISIBLE);
			multiBtnLay.setVisibility(View.GONE);
			singleBtnView.setText(leftBtn);
		}else{
			singleBtnView.setVisibility(View.GONE);
			multiBtnLay.setVisibility(View.VISIBLE);
			leftBtnView.setText(leftBtn);
			rightBtnView.setText(rightBtn);
		}
	}

	private DialogBean buildDialogInfo() {
		DialogBean info = new DialogBean();
		// Subclasses can override getConfirmContent to change the content passed to the confirm
		// listener.
		info.setContent(getConfirmContent());
		info.setTitle(title);
		return info;
	}
	
	protected String getConfirmContent() {
		return content;
	}
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The cancel listener gets the dialog kept by the base class, then the dialog closes.
			case R.id.cancel_btn:	//取消按钮
				if(cancelListener != null) {
					cancelListener.onCancel(getDialog());
				}
				CommonDialog.this.dismiss();
				break;
			case R.id.confirm_btn:	//确认按钮
			// Confirm and the single button share this branch; the dialog stays open, so closing
			// it is left to the listener.
			case R.id.single_button_lay:
				if(confirmListener != null) {
					confirmListener.doAction(buildDialogInfo());
				}
				break;
			default:
				break;
			}
		}
	};
}
