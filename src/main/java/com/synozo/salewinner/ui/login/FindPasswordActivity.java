/*
 * Drives a password-recovery screen: the user enters a phone number, asks for a verification code
 * by SMS or voice call, then types the code and moves on to ResetActivity with both values.
 * Requesting an SMS code starts a java.util.Timer whose task posts a message every second to
 * handler. Each message counts the shared field time down on the code button, and the button is
 * re-enabled when the count runs out. A failed request calls endTimer to stop the countdown at
 * once. Once a countdown reaches its last second, codeFlag makes the code button open a dialog
 * that offers voice or SMS instead.
 */
package com.synozo.salewinner.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.fragment.dialog.HttpResultDialog;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.RegexUtil;
import com.synozo.salewinner.utils.UIUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改密码
 */
public class FindPasswordActivity extends BaseActivity implements View
        .OnClickListener {

    EditText phone;
    EditText code;
    Button getCode;
    ImageView imageCancel;
    HttpResultDialog dialog;
    /**
     * Set to true when the countdown reaches its last second and never cleared, so from then on
     * the code button offers the voice/SMS choice instead of sending an SMS request directly.
     */
    boolean codeFlag = false;
    private MyTimerTask task;
    private Timer timer;
    /**
     * Seconds left in the countdown: 60 while idle, decremented by handler, and restored to 60
     * once it passes zero.
     */
    private int time = 60;

    private void findView() {
        Button next = UIUtils.findView(this, R.id.find_next);
        next.setOnClickListener(this);
        phone = UIUtils.findView(this, R.id.find_phone);
        code = UIUtils.findView(this, R.id.find_code);
        getCode = UIUtils.findView(this, R.id.find_btn_code);
        getCode.setOnClickListener(this);
        imageCancel = UIUtils.findView(this, R.id
                .find_cancel_input);
        imageCancel.setVisibility(View.GONE);
        imageCancel.setOnClickListener(this);
        // Shows the clear button only while the phone field holds text; the clear case in onClick
        // hides it again.
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int
                    count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    imageCancel.setVisibility(View.VISIBLE);
                } else {
                    imageCancel.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_btn_code:
                // Before codeFlag is set, a tap sends an SMS request at once; afterwards the user
                // picks voice or SMS in a dialog.
                if (codeFlag) {
                    showCodeSelect();
                } else {
                    getCode();
                }
                break;
            case R.id.find_next:
                checkAndReset(UIUtils.getViewText(code));
                break;
            case R.id.http_result_ok:
                dialog.dismiss();
                break;
            case R.id.find_cancel_input:
                imageCancel.setVisibility(View.GONE);
                phone.setText("");
                phone.requestFocus();
                break;
        }
    }

    /**
     * Passes the phone number and code to ResetActivity as extras named phone and code; here the
     * code has only passed the six-digit format check.
     */
    private void accessResetActivity() {
        Intent intent = new Intent();
        intent.putExtra("phone", UIUtils.getViewText(phone));
        intent.putExtra("code", UIUtils.getViewText(code));
        intent.setClass(this, ResetActivity.class);
        startActivity(intent);
    }

    @Override
    public int getLayout() {
        return R.layout.find_pwd_layout;
    }

    @Override
    public void initView() {
        findView();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("忘记密码");
    }

    @Override
    public void initData() {
    }

    private void startTimer() {
        // Cancelling any running timer first keeps a single task posting ticks, so a second
        // request cannot make the count drop two steps per second. The first tick comes after 100
        // ms and shows the full 60, then one tick follows each second.
        releaseTimer();
        timer = new Timer();
        task = new MyTimerTask();
        timer.schedule(task, 100, 1000);
    }

    /**
     * Stops the countdown immediately: with time at 0, the single message sent here drives handler
     * into its reset branch, which restores the button text and enables the button.
     */
    private void endTimer() {
        releaseTimer();
        // A tick still queued would take the reset branch first and restart the count.
        handler.removeMessages(1);
        time = 0;
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Each reference is null-checked, so this can be called when nothing is running.
     */
    private void releaseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Runs on the timer's background thread and only posts a message, leaving every view change to
     * handler.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it runs
     * on the thread that created the activity, where the button may be touched. The what value is
     * never inspected; each message is one tick.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace from 60: the first tick shows 60s and leaves 59; the tick that shows 2s leaves
            // 1 and sets codeFlag; the tick that shows 1s leaves 0; the next tick takes the reset
            // branch. That is 61 ticks, about a minute.
            if (time >= 1) {
                getCode.setEnabled(false);
                getCode.setTextColor(Color.LTGRAY);
                getCode.setText("重新获取(" + time + "s)");
                time--;
                if (time == 1) {
                    codeFlag = true;
                }
            } else {
                MyLog.i("结束到计时");
                // The timer is cancelled here too, so a countdown that ends normally stops its
                // ticks without endTimer.
                releaseTimer();
                time = 60;
                getCode.setEnabled(true);
                getCode.setTextColor(Color.WHITE);
                getCode.setText("获取验证码");
            }
        }
    };

    /**
     * Validates only the phone number. The countdown starts before the reply arrives, so the
     * button stays locked while the request is pending. Type 1 is the request made by the SMS
     * option of showCodeSelect.
     */
    private void getCode() {
        if (checkUserData(false)) {
            startTimer();
            Map<String, String> paramMap = ObjectUtil.newHashMap();
            paramMap.put("phone", UIUtils.getViewText(phone));
            paramMap.put("type", "1");
            HttpUtil.exec("user/sendRestPasswordCode", paramMap,
                    getCodeListener);
        }
    }

    /**
     * Toasts the first problem found and returns false. Checks run in this order: empty phone,
     * empty code (only when checkCode), phone format, then, when checkCode, a code of exactly six
     * digits, e.g. 123456.
     */
    private boolean checkUserData(boolean checkCode) {
        boolean result = false;
        String phoneStr = UIUtils.getViewText(phone);
        if (TextUtils.isEmpty(phoneStr)) {
            UIUtils.showToast(this, "请先输入你的手机号");

        } else {
            String codeStrs = UIUtils.getViewText(code);
            if (checkCode && TextUtils.isEmpty(codeStrs)) {
                UIUtils.showToast(this, "请输入你的短信验证码");
            } else if (!RegexUtil.isCellPhone(phoneStr)) {
                UIUtils.showToast(this, "手机号格式不正确");
            } else if (checkCode) {
                if (!RegexUtil.isMatch(codeStrs, "^\\d{6}$")) {
                    UIUtils.showToast(this, "验证码为6位数字，请重新输入");
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Replaces the dialog field, so the ok case in onClick dismisses the dialog shown most
     * recently.
     */
    private void showHttpDialog(String msg) {
        dialog = new HttpResultDialog();
        dialog.setCancelable(false);
        dialog.setDevideVisible(false);
        dialog.setOnClickListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("messageTag", msg);
        bundle.putString("okTag", "确定");
        showDialog(bundle, dialog);
    }

    /**
     * The ok button requests a voice call and the other button a new SMS; either choice dismisses
     * the dialog. Only the SMS choice restarts the countdown.
     */
    private void showCodeSelect() {
        dialog = new HttpResultDialog();
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.http_result_ok) {
                    // 语音
                    getLanguageCode();
                } else {
                    // 短信
                    getCode();
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setDevideVisible(true);
        Bundle bundle = new Bundle();
        bundle.putString("messageTag", "收不到短信？\n试试全新语音播报验证码");
        bundle.putString("okTag", "语音获取");
        bundle.putString("cancelTag", "短信获取");
        showDialog(bundle, dialog);
    }

    private RequestListener getCodeListener = new RequestListener() {
        @Override
        public void requestCallback(RequestResultBean resultInfo) {
            MyLog.i("====resultInfo=====" + resultInfo.toString());
            if (resultInfo.getStatus() == 200) {
                // The code goes to the phone only; the server checks it at user/restPassword.
                MyLog.i("===code===");
            } else {
                // Status 0 gets a toast; any other non-200 status gets a dialog the user must
                // confirm. Both show the message carried in the result.
                if (resultInfo.getStatus() != 0) {
                    showHttpDialog(resultInfo.getMsg());
                } else {
                    UIUtils.showToast(FindPasswordActivity.this,
                            resultInfo.getMsg());
                }
                endTimer();
            }
        }
    };

    private RequestListener getLanguageCodeListener = new RequestListener() {
        @Override
        public void requestCallback(RequestResultBean resultInfo) {
            if (resultInfo.getStatus() == 200) {
                UIUtils.showToast(FindPasswordActivity.this, "马上会接到400语音播报");
            } else {
                MyLog.i("====请求失败===");
                // This ends any SMS countdown still running and resets the button.
                endTimer();
                if (resultInfo.getStatus() != 0) {
                    showHttpDialog(resultInfo.getMsg());
                } else {
                    UIUtils.showToast(FindPasswordActivity.this,
                            resultInfo.getMsg());
                }
            }
        }
    };

    /**
     * Sends type 2 to the same endpoint as getCode, without validating the phone or starting a
     * countdown.
     */
    public void getLanguageCode() {
        Map<String, String> paramMap = ObjectUtil.newHashMap();
        paramMap.put("phone", UIUtils.getViewText(phone));
        paramMap.put("type", "2");
        HttpUtil.exec("user/sendRestPasswordCode", paramMap,
                getLanguageCodeListener);
    }

    private void checkAndReset(String code) {
        if (checkUserData(true)) {
            accessResetActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so it no longer posts to handler after the screen is destroyed.
        releaseTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
