/*
 * Schedules the app lock through a Handler in reply to broadcasts. Screen off and app start queue
 * a lock message when "gesture_key" is on, and screen on cancels it. The lock-time action queues
 * it with a delay chosen from "gesture_age_key", but only while another package is on top. When
 * the message fires, it passes true to the application's setLocked. The constructor's context is
 * kept for that later call, because onReceive's context is used only inside onReceive.
 */
package com.synozo.salewinner.ui.gesture;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.synozo.salewinner.SWApplication;
import com.synozo.salewinner.ui.setting.SettingSwitchControl;
import com.synozo.salewinner.utils.LogUtil;

import java.util.List;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * These are the stored positions read from "gesture_age_key", mapping to delays of 0, 60000,
     * 180000 and 300000 ms; any other stored value schedules nothing.
     */
    public static final int MSG_IMM = 0;
    public static final int MSG_AFTER_ONE_MINUTE = 1;
    public static final int MSG_AFTER_THREE_MINUTE = 2;
    public static final int MSG_AFTER_FIVE_MINUTE = 3;

    /**
     * The message "what" value for a pending lock, and the only value handleMessage acts on.
     */
    public static final int MSG_FOR_LOCK_TIME = 0x10001;

    public static final String APP_START = "com.fangdd.free.start";
    public static final String ACTION_LOCK_TIME = "com.fangdd.fangmm.ACTION_LOCK_TIME";

    private Context mContext;

    public LockScreenReceiver(Context context) {
        super();
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        /**
         * 根据程序是否在后台运行来决定是否执行定时
         */
        boolean inBackground = isBackground(context);
        // inBackground is true when another package's activity is on top.
        LogUtil.d("LockService", "action : " + action + ", isBackground : " + inBackground);
        SettingSwitchControl settingControl = SettingSwitchControl.getInstance(context);
        boolean isGestureOpen = settingControl.getBoolean("gesture_key", false);
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // A lock is queued three seconds after screen off; if the screen comes back on before
            // then, the next branch removes it and nothing locks.
            if (isGestureOpen) handler.sendEmptyMessageDelayed(MSG_FOR_LOCK_TIME, 3000);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            if (handler.hasMessages(MSG_FOR_LOCK_TIME)) handler.removeMessages(MSG_FOR_LOCK_TIME);
        } else if (APP_START.equals(action)) {
            if (isGestureOpen) handler.sendEmptyMessageDelayed(MSG_FOR_LOCK_TIME, 1000);
        } else if (inBackground && action.equals(LockScreenReceiver.ACTION_LOCK_TIME)) {
            // The default position 1 means a one-minute delay when no choice was saved.
            int position = settingControl.getInt("gesture_age_key", 1);
            LogUtil.d("LockService", "isGestureOpen : " + isGestureOpen + ", position : " + position);
            if (isGestureOpen) {
                switch (position) {
                    case MSG_IMM:
                        handler.sendEmptyMessageDelayed(MSG_FOR_LOCK_TIME, 0);
                        break;
                    case MSG_AFTER_ONE_MINUTE:
                        handler.sendEmptyMessageDelayed(MSG_FOR_LOCK_TIME, 60 * 1000);
                        break;
                    case MSG_AFTER_THREE_MINUTE:
                        handler.sendEmptyMessageDelayed(MSG_FOR_LOCK_TIME, 3 * 60 * 1000);
                        break;
                    case MSG_AFTER_FIVE_MINUTE:
                        handler.sendEmptyMessageDelayed(MSG_FOR_LOCK_TIME, 5 * 60 * 1000);
                        break;
                }
            }
        }
    }

    /**
     * 判断当前程序是否不在栈顶运行（即处于后台）
     */
    public static boolean isBackground(Context context) {
        // This is android.app.ActivityManager, not the app's own ActivityManager class that the
        // activities use.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // An empty task list counts as foreground, so the method returns false.
        if (!tasks.isEmpty()) {
            // 获取栈顶的组件名
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName()))
                return true;
        }
        return false;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FOR_LOCK_TIME) {
                ((SWApplication) mContext.getApplicationContext()).setLocked(true);
                // Removing other queued lock messages merges several pending requests into this
                // single lock, for example one from screen off and one from the lock-time action.
                this.removeMessages(MSG_FOR_LOCK_TIME);
            }
        }
    };

}
