/*
 * Registers a new account from a phone number, password and six-digit verification code, then
 * sends the user through gesture-lock setup and city selection to the main screen. The code button
 * sends an SMS code request and starts a Timer. Each tick goes to the handler, which counts the
 * button down from 60 and near the end sets codeFlag, so later presses offer a choice between a
 * voice code and an SMS code. Any non-200 reply shows a dialog when its status is non-zero and a
 * toast when it is 0, and gives back the code or register button. After a successful registration,
 * onActivityResult chains request 1 (lock setup) into request 2 (city selection) and then the main
 * screen.
 */
package com.synozo.salewinner.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.DataBean;
import com.synozo.salewinner.fragment.dialog.HttpResultDialog;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.ui.gesture.LockSetupActivity;
import com.synozo.salewinner.ui.more.SelectCityActivity;
import com.synozo.salewinner.ui.setting.SettingSwitchControl;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.RegexUtil;
import com.synozo.salewinner.utils.UIUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Title: RegisterActivity.java
 * @Description: 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 手机号输入
     */
    EditText phone;
    /**
     * 密码输入
     */
    EditText pwd;
    /**
     * 验证码输入
     */
    EditText code;
    /**
     * 获取验证码
     */
    Button getCode;
    /**
     * 提交按钮
     */
    Button register;
    /**
     * 返回按钮
     */
    ImageView back;
    /**
     * 标题
     */
    TextView title;

    /**
     * 取消输入
     */
    ImageView imageCancel;
    /**
     * 是否可选择语音验证码
     */
    boolean codeFlag = false;
    /**
     * 帮助对话框
     */
    HttpResultDialog dialog;
    /**
     * 是否显示密码
     */
    boolean isVisible = true;
    /**
     * 显示密码
     */
    ImageView imageVisible;
    /**
     * 配置文件管理类
     */
    private SettingSwitchControl sPref = null;
    /**
     * 手势密码
     */
    private String lockPattern;



    /**
     * On status 200 the code is on its way and the countdown keeps running. Otherwise the error is
     * shown and endTimer stops the countdown, re-enabling the button at once so the user can ask
     * again.
     */
    private RequestListener getCodeListener = new RequestListener() {

        @Override
        public void requestCallback(RequestResultBean resultInfo) {
            MyLog.i("====resultInfo=====" + resultInfo.toString());
            if (resultInfo.getStatus() == 200) {
                MyLog.i("===code sent===");
            }
            else {
                // A non-zero status gets a modal dialog whose OK button is handled in onClick;
                // status 0 only gets a toast.
                if (resultInfo.getStatus() != 0) {
                    showHttpDialog(resultInfo.getMsg());
                }
                else {
                    UIUtils.showToast(RegisterActivity.this, resultInfo.getMsg());
                }
                endTimer();
            }
        }
    };

    /**
     * The register button stays disabled on success because the activity moves on; it is
     * re-enabled on any failure.
     */
    private RequestListener registerListener = new RequestListener() {

        @Override
        public void requestCallback(RequestResultBean resultInfo) {
            MyLog.i("====resultInfo=====" + resultInfo.toString());
            if (resultInfo.getStatus() == 200) {
                // The reply's "data" field is parsed into a DataBean. The reply's session is set
                // on HttpUtil for later requests and on the bean before the bean is saved as the
                // user's info.
                String data = resultInfo.getJsonObj().getString("data");

                final  DataBean bean = JSON.parseObject(data, DataBean.class);
                MyLog.i("===注册成功=====" + bean.toString());
                UIUtils.showToast(mContext, "注册成功");
                /**
                 * session验证秘钥
                 */
                String session = resultInfo.getSession();
                HttpUtil.setAutoSession(session);
                bean.setSession(session);
                saveUserInfo(bean);
                MyLog.i("===注册成功===session set==");

                //设置Alias 标签
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setJpushAlias(bean);
                    }
                }).start();


                getCustomerPhoneList();
                //避免 注册已存在手势密码又进行注册 不正常现象
                sPref = SettingSwitchControl.getInstance(mContext);
                // An empty stored gesture pattern means none is set. Lock setup then starts as
                // request 1 with lock_action_key 0, and onActivityResult continues to city
                // selection. With a pattern already stored, the main screen opens directly and
                // city selection is skipped.
                lockPattern = sPref.getString("gesture_pattern_key", "");
                if (TextUtils.isEmpty(lockPattern)){
                    Intent intent = new Intent(mContext, LockSetupActivity.class);
                    intent.putExtra("lock_action_key", 0);
                    startActivityForResult(intent,1);
                }else{
                    accessMainActivity();
                    finish();
                }

            }
            else {
                // register() disabled the button before sending; enabling it here lets the user
                // correct the input and retry.
                register.setEnabled(true);
                if (resultInfo.getStatus() != 0) {
                    showHttpDialog(resultInfo.getMsg());
                }
                else {
                    UIUtils.showToast(RegisterActivity.this, resultInfo.getMsg());
                }
            }
        }
    };

    private RequestListener getLanguageCodeListener = new RequestListener() {

        @Override
        public void requestCallback(RequestResultBean resultInfo) {
            if (resultInfo.getStatus() == 200) {
                // On success a toast announces the voice call. On failure the countdown is ended
                // first so the code button is usable again.
                UIUtils.showToast(RegisterActivity.this, "马上会接到400语音播报");
            }
            else {
                MyLog.i("====请求失败===");
                endTimer();
                if (resultInfo.getStatus()!=0){
                    showHttpDialog(resultInfo.getMsg());
                }else {
                    UIUtils.showToast(RegisterActivity.this, resultInfo.getMsg());
                }

            }
        }
    };
    /**
     * Cancelling the Timer stops further ticks, which would otherwise keep posting messages to the
     * handler.
     */
    @Override
    public  void  onDestroy(){
        super.onDestroy();
         if(timer!=null) {
             timer.cancel();
             timer=null;
         }

    }

    private void findView() {
        phone = UIUtils.findView(this, R.id.register_phone);
        pwd = UIUtils.findView(this, R.id.register_pwd);
        code = UIUtils.findView(this, R.id.register_code);
        register = UIUtils.findView(this, R.id.register);
        register.setOnClickListener(this);
        getCode = UIUtils.findView(this, R.id.register_btn_code);
        getCode.setOnClickListener(this);

        back = UIUtils.findView(this, R.id.custom_back);
        back.setOnClickListener(this);
        title = UIUtils.findView(this, R.id.custom_title);
        title.setText("注册账号");
        imageCancel = UIUtils.findView(this, R.id.register_cancel_input);
        // The clear icon starts hidden. The watcher below shows it only while the phone field
        // holds text, and tapping it empties the field and returns focus to it.
        imageCancel.setVisibility(View.GONE);
        imageCancel.setOnClickListener(this);

        imageVisible = UIUtils.findView(this, R.id.register_is_visible);
        imageVisible.setOnClickListener(this);

        phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    imageCancel.setVisibility(View.VISIBLE);
                }
                else {
                    imageCancel.setVisibility(View.GONE);
                }

            }


        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.custom_back:
                finish();
                break;

            // Only dialogs built by showHttpDialog route their OK button here; the code-choice
            // dialog has its own listener.
            case R.id.http_result_ok:
                dialog.dismiss();
                break;

            case R.id.register_cancel_input:
                imageCancel.setVisibility(View.GONE);
                phone.setText("");
                phone.requestFocus();
                break;
