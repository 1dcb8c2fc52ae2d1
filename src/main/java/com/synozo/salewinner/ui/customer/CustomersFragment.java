/*
 * Shows the user's customer list as a paged pull-to-refresh list whose rows can be swiped open for
 * actions, filtered by server-supplied criteria and sorted by one of three columns, and switches
 * to a checkbox mode for picking SMS recipients. The base list fragment drives loading:
 * initRequestParams builds the "customer/list" request from the page, the filter list fetched by
 * getFilterParas and the active sort in orderBean, and parseStringToList turns the reply into
 * Customer rows for CustomerAdapter. Filter and sort state is also written onto the host activity,
 * and initView only fetches filters or builds a new orderBean when those public fields are still
 * null. Selection mode is entered and left only from SendSmsActivity results; the checked flags
 * live on the Customer items and selectCount tracks how many are set.
 */
package com.synozo.salewinner.ui.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.internal.view.SupportMenuItem;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.FddBaseAdapter;
import com.synozo.salewinner.bean.CustomerBaseDataHelper;
import com.synozo.salewinner.bean.CustomerFilterBean;
import com.synozo.salewinner.bean.CustomerOrderBean;
import com.synozo.salewinner.bean.CustomerOrderTypeBean;
import com.synozo.salewinner.bean.SelectCustomerBean;
import com.synozo.salewinner.guide.CustomerItemGuide;
import com.synozo.salewinner.guide.FirstAddGuide;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ormlite.DAOHelper;
import com.synozo.salewinner.sql.table.Customer;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.ui.base.BaseListCustomerSlideFragment;
import com.synozo.salewinner.ui.base.BottomActivity;
import com.synozo.salewinner.ui.sms.SendSmsActivity;
import com.synozo.salewinner.utils.AndroidUtils;
import com.synozo.salewinner.utils.LogUtil;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.UIUtils;
import com.synozo.salewinner.widget.dialog.CustomerFilterDialog;
import com.synozo.salewinner.widget.slidelist.CustomerSlideView;
import com.synozo.salewinner.widget.slidelist.SlideView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的客户列表 Fragment
 */
public class CustomersFragment extends BaseListCustomerSlideFragment {

    /**
     * request code on {@link SendSmsActivity} start.
     */
    private static final int REQUEST_CODE_SENDSMS = 300;
    /**
     * request code on {@link AddCustomerActivity} start.
     */
    private static final int REQUEST_CODE_ADDCUSTOMER = 301;

    /**
     * NOMAL is the browse mode where tapping a row opens its detail; SELECTABLE makes taps and the
     * row's operate icon toggle a check mark for choosing SMS recipients.
     */
    public enum ListMode {
        NOMAL, SELECTABLE
    }

    private RuntimeExceptionDao<Customer, Integer> dao;

    /**
     * Starts as NOMAL in initView and changes only in onActivityResult; setViewByMode and
     * CustomerAdapter.getView both read it to decide what a tap does.
     */
    private ListMode listMode;
    private View v_select_customer;
    private View l_add_customer;

    /**
     * Read by onCreateOptionsMenu; it is false while recipients are being picked, and each change
     * is followed by supportInvalidateOptionsMenu so the SMS item appears or disappears.
     */
    private boolean isShowSendSms = true;
    /**
     * Message text handed over by SendSmsActivity when it asks for recipients; it goes back as the
     * "content" extra once the user confirms the selection.
     */
    private String smsContent = "";
    private ImageView img_order_money;
    private ImageView img_order_visit;
    private ImageView img_order_alert;
    private TextView txt_order_alert;
    private TextView txt_order_visit;
    private TextView txt_order_money;
    private ImageView img_filter;

    private ImageView img_select_all;
    private ImageView img_back;

    private Button btn_select_ok;

    private Button btn_filter_reset;
    private Button btn_filter_finish;
    /**
     * Filter groups from the server, null until getFilterParas succeeds or a host sets them; a
     * bean whose id is 0 adds no request parameter.
     */
    public List<CustomerFilterBean> filters;

    /**
     * Recomputed by initRequestParams on each request while filters is non-null; true when at
     * least one filter has a non-zero id, and it suppresses the first-add guide in
     * showNodataDialog.
     */
    boolean hasFilter = false;

    /**
     * Count of checked rows, moved by one on each toggle, set to all rows or zero by select all,
     * reset to zero by reloads and filter changes, and recounted from the items after a pick
     * result.
     */
    private int selectCount = 0;

    private boolean isSelectAll = false;

    /**
     * Holds the alert, visit and totalmoney sort columns plus curOrder, which points at whichever
     * one is active; it is public so a host can preset it before initView.
     */
    public CustomerOrderTypeBean orderBean;

    private TextView txt_nodata_tip;

    @Override
    protected int getLayout() {
        return R.layout.fragment_customers;
    }

