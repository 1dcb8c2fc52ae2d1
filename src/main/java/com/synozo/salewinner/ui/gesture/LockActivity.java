/*
 * Shows a pattern gate that checks a drawn gesture against the pattern saved under
 * "gesture_pattern_key", which LockSetupActivity writes. On a match it passes false to the
 * application's setLocked, reports RESULT_OK and finishes. On a mismatch it marks the drawing
 * wrong and shows a toast. The other-login link calls finishAllActivity on the app's own
 * ActivityManager and opens LoginActivity instead. The activity registers with that manager in
 * onCreate and leaves it in onDestroy, and the back key needs two presses within two seconds to
 * exit.
 */
package com.synozo.salewinner.ui.gesture;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synozo.salewinner.R;
import com.synozo.salewinner.SWApplication;
import com.synozo.salewinner.ui.ActivityManager;
import com.synozo.salewinner.ui.login.LoginActivity;
import com.synozo.salewinner.ui.setting.SettingSwitchControl;
import com.synozo.salewinner.utils.AndroidUtils;

import java.util.List;

public class LockActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView photoView;
    private TextView nameView;
    private LockPatternView lockView;
    private TextView otherLoginView;

    private String lockPattern;
    /**
     * Parsed once in initExtra, so a pattern changed while this activity is alive is not seen
     * until it is created again.
     */
    private List<LockPatternView.Cell> lockPatternList;

    private Context mContext;
    private SettingSwitchControl sPref = null;

    private SWApplication application;

    /**
     * Time in milliseconds of the last back press that showed the exit tip; it starts at 0, so the
     * first press always shows the tip.
     */
    private long mExitTime;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must run before setContentView, otherwise Android throws, so the
        // order of these lines matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // mContext is set before initView because initExtra passes it to
        // SettingSwitchControl.getInstance.
        mContext = this;
        setContentView(getLayout());
        ActivityManager.getInstance().addActivity(this);
        application = (SWApplication) getApplication();
        initView();
    }

    public int getLayout() {
        return R.layout.lock_layout;
    }

    public void initView() {
        initExtra();
        initContent();
        afterView();
    }

    private void afterView() {

    }

    private void initExtra() {
        sPref = SettingSwitchControl.getInstance(mContext);
        lockPattern = sPref.getString("gesture_pattern_key", "");
        lockPatternList = LockPatternView.stringToPattern(lockPattern);
    }

    private void initContent() {
        photoView = findViewById(R.id.lock_photo);
        nameView = findViewById(R.id.lock_name);
        lockView = findViewById(R.id.lock_pattern);
        lockView.setOnPatternListener(mOnPatternListener);
        otherLoginView = findViewById(R.id.lock_other_login);
        otherLoginView.setOnClickListener(this);
    }

    private LockPatternView.OnPatternListener mOnPatternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // List.equals compares the cells pairwise in drawing order, so the same cells drawn in
            // another order do not match.
            if (pattern.equals(lockPatternList)) {
                setResult(RESULT_OK);
                ((SWApplication) getApplication()).setLocked(false);
                finish();
            } else {
                lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                toShowToast("手势密码错误，请重绘");
            }
        }

        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.lock_other_login:
                toLoginPage();
                break;
            default:
                break;
        }
    }

    private void toLoginPage() {
        ((SWApplication) getApplication()).setLocked(false);
        ActivityManager.getInstance().finishAllActivity();
        Intent toIntent = new Intent(this, LoginActivity.class);
        startActivity(toIntent);
        finish();
    }

    private void toShowToast(String msg) {
        AndroidUtils.showToastMsg(mContext, msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Worked example: a press at 10000 ms stores 10000; a second press at 11500 gives
            // 1500, not over 2000, so AppExit runs, while a press at 12500 would show the tip
            // again and store the new time.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, getResources().getString(R.string.app_exist_tip), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                ActivityManager.getInstance().AppExit();
            }
            // Returning true consumes the back key, so default back handling never closes this
            // gate.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
