/*
 * Sets a new password for the phone number and verification code passed in the intent, then signs
 * the user in with the returned session. The password is checked locally and sent with the phone
 * and code. On success the reply's user data and session are saved and the push alias is set in
 * the background. Navigation then goes through gesture-lock setup when no pattern is stored, and
 * through city selection when the returned city ID is 0. onActivityResult carries the same chain
 * forward, reading the cityID stored by the success callback.
 */
package com.synozo.salewinner.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

/**
 * @Title: ResetActivity.java
 * @Description: 重置画面
 */
public class ResetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 密码输入
     */
    EditText pwd;
    /**
     * 提交
     */
    Button submit;

    /**
     * 帮助对话框
     */
    HttpResultDialog dialog;
    /**
     * 手机号
     */
    String phone;
    /**
     * 验证码
     */
    String code;
    /**
     * 是否显示密码
     */
    boolean isVisible = true;
    /**
     * 显示密码
     */
    ImageView imageVisible;

    /**
     * City ID from the successful reply. A value of 0 sends the user to SelectCityActivity before
     * the main screen. It is read again in onActivityResult after lock setup returns.
     */
    int cityID;
    /**
     * 配置文件管理类
     */
    private SettingSwitchControl sPref = null;
    /**
     * 手势密码
     */
    private String lockPattern;

    private RequestListener resetListener = new RequestListener() {

        @Override
        public void requestCallback(RequestResultBean resultInfo) {
            MyLog.i("====resultInfo=====" + resultInfo.toString());
            if (resultInfo.getStatus() == 200) {
                String data = resultInfo.getJsonObj().getString("data");
                // An exception in parsing or routing is printed, shown as a toast, and the submit
                // button is enabled again.
                try {
                    // The reply's session is set on HttpUtil for later requests and on the bean
                    // before saveUserInfo stores it.
                    final DataBean bean = JSON.parseObject(data, DataBean.class);
                    String session = resultInfo.getSession();
                    HttpUtil.setAutoSession(session);
                    bean.setSession(session);
                    saveUserInfo(bean);

                    MyLog.i("===重置成功===session set==");
                    cityID = bean.getCityId();
                    //设置Alias 标签
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            setJpushAlias(bean);
                        }
                    }).start();
                    getCustomerPhoneList();
                    //避免 登录已存在手势密码又进行登录 不正常现象
                    sPref = SettingSwitchControl.getInstance(mContext);
                    lockPattern = sPref.getString("gesture_pattern_key", "");
                    // With no stored gesture pattern, lock setup runs first as request 1 and
                    // onActivityResult applies the city check afterward. Otherwise the city check
                    // runs here directly; for example cityID 0 opens city selection with unBack
                    // true as request 2.
                    if (TextUtils.isEmpty(lockPattern)){
                        Intent intent = new Intent(mContext, LockSetupActivity.class);
                        intent.putExtra("lock_action_key", 0);
                        startActivityForResult(intent,1);
                    }else{
                        if (cityID != 0) {
                            accessMainActivity();
                            finish();
                        }
                        else {
                            Intent intent = new Intent(mContext,SelectCityActivity.class);
                            intent.putExtra("unBack",true);
                            startActivityForResult(intent,2);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    submit.setEnabled(true);
                    UIUtils.showToast(mContext, "系统出现问题，请稍后再试");
                }
            }
            else {
                // Submit was disabled by reset(); re-enabling it allows a retry. A non-zero status
                // opens a dialog whose OK is handled in onClick, and status 0 shows a toast.
                submit.setEnabled(true);
                MyLog.i("===重置失败 =====");
                if (resultInfo.getStatus() != 0) {
                    showHttpDialog(resultInfo.getMsg());
                }
                else {
                    UIUtils.showToast(mContext, resultInfo.getMsg());
                }
            }
        }
    };


    private void findView() {
        pwd = UIUtils.findView(this, R.id.reset_pwd);
        submit = UIUtils.findView(this, R.id.reset_submit);
        submit.setOnClickListener(this);
        imageVisible = UIUtils.findView(this, R.id.reset_is_visible);
        imageVisible.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.http_result_ok:
                dialog.dismiss();
                break;
/**
 * 显示和隐藏密码
 */
            case R.id.reset_is_visible:
                pwVisible();
                break;
/**
 * 重置密码
 */
            case R.id.reset_submit:
                reset();
                break;

            default:
                break;
        }
    }



    @Override
    public int getLayout() {
        return R.layout.reset_layout;
    }


    @Override
    public void initView() {
        findView();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("重置密码");
    }


    @Override
    public void initData() {
        Intent intent = getIntent();
        // The phone and code are not entered on this screen; they come from the starting intent
        // and are sent unchanged with the new password.
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");
    }

    /**
     * 检查密码规则
     *
     * @return
     */
    private boolean checkUserData() {
        // Returns true only for a non-empty password of 6 to 12 ASCII letters or digits, and
        // toasts the reason otherwise. For example "pass1234" passes, and "pass 12" fails on the
        // space.
        boolean flag = false;
        String pwdStr = UIUtils.getViewText(pwd);
        if (TextUtils.isEmpty(pwdStr)) {
            UIUtils.showToast(this, "请输入你的重置密码");
        }

        else {

            boolean valid = RegexUtil.isMatch(pwdStr, "^[0-9A-Za-z]{6,12}$");
            if (!valid) {
                UIUtils.showToast(this, "密码为6-12位的数字或字母");
            }
            else {
                flag = true;
            }

        }
        return flag;
    }


    /**
     * 重置密码
     */
    private void reset() {
        uMengOnEvent("click_complete");
        if (checkUserData()) {
            // Stays disabled until resetListener reports a failure or catches an exception, so
            // repeated taps cannot send duplicate requests.
            submit.setEnabled(false);
            Map<String, String> paramMap = ObjectUtil.newHashMap();
            paramMap.put("phone", phone);
            paramMap.put("password", UIUtils.getViewText(pwd));
            paramMap.put("code", code);
            paramMap.put("deviceType", "1");
            HttpUtil.exec("user/restPassword", paramMap, resetListener);
        }
    }


    /**
     * 进入主界面
     */
    private void accessMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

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
     * 显示和隐藏密码
     */
    private void pwVisible() {
        // isVisible true means the password is masked. A tap shows it as plain text, and the next
        // tap masks it again with the matching icon.
        if (isVisible) {
            pwd.setInputType(InputType.TYPE_CLASS_TEXT);
            imageVisible.setImageResource(R.drawable.pw_visible_icon);
            isVisible = false;
        }
        else {
            isVisible = true;
            pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imageVisible.setImageResource(R.drawable.pw_unvisible_icon);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLog.i("====requestCode=====" + requestCode);
        // Result codes are ignored. Returning from lock setup (1) applies the cityID check, and
        // returning from city selection (2) always opens the main screen and closes this activity.
        if (requestCode == 1) {
            if (cityID != 0) {
                accessMainActivity();
                finish();
            }
            else {
                Intent intent = new Intent(mContext,SelectCityActivity.class);
                intent.putExtra("unBack",true);
                startActivityForResult(intent,2);
            }
        }
        else if (requestCode == 2) {
            accessMainActivity();
            finish();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up button enabled in initView closes the screen, and the call still passes on to
            // the superclass.
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
