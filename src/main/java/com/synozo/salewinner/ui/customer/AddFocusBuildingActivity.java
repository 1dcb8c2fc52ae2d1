/*
 * Lets the user add or edit a building that a customer is following, using a name field that
 * doubles as a search box. Typing sends a name search to the server and lists the matches, and an
 * empty field lists the locally stored search history, newest first. A status is picked from a
 * bottom dialog, and the signing-detail fields show only for the sixth status. Completing
 * validates the input and posts it to an add or edit endpoint chosen by the intent's request code;
 * on success the project is saved to history, a result is set and the screen closes.
 */
package com.synozo.salewinner.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.BottomDialogAdapter;
import com.synozo.salewinner.adapter.SearchBuildingAdapter;
import com.synozo.salewinner.bean.BuildingBean;
import com.synozo.salewinner.bean.SearchBuildingBean;
import com.synozo.salewinner.fragment.dialog.BottomDialogFragment;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ormlite.DAOHelper;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.UIUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddFocusBuildingActivity extends BaseActivity implements View.OnClickListener {
    TextView status;
    RelativeLayout statusLayout;
    TextView title;

    EditText focusBuilding;
    ListView buildingList;
    LinearLayout signLayout;

    SearchBuildingAdapter adapter;

    /**
     * Rows currently behind the suggestion list; the item click indexes into this list, so it is
     * reassigned together with each adapter refresh from search or history.
     */
    List<SearchBuildingBean> buildings = new ArrayList<>();
    RuntimeExceptionDao<SearchBuildingBean, Integer> dao;

    BottomDialogFragment dialog;

    /**
     * Labels for statuses 1 to 6, indexed by status minus one.
     */
    String[] tags = {"未带看", "已带看", "已复看", "已预约", "已认购", "已签约"};
    /**
     * Zero means no status chosen yet, and addProject refuses anything below 1.
     */
    int selectedStatus = 0;
    public String customerId;

    /**
     * Suggestion row last tapped; it is only stored here and is not read when submitting.
     */
    SearchBuildingBean buildingBean;

    EditText roomNumber, roomType, roomArea, roomPrice, roomCommission;
    /**
     * Value 1 means a new entry; any other value takes the edit path in addProject.
     */
    private int requestCode;
    /**
     * Slot number echoed back to the caller and used in the title for new entries.
     */
    private int position;
    private BuildingBean room;

    /**
     * Positive amount with at most two decimals and no leading zeros: "12.5" and "0.05" match,
     * while "0", "0.00", "012" and "1.234" do not.
     */
    private String amountRegex = "^(?!0+(?:\\.0+)?$)(?:[1-9]\\d*|0)(?:\\.\\d{1,2})?$";
    /**
     * One or more digits only, so "300" passes but "300.5" fails.
     */
    private String digitsRegex = "^\\d+$";

    @Override
    public int getLayout() {
        return R.layout.add_edit_focus_layout;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            customerId = intent.getStringExtra("customer_id");
        }
        dao = DAOHelper.getSearchBuilding(mContext);
        getSupportActionBar().setTitle("新增关注楼盘");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        title = UIUtils.findView(this, R.id.title);
        statusLayout = UIUtils.findView(this, R.id.status_layout);
        statusLayout.setOnClickListener(this);

        buildingList = UIUtils.findView(this, R.id.auto_building_list);

        focusBuilding = UIUtils.findView(this, R.id.name);
        status = UIUtils.findView(this, R.id.status);

        adapter = new SearchBuildingAdapter(mContext);
        buildingList.setAdapter(adapter);

        focusBuilding.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                MyLog.i("=========Editable s==" + s.toString());
                // Any text triggers a server search on every change, while clearing the field
                // falls back to the stored history.
                if (!TextUtils.isEmpty(s.toString())) {
                    MyLog.i("发送请求");
                    searchProject(s.toString());
                } else {
                    buildings = getQueryList();
                    MyLog.i("====buildings=====" + buildings.size());
                    refreshAdapter(buildings);
                    MyLog.i("暂无搜索记录");
                }
            }
        });
        focusBuilding.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MyLog.i("==hasFocus====" + hasFocus);
                // The suggestion list is shown only while the name field has focus.
                if (hasFocus) {
                    buildingList.setVisibility(View.VISIBLE);
                } else {
                    buildingList.setVisibility(View.GONE);
                }
            }
        });
        buildingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyLog.i("=====position======" + position);
                buildingList.setVisibility(View.GONE);
                focusBuilding.clearFocus();
                // The tapped row is read before setText, because setText fires the text watcher,
                // which starts a new search whose response replaces buildings.
                buildingBean = buildings.get(position);
                MyLog.i("======buildingBean=====" + buildingBean);
                focusBuilding.setText(buildings.get(position).getName());
            }
        });
        signLayout = UIUtils.findView(this, R.id.focus_item4);
        // Signing fields start hidden and are revealed only when the status becomes 6, either from
        // the passed room or from the dialog.
        signLayout.setVisibility(View.GONE);
        roomNumber = UIUtils.findView(this, R.id.room_number);
        roomType = UIUtils.findView(this, R.id.type);
        roomArea = UIUtils.findView(this, R.id.area);
        roomPrice = UIUtils.findView(this, R.id.price);
        roomCommission = UIUtils.findView(this, R.id.commission);

        // The field starts empty and no text event fires during setup, so history is loaded here
        // explicitly.
        buildings = getQueryList();
        refreshAdapter(buildings);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        requestCode = intent.getIntExtra("focus_code", 0);
        position = intent.getIntExtra("focus_position", 0);
        // Null for a new entry; when present, its values prefill the form for editing.
        room = (BuildingBean) intent.getSerializableExtra("focus_room");

        if (room != null) {
            if (room.getStatus() == 6) {
                signLayout.setVisibility(View.VISIBLE);
                roomNumber.setText("" + room.getQianyueHouseNum());
                roomType.setText("" + room.getQianyueHouseType());
                // Zero values are left unset so the field stays empty instead of showing 0.
                if (room.getQianyueHouseArea() != 0) {
                    roomArea.setText("" + room.getQianyueHouseArea());
                }
                if (room.getQianyueHousePrice() != 0) {
                    roomPrice.setText("" + room.getQianyueHousePrice());
                }
                if (room.getCommission() != 0) {
                    roomCommission.setText("" + room.getCommission());
                }
            }

            selectedStatus = room.getStatus();
            title.setText("关注" + room.getSort());

            focusBuilding.setText("" + room.getProjectName());
            // The passed room's status must be between 1 and 6, or the tags lookup goes out of
            // range.
            status.setText(tags[room.getStatus() - 1]);
        }

        // For new entries the title uses the slot position, overriding any sort number set above.
        if (requestCode == 1) {
            title.setText("关注" + position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.status_layout:
                showStatusDialog();
                break;
            // Clearing history deletes every stored row, then reloads the list from the table.
            case R.id.search_item_history_layout:
                deleteSearchDb();
                adapter.refreshItems(getQueryList());
                break;
        }
    }

    private void showStatusDialog() {
        // A new dialog is built on every tap; the field keeps the latest one so the item listener
        // can dismiss it.
        dialog = new BottomDialogFragment();
        dialog.setItemClickListener(itemClickListener);
        BottomDialogAdapter adapter = new BottomDialogAdapter(mContext);
        dialog.setAdapter(adapter);
        dialog.setCancelable(true);
        dialog.setOnClickListener(this);
        Bundle bundle = new Bundle();
        showDialog(bundle, dialog);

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
                addProject();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps dialog row 0 to 5 onto status 1 to 6; for example, tapping the sixth row gives 6 and
     * reveals the signing fields.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedStatus = position + 1;
            MyLog.i("====position===" + position);
            status.setText(tags[position]);
            if (selectedStatus == 6) {
                signLayout.setVisibility(View.VISIBLE);
            } else {
                signLayout.setVisibility(View.GONE);
            }
            dialog.dismiss();
        }
    };

    private void searchProject(String name) {
        Map<String, String> paramMap = ObjectUtil.newHashMap();
        paramMap.put("name", name);
        HttpUtil.exec("project/findByName", paramMap, findListener);
    }

    /**
     * Builds the history list from the local table, newest search time first.
     */
    private List<SearchBuildingBean> getQueryList() {
        createOrUpdateTable(SearchBuildingBean.class);
        QueryBuilder<SearchBuildingBean, Integer> query = dao.queryBuilder();
        query.orderBy("s_time", false);
        List<SearchBuildingBean> searchs = new ArrayList<>();
        try {
            searchs = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return searchs;
    }

    private RequestListener findListener = new RequestListener() {
        @Override
        public void requestCallback(RequestResultBean resultInfo) {
            // Server search results arrive here; only status 200 fills the list.
            MyLog.i("====resultInfo=====" + resultInfo.toString());
            if (resultInfo.getStatus() == 200) {
                String data = resultInfo.getJsonObj().getString("data");
                // The response's data field is parsed as an array of buildings, and the list
                // switches to search mode with history styling off.
                buildings = JSON.parseArray(data, SearchBuildingBean.class);
                MyLog.i("======buildings.size()=====" + (buildings != null ? buildings.size() : null));
                adapter.setShowHistory(false);
                adapter.refreshItems(buildings);
                MyLog.i("===========" + data);
            } else {
                // On a failed search the list is emptied and history styling is turned off.
                refreshAdapter();
                MyLog.i("===查询失败=====");
            }
        }
    };
    private RequestListener addListener = new RequestListener() {
        @Override
        public void requestCallback(RequestResultBean resultInfo) {
            // Success saves the returned project as a history entry, passes the result back and
            // closes the screen.
            if (resultInfo.getStatus() == 200) {
                MyLog.i("===添加楼盘成功=====");
                String data = resultInfo.getJsonObj().getString("data");
                BuildingBean buildingBean = JSON.parseObject(data, BuildingBean.class);
                SearchBuildingBean searchBean = new SearchBuildingBean();
                searchBean.setId(buildingBean.getProjectId());
                searchBean.setName(buildingBean.getProjectName());
                insertSearch(searchBean);
                sendResult();
                finish();
            } else {
                // Status 0 produces no toast; other failures show the server message.
                if (resultInfo.getStatus() != 0)
                    UIUtils.showToast(mContext, resultInfo.getMsg());
                MyLog.i("===添加楼盘失败=====");
            }
        }
    };

    /**
     * Checks run in order: name, then status, then each optional field; the first bad optional
     * value shows a toast, takes focus and stops before any request is sent.
     */
    private void addProject() {

        if (TextUtils.isEmpty(UIUtils.getViewText(focusBuilding))) {
            UIUtils.showToast(mContext, "请填写楼盘名称");
        } else if (selectedStatus < 1) {
            UIUtils.showToast(mContext, "请选择客户状态");
        } else {
            Map paramMap = ObjectUtil.newHashMap();
            paramMap.put("customerId", customerId);
            paramMap.put("projectName", UIUtils.getViewText(focusBuilding));
            paramMap.put("status", "" + selectedStatus);
            // Optional fields are sent only when non-empty, so the server receives no key at all
            // for blank inputs.
            String number = UIUtils.getViewText(roomNumber);
            if (!TextUtils.isEmpty(number)) {
                paramMap.put("houseNum", "" + number);
            }
            String type = UIUtils.getViewText(roomType);
            if (!TextUtils.isEmpty(type)) {
                paramMap.put("houseType", "" + type);
            }
            String area = UIUtils.getViewText(roomArea);
            if (!TextUtils.isEmpty(area)) {
                if (area.matches(amountRegex)) {
                    paramMap.put("area", "" + area);
                } else {
                    UIUtils.showToast(mContext, "面积为最多2位小数的数字");
                    roomArea.requestFocus();
                    return;
                }
            }
            String price = UIUtils.getViewText(roomPrice);
            if (!TextUtils.isEmpty(price)) {
                if (price.matches(amountRegex)) {
                    paramMap.put("price", "" + price);
                } else {
                    UIUtils.showToast(mContext, "价格为最多2位小数的数字");
                    roomPrice.requestFocus();
                    return;
                }
            }
            String commission = UIUtils.getViewText(roomCommission);
            if (!TextUtils.isEmpty(commission)) {
                if (commission.matches(digitsRegex)) {
                    paramMap.put("commission", "" + commission);
                } else {
                    UIUtils.showToast(mContext, "佣金为数字");
                    roomCommission.requestFocus();
                    return;
                }
            }
            String url;

            // The edit path reads the passed room's id, so it needs the room extra to be present.
            if (requestCode == 1) {
                url = "customer/addCustomerProject";
            } else {
                paramMap.put("id", "" + room.getId());
                url = "customer/editCustomerProject";
            }

            HttpUtil.exec(url, paramMap, addListener);
        }
    }

    //发送结果
    private void sendResult() {
        MyLog.i("====sendResult======");
        Intent data = new Intent();
        data.putExtra("focus_code", requestCode);
        data.putExtra("focus_position", position);
        setResult(1, data);
    }

    /**
     * Shows history rows, so the adapter uses its history mode.
     */
    private void refreshAdapter(List<SearchBuildingBean> searchs) {
        adapter.setShowHistory(true);
        adapter.refreshItems(searchs);
    }

    /**
     * Empties the list after a failed search.
     */
    private void refreshAdapter() {
        adapter.setShowHistory(false);
        adapter.refreshItems(null);
    }

    //删除搜索历史
    private void deleteSearchDb() {
        // Deletes every row the history query returns, which is the whole table.
        dao.delete(getQueryList());
    }

    //插入搜索历史
    private void insertSearch(SearchBuildingBean bean) {
        if (bean != null) {
            createOrUpdateTable(SearchBuildingBean.class);
            // Stamping the current time is what moves an entry to the top of the history order.
            bean.setTime(System.currentTimeMillis());
            // createIfNotExists returns the stored row when the id already exists; its older time
            // then differs from the new one, so the row is updated to the fresh time instead of
            // adding a duplicate.
            SearchBuildingBean search = dao.createIfNotExists(bean);
            if (search != null && search.getTime() != bean.getTime()) {
                MyLog.i("========更新===");
                dao.update(bean);
            }
        }
    }
}
