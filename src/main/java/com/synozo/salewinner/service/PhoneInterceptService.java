/*
 * Watches call broadcasts while the service runs and, when a call ends, offers a popup to add the
 * caller as a customer or to log a follow-up for a known one. onCreate loads the settings switches
 * and the customer-phone DAO, then registers the receiver. The receiver keeps the last number in a
 * shared bean, looks it up with isNumberInBlack, and in the idle state shows the popup through
 * WindowUtils. An outgoing call sets a flag, so the next idle state also reports the call to the
 * server for a known customer.
 */
package com.synozo.salewinner.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.synozo.salewinner.bean.CustomerPhoneBean;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ormlite.DAOHelper;
import com.synozo.salewinner.ui.setting.SettingSwitchControl;
import com.synozo.salewinner.utils.AndroidUtils;
import com.synozo.salewinner.utils.LogUtil;
import com.synozo.salewinner.utils.ObjectUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;
import java.util.Map;

public class PhoneInterceptService extends Service{

    /**
     * One bean is reused for every broadcast. It carries the dialed number from NEW_OUTGOING_CALL
     * into later PHONE_STATE events, and isNumberInBlack overwrites its type, name and id on each
     * lookup.
     */
    private CustomerPhoneBean bean = new CustomerPhoneBean();

    private SettingSwitchControl mSettingControl;

    private RuntimeExceptionDao<CustomerPhoneBean, Integer> dao;

    // 拨打电话监听
    private boolean isOutGoing = false;

    /**
     * Returns whether the number's row is flagged as blocked, and fills the shared bean as a side
     * effect. When no row matches it sets type 1, an empty name and id 0; when one matches it sets
     * type 2 with that row's name and id. An empty number returns true, so no popup follows, and
     * the bean is left unchanged.
     */
    protected boolean isNumberInBlack(String numer) {
        boolean isBlack = true;
        if (TextUtils.isEmpty(numer)) {
            LogUtil.i("PhoneIntercept", "can't get phone number");
        } else {
            if (dao.isTableExists()) {
                // Compares the whole stored c_phone string, so a number saved with different
                // spacing or prefix counts as not found.
                List<CustomerPhoneBean> phones = dao.queryForEq("c_phone", numer);
                if (phones == null || phones.size() == 0) {
                    bean.setType(1);
                    bean.setName("");
                    bean.setId(0);
                    isBlack = false;
                } else {
                    bean.setType(2);
                    bean.setName(phones.get(0).getName() == null ? "" : phones.get(0).getName());
                    bean.setId(phones.get(0).getId());
                    LogUtil.i("PhoneIntercept", "phones.get(0).isBlack() : " + phones.get(0).isBlack());
                    // Only the first matching row decides; further rows for the same number are
                    // ignored.
                    isBlack = phones.get(0).isBlack();
                }
            } else {
                dao.createIfNotExists(new CustomerPhoneBean());
                
                bean.setType(1);
                bean.setName("");
                bean.setId(0);
                
                isBlack = false;
            }
        }
        return isBlack;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSettingControl = SettingSwitchControl.getInstance(PhoneInterceptService.this);
        // The DAO has to be ready before the receiver is registered, because the first broadcast
        // already queries it.
        dao = DAOHelper.getCustomerPhoneBeans(this.getApplicationContext());
        registerPhoneStateReceiver();
    }

    /**
     * @Description: 注册监听来电状态的广播接收者
     */
    private void registerPhoneStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");

        registerReceiver(phoneStateReceiver, filter);
    }

    private void unregisterPhoneStateReceiver() {
        // Nulling the field turns a second call into a no-op instead of a second unregister.
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPhoneStateReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the restart
        // intent may be null, and this method never reads it.
        return Service.START_STICKY;
    }

    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // PHONE_STATE arrives for the ringing, off-hook and idle states, so the lookup below
            // runs on every state change while the popup waits for idle.
            if (action.equals("android.intent.action.PHONE_STATE")) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // Only incoming calls carry this extra. For outgoing calls the bean keeps the
                // number saved from NEW_OUTGOING_CALL. A landline number is kept as well.
                String NumberTemp = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                LogUtil.i("PhoneIntercept", "idle NumberTemp : " + NumberTemp);
                if (!TextUtils.isEmpty(NumberTemp)) {
                    bean.setPhone(NumberTemp);
                }

                // Example: an unknown number rings, the lookup sets type 1 and returns false, and
                // in the idle state the popup appears only if the add-customer reminder switch is
                // on. A known, unblocked customer gives type 2 and depends on the add-record
                // switch instead.
                boolean isNumberInBlackList = isNumberInBlack(bean.getPhone());

                if (!isNumberInBlackList && state.equals(TelephonyManager.EXTRA_STATE_IDLE) &&
                    ((bean.getType() == 1 && mSettingControl.isSwitchAddCustomerRemindOpen())||
                     (bean.getType() == 2 && mSettingControl.isSwitchAddRecordRemindOpen()))
                ) {
                    WindowUtils.showPopupWindow(PhoneInterceptService.this, bean);
                }
                
                if (isOutGoing && state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    addCallPhoneLiveness(bean.getId());
                    // Cleared here, so a later incoming call that ends does not report liveness
                    // again.
                    isOutGoing = false;
                }
            } else if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
                // 去电
                isOutGoing = true;
                String NumberTemp = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                LogUtil.i("PhoneIntercept", "NumberTemp : " + NumberTemp);
                // Any number dialed, landlines too, replaces the previous number in the bean.
                if (!TextUtils.isEmpty(NumberTemp)) {
                    bean.setPhone(NumberTemp);
                }
            }
        }
    };
    
    /**
     * Reports the call to the server as activity for that customer. It is skipped with a toast
     * when offline, and skipped for id 0, which the lookup sets for numbers with no row. The
     * response is only logged.
     */
    private void addCallPhoneLiveness(int cid) {
        if (!AndroidUtils.isNetworkValid(this)) {
            AndroidUtils.showToastMsg(this, "网络不可用");
            return;
        }
        if (cid <= 0) {
            LogUtil.d("PhoneIntercept", "customer id < 0");
            return;
        }

        Map<String, String> paramMap = ObjectUtil.newHashMap();
        paramMap.put("customerId", "" + cid);
        HttpUtil.exec("user/addCallPhone", paramMap, new RequestListener() {

            @Override
            public void requestCallback(RequestResultBean resultInfo) {
                if (resultInfo.getStatus() == 200) {
                    LogUtil.d("PhoneIntercept", "add call phone liveness success");
                } else {
                    LogUtil.d("PhoneIntercept", "add call phone liveness failure");
                }
            }
        });
    }
}
