/*
 * Lets the user draw a new gesture pattern, verify the saved one and then draw a new one, or
 * verify the saved one to turn the lock off, picked by the int extra "lock_action_key". Every
 * drawing arrives in onPatternDetected, which checks it and moves the step field. updateSetupView
 * then sets the prompt, the left button and whether input is allowed for that step. A new pattern
 * is kept only after it is drawn twice the same way. It is stored under "gesture_pattern_key" with
 * "gesture_key" set true, keys read by LockActivity and LockScreenReceiver. The caller learns the
 * outcome through RESULT_OK or RESULT_CANCELED.
 */
package com.synozo.salewinner.ui.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.ActivityManager;
import com.synozo.salewinner.ui.setting.SettingSwitchControl;
import com.synozo.salewinner.utils.AndroidUtils;
import com.synozo.salewinner.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockSetupActivity extends Activity implements LockPatternView.OnPatternListener, View.OnClickListener {
    
    private static final String TAG = "LockSetupActivity";
    
    private static final int STEP_1 = 1; // 首次进入页面
    private static final int STEP_2 = 2; // 第一次选择新手势后
    private static final int STEP_3 = 3; // 第二次设置手势
    private static final int STEP_4 = 4; // 检查二次设置手势是否匹配
    
    /**
     * For actions 1 and 2, step stays 0 until a verification succeeds, since initView sets STEP_1
     * only for other actions, and 0 matches no case in updateSetupView.
     */
    private int step;
    // 操作标记
    private int lockAction;
    
    private TextView promptView;
    private TextView leftButton;
    private LockPatternView lockPatternView;
    
    private Context mContext;
    private SettingSwitchControl sPref = null;
    
    private boolean confirm = false; // 二次设置的手势是否匹配
    
    private String lockPattern;
    private List<LockPatternView.Cell> lockPatternList;
    
    /**
     * The first drawing of a new pattern. Null means the next valid drawing is a first drawing;
     * non-null means the next one is compared against it as the confirmation.
     */
    private List<LockPatternView.Cell> choosePattern;
    
    private long mExitTime;
    
    private void initExtra() {
        Intent in = getIntent();
        lockAction = in.getIntExtra("lock_action_key", 0);
        
        sPref = SettingSwitchControl.getInstance(mContext);
        lockPattern = sPref.getString("gesture_pattern_key", "");
        lockPatternList = LockPatternView.stringToPattern(lockPattern);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        // mContext must be set before initView, because initExtra hands it to
        // SettingSwitchControl.getInstance.
        mContext = this;
        initView();
        ActivityManager.getInstance().addActivity(this);
    }
    
    public int getLayout() {
        return R.layout.lock_setup_layout;
    }
    
    public void initView() {
        setActionBarTitle();
        // initExtra runs before the branches below, because they depend on lockAction read from
        // the intent.
        initExtra();
        lockPatternView = findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        
        leftButton = findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        promptView = findViewById(R.id.lock_setup_prompt);
        
        if (lockAction == 1) { // 关闭锁
            leftButton.setVisibility(View.GONE);
            promptView.setText("确认已保存的图案");
            
        } else if (lockAction == 2) { // 解锁
            leftButton.setVisibility(View.GONE);
            promptView.setText("确认已保存的图案");
        } else {
            leftButton.setVisibility(View.VISIBLE);
            promptView.setText("绘制解锁图案，请至少连接4个点");
            step = STEP_1;
            updateSetupView();
        }
    }
    
    private void setActionBarTitle() {
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
    private void updateCancelView() {
        lockPatternView.clearPattern();
        // 重新允许手势输入
        lockPatternView.enableInput();
    }
    
    private void updateChangeView() {
        lockPatternView.clearPattern();
        // 重新允许手势输入
        lockPatternView.enableInput();
    }
    
    private void updateSetupView() {
        switch (step) {
        case STEP_1: // 首次进入页面
            leftButton.setText("取消");
            choosePattern = null;
            confirm = false;
            lockPatternView.clearPattern();
            lockPatternView.enableInput();
            
            break;
        case STEP_2: // 第一次选择新手势后
            promptView.setText("已记录新图案");
            leftButton.setText("重试");
            lockPatternView.disableInput();
            
            // For any action but 2 the flow does not wait here: step moves to STEP_3 within this
            // same call, so the prompt ends on the confirm request.
            if (lockAction != 2) {
                step = STEP_3;
                updateSetupView();
            }
            
            break;
        case STEP_3: // 第二次设置手势
            promptView.setText("再次绘制图案进行确认");
            leftButton.setText("取消");
            lockPatternView.clearPattern();
            lockPatternView.enableInput();
            break;
        
        case STEP_4: // 检查二次设置手势是否匹配
            leftButton.setText("取消");
            // Worked example: a first drawing A-B-C-D and a second A-B-C-E give confirm false.
            // step stays STEP_4 and choosePattern keeps A-B-C-D, so the third drawing is compared
            // with it again.
            if (confirm) {
                promptView.setText("您的新解锁图案");
                lockPatternView.disableInput();
                if (lockAction != 2) {
                    SettingSwitchControl preferences = SettingSwitchControl.getInstance(mContext);
                    // Only here is a new pattern written; no earlier step touches the saved
                    // pattern, so cancelling keeps the old one.
                    preferences.setString("gesture_pattern_key", LockPatternView.patternToString(choosePattern));
                    preferences.setBoolean("gesture_key", true);
                    setResult(RESULT_OK);
                    finish();
                }
                
            } else {
                promptView.setText("与之前记录不匹配，请重绘");
                lockPatternView.clearPattern();
                // 显示红线错误
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                lockPatternView.enableInput();
            }
            
            break;
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.left_btn:
            // With lockAction 2 the button is hidden and taps are ignored; the step checks below
            // apply only to the other actions.
            if (lockAction != 2) // 解锁
            {
                if (step == STEP_1 || step == STEP_3 || step == STEP_4) {
                    // 返回上一页
                    setResult(RESULT_CANCELED);
                    finish();
                    
                } else if (step == STEP_2) {
                    // 返回STEP_1
                    step = STEP_1;
                    updateSetupView();
                }
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onPatternStart() {
        LogUtil.d(TAG, "onPatternStart");
        if (lockAction == 0) { // 解锁时，不提示
            promptView.setText("完成后，请松开手指");
        }
    }
    
    @Override
    public void onPatternCleared() {
        LogUtil.d(TAG, "onPatternCleared");
    }
    
    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        LogUtil.d(TAG, "onPatternCellAdded");
    }
    
    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        LogUtil.d(TAG, "onPatternDetected");
        // A drawing of under 4 cells is rejected before any mode check, so step, choosePattern and
        // the saved pattern stay as they were.
        if (pattern.size() < 4) {
            Toast.makeText(this, "至少连接4个点，请重试", Toast.LENGTH_LONG).show();
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            return;
        }
        
        if (lockAction == 2) {
            boolean unlockSuccess = false;
            if (pattern.equals(lockPatternList)) {
                unlockSuccess = true;
            }
            
            if (unlockSuccess) {
                // Setting lockAction to 0 turns this screen into the new-pattern flow without
                // restarting it. Later drawings go to the final branch, and onPatternStart starts
                // showing its hint.
                lockAction = 0;
                leftButton.setVisibility(View.VISIBLE);
                promptView.setText("绘制解锁图案，请至少连接4个点");
                step = STEP_1;
                updateSetupView();
            } else {
                AndroidUtils.showToastMsg(mContext, "手势密码错误，请重绘");
                updateChangeView();
            }
        } else if (lockAction == 1) { // 关闭锁
            boolean unlockSuccess = false;
            if (pattern.equals(lockPatternList)) {
                unlockSuccess = true;
            }
            
            if (unlockSuccess) {
                // Turning the lock off clears both keys: the receiver then stops scheduling locks,
                // and the stored pattern is emptied.
                sPref.setBoolean("gesture_key", false);
                sPref.setString("gesture_pattern_key", null);
                setResult(RESULT_OK);
                finish();
            } else {
                AndroidUtils.showToastMsg(mContext, "手势密码错误，请重绘");
                updateCancelView();
            }
        } else {
            if (choosePattern == null) {
                choosePattern = new ArrayList<LockPatternView.Cell>(pattern); // 复制一份，因为该列表将被内部清除
                LogUtil.d(TAG, "choosePattern = " + Arrays.toString(choosePattern.toArray()));
                
                step = STEP_2;
                updateSetupView();
            } else {
                LogUtil.d(TAG, "choosePattern = " + Arrays.toString(choosePattern.toArray()));
                LogUtil.d(TAG, "pattern = " + Arrays.toString(pattern.toArray()));
                if (choosePattern.equals(pattern)) {
                    LogUtil.d(TAG, "pattern = " + Arrays.toString(pattern.toArray()));
                    confirm = true;
                } else {
                    confirm = false;
                }
                
                step = STEP_4;
                updateSetupView();
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same two-second double-press exit as the lock screen: the first back press only
            // shows the tip, and a second within 2000 ms calls AppExit.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, getResources().getString(R.string.app_exist_tip), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                ActivityManager.getInstance().AppExit();
            }
            // Returning true consumes back, so the key never closes this screen with a result;
            // only the left button or a finished flow does.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
    }
}