    /**
     * Calls super first so mPullToRefreshListView exists before the footer, context menu and click
     * listener are attached to it.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        // An empty footer added as not selectable, so it pads the end of the list without becoming
        // a clickable row.
        View footer = LayoutInflater.from(mContext).inflate(R.layout.view_bottom_empty, null);
        mPullToRefreshListView.getRefreshableView().addFooterView(footer, null, false);
        // Long-pressing a row now builds the menu in onCreateContextMenu and routes choices to
        // onContextItemSelected.
        registerForContextMenu(mPullToRefreshListView.getRefreshableView());
        // The mode has to be set before setViewByMode so the browse click listener is the one
        // installed.
        listMode = ListMode.NOMAL;
        dao = DAOHelper.getCustomerDao(mContext);
        setViewByMode(listMode);
        view.findViewById(R.id.l_add_customer).setOnClickListener(this);

        view.findViewById(R.id.img_filter).setOnClickListener(this);
        view.findViewById(R.id.img_filter_1).setOnClickListener(this);  // 无数据的筛选按钮
        view.findViewById(R.id.v_select_all).setOnClickListener(this);

        view.findViewById(R.id.v_alert_order).setOnClickListener(this);
        view.findViewById(R.id.v_visit_order).setOnClickListener(this);
        view.findViewById(R.id.v_totalmoney_order).setOnClickListener(this);
        img_order_money = UIUtils.findView(view, R.id.img_order_money);
        img_order_visit = UIUtils.findView(view, R.id.img_order_visit);
        img_order_alert = UIUtils.findView(view, R.id.img_order_alert);
        txt_order_alert = UIUtils.findView(view, R.id.txt_order_alert);
        txt_order_visit = UIUtils.findView(view, R.id.txt_order_visit);
        txt_order_money = UIUtils.findView(view, R.id.txt_order_money);

        img_filter = UIUtils.findView(view, R.id.img_filter);
        // The select-all icon and back arrow are looked up through mContext rather than through
        // this fragment's view.
        img_select_all = UIUtils.findView(mContext, R.id.img_select_all);
        img_back = UIUtils.findView(mContext, R.id.img_back);
        img_back.setOnClickListener(this);
        v_select_customer = view.findViewById(R.id.v_select_customer);
        l_add_customer = view.findViewById(R.id.l_add_customer);
        l_add_customer.setVisibility(View.VISIBLE);
        v_select_customer.setVisibility(View.GONE);
        btn_select_ok = view.findViewById(R.id.btn_select_ok);
        btn_select_ok.setOnClickListener(this);

        btn_filter_reset = view.findViewById(R.id.btn_filter_reset);
        btn_filter_reset.setOnClickListener(this);
        btn_filter_finish = view.findViewById(R.id.btn_filter_finish);
        btn_filter_finish.setOnClickListener(this);

        //请求筛选参数
        if (filters == null) {
            // Fetched only once: if the host already supplied a filter list, no request is made.
            getFilterParas();
        }

        // A fresh bean is built only when the host did not preset one; initOrderView must follow
        // the header view lookups because it paints those views from this bean.
        if (orderBean == null) {
            orderBean = new CustomerOrderTypeBean();
        }
        initOrderView();
    }

    /**
     * Keeps the empty-state text so initRequestParams can swap its wording depending on whether
     * any filter is active.
     */
    @Override
    public void initNodataView(View view) {
        txt_nodata_tip = UIUtils.findView(view, R.id.txt_nodata_tip);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only delegates; filter and sort state is kept on the host activity rather than in this
        // bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 1 is search and id 2 is SMS; onOptionsItemSelected switches on these same ids.
        SupportMenuItem item = (SupportMenuItem) menu.add(Menu.NONE, 1, Menu.NONE, "搜索").setIcon(R.drawable.img_menu_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (isShowSendSms) {
            //如果是显示选择的状态，那么就不需要show该菜单的item
            item = (SupportMenuItem) menu.add(Menu.NONE, 2, Menu.NONE, "短信").setIcon(R.drawable.img_menu_sms);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base result is returned unless the id is 1 or 2, in which case the event is reported
        // as handled.
        boolean flag = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 1:
                Intent intent = new Intent(mContext, SearchCustomerActivity.class);
                startActivity(intent);
                flag = true;
                break;
            case 2:
                List<Customer> cs = adapter.getItems();
                // With no rows a toast asks the user to add a customer before sending messages,
                // and SendSmsActivity is not opened.
                if (cs == null || cs.size() == 0) {
                    AndroidUtils.showToastMsg(mContext, "您还没添加客户，请先添加客户再来发消息哦！");
                } else {
                    Intent smsIntent = new Intent(mContext, SendSmsActivity.class);
                    // Each Customer is copied into a SelectCustomerBean holding id, name, phone
                    // and checked; the ArrayList goes into the intent as a Serializable extra, and
                    // the reply is handled in onActivityResult under REQUEST_CODE_SENDSMS.
                    ArrayList<SelectCustomerBean> scs = new ArrayList<SelectCustomerBean>();
                    for (Customer customerBean : cs) {
                        SelectCustomerBean scb = new SelectCustomerBean();
                        scb.id = customerBean.id;
                        scb.name = customerBean.name;
                        scb.phone = customerBean.phone;
                        scb.checked = customerBean.checked;
                        scs.add(scb);
                    }
                    smsIntent.putExtra("customers", scs);
                    startActivityForResult(smsIntent, REQUEST_CODE_SENDSMS);
                }
                flag = true;
                break;
        }
        return flag;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = new MenuInflater(mContext);
        // The item menu is inflated into the menu before the base class adds its own handling.
        inflater.inflate(R.menu.menu_context_customer_item, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // Context-menu positions count one row ahead of the adapter, so subtracting one gives the
        // index into the adapter's items.
        int position = info.position - 1;
        String cid = adapter.getItem(position).id;

        switch (item.getItemId()) {
            case R.id.action_customer_menu1:
                // The first action opens a visit record screen for this customer; the other two
                // pass the adapter index to inherited helpers.
                Intent intent = new Intent(mContext, AddVisitRecordActivity.class);
                intent.putExtra("customer_id", cid);
                startActivity(intent);
                break;
            case R.id.action_customer_menu2:
                setClock(position, 1);
                break;
            case R.id.action_customer_menu3:
                updateCustomerStatus(position);
                break;
        }
        // The base result is returned whichever action ran.
        return super.onContextItemSelected(item);
    }

    /**
     * Replaces the list's item click listener; called from initView and from showListViewByMode on
     * every mode switch, so only one listener is active at a time.
     */
    private void setViewByMode(ListMode listMode) {
        if (listMode == ListMode.NOMAL) {
            mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Item click positions are one ahead of the adapter, as in the context menu,
                    // hence the minus one.
                    Customer customer = adapter.getItem(position - 1);
                    // Customers with available equal to 2 get a toast saying an invalid customer's
                    // details cannot be viewed, instead of opening the detail screen.
                    if (customer.available == 2) {
                        AndroidUtils.showToastMsg(mContext, "无效客户无法查看详情");
                    } else {
                        uMengOnEvent("click_customer_detail");
                        Intent intent = new Intent(mContext, CustomerDetailActivity.class);
                        intent.putExtra("customerId", customer.id);
                        startActivity(intent);
                    }
                }
            });
        } else {
            mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Customer item = adapter.getItem(position - 1);
                    // The count is moved by one per toggle rather than recounted, so it stays in
                    // step with the checked flags only while every other path that changes the
                    // flags also sets selectCount.
                    item.checked = !item.checked;
                    if (item.checked) {
                        selectCount++;
                    } else {
                        selectCount--;
                    }
                    adapter.notifyDataSetChanged();
                    setSelectButtonText();
                    // Example: with 5 rows and 4 checked, checking the fifth gives selectCount 5,
                    // equal to getCount, so the select-all icon turns on; unchecking any row turns
                    // it off.
                    if (selectCount == adapter.getCount()){
                        img_select_all.setImageResource(R.drawable.icon_check_all_selected);
                    }else{
                        img_select_all.setImageResource(R.drawable.icon_check_all_unselect);
                    }
                }
            });
        }
    }

    /**
     * Builds each row as a CustomerSlideView wrapping item_customer_content, reusing recycled rows
     * through a ViewHolder stored as the view's tag. Because rows are reused for other customers,
     * every pass resets colours, icons, texts and click listeners before applying this customer's
     * state.
     */
    private class CustomerAdapter extends FddBaseAdapter<Customer> {

        public CustomerAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CustomerSlideView slideView = (CustomerSlideView) convertView;
            ViewHolder holder;
            if (slideView == null) {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_customer_content, null);
                slideView = new CustomerSlideView(mContext);
                slideView.setContentView(itemView);
                holder = new ViewHolder(slideView);
                // The fragment is the slide listener for every row, so onSlide sees each swipe and
                // can close the previously opened row.
                slideView.setOnSlideListener(CustomersFragment.this);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Customer item = getItem(position);
            // The customer keeps a link to the row currently showing it, and shrink closes any
            // swipe state the recycled view still had.
            item.slideView = slideView;
            item.slideView.shrink();
            if (item != null) {
                holder.txt_cutomer_name.setText(item.name);
                // A sex of 1 shows "女士" (Ms.); any other value shows "先生" (Mr.).
                holder.txt_sex.setText(item.sex == 1 ? "女士" : "先生");
                holder.txt_phone.setText(item.phone);
                holder.txt_visit_first_time.setText("首访：" + item.addTime);
                holder.txt_visit_time.setText("回访：" + item.followTime);

                // Budget and house type are stored as codes that the helper turns into text; 0
                // means not set and is left blank.
                CustomerBaseDataHelper helper = new CustomerBaseDataHelper(mContext);
                String budgetText = "";
                String houseTypeText = "";
                String projectText = "";

                if (item.buyBudget != 0) {
                    budgetText = helper.getBudget(item.buyBudget);
                }
                if (item.buyHouseType != 0) {
                    houseTypeText = helper.getHourseType(item.buyHouseType);
                }
                if (!TextUtils.isEmpty(item.projectName)) {
                    projectText = item.projectName;
                }
                // The three parts are joined with single spaces. Example: only a project name "A"
                // gives "  A", which is shown as is; all three empty gives "  ", which trims to
                // empty and becomes "不限" (no preference).
                String purpose = budgetText + " " + houseTypeText + " " + projectText;
                if (TextUtils.isEmpty(purpose.trim())) purpose = "不限";
                holder.txt_purpose.setText("意向：" + purpose);
                // Default backgrounds and divider colours are restored first so a row that last
                // showed a highlighted reminder does not keep its blue lines.
                holder.v_item_content.setBackgroundColor(getResources().getColor(R.color.white));
                holder.v_alert_content.setBackgroundColor(getResources().getColor(R.color.bg_customer_alert));
                holder.view_top.setBackgroundColor(getResources().getColor(R.color.line_color));
                holder.view_bottom.setBackgroundColor(getResources().getColor(R.color.line_color));
                ((CustomerSlideView) item.slideView).view_top.setBackgroundColor(getResources().getColor(R.color.line_color));
                ((CustomerSlideView) item.slideView).view_bottom.setBackgroundColor(getResources().getColor(R.color.line_color));

                // The house badge is hidden unless this customer's intentionType is 3.
                holder.img_hourse.setVisibility(View.GONE);
                holder.img_hourse.setImageResource(R.drawable.img_customer_type_hourse_normal);
                // Invalid customer: the call icon and the first two swipe actions lose their
                // listeners and show disabled icons, while v_3, labelled "有效" (valid), stays
                // clickable and carries the row position in its tag.
                if (item.available == 2) {   //无效状态
                    holder.v_alert_content.setBackgroundColor(getResources().getColor(R.color.white));
                    holder.img_operate.setImageResource(R.drawable.img_tel_disable);
                    holder.img_operate.setOnClickListener(null);
                    holder.img_alert_clock.setImageResource(R.drawable.img_alert_clock_disable);
                    holder.img_1.setImageResource(R.drawable.icon_visit_disable);
                    holder.img_2.setImageResource(R.drawable.icon_alert_diable);
                    holder.img_3.setImageResource(R.drawable.icon_status_1);
                    holder.txt_3.setText("有效");
                    holder.v_1.setOnClickListener(null);
                    holder.v_2.setOnClickListener(null);
                    // This fragment's own onClick switch has no case for v_1, v_2, v_3,
                    // v_alert_content or img_operate, so whatever handling they get comes from
                    // super.onClick.
                    holder.v_3.setOnClickListener(CustomersFragment.this);
                    holder.v_3.setTag(position);
                    // A remindType of 0 labels the action "提醒" (remind); any other value labels it
                    // "取消提醒" (cancel reminder) with the matching icon.
                    if (item.remindType == 0) {
                        holder.img_2.setImageResource(R.drawable.icon_alert_diable);
                        holder.txt_2.setText("提醒");
                    } else {
                        holder.img_2.setImageResource(R.drawable.icon_alert_cancel_diable);
                        holder.txt_2.setText("取消提醒");
                    }
                    holder.txt_cutomer_name.setTextColor(
                            getResources().getColor(R.color.font_color_666));
                    holder.txt_sex.setTextColor(
                            getResources().getColor(R.color.font_color_666));
                    holder.txt_alert_time.setTextColor(
                            getResources().getColor(R.color.font_color_666));
                    holder.img_cutomer_type.setVisibility(View.VISIBLE);
                    // intentionLevel 1, 2 and 3 pick the greyed A, B and C badges; any other level
                    // hides the badge.
                    switch (item.intentionLevel) {
                        case 1:
                            holder.img_cutomer_type.setImageResource(R.drawable.img_customer_type_a_outdate);
                            break;
                        case 2:
                            holder.img_cutomer_type.setImageResource(R.drawable.img_customer_type_b_outdate);
                            break;
                        case 3:
                            holder.img_cutomer_type.setImageResource(R.drawable.img_customer_type_c_outdate);
                            break;
                        default:
                            holder.img_cutomer_type.setVisibility(View.GONE);
                            break;
                    }  //意向客户
                    if (item.intentionType == 3) {
                        holder.img_hourse.setVisibility(View.VISIBLE);
                        holder.img_hourse.setImageResource(R.drawable.img_customer_type_hourse_disable);
                    }  //期房客户

                } else {   //有效状态
                    holder.img_operate.setImageResource(R.drawable.img_tel_enable);
                    holder.img_operate.setOnClickListener(CustomersFragment.this);
                    holder.img_operate.setTag(item.phone);
                    holder.img_alert_clock.setImageResource(R.drawable.img_alert_clock_enable);
                    holder.img_1.setImageResource(R.drawable.icon_visit_normal);
                    holder.img_3.setImageResource(R.drawable.icon_status_2);
                    if (item.remindType == 0) {
                        holder.img_2.setImageResource(R.drawable.icon_alert_normal);
                        holder.txt_2.setText("提醒");
                    } else {
                        holder.img_2.setImageResource(R.drawable.icon_alert_cancel);
                        holder.txt_2.setText("取消提醒");
                    }
                    // The status action offers "无效" (invalid), the opposite of the label shown for
                    // invalid customers.
                    holder.txt_3.setText("无效");
                    holder.v_1.setOnClickListener(CustomersFragment.this);
                    holder.v_1.setTag(position);
                    holder.v_2.setOnClickListener(CustomersFragment.this);
                    holder.v_2.setTag(position);
                    holder.v_3.setOnClickListener(CustomersFragment.this);
                    holder.v_3.setTag(position);
                    holder.txt_cutomer_name.setTextColor(
                            getResources().getColor(R.color.font_color_444));
                    holder.txt_sex.setTextColor(
                            getResources().getColor(R.color.font_color_999));
                    holder.txt_alert_time.setTextColor(
                            getResources().getColor(R.color.font_color_444));
                    holder.img_cutomer_type.setVisibility(View.VISIBLE);
                    // Same level-to-badge mapping as above, using the normal-coloured images.
                    switch (item.intentionLevel) {
                        case 1:
                            holder.img_cutomer_type.setImageResource(R.drawable.img_customer_type_a);
                            break;
                        case 2:
                            holder.img_cutomer_type.setImageResource(R.drawable.img_customer_type_b);
                            break;
                        case 3:
                            holder.img_cutomer_type.setImageResource(R.drawable.img_customer_type_c);
                            break;
                        default:
                            holder.img_cutomer_type.setVisibility(View.GONE);
                            break;
                    }
                    if (item.intentionType == 3) {
                        holder.img_hourse.setVisibility(View.VISIBLE);
                        holder.img_hourse.setImageResource(R.drawable.img_customer_type_hourse_normal);
                    }
                }

                // With remindType 0 the reminder strip and its divider are hidden; otherwise they
                // show the reminder time and kind.
                if (item.remindType == 0) {   //正常状态
                    holder.view2.setVisibility(View.GONE);
                    holder.v_alert_content.setVisibility(View.GONE);
                } else {   //客户提醒设置状态
                    // Invalid customers keep a white background and an unclickable strip; valid
                    // ones get blue dividers on both the holder and the slide view, a tinted
                    // background, and a clickable strip tagged with the position.
                    if (item.available == 2) {
                        holder.v_item_content.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                        holder.v_alert_content.setOnClickListener(null);
                    } else {
                        holder.view_top.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_blue));
                        holder.view_bottom.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_blue));
                        ((CustomerSlideView) item.slideView).view_top.setBackgroundColor(getResources().getColor(R.color.line_color_blue));
                        ((CustomerSlideView) item.slideView).view_bottom.setBackgroundColor(getResources().getColor(R.color.line_color_blue));
                        holder.v_item_content.setBackgroundColor(mContext.getResources().getColor(R.color.font_color_eff));
                        holder.v_alert_content.setOnClickListener(CustomersFragment.this);
                        holder.v_alert_content.setTag(position);
                    }
                    holder.view2.setVisibility(View.VISIBLE);
                    holder.v_alert_content.setVisibility(View.VISIBLE);
                    holder.txt_alert_time.setText("提醒：" + item.remindTime);
                    String remark = "";
                    // remindRemark 1 shows "打电话" (phone call) and 2 shows "约见面" (meet in person);
                    // any other value leaves the text empty.
                    if (item.remindRemark == 1) {
                        remark = "打电话";
                    } else if (item.remindRemark == 2) {
                        remark = "约见面";
                    }
                    holder.txt_alert_content.setText(remark);
                }
                // In selection mode the operate icon set above, including the call button of a
                // valid customer, is replaced by a check box whose listener toggles this item
                // exactly as a row tap does.
                if (listMode == ListMode.SELECTABLE) {
                    if (item.checked) {
                        holder.img_operate.setImageResource(R.drawable.icon_check_selected);
                    } else {
                        holder.img_operate.setImageResource(R.drawable.icon_check_unselect);
                    }
                    holder.img_operate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.checked = !item.checked;
                            if (item.checked) {
                                selectCount++;
                            } else {
                                selectCount--;
                            }
                            notifyDataSetChanged();
                            setSelectButtonText();
                            // Compared against this adapter's count, the same test the row click
                            // listener uses, so both ways of toggling keep the select-all icon
                            // consistent.
                            if (selectCount == getCount()){
                                img_select_all.setImageResource(R.drawable.icon_check_all_selected);
                            }else{
                                img_select_all.setImageResource(R.drawable.icon_check_all_unselect);
                            }
                        }
                    });
                }
            }
            return slideView;
        }

        /**
         * Looks up a row's child views once, when its CustomerSlideView is created; view_top and
         * view_bottom found here are coloured together with the slide view's own view_top and
         * view_bottom fields.
         */
        class ViewHolder {
            View v_item_content;  //item内容
            TextView txt_cutomer_name;  //客户名称
            TextView txt_sex;   //先生 女士
            TextView txt_phone;  //电话
            TextView txt_visit_first_time;  //首次到访时间
            TextView txt_visit_time;  //回访时间
            TextView txt_purpose;   //意向简介
            TextView txt_alert_time;   //提醒时间
            TextView txt_alert_content;  //提醒类型
            ImageView img_operate;
            ImageView img_alert_clock;  //提醒时间设置
            ImageView img_cutomer_type; //客户类型标识
            ImageView img_hourse;  //期房/现房标识
            View view2;
            View v_alert_content;  //提醒设置内容
            View v_1;
            View v_2;
            View v_3;
            View view_top;
            View view_bottom;
            ImageView img_1;
            ImageView img_2;
            ImageView img_3;
            TextView txt_1;
            TextView txt_2;
            TextView txt_3;

            public ViewHolder(View view) {
                v_item_content = view.findViewById(R.id.v_item_content);
                txt_cutomer_name = view.findViewById(R.id.txt_cutomer_name);
                txt_sex = view.findViewById(R.id.txt_sex);
                txt_phone = view.findViewById(R.id.txt_phone);
                txt_visit_first_time = view.findViewById(R.id.txt_visit_first_time);
                txt_visit_time = view.findViewById(R.id.txt_visit_time);
                txt_purpose = view.findViewById(R.id.txt_purpose);
                txt_alert_time = view.findViewById(R.id.txt_alert_time);
                txt_alert_content = view.findViewById(R.id.txt_alert_content);
                img_operate = view.findViewById(R.id.img_operate);
                img_alert_clock = view.findViewById(R.id.img_alert_clock);
                img_cutomer_type = view.findViewById(R.id.img_cutomer_type);
                img_hourse = view.findViewById(R.id.img_hourse);
                view2 = view.findViewById(R.id.view2);
                v_alert_content = view.findViewById(R.id.v_alert_content);
                v_1 = UIUtils.findView(view, R.id.v_1);
                v_2 = UIUtils.findView(view, R.id.v_2);
                v_3 = UIUtils.findView(view, R.id.v_3);
                view_top = UIUtils.findView(view, R.id.view_top);
                view_bottom = UIUtils.findView(view, R.id.view_bottom);
                img_1 = view.findViewById(R.id.img_1);
                img_2 = view.findViewById(R.id.img_2);
                img_3 = view.findViewById(R.id.img_3);
                txt_1 = UIUtils.findView(view, R.id.txt_1);
                txt_2 = UIUtils.findView(view, R.id.txt_2);
                txt_3 = UIUtils.findView(view, R.id.txt_3);
            }
        }
    }

    @Override
    public void initAdaper() {
        adapter = new CustomerAdapter(mContext);
    }

    @Override
    public void initRequestParams() {
        // The map is rebuilt on every call, so filter or sort keys from an earlier request never
        // linger.
        url = "customer/list";

        paramMap = ObjectUtil.newHashMap();
        paramMap.put("pageIndex", pageindex + "");
        paramMap.put("pageSize", PAGESIZE + "");

        // Only filters with a non-zero id are sent under their keyName. Example: two filters with
        // ids 0 and 3 add just the second one's keyName with value "3", set hasFilter, show the
        // "no matching results, try other conditions" tip and the highlighted filter icon.
        if (filters != null) {
            hasFilter = false;
            for (CustomerFilterBean filterBean : filters) {
                if (filterBean.id != 0) {   //0表示默认的不限，此时不需要加参数
                    paramMap.put(filterBean.keyName, "" + filterBean.id);
                    hasFilter = true;
                }
            }
            if (hasFilter) {
                txt_nodata_tip.setText("没有符合条件的结果，换个条件试试");
                img_filter.setImageResource(R.drawable.img_filter_focus);
            } else {
                txt_nodata_tip.setText("您还没有客户哦~\n赶快去手动添加客户或从通讯录导入客户，\n有效的管理客户，成为销售冠军！");
                img_filter.setImageResource(R.drawable.img_filter_nomal);
            }
        }

        //排序
        if (orderBean.curOrder.orderStatus != CustomerOrderBean.OrderStatus.NORMAL) {
            paramMap.put("orderFiled", orderBean.curOrder.orderFiled);
            paramMap.put("orderType", orderBean.curOrder.orderStatus.getType());
        }
    }

    /**
     * Calls super first, then handles the sort headers, filter buttons, add button, selection
     * confirm and select all. Only one sort column is active at a time; tapping another greys the
     * old one's arrow but keeps its direction, and after any sort change orderBean is copied to
     * the host and the list reloads.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.v_alert_order:
                uMengOnEvent("click_remind_sort");
                // Switching to the alert column always starts it at DESC; tapping it while active
                // flips between DESC and NORMAL, and NORMAL leaves curOrder on alert but sends no
                // sort parameters.
                if (orderBean.curOrder != orderBean.alert) {
                    if (orderBean.curOrder == orderBean.visit) {
                        if (orderBean.visit.orderStatus == CustomerOrderBean.OrderStatus.ASC) {
                            img_order_visit.setImageResource(R.drawable.icon_arrow_asc_normal);
                        } else if (orderBean.visit.orderStatus == CustomerOrderBean.OrderStatus.DESC) {
                            img_order_visit.setImageResource(R.drawable.icon_arrow_desc_normal);
                        }
                        txt_order_visit.setTextColor(getResources().getColor(R.color.font_color_666));
                    } else if (orderBean.curOrder == orderBean.totalmoney) {
                        if (orderBean.totalmoney.orderStatus == CustomerOrderBean.OrderStatus.ASC) {
                            img_order_money.setImageResource(R.drawable.icon_arrow_asc_normal);
                        } else if (orderBean.totalmoney.orderStatus == CustomerOrderBean.OrderStatus.DESC) {
                            img_order_money.setImageResource(R.drawable.icon_arrow_desc_normal);
                        }
                        txt_order_money.setTextColor(getResources().getColor(R.color.font_color_666));
                    }
                    orderBean.alert.orderStatus = CustomerOrderBean.OrderStatus.DESC;
                    img_order_alert.setImageResource(R.drawable.icon_arrow_asc_red);
                    txt_order_alert.setTextColor(getResources().getColor(R.color.font_color_red));
                    orderBean.curOrder = orderBean.alert;
                } else {
                    if (orderBean.alert.orderStatus == CustomerOrderBean.OrderStatus.DESC) {
                        orderBean.alert.orderStatus = CustomerOrderBean.OrderStatus.NORMAL; //切换
                        img_order_alert.setImageResource(R.drawable.icon_arrow_asc_normal);
                        txt_order_alert.setTextColor(getResources().getColor(R.color.font_color_666));
                    } else {
                        orderBean.alert.orderStatus = CustomerOrderBean.OrderStatus.DESC;
                        img_order_alert.setImageResource(R.drawable.icon_arrow_asc_red);
                        txt_order_alert.setTextColor(getResources().getColor(R.color.font_color_red));
                    }
                }

                //保存状态到mainActivity
                Activity activity = getActivity();
                if (activity instanceof CustomersListActivity) {
                    ((CustomersListActivity) activity).orderBean = orderBean;
                } else {
                    ((MainActivity) activity).orderBean = orderBean;
                }

                reLoadData();
                break;
            case R.id.v_visit_order:
                uMengOnEvent("click_visit_sort");
                // Switching to the visit column restores its last direction, or DESC if it was
                // NORMAL. Example: visit at ASC but inactive becomes active with the red ascending
                // arrow.
                if (orderBean.curOrder != orderBean.visit) {
                    if (orderBean.curOrder == orderBean.alert) {
                        img_order_alert.setImageResource(R.drawable.icon_arrow_asc_normal);
                        txt_order_alert.setTextColor(getResources().getColor(R.color.font_color_666));
                    } else if (orderBean.curOrder == orderBean.totalmoney) {
                        if (orderBean.totalmoney.orderStatus == CustomerOrderBean.OrderStatus.ASC) {
                            img_order_money.setImageResource(R.drawable.icon_arrow_asc_normal);
                        } else if (orderBean.totalmoney.orderStatus == CustomerOrderBean.OrderStatus.DESC) {
                            img_order_money.setImageResource(R.drawable.icon_arrow_desc_normal);
                        }
                        txt_order_money.setTextColor(getResources().getColor(R.color.font_color_666));
                    }

                    if (orderBean.visit.orderStatus == CustomerOrderBean.OrderStatus.ASC) {
                        img_order_visit.setImageResource(R.drawable.icon_arrow_asc_red);
                        txt_order_visit.setTextColor(getResources().getColor(R.color.font_color_red));
                    } else {
                        orderBean.visit.orderStatus = CustomerOrderBean.OrderStatus.DESC;
                        img_order_visit.setImageResource(R.drawable.icon_arrow_desc_blue);
                        txt_order_visit.setTextColor(getResources().getColor(R.color.font_color_blue));
                    }
                    orderBean.curOrder = orderBean.visit;
                } else {
                    // Tapping the active visit column cycles NORMAL to ASC, ASC to DESC and DESC
                    // back to ASC.
                    if (orderBean.visit.orderStatus == CustomerOrderBean.OrderStatus.NORMAL) {
                        orderBean.visit.orderStatus = CustomerOrderBean.OrderStatus.ASC;
                        img_order_visit.setImageResource(R.drawable.icon_arrow_asc_red);
                        txt_order_visit.setTextColor(getResources().getColor(R.color.font_color_red));
                    } else if (orderBean.visit.orderStatus == CustomerOrderBean.OrderStatus.ASC) {
                        orderBean.visit.orderStatus = CustomerOrderBean.OrderStatus.DESC;
                        img_order_visit.setImageResource(R.drawable.icon_arrow_desc_blue);
                        txt_order_visit.setTextColor(getResources().getColor(R.color.font_color_blue));
                    } else {
                        orderBean.visit.orderStatus = CustomerOrderBean.OrderStatus.ASC;
                        img_order_visit.setImageResource(R.drawable.icon_arrow_asc_red);
                        txt_order_visit.setTextColor(getResources().getColor(R.color.font_color_red));
                    }
                }
                activity = getActivity();
                if (activity instanceof CustomersListActivity) {
                    ((CustomersListActivity) activity).orderBean = orderBean;
                } else {
                    ((MainActivity) activity).orderBean = orderBean;
                }

                reLoadData();
                break;
            case R.id.v_totalmoney_order:
                uMengOnEvent("click_total_price_sort");
                // Switching to the money column follows the same rule as visit: its last direction
                // is restored, or DESC if it was NORMAL.
                if (orderBean.curOrder != orderBean.totalmoney) {
                    if (orderBean.curOrder == orderBean.alert) {
                        img_order_alert.setImageResource(R.drawable.icon_arrow_asc_normal);
                        txt_order_alert.setTextColor(getResources().getColor(R.color.font_color_666));
                    } else if (orderBean.curOrder == orderBean.visit) {
                        if (orderBean.visit.orderStatus == CustomerOrderBean.OrderStatus.ASC) {
                            img_order_visit.setImageResource(R.drawable.icon_arrow_asc_normal);
                        } else if (orderBean.visit.orderStatus == CustomerOrderBean.OrderStatus.DESC) {
                            img_order_visit.setImageResource(R.drawable.icon_arrow_desc_normal);
                        }
                        txt_order_visit.setTextColor(getResources().getColor(R.color.font_color_666));
                    }

                    if (orderBean.totalmoney.orderStatus == CustomerOrderBean.OrderStatus.ASC) {
                        img_order_money.setImageResource(R.drawable.icon_arrow_asc_red);
                        txt_order_money.setTextColor(getResources().getColor(R.color.font_color_red));
                    } else {
                        orderBean.totalmoney.orderStatus = CustomerOrderBean.OrderStatus.DESC;
                        img_order_money.setImageResource(R.drawable.icon_arrow_desc_blue);
                        txt_order_money.setTextColor(getResources().getColor(R.color.font_color_blue));
                    }
                    orderBean.curOrder = orderBean.totalmoney;
                } else {
                    // Tapping the active money column cycles NORMAL to ASC, DESC to ASC and ASC to
                    // DESC. Example: active at DESC, a tap gives ASC with the red arrow; the next
                    // tap gives DESC with the blue one.
                    if (orderBean.totalmoney.orderStatus == CustomerOrderBean.OrderStatus.NORMAL) {
                        orderBean.totalmoney.orderStatus = CustomerOrderBean.OrderStatus.ASC;
                        img_order_money.setImageResource(R.drawable.icon_arrow_asc_red);
                        txt_order_money.setTextColor(getResources().getColor(R.color.font_color_red));
                    } else if (orderBean.totalmoney.orderStatus == CustomerOrderBean.OrderStatus.DESC) {
                        orderBean.totalmoney.orderStatus = CustomerOrderBean.OrderStatus.ASC;
                        img_order_money.setImageResource(R.drawable.icon_arrow_asc_red);
                        txt_order_money.setTextColor(getResources().getColor(R.color.font_color_red));
                    } else {
                        orderBean.totalmoney.orderStatus = CustomerOrderBean.OrderStatus.DESC;
                        img_order_money.setImageResource(R.drawable.icon_arrow_desc_blue);
                        txt_order_money.setTextColor(getResources().getColor(R.color.font_color_blue));
                    }
                }

                activity = getActivity();
                if (activity instanceof CustomersListActivity) {
                    ((CustomersListActivity) activity).orderBean = orderBean;
                } else {
                    ((MainActivity) activity).orderBean = orderBean;
                }

                reLoadData();
                break;
            case R.id.img_filter:
            case R.id.img_filter_1:
                uMengOnEvent("click_screening");
                // The dialog opens only after filters have loaded, and it receives this same list
                // object rather than a copy.
                if (filters != null) {
                    CustomerFilterDialog cfDialog = CustomerFilterDialog.newInstance();
                    cfDialog.filters = filters;
                    cfDialog.show(mContext.getSupportFragmentManager(), "filter_tag");
                }
                break;
            case R.id.l_add_customer:
                uMengOnEvent("click_add_customer");
                Intent intent = new Intent(mContext, AddCustomerActivity.class);
                // AddCustomerActivity's result is checked in onActivityResult, where result code
                // 500 triggers a reload.
                startActivityForResult(intent, REQUEST_CODE_ADDCUSTOMER);
                break;
            case R.id.btn_select_ok:
            case R.id.img_back:
                // Confirming or going back both send the whole list with its checked flags, plus
                // the saved smsContent, to a new SendSmsActivity; this fragment stays in selection
                // mode until that activity's result arrives.
                ArrayList<SelectCustomerBean> scs = new ArrayList<SelectCustomerBean>();
                List<Customer> cs = adapter.getItems();
                for (Customer customerBean : cs) {
                    SelectCustomerBean scb = new SelectCustomerBean();
                    scb.id = customerBean.id;
                    scb.name = customerBean.name;
                    scb.phone = customerBean.phone;
                    scb.checked = customerBean.checked;
                    scs.add(scb);
                }
                Intent smsIntent = new Intent(mContext, SendSmsActivity.class);
                smsIntent.putExtra("customers", scs);
                smsIntent.putExtra("content", smsContent);
                startActivityForResult(smsIntent, REQUEST_CODE_SENDSMS);
                break;
            case R.id.v_select_all:
                // Select all selects every row unless all are selected, as the icon shows, and sets
                // the count to all rows or zero to match. The adapter count excludes the footer.
                isSelectAll = selectCount != adapter.getCount();
                if (isSelectAll){
                    img_select_all.setImageResource(R.drawable.icon_check_all_selected);
                    for (Customer customerBean : adapter.getItems()) {
                        customerBean.checked = true;
                    }
                    selectCount = adapter.getCount();
                }else{
                    img_select_all.setImageResource(R.drawable.icon_check_all_unselect);
                    for (Customer customerBean : adapter.getItems()) {
                        customerBean.checked = false;
                    }
                    selectCount = 0;
                }
                adapter.notifyDataSetChanged();
                setSelectButtonText();
                break;
        }
    }

    //筛选内容改变了，需要重新请求数据
    public void filterChangeReload(List<CustomerFilterBean> filters) {
        this.filters = filters;
        selectCount =0;
        reLoadData();
    }

    /**
     * Repaints the three sort headers from orderBean without changing it, so a bean preset by the
     * host shows correctly. The active column is red when ascending and blue when descending;
     * inactive columns are grey but keep their direction's arrow, and NORMAL uses the grey arrow.
     */
    private void initOrderView() {
        if (orderBean.alert.orderStatus == CustomerOrderBean.OrderStatus.DESC) {
            if (orderBean.curOrder == orderBean.alert) {
                img_order_alert.setImageResource(R.drawable.icon_arrow_asc_red);
                txt_order_alert.setTextColor(getResources().getColor(R.color.font_color_red));
            } else {
                img_order_alert.setImageResource(R.drawable.icon_arrow_asc_normal);
                txt_order_alert.setTextColor(getResources().getColor(R.color.font_color_666));
            }
        } else {
            img_order_alert.setImageResource(R.drawable.icon_arrow_asc_normal);
            txt_order_alert.setTextColor(getResources().getColor(R.color.font_color_666));
        }
        if (orderBean.visit.orderStatus == CustomerOrderBean.OrderStatus.ASC) {
            if (orderBean.curOrder == orderBean.visit) {
                img_order_visit.setImageResource(R.drawable.icon_arrow_asc_red);
                txt_order_visit.setTextColor(getResources().getColor(R.color.font_color_red));
            } else {
                img_order_visit.setImageResource(R.drawable.icon_arrow_asc_normal);
                txt_order_visit.setTextColor(getResources().getColor(R.color.font_color_666));
            }
        } else if (orderBean.visit.orderStatus == CustomerOrderBean.OrderStatus.DESC) {
            if (orderBean.curOrder == orderBean.visit) {
                img_order_visit.setImageResource(R.drawable.icon_arrow_desc_blue);
                txt_order_visit.setTextColor(getResources().getColor(R.color.font_color_blue));
            } else {
                img_order_visit.setImageResource(R.drawable.icon_arrow_desc_normal);
                txt_order_visit.setTextColor(getResources().getColor(R.color.font_color_666));
            }
        } else {
            img_order_visit.setImageResource(R.drawable.icon_arrow_desc_normal);
            txt_order_visit.setTextColor(getResources().getColor(R.color.font_color_666));
        }

        if (orderBean.totalmoney.orderStatus == CustomerOrderBean.OrderStatus.ASC) {
            if (orderBean.curOrder == orderBean.totalmoney) {
                img_order_money.setImageResource(R.drawable.icon_arrow_asc_red);
                txt_order_money.setTextColor(getResources().getColor(R.color.font_color_red));
            } else {
                img_order_money.setImageResource(R.drawable.icon_arrow_asc_normal);
                txt_order_money.setTextColor(getResources().getColor(R.color.font_color_666));
            }
        } else if (orderBean.totalmoney.orderStatus == CustomerOrderBean.OrderStatus.DESC) {
            if (orderBean.curOrder == orderBean.totalmoney) {
                img_order_money.setImageResource(R.drawable.icon_arrow_desc_blue);
                txt_order_money.setTextColor(getResources().getColor(R.color.font_color_blue));
            } else {
                img_order_money.setImageResource(R.drawable.icon_arrow_desc_normal);
                txt_order_money.setTextColor(getResources().getColor(R.color.font_color_666));
            }
        } else {
            img_order_money.setImageResource(R.drawable.icon_arrow_desc_normal);
            txt_order_money.setTextColor(getResources().getColor(R.color.font_color_666));
        }
    }

    /**
     * With zero selected the button reads "确定" (OK) and the select-all icon is cleared; otherwise
     * it reads "确定（n）", e.g. "确定（3）" for three, and the icon is left to the caller.
     */
    private void setSelectButtonText() {
        if (selectCount == 0) {
            btn_select_ok.setText("确定");
            img_select_all.setImageResource(R.drawable.icon_check_all_unselect);
        } else {
            btn_select_ok.setText("确定（" + selectCount + "）");
        }
    }

    /**
     * Installs the click listener for the mode and swaps bars: selection mode hides the host's
     * v_bottom and the add button and shows the selection bar; browse mode reverses that.
     */
    private void showListViewByMode() {
        if (listMode == ListMode.SELECTABLE) {
            setViewByMode(listMode);
            mContext.findViewById(R.id.v_bottom).setVisibility(View.GONE);
            v_select_customer.setVisibility(View.VISIBLE);
            l_add_customer.setVisibility(View.GONE);
        } else {
            setViewByMode(listMode);
            mContext.findViewById(R.id.v_bottom).setVisibility(View.VISIBLE);
            v_select_customer.setVisibility(View.GONE);
            l_add_customer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from SendSmsActivity change the mode; for any other request, result code
        // 500 reloads the list.
        if (requestCode == REQUEST_CODE_SENDSMS) {
            switch (resultCode) {
                // Enters selection mode: all checks are cleared, then each returned bean's checked
                // flag is copied to the row with the same id. Example: rows A, B, C and returned A
                // checked, C unchecked, D checked give only A checked and a count of 1; D matches
                // no row and is ignored.
                case SendSmsActivity.RESULT_PICK_CUSTOMERS:
                    listMode = ListMode.SELECTABLE;
                    showListViewByMode();
                    List<Customer> customers = adapter.getItems();
                    for (Customer c : customers) {
                        c.checked = false;
                    }
                    // This result code is expected to carry both the "customers" list and the
                    // "content" text.
                    List<SelectCustomerBean> cs = (List<SelectCustomerBean>) data.getSerializableExtra("customers");
                    smsContent = data.getStringExtra("content");
                    for (SelectCustomerBean s : cs) {
                        for (Customer c : customers) {
                            if (s.id.equals(c.id)) {
                                c.checked = s.checked;
                                break;
                            }
                        }
                    }
                    adapter.refreshItems(customers);
                    int checkedCount = 0;
                    for (Customer customerBean : customers) {
                        if (customerBean.checked) checkedCount++;
                    }
                    selectCount = checkedCount;
                    setSelectButtonText();
                    // The SMS menu item is dropped for the rest of selection mode; on MainActivity
                    // the two right-hand title buttons are hidden as well.
                    isShowSendSms = false;
                    mContext.supportInvalidateOptionsMenu();
                    Activity activity = getActivity();
                    if (activity instanceof CustomersListActivity) {
                        //不需要刷新
                    } else {
                        ((MainActivity) mContext).rightBtn1.setVisibility(View.GONE);
                        ((MainActivity) mContext).rightBtn2.setVisibility(View.GONE);
                    }
                    break;
                default:
                    // Any other result from SendSmsActivity returns to browse mode, clears every
                    // check, and restores the SMS menu item and, on MainActivity, the title
                    // buttons.
                    if (listMode != ListMode.NOMAL) {
                        listMode = ListMode.NOMAL;
                        showListViewByMode();
                        List<Customer> items = adapter.getItems();
                        for (Customer c : items) {
                            c.checked = false;
                        }
                        adapter.notifyDataSetChanged();
                        isShowSendSms = true;
                        mContext.supportInvalidateOptionsMenu();
                        activity = getActivity();
                        if (activity instanceof CustomersListActivity) {
                            //不需要刷新
                        } else {
                            ((MainActivity) mContext).rightBtn1.setVisibility(View.VISIBLE);
                            ((MainActivity) mContext).rightBtn2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        } else {
            switch (resultCode) {
                case 500:
                    reLoadData();
                    break;
            }
        }

    }

    @Override
    public List<Customer> parseStringToList(String result) {
        // The response body is parsed with fastjson as a JSON array of Customer objects.
        return JSON.parseArray(result, Customer.class);
    }

    @Override
    public List<Customer> parseResultToList(RequestResultBean resultInfo) {
        // This fragment supplies rows through parseStringToList; this variant returns null.
        return null;
    }

    @Override
    protected void showNodataDialog() {
        //无数据的提醒界面
        if (!hasFilter && !isDestroyed) {
            FirstAddGuide faGuide = new FirstAddGuide();
            faGuide.show(getChildFragmentManager(), "first add");
        }
    }

    @Override
    protected void refreshList(List<Customer> list) {
        // After the base class shows the rows, the item guide is shown only when the list has at
        // least one customer and the fragment is not destroyed.
        super.refreshList(list);
        if (!isDestroyed) {
            if (list == null || list.size() <= 0) return;
            CustomerItemGuide ciGuide = new CustomerItemGuide();
            ciGuide.show(getChildFragmentManager(), "customer item");
        }
    }

    @Override
    protected void afterReLoadData() {
        //刷新选中客户提示
        selectCount = 0;
        setSelectButtonText();
    }

    /**
     * Runs asynchronously through HttpUtil; the callback writes filters on this fragment and, when
     * still attached, on the host activity too.
     */
    private void getFilterParas() {
        //筛选参数请求
        HashMap<String, String> paramMap = ObjectUtil.newHashMap();
        HttpUtil.exec("customer/saixuanList", paramMap, new RequestListener() {
            @Override
            public void requestCallback(RequestResultBean resultInfo) {
                if (resultInfo != null && resultInfo.getStatus() == 200) {
                    LogUtil.i("result:" + resultInfo.getJsonObj().toString());
                    //解析数据

                    String filtersJson = resultInfo.getJsonObj().getJSONArray("data").toString()
                            .replace("[[", "[").replace("]]", "]");
                    filters = JSONObject.parseArray(filtersJson, CustomerFilterBean.class);
                    Activity activity = getActivity();
                    // With no attached activity the parsed list stays only on this fragment.
                    if (activity != null) {
                        if (activity instanceof CustomersListActivity) {
                            ((CustomersListActivity) activity).filters = filters;
                        } else {
                            ((MainActivity) activity).filters = filters;
                        }
                    }
                } else if (resultInfo != null) {
                    toShowToast(resultInfo.getMsg());
                }
            }
        });

    }

    /**
     * The row most recently opened by a swipe, kept so at most one row is left open.
     */
    private SlideView mLastSlideViewWithStatusOn;

    /**
     * Called by each row's slide view. Any other row previously remembered is shrunk first. For
     * status 0 from a different row the new view is remembered, returning true when the old one
     * reports it is shrunk; status 2 remembers the new view and returns true; everything else
     * returns false.
     */
    @Override
    public boolean onSlide(View view, int status) {
        uMengOnEvent("left_slide");
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view && status == 0) {
            if (mLastSlideViewWithStatusOn.isShrink()) {
                mLastSlideViewWithStatusOn.shrink();
                mLastSlideViewWithStatusOn = (SlideView) view;
                return true;
            }
            mLastSlideViewWithStatusOn.shrink();
            mLastSlideViewWithStatusOn = (SlideView) view;
        }

        if (status == 2) {
            if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }
            mLastSlideViewWithStatusOn = (SlideView) view;
            return true;
        }

        return false;
    }

    /**
     * Handles the search and SMS icons in a BottomActivity title bar the same way
     * onOptionsItemSelected handles menu items 1 and 2, including the empty-list toast and the
     * copy into SelectCustomerBean.
     */
    private BottomActivity.TitleClickAction titleClickAction = new BottomActivity.TitleClickAction() {
        @Override
        public void onClickAction(View view) {
            switch (view.getId()) {
                case R.id.icon_1:  //搜索
                    uMengOnEvent("click_search");
                    Intent intent = new Intent(mContext, SearchCustomerActivity.class);
                    startActivity(intent);
                    break;
                case R.id.icon_2:   //短信
                    uMengOnEvent("click_send_massage");

                    List<Customer> cs = adapter.getItems();
                    if (cs == null || cs.size() == 0) {
                        AndroidUtils.showToastMsg(mContext, "您还没添加客户，请先添加客户再来发消息哦！");
                    } else {
                        Intent smsIntent = new Intent(mContext, SendSmsActivity.class);
                        ArrayList<SelectCustomerBean> scs = new ArrayList<SelectCustomerBean>();
                        for (Customer customerBean : cs) {
                            SelectCustomerBean scb = new SelectCustomerBean();
                            scb.id = customerBean.id;
                            scb.name = customerBean.name;
                            scb.phone = customerBean.phone;
                            scb.checked = customerBean.checked;
                            scs.add(scb);
                        }
                        smsIntent.putExtra("customers", scs);
                        startActivityForResult(smsIntent, REQUEST_CODE_SENDSMS);
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // The title click handler is registered only when the host is a BottomActivity; other
        // hosts rely on the options menu.
        super.onAttach(activity);
        if (activity instanceof BottomActivity)
            ((BottomActivity) activity).setOnClickAction(titleClickAction);
    }
}
