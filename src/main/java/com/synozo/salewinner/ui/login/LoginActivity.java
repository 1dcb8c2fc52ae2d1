/*
 * Handles sign-in: once the phone and password pass local checks, it posts them to user/login, and
 * on success stores the returned session and user data, then routes the user onward. The route
 * depends on a saved gesture pattern and on the city id from the login reply, which is kept in
 * cityID. Without a pattern, LockSetupActivity opens first (request 1). After it returns, or at
 * once when a pattern exists, a non-zero city leads to MainActivity and zero forces
 * SelectCityActivity (request 2), whose return also leads to MainActivity. The screen also links
 * to registration and password recovery, and toggles password masking.
 */
package com.synozo.salewinner.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.alibaba.fastjson.JSONObject;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText phone;
    EditText pwd;
    Button login;
    ImageView imageVisible;
    /**
     * True while the password is masked; each tap on the eye icon flips it through pwVisible.
     */
    boolean isVisible = true;
    ImageView imageCancel;
    HttpResultDialog dialog;
    /**
     * City id from the last successful login. onActivityResult reads it after gesture setup, so it
     * must be set before LockSetupActivity is started.
     */
    int cityID;
    private String lockPattern;
    private SettingSwitchControl sPref = null;

    private void findView() {

        phone = UIUtils.findView(this, R.id.login_phone);
        pwd = UIUtils.findView(this, R.id.login_pwd);
        login = UIUtils.findView(this, R.id.login);
        login.setOnClickListener(this);
        TextView registerLink = UIUtils.findView(this, R.id
                .register_link);
        registerLink.setOnClickListener(this);
        TextView findLink = UIUtils.findView(this, R.id.find_link);
        findLink.setOnClickListener(this);
        imageCancel = UIUtils.findView(this, R.id
                .login_cancel_input);
        imageCancel.setOnClickListener(this);
        // Keeps the clear button visible only while the phone field has text.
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
        imageVisible = UIUtils.findView(this, R.id
                .login_is_visible);
        imageVisible.setOnClickListener(this);

        // setJpushAlias gets a bean whose id is set empty each time this screen builds its views,
        // before any login.
        DataBean bean = new DataBean();
        bean.setId("");
        setJpushAlias(bean);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.i("=====onCreate=====");
    }

    /**
     * Converts pixels to scaled pixels by dividing by scaledDensity. Adding 0.5 before the int
     * cast rounds positive results to the nearest whole number: 44 px at 3.0 gives 14.67 + 0.5 =
     * 15.17, so 15.
     */
    public static int px2sp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        MyLog.i("===fontScale===" + fontScale);
        return (int) (pxValue / fontScale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons of the result dialog only dismiss it.
            case R.id.http_result_ok:
                dialog.dismiss();
                break;
            case R.id.http_result_cancel:
                dialog.dismiss();
                break;
            case R.id.login_cancel_input:
                imageCancel.setVisibility(View.GONE);
                phone.setText("");
                phone.requestFocus();
                break;
            case R.id.login_is_visible:
                pwVisible();
                break;
            case R.id.login:
                login();
                break;
            case R.id.find_link:
                accessFindPasswordActivity();
                break;
            case R.id.register_link:
                accessRegisterActivity();
                break;
        }
    }

    /**
     * Toasts the first failing rule and returns false. Rules run in this order: empty phone, empty
     * password, phone format, then a password of 6 to 12 ASCII letters or digits (abc123 passes;
     * abc12 and abc_123 fail).
     */
    private boolean checkUserData() {
        boolean result = false;
        String phoneStr = UIUtils.getViewText(phone);
        if (TextUtils.isEmpty(phoneStr)) {
            UIUtils.showToast(this, "请先输入你的手机号");
        } else {
            String pwdStr = UIUtils.getViewText(pwd);
            if (TextUtils.isEmpty(pwdStr)) {
                UIUtils.showToast(this, "请输入你的登录密码");
            } else if (!RegexUtil.isCellPhone(phoneStr)) {
                UIUtils.showToast(this, "手机号格式不正确");
            } else if (!RegexUtil.isMatch(pwdStr, "^[0-9A-Za-z]{6,12}$")) {
                UIUtils.showToast(this, "密码为6-12位的数字或字母");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 登录接口
     */
    private void login() {
        uMengOnEvent("click_login");
        if (checkUserData()) {
            // Stays disabled until the reply arrives, so repeated taps cannot send parallel
            // logins. Only the failure branch re-enables it, because success moves on to other
            // screens.
            login.setEnabled(false);
            Map<String, String> paramMap = ObjectUtil.newHashMap();
            paramMap.put("phone", UIUtils.getViewText(phone));
            paramMap.put("password", UIUtils.getViewText(pwd));
            paramMap.put("deviceType", "1");
            HttpUtil.exec("user/login", paramMap, loginListener);
        }
    }

    private RequestListener loginListener = new RequestListener() {
        @Override
        public void requestCallback(RequestResultBean resultInfo) {
            MyLog.i("====resultInfo=====" + resultInfo.toString());
            if (resultInfo.getStatus() == 200) {
                // The data member of the JSON reply becomes the DataBean; the session is read from
                // the result itself.
                String data = resultInfo.getJsonObj().getString("data");
                final DataBean bean = JSON.parseObject(data, DataBean.class);
                String session = resultInfo.getSession();
                MyLog.i("===登录成功===");
                // The session is handed to HttpUtil and also set on the bean before saveUserInfo,
                // so the saved user info includes it.
                HttpUtil.setAutoSession(session);
                bean.setSession(session);
                saveUserInfo(bean);
                // Kept in a field because routing may resume later in onActivityResult.
                cityID = bean.getCityId();

                // Runs on its own thread, so the routing below does not wait for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setJpushAlias(bean);
                    }
                }).start();

                getCustomerPhoneList();
                // 登录成功，加载手势密码

                sPref = SettingSwitchControl.getInstance(mContext);
                lockPattern = sPref.getString("gesture_pattern_key", "");
                // An empty gesture_pattern_key means no pattern is saved. The gesture screen then
                // opens with lock_action_key 0 and request code 1, and routing continues in
                // onActivityResult.
                if (TextUtils.isEmpty(lockPattern)) {
                    // 设置手势密码
                    Intent intent = new Intent(mContext, LockSetupActivity
                            .class);
                    intent.putExtra("lock_action_key", 0);
                    startActivityForResult(intent, 1);

                } else {
                    // Zero means no city has been chosen. SelectCityActivity gets the unBack flag,
                    // and its return (request 2) leads to MainActivity.
                    if (cityID != 0) {
                        accessMainActivity();
                        // Finishing here removes the login screen after MainActivity is started.
                        finish();
                    } else {
                        // 用户没有选择城市，强制选择城市

                        Intent intent = new Intent(mContext, SelectCityActivity.class);
                        intent.putExtra("unBack", true);
                        startActivityForResult(intent, 2);
                    }
                }

            } else {
                // Re-enabled so the user can retry. A non-zero status shows a dialog that must be
                // confirmed; status 0 shows a toast.
                login.setEnabled(true);
                MyLog.i("===登录失败 =====");
                if (resultInfo.getStatus() != 0) {
                    showHttpDialog(resultInfo.getMsg());
                } else {
                    UIUtils.showToast(LoginActivity.this, resultInfo.getMsg());
                }
            }
        }
    };

    private void accessMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    private void accessRegisterActivity() {
        uMengOnEvent("click_register");
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void accessFindPasswordActivity() {
        uMengOnEvent("click_password");
        Intent intent = new Intent();
        intent.setClass(this, FindPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Reassigns dialog, which onClick dismisses for either button.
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

    @Override
    public int getLayout() {
        return R.layout.login_layout;
    }

    @Override
    public void initView() {
        findView();
        ActionBar actionBar = getSupportActionBar();
        // The login layout is shown without an action bar.
        actionBar.hide();
    }

    @Override
    public void initData() {
    }


    /**
     * Switches the input type: plain text shows the password, and text with the password variation
     * masks it. The icon changes to match.
     */
    private void pwVisible() {
        if (isVisible) {
            pwd.setInputType(InputType.TYPE_CLASS_TEXT);
            imageVisible.setImageResource(R.drawable.pw_visible_icon);
            isVisible = false;
        } else {
            isVisible = true;
            pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType
                    .TYPE_CLASS_TEXT);
            imageVisible.setImageResource(R.drawable.pw_unvisible_icon);
        }
    }

    // jpush
    private void Test() {
        Map<String, String> paramMap = ObjectUtil.newHashMap();
        paramMap.put("type", "android");
        paramMap.put("appName", "salewinner");
        paramMap.put("alias", "1000");
        paramMap.put("content", "Jpush 测试测试123456");
        paramMap.put("title", "推送测试123456");
        HttpUtil.exec("pushMess", paramMap, testListener);
    }

    private RequestListener testListener = new RequestListener() {
        @Override
        public void requestCallback(RequestResultBean resultInfo) {
            MyLog.i("====resultInfo=====" +
                    resultInfo.toString());
            // getBooleanValue yields false when success is absent, so a reply without that member
            // logs false.
            JSONObject object = resultInfo.getJsonObj();
            boolean isSuccess = object.getBooleanValue("success");
            MyLog.i("======isSuccess=====" + isSuccess);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLog.i("====requestCode=====" + requestCode);
        if (requestCode == 1) {
            if (cityID != 0) {
                accessMainActivity();
                finish();
            } else {
                // 用户没有选择城市，强制选择城市

                Intent intent = new Intent(mContext, SelectCityActivity.class);
                intent.putExtra("unBack", true);
                startActivityForResult(intent, 2);
            }
        } else if (requestCode == 2) {
            accessMainActivity();
            finish();
        }
    }
}
