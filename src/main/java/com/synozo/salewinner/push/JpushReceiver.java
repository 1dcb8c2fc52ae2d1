/*
 * Broadcast receiver for JPush events. It logs each incoming intent's extras, then branches on the
 * action: notification arrivals are logged, while an opened notification is reported back to JPush
 * and its JSON extra parsed into a PushMessage whose type selects a screen. Before a screen opens,
 * a mark-as-read request for the message goes to the server, first restoring the saved session if
 * the HTTP layer has none. Registration and custom-message actions do nothing beyond the initial
 * log.
 */
package com.synozo.salewinner.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.bean.PushMessage;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.ui.customer.CustomerDetailActivity;
import com.synozo.salewinner.ui.user.WorkReportActivity;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.SharePreferenceUtil;
import com.synozo.salewinner.utils.StringUtils;

import java.util.Map;

/**
 * 自定义接收器
 */
public class JpushReceiver extends BroadcastReceiver {
    private static final String TAG = "JpushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        MyLog.i("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            MyLog.i("[MyReceiver] 接收到推送下来的通知");
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            MyLog.i("[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {


            //打开通知
            JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
            // Parsing runs only when the extra passes the JSON check; a parse exception leaves pm
            // null, so no screen opens.
            if(StringUtils.isJson(extra)) {
                PushMessage pm = null;
                try {
                    pm = JSON.parseObject(extra, PushMessage.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(pm != null) {
                    gotoPageOnPush(context, pm);
                }
            }


        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            MyLog.i("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else {
            MyLog.i("[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * The notification ID is stored as an int, so it is read with getInt; other keys go through
     * getString, which yields null for values of another type.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * The type code picks the target screen and its extras; type 1 opens nothing and sends no read
     * request, and unlisted types do nothing at all.
     */
    private void gotoPageOnPush(Context context, PushMessage pm) {
        Intent intent = new Intent();
        // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP removes
        // activities stacked above an existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (pm.getType()) {
            case 1:
                MyLog.i("do nothing");
                break;

            case 2:
                readPushMessage(context, pm.getMsgId());
                intent.setClass(context, WorkReportActivity.class);
                // Types 2 and 3 open the same screen and differ only in curItem, 0 versus 1.
                intent.putExtra("curItem", 0);
                context.startActivity(intent);
                break;

            case 3:
                readPushMessage(context, pm.getMsgId());
                intent.setClass(context, WorkReportActivity.class);
                intent.putExtra("curItem", 1);
                context.startActivity(intent);
                break;

            case 4:
            // Types 4, 6 and 5 all open customer details on tab index 0 for the pushed customer
            // ID.
            case 6:
                readPushMessage(context, pm.getMsgId());
                intent.setClass(context, CustomerDetailActivity.class);
                intent.putExtra("customerId", pm.getCustomerId());
                intent.putExtra("tabIndex", 0);
                context.startActivity(intent);
                break;

            case 5:
                readPushMessage(context, pm.getMsgId());
                intent.setClass(context, CustomerDetailActivity.class);
                intent.putExtra("customerId", pm.getCustomerId());
                intent.putExtra("tabIndex", 0);
                context.startActivity(intent);
                break;
            case 7:
                readPushMessage(context, pm.getMsgId());
                // Type 7 opens the main screen with currentIndex 1 and still passes the customer
                // ID.
                intent.setClass(context, MainActivity.class);
                intent.putExtra("customerId", pm.getCustomerId());
                intent.putExtra("currentIndex", 1);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Marks one message read on the server; the caller does not wait on the result.
     */
    private void readPushMessage(Context context, String id) {
        String storedSession = SharePreferenceUtil.getInstance(context).getString("session", "");
        String session = HttpUtil.getAutoSession();
        // The stored session is copied in only when the HTTP layer reports an empty session and a
        // non-empty one was saved, so a live session is never replaced.
        if(TextUtils.isEmpty(session) && !TextUtils.isEmpty(storedSession)) {
            HttpUtil.setAutoSession(storedSession);
        }
        Map<String, String> paramsMap = ObjectUtil.newHashMap();
        paramsMap.put("id", id);
        HttpUtil.exec("sysMessage/flagRead", paramsMap, new RequestListener() {
            @Override
            public void requestCallback(RequestResultBean resultInfo) {
                // Only status 200 is logged; other statuses and failures pass silently.
                if(resultInfo.getStatus() == 200) {
                    MyLog.i("=====消息已读======");
                }
            }
        });
    }
}
