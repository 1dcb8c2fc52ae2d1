/*
 * Shows one floating prompt over other apps after a call and acts on the user's answer. Static
 * fields hold the single view and the window manager, so showPopupWindow and hidePopupWindow can
 * add and remove it from any listener. isShown stops a second call from stacking another window
 * until the current one is hidden. The buttons either block the number in the customer-phone table
 * or open the add-customer or visit-record screen, depending on the bean's type.
 */
package com.synozo.salewinner.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.CustomerPhoneBean;
import com.synozo.salewinner.ormlite.DAOHelper;
import com.synozo.salewinner.ui.customer.AddCustomerActivity;
import com.synozo.salewinner.ui.customer.AddVisitRecordActivity;
import com.synozo.salewinner.utils.LogUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class WindowUtils {
    private static final String LOG_TAG = "";
    /**
     * Held so that hidePopupWindow removes the same view that was added; it is not cleared on
     * hide.
     */
    private static View mView = null;
    private static WindowManager mWindowManager=null;
    private static Context mContext=null;
    public static Boolean isShown=false;

    public static void showPopupWindow(final Context context, final CustomerPhoneBean bean) {
        // A popup already on screen wins: the new bean is dropped, not swapped in.
        if(isShown){
            LogUtil.i(LOG_TAG, "return cause already shown");
            return;
        }

        // Set before the view is added; only hidePopupWindow sets it back to false.
        isShown=true;
        LogUtil.i(LOG_TAG, "showPopupWindow");

        //以下都是WindowManager的初始化
        mContext=context.getApplicationContext();
        mWindowManager=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mView=setUpView(context, bean);

        final WindowManager.LayoutParams params=new WindowManager.LayoutParams();
        // TYPE_PHONE draws above other apps, which needs the overlay permission. The flags keep
        // the window from taking focus and let touches outside it reach the windows behind.
        params.type=LayoutParams.TYPE_PHONE;
        params.flags= LayoutParams.FLAG_NOT_FOCUSABLE| LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format=PixelFormat.TRANSLUCENT;
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        mWindowManager.addView(mView, params);
        LogUtil.i(LOG_TAG, "add view");
    }

    public static void hidePopupWindow() {
        LogUtil.i(LOG_TAG, "hide " + isShown + ", " + mView);
        // Removing a view that is no longer attached throws, so this check makes repeated hides
        // from several listeners harmless.
        if(isShown&&null!=mView){
            LogUtil.i(LOG_TAG, "hidePopupWindow");
            mWindowManager.removeView(mView);
            isShown=false;
        }
    }

    private static View setUpView(final Context context, final CustomerPhoneBean bean){
        LogUtil.i(LOG_TAG, "setUp view");

        View view= LayoutInflater.from(context).inflate(R.layout.popupwindow, null);

        Button cancelBtn = view.findViewById(R.id.cancel_btn);
        // Cancel blocks the number, so isNumberInBlack returns true for it afterwards and later
        // calls from it show no popup.
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(bean.getPhone())) {
                    addNumberToBlackList(context, bean.getPhone());
                }
                hidePopupWindow();
            }
        });

        Button confirmBtn = view.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Type 1 means no row matched, so the number goes to the add-customer screen; any
                // other type uses the id of the row that was found.
                if (bean.getType() == 1) {
                    intent.setClass(context, AddCustomerActivity.class);
                    // Starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("number", bean.getPhone());
                } else {
                    intent = new Intent(mContext, AddVisitRecordActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The id goes out as a string extra; for example, id 42 becomes "42".
                    intent.putExtra("customer_id", "" + bean.getId());
                }
                context.startActivity(intent);
                hidePopupWindow();
            }
        });

        final View popupWindowView = view.findViewById(R.id.pop_window);
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.i(LOG_TAG, "onTouch");
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                popupWindowView.getGlobalVisibleRect(rect);
                // A touch outside the inner pop_window rectangle closes the popup; returning false
                // leaves the event unconsumed.
                if (!rect.contains(x, y)) {
                    // 如果触摸位置在窗口外面则销毁
                    hidePopupWindow();
                }
                LogUtil.i(LOG_TAG, "onTouch : " + x + ", " + y + ", rect: " + rect);
                return false;
            }
        });

        view.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                switch (keyCode) {
                    // Back is consumed and closes the popup; other keys pass through.
                    case KeyEvent.KEYCODE_BACK:
                        ret = true;
                        hidePopupWindow();
                        break;
                    default:
                        break;
                }
                return ret;
            }
        });

        TextView titleView = view.findViewById(R.id.pop_title);
        TextView contentView = view.findViewById(R.id.pop_content);
        titleView.setText("销售冠军");
        // Types other than 1 and 2 leave the content text as the layout defines it.
        if (bean.getType() == 1) {
            contentView.setText(
                "是否要将" +
                bean.getName() + " " +
                bean.getPhone() +
                "添加到客户列表？");
        } else if (bean.getType() == 2) {
            contentView.setText(
                "是否去添加" +
                bean.getName() + " " +
                bean.getPhone() + "的跟进记录？"
            );
        }
        return view;
    }

    protected static void addNumberToBlackList(final Context context, final String phone) {
        RuntimeExceptionDao<CustomerPhoneBean, Integer> dao = DAOHelper.getCustomerPhoneBeans(context);

        // A number that has a row (a customer's) gets the flag on that row; else a row is inserted
        // with only the phone and the blocked flag set.
        List<CustomerPhoneBean> phones = dao.queryForEq("c_phone", phone);
        CustomerPhoneBean bean = phones.isEmpty() ? new CustomerPhoneBean() : phones.get(0);
        bean.setPhone(phone);
        bean.setBlack(true);
        // createOrUpdate chooses by the bean's id: the fresh bean is inserted, and a found row is
        // updated in place.
        dao.createOrUpdate(bean);
    }
}
