/*
 * Fills three edit fields from a ReportBean passed in the intent under "reportBean", labels them
 * by the report's type, then validates the edits and sends them to the "workReport/edit" endpoint.
 * initView must run before initData, because initData writes into the views that initView finds.
 * The original title and contents kept in initData let the up button tell whether anything
 * changed. Saving starts from the submit button, or from the confirm choice of the dialog shown on
 * up when there are unsaved edits. The share menu item builds a plain-text summary and opens
 * ShareSDK's one-key share screen.
 */
package com.synozo.salewinner.ui.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.DialogBean;
import com.synozo.salewinner.bean.ReportBean;
import com.synozo.salewinner.dialog.CommonDialog;
import com.synozo.salewinner.dialog.OnCustomerDialogListener;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.utils.ObjectUtil;

import java.util.Map;

/**
 * Edits an existing daily or weekly report passed in by the caller. The edited copy is handed back
 * as the activity result once the server has saved it.
 */
public class ReportDetailActivity extends BaseActivity {
	
	private EditText title;
	private EditText todayContent;
	private EditText tomorrowContent;
	private Button submit;
	private TextView todayTitle;
	private TextView tomorrowTitle;
	/**
	 * These start as empty strings, so the change check on up compares against "" when no bean was
	 * passed; initData overwrites them with the bean's values.
	 */
	private String originalTitle = "";
	private String originalToday = "";
	private String originalTomorrow = "";
	/**
	 * The report from the caller. doSaveAction reads its id and, on success, writes the edits into
	 * it before returning it, so it must be set before save or share run.
	 */
	private ReportBean bean;
	
	@Override
	public int getLayout() {
		return R.layout.report_detail_layout;
	}

	@Override
	public void initView() {
		title = (EditText) findViewById(R.id.title);
		todayContent = (EditText)findViewById(R.id.today_content);
		tomorrowContent = (EditText)findViewById(R.id.tomorrow_content);
		todayTitle = (TextView)findViewById(R.id.today_title);
		tomorrowTitle = (TextView)findViewById(R.id.tomorrow_title);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(submitListener);
	}
	
	@Override
	public void initData() {
		Intent intent = getIntent();
		bean = (ReportBean)intent.getSerializableExtra("reportBean");
		// With no bean, the section labels and fields keep their layout defaults.
		if(bean != null){
			// Type 1 gets daily labels and type 2 weekly ones; any other value leaves the action
			// bar title and section labels untouched.
			if(bean.getType() == 1){
				setActionBarTitle("日报详情");
				todayTitle.setText("今日总结");
				tomorrowTitle.setText("明日计划");
			}else if(bean.getType() == 2){
				setActionBarTitle("周报详情");
				todayTitle.setText("本周总结");
				tomorrowTitle.setText("下周计划");
			}
			
			originalTitle = bean.getTitle();
			originalToday = bean.getTodayContent();
			originalTomorrow = bean.getTomorrowContent();
			
			title.setText(bean.getTitle());
			todayContent.setText(bean.getTodayContent());
			tomorrowContent.setText(bean.getTomorrowContent());
		}
	}