/**
 *显示和隐藏密码
 */
            case R.id.register_is_visible:
                pwVisible();
                break;
/**
 * 获取验证码
 */
            case R.id.register_btn_code:
                // codeFlag decides between a direct SMS request and the voice-or-SMS choice
                // dialog.
                if (codeFlag) {
                    showCodeSelect();
                }
                else {
                    getCode();
                }
                break;
/**
 * 注册
 */
            case R.id.register:
                register();
                break;

            default:
                break;
        }
    }

    /**
     * 检查基本输入数据
     * @param checkCode
     *  是否检查密码和验证码
     * @return
     */
    private boolean checkUserData(boolean checkCode) {
        // Returns true only when all checks pass, and toasts the first failure. With checkCode
        // false only the phone is checked: it must be non-empty and match the cell-phone pattern.
        // With checkCode true, an empty password or code is reported before the phone format. The
        // password must then be 6 to 12 ASCII letters or digits, and the code exactly six digits.
        // For example "abc12" fails the password rule at five characters, and "12345a" fails the
        // code rule.
        boolean flag = false;
        String phoneStr = UIUtils.getViewText(phone);
        if (!TextUtils.isEmpty(phoneStr)) {
            String pwdStr = UIUtils.getViewText(pwd);
            String codeStr = UIUtils.getViewText(code);
            if (checkCode) {
                if (TextUtils.isEmpty(pwdStr)) {
                    UIUtils.showToast(this, "输入6—12数字或字母登录密码");
                    return flag;
                }

                if (TextUtils.isEmpty(codeStr)) {
                    UIUtils.showToast(this, "请输入验证码");
                    return flag;
                }
            }
            // 正则校验
            boolean valid = RegexUtil.isCellPhone(phoneStr);
            if (!valid) {
                UIUtils.showToast(this, "手机号格式不正确");
            }
            else {
                if (checkCode) {
                    valid = RegexUtil.isMatch(pwdStr, "^[0-9A-Za-z]{6,12}$");
                    if (!valid) {
                        UIUtils.showToast(this, "密码为6-12位的数字或字母");
                        return flag;
                    }

                    valid = RegexUtil.isMatch(codeStr, "^\\d{6}$");
                    if (!valid) {
                        UIUtils.showToast(this, "验证码为6位数字");
                        return flag;
                    }
                }


                flag = true;
            }

        }
        else {
            UIUtils.showToast(this, "输入你的手机号码");
        }
        return flag;
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Only the phone is validated, so a code can be requested before the password and code are
        // typed. The countdown starts before the request, so the button is already disabled while
        // the request is pending.
        uMengOnEvent("click_code");
        if (checkUserData(false)) {
            startTimer();
            Map<String, String> paramMap = ObjectUtil.newHashMap();
            paramMap.put("phone", UIUtils.getViewText(phone));
            paramMap.put("type", "1");
            HttpUtil.exec("user/sendRegCode", paramMap, getCodeListener);
        }
    }

    private void register() {
        uMengOnEvent("click_complete_regist");
        if (checkUserData(true)) {
            // The button stays disabled until registerListener reports a failure, so a second tap
            // cannot send a duplicate registration.
            register.setEnabled(false);
            Map<String, String> paramMap = ObjectUtil.newHashMap();
            paramMap.put("phone", UIUtils.getViewText(phone));
            paramMap.put("password", UIUtils.getViewText(pwd));
            paramMap.put("code", UIUtils.getViewText(code));
            paramMap.put("deviceType", "1");
            HttpUtil.exec("user/reg", paramMap, registerListener);
        }
    }

    /**
     * 获取语音验证码
     */
    public  void getLanguageCode(){
        // Sends type "2" to the same endpoint getCode uses with type "1". Unlike getCode it does
        // not run checkUserData; it is reached from the choice dialog, which appears only after a
        // countdown has run.
        startTimer();
        Map<String, String> paramMap = ObjectUtil.newHashMap();
        paramMap.put("phone", UIUtils.getViewText(phone));
        paramMap.put("type", "2");
        HttpUtil.exec("user/sendRegCode", paramMap, getLanguageCodeListener);
    }

    private void showCodeSelect() {
        // The dialog's OK button requests a voice code, and any other click in it requests an SMS
        // code through getCode; the dialog is dismissed either way. It is not cancelable, so the
        // user must pick one.
        dialog = new HttpResultDialog();
        dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.http_result_ok){
                    getLanguageCode();
                }else{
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

    private void showHttpDialog(String msg) {
        // Replaces the shared dialog field, so onClick's http_result_ok case dismisses the most
        // recently shown dialog.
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
     * 计时器
     */
    private Timer timer;
    /**
     * 定时任务
     */
    private MyTimerTask task;


    /**
     * Any running timer is released first so only one tick stream feeds the handler. The first
     * tick comes after 100 ms, then one every second. It relies on time having been restored to 60
     * by the handler's reset branch.
     */
    private void startTimer() {
        releaseTimer();
        timer = new Timer();
        task = new MyTimerTask();
        timer.schedule(task, 100, 1000);
    }

    /**
     * Forces the countdown to finish now. With time at 0, the posted message takes the handler's
     * reset branch, which restores 60 and re-enables the button.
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
     * Runs on the Timer's background thread, so it only posts message 1 and leaves all view
     * changes to the handler.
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
     * Seconds left in the countdown. It is 60 while idle, decremented by the handler, and set back
     * to 60 after reaching 0.
     */
    private int time = 60;

    /**
     * Each tick with time at 1 or more shows the remaining seconds and decrements. A fresh
     * countdown shows 60, 59 … 1 over sixty ticks, and codeFlag is set when time drops from 2 to 1
     * and is never cleared here. The tick after showing 1 finds time at 0; it stops the timer,
     * restores 60 and re-enables the button in white.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (time >= 1) {
                getCode.setEnabled(false);
                getCode.setTextColor(Color.LTGRAY);
                getCode.setText("重新获取(" + time + "s)");
                time--;
                if (time == 1) {
                    codeFlag = true;
                }
            }
            else {
                MyLog.i("结束到计时");
                releaseTimer();
                time = 60;
                getCode.setEnabled(true);
                getCode.setTextColor(Color.WHITE);
                getCode.setText("获取验证码");
            }
        }
    };


    @Override
    public int getLayout() {
        return R.layout.register_layout;
    }

    @Override
    public void initView() {
        // The system action bar is hidden; the layout's own back button and title, wired in
        // findView, take its place.
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        actionBar.setCustomView(R.layout.custom_title_layout);


        findView();
    }

    @Override
    public void initData() {

    }

    /**
     * 进入主界面
     */
    private void accessMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * 显示和隐藏密码
     */
    private void   pwVisible(){
        // isVisible true means the password is masked. A tap switches to plain text with the
        // visible icon, and the next tap restores the password variation and the hidden icon.
        if (isVisible){
            pwd.setInputType(InputType.TYPE_CLASS_TEXT);
            imageVisible.setImageResource(R.drawable.pw_visible_icon);
            isVisible = false;
        }else {
            isVisible = true;
            pwd.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imageVisible.setImageResource(R.drawable.pw_unvisible_icon);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLog.i("====requestCode=====" + requestCode);
        // The result code is not checked. Request 1 (lock setup) always leads to city selection
        // with unBack set, and request 2 (city selection) always opens the main screen and closes
        // this activity.
        if (requestCode == 1) {

            Intent intent = new Intent(mContext,SelectCityActivity.class);
            intent.putExtra("unBack",true);
            startActivityForResult(intent,2);
        }
        else if (requestCode == 2) {
            accessMainActivity();
            finish();
        }
    }
}
