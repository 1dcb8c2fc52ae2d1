/*
 * Lets the user write a follow-up record for a customer, either by typing or by dictating. The
 * speech button toggles the soft keyboard, sets the recognizer parameters from shared preferences,
 * and then listens either through the SDK's dialog or without one. Both paths append the
 * recognized text to the input and move the cursor to the end. Completing posts the text with the
 * customer id, and on success the screen sets result code 2 or 3 according to the "from" extra and
 * finishes.
 */
package com.synozo.salewinner.ui.customer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synozo.salewinner.R;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.utils.JsonParser;
import com.synozo.salewinner.utils.LogUtil;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.SharePreferenceUtil;
import com.synozo.salewinner.utils.UIUtils;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.Map;

public class AddVisitRecordActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout addSpeech;
    EditText addContent;

    public String customerId;

    private SpeechRecognizer mIat;
    // 听写UI
    private RecognizerDialog iatDialog;
    private Toast mToast;
    /**
     * Return code of the last headless startListening call; a non-zero value means listening did
     * not start.
     */
    int ret = 0;

    /**
     * Decides the result code on success: 2 when the extra is 2 or missing, 3 otherwise.
     */
    private int from = 2;

    @Override
    public int getLayout() {
        return R.layout.activity_add_custome_visit_record;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            customerId = intent.getStringExtra("customer_id");
            from = intent.getIntExtra("from",2);
        }
        getSupportActionBar().setTitle("新增跟进纪录");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addSpeech = UIUtils.findView(this, R.id.add_speech);
        addSpeech.setOnClickListener(this);
        addContent = UIUtils.findView(this, R.id.add_content);
        // The recognizer and its dialog share one init listener, which only logs the init code.
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        iatDialog = new RecognizerDialog(this, mInitListener);
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_speech:
                // The keyboard is toggled before listening starts, so it hides if it is showing
                // and shows if it is hidden.
                toggleKeyboard();
                speech();
                break;
        }
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            MyLog.i("SpeechRecognizer init() code = " + code);
        }
    };

    /**
     * 识别监听器。
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

        // Results can arrive in several pieces; each piece is parsed from its JSON and appended,
        // and the cursor is kept after the newest text.
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = JsonParser.parseIatResult(results.getResultString());
            addContent.append(text);
            addContent.setSelection(addContent.length());
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            error.getPlainDescription(false);
        }

    };

    /**
     * 听写监听器。
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
        }

        @Override
        public void onError(SpeechError error) {
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = JsonParser.parseIatResult(results.getResultString());
            addContent.append(text);
            addContent.setSelection(addContent.length());
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 参数设置
     */
    @SuppressLint("SdCardPath")
    public void setParam() {
        // The English setting sets only the language; any other stored value is sent as the accent
        // under Chinese, with mandarin as the default.
        String language = SharePreferenceUtil.getInstance(mContext).getString("iat_language_preference", "mandarin");
        if (language.equals("en_us")) {
            // 设置语言
            mIat.setParameter("language", "en_us");
        } else {
            // 设置语言
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", language);
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", SharePreferenceUtil.getInstance(mContext).getString("iat_vadbos_preference", "4000"));

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", SharePreferenceUtil.getInstance(mContext).getString("iat_vadeos_preference", "1000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", SharePreferenceUtil.getInstance(mContext).getString("iat_punc_preference", "1"));

        // 设置音频保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter("asr_audio_path", "/sdcard/iflytek/wavaudio.pcm");
    }

    private void speech() {
        // Parameters are applied on every press, so preference changes take effect on the next
        // dictation.
        setParam();
        // Defaults to true, so the dialog is used unless the preference is turned off.
        boolean isShowDialog = SharePreferenceUtil.getInstance(mContext).getBoolean(getString(R.string.pref_key_iat_show), true);
        MyLog.i("=======isShowDialog==" + isShowDialog);
        if (isShowDialog) {
            // 显示听写对话框
            iatDialog.setListener(recognizerDialogListener);
            iatDialog.show();
        } else {
            // 不显示听写对话框
            ret = mIat.startListening(recognizerListener);
            if (ret != 0) {
                UIUtils.showToast(mContext, "听写失败，错误码：" + ret);
            }
        }
    }

    private void showTip(final String str) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mToast.show();
            }
        });
    }

    private void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(addContent.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.complete_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.complete_menu:
                // addRecord only sends the request or shows a toast; the screen is closed later in
                // addListener when the server replies.
                addRecord();
                MyLog.i("====新增成功========");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty text is rejected with a toast; otherwise the customer id and text are posted as
     * remark.
     */
    private void addRecord() {
        String content = UIUtils.getViewText(addContent);
        if (TextUtils.isEmpty(content)) {
            UIUtils.showToast(mContext, "请填写跟进记录");
        } else {
            LogUtil.d("devtag", "aid:" + customerId);
            Map paramMap = ObjectUtil.newHashMap();
            paramMap.put("customerId", customerId);
            paramMap.put("remark", "" + content);
            HttpUtil.exec("followRecord/add", paramMap, addListener);
        }
    }

    private RequestListener addListener = new RequestListener() {
        @Override
        public void requestCallback(RequestResultBean resultInfo) {
            MyLog.i("====resultInfo=====" + resultInfo.toString());
            // Only status 200 closes the screen; on any other status it stays open with the text
            // kept, and no toast is shown.
            if (resultInfo.getStatus() == 200) {
                MyLog.i("===添加记录成功=====");
                String data = resultInfo.getJsonObj().getString("data");
                MyLog.i("===========" + data);
                if (from == 2) {
                    setResult(2);
                } else {
                    setResult(3);
                }
                finish();
            } else {
                MyLog.i("===添加记录失败=====");
            }
        }
    };

}