	private android.view.View.OnClickListener submitListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			doSaveAction();
		}
	};

	/**
	 * Checks run in order: network, non-empty summary, non-empty title, then a title of at most 30
	 * chars. Each failure shows a toast and sends nothing, and the plan field may be empty. Length
	 * counts Java chars, so a 31-character title is rejected and a 30-character one passes.
	 */
	protected void doSaveAction() {
		if (toCheckNetWorkValid()) {
			final String today = todayContent.getText().toString();
			if (TextUtils.isEmpty(today)) {
				toShowToast("亲，请填写今日所做工作^_^");
			} else {
				final String tomorrow = tomorrowContent.getText().toString();
				final String titleStr = title.getText().toString();
				if(TextUtils.isEmpty(titleStr)){
					toShowToast("亲，请输入标题内容^_^");
				}else if(titleStr.length() > 30){
					toShowToast("标题不能超过30个字！");
				}else if (TextUtils.isEmpty(today)) {
					toShowToast("亲，请填写今日所做工作^_^");
				} else {

					// All four values go as strings; the id is turned into text by concatenation.
					Map<String, String> paramMap = ObjectUtil.newHashMap();
					paramMap.put("id", bean.getId() + "");
					paramMap.put("title", titleStr);
					paramMap.put("todayContent", today);
					paramMap.put("tomorrowContent", tomorrow);

					HttpUtil.exec("workReport/edit", paramMap, new RequestListener() {
						@Override
						public void requestCallback(RequestResultBean resultInfo) {
							if (resultInfo.getStatus() == 200) {
								toShowToast("保存成功");
							}else{
								toShowToast("保存失败");
								return;
							}
							
							// Only a 200 answer sets RESULT_OK and finishes, so the caller gets the
							// edited text back in the bean only once it is saved. A failed save
							// keeps the user on this screen with the edits.
							Intent data = new Intent();
							bean.setTodayContent(today);
							bean.setTomorrowContent(tomorrow);
							bean.setTitle(titleStr);
							data.putExtra("editReportBean", bean);
							setResult(Activity.RESULT_OK, data);
							finish();
						}
					});
				}
			}
		}
	}

	/**
	 * Also turns on the up arrow, whose press arrives in onOptionsItemSelected as
	 * android.R.id.home.
	 */
	private void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.report_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {

			// Unchanged text in all three fields closes the screen at once without asking.
			if (originalTitle.equals(title.getText().toString()) && originalToday.equals(todayContent.getText().toString())
					&& originalTomorrow.equals(tomorrowContent.getText().toString())) {
				finish();
				return super.onOptionsItemSelected(item);
			}

			// Confirm saves and dismisses the dialog. The activity closes only when the save
			// request succeeds, so input that fails the checks leaves the user on this screen.
			// Cancel closes without saving.
			final CommonDialog d = CommonDialog.getInstance("是否保存？", "取消", "保存");
			d.setOnConfirmListener(new OnCustomerDialogListener() {
				@Override
				public void doAction(DialogBean dialogBean) {
					doSaveAction();
					d.dismissAllowingStateLoss();
				}
			});
			d.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			d.show(getSupportFragmentManager(), "save");
			
		} else if (item.getItemId() == R.id.action_share) {
			showShare();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The title comes from the field, but both contents come from bean, which holds what was
	 * passed in or last saved, not unsaved edits. For a type other than 1 or 2 the body is empty.
	 */
	private void showShare(){
		StringBuilder sBuilder=new StringBuilder();
		
		if(bean.getType() == 1){
			sBuilder.append(title.getText().toString())
			.append("\n")
			.append("今日总结:")
			.append("\n")
			.append(bean.getTodayContent())
			.append("\n\n")
			.append("明日计划:")
			.append("\n")
			.append(bean.getTomorrowContent())
			.append("\n")
			.append("来自\"销售冠军app\"\n")
			.append("下载地址：http://app.example/download/download.html");
		}else if(bean.getType() == 2){
			sBuilder.append(title.getText().toString())
			.append("\n")
			.append("本周总结:")
			.append("\n")
			.append(bean.getTodayContent())
			.append("\n\n")
			.append("下周计划:")
			.append("\n")
			.append(bean.getTomorrowContent())
			.append("\n")
			.append("来自\"销售冠军app\"\n")
			.append("下载地址：http://app.example/download/download.html");
		}
		
		// The SDK is initialised on every share, before the share screen is built.
		ShareSDK.initSDK(mContext);
	    OnekeyShare oks = new OnekeyShare();
	    // 关闭sso授权
	    oks.disableSSOWhenAuthorize(); 
	    // 分享时Notification的图标和文字
	    oks.setNotification(R.drawable.icon_launcher, title.getText().toString());
	    // title标题
        oks.setTitle(title.getText().toString());
	    // titleUrl是标题的网络链接
	    oks.setTitleUrl("http://app.example/download/download.html");
	    // text是分享文本
	    oks.setText(sBuilder.toString());
	    oks.setUrl("http://app.example/download/download.html");
	    // 启动分享GUI
	    oks.show(mContext);
	}
	
	

}
