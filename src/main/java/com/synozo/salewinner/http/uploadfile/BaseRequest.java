/*
 * Base for request classes that run their work on a new background thread and report problems in a
 * modal alert dialog.
 */
package com.synozo.salewinner.http.uploadfile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class BaseRequest {

	private Context context;
	private Runnable runnable;
	protected ProgressDialog progressDialog;

	protected void request(Context context, Runnable runnable) {
		this.context = context;
		this.runnable = runnable;
		// The dialog methods use the context stored here, so request must be called before them.
		new Thread(this.runnable).start();
	}
	
	protected void requestError(){
		// Building and showing a dialog needs the main thread, so call this from there, not from
		// the runnable. Because of setCancelable(false), the OK button is the only way to close
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle("友情提示");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("请求出现错误，请稍后再试");
		builder.setPositiveButton("确定", null);
		builder.show();
	}

	protected void notSuccessMessage(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle("友情提示");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", null);
		builder.show();
	}
}
