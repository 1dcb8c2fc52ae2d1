/*
 * Maps one locally stored customer to table_customer through ORMLite annotations, and also serves
 * as a row model for a slide list through BaseSlideModel. Only fields marked with @DatabaseField
 * become columns; the rest hold in-memory state. Coded choices such as status or intention level
 * are stored as integers whose meanings are not defined here.
 */
package com.synozo.salewinner.sql.table;

import com.synozo.salewinner.bean.CityAreaBean;
import com.synozo.salewinner.widget.slidelist.BaseSlideModel;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "table_customer")
public class Customer extends BaseSlideModel {

    /**
     * Not a column: list selection state that resets to false whenever the row is loaded again.
     */
    public boolean checked = false;

    /**
     * The customer id is kept as text in c_id; no field in this class is marked as id or
     * generatedId.
     */
    @DatabaseField(columnName = "c_id", dataType = DataType.STRING)
    public String id;

    @DatabaseField(columnName = "c_name", dataType = DataType.STRING)
    public String name;

    @DatabaseField(columnName = "c_phone", dataType = DataType.STRING)
    public String phone;

    @DatabaseField(columnName = "c_status", dataType = DataType.INTEGER)
    public int status;

    @DatabaseField(columnName = "c_emphasis", dataType = DataType.INTEGER)
    public int emphasis;

    @DatabaseField(columnName = "c_buyCityId", dataType = DataType.INTEGER)
    public int buyCityId;

    @DatabaseField(columnName = "c_buyArea", dataType = DataType.INTEGER)
    public int buyArea;

    @DatabaseField(columnName = "c_buyBudget", dataType = DataType.INTEGER)
    public int buyBudget;

    @DatabaseField(columnName = "c_buyHouseType", dataType = DataType.INTEGER)
    public int buyHouseType;

    @DatabaseField(columnName = "c_intentionType", dataType = DataType.INTEGER)
    public int intentionType;

    @DatabaseField(columnName = "c_decision", dataType = DataType.INTEGER)
    public int decision;

    @DatabaseField(columnName = "c_motivation", dataType = DataType.INTEGER)
    public int motivation;

    @DatabaseField(columnName = "c_intentionLevel", dataType = DataType.INTEGER)
    public int intentionLevel;

    @DatabaseField(columnName = "c_projectId", dataType = DataType.STRING)
    public String projectId;

    @DatabaseField(columnName = "c_projectName", dataType = DataType.STRING)
    public String projectName;

    /**
     * Times such as the add and follow-up times are plain strings, so sorting on these columns is
     * by text, not by time.
     */
    @DatabaseField(columnName = "c_addTime", dataType = DataType.STRING)
    public String addTime;

    @DatabaseField(columnName = "c_remark", dataType = DataType.STRING)
    public String remark;

    @DatabaseField(columnName = "c_followTime", dataType = DataType.STRING)
    public String followTime;

    @DatabaseField(columnName = "c_livePeople", dataType = DataType.INTEGER)
    public int livePeople;

    /**
     * Coordinates are stored as strings, not numbers, so any distance or map math needs them
     * parsed first.
     */
    @DatabaseField(columnName = "c_workAdd_latitude", dataType = DataType.STRING)
    public String workAdd_latitude;

    @DatabaseField(columnName = "c_workAdd_longitude", dataType = DataType.STRING)
    public String workAdd_longitude;

    @DatabaseField(columnName = "c_workAddress", dataType = DataType.STRING)
    public String workAddress;

    @DatabaseField(columnName = "c_liveAdd_latitude", dataType = DataType.STRING)
    public String liveAdd_latitude;

    @DatabaseField(columnName = "c_liveAdd_longitude", dataType = DataType.STRING)
    public String liveAdd_longitude;

    @DatabaseField(columnName = "c_liveAddress", dataType = DataType.STRING)
    public String liveAddress;

    @DatabaseField(columnName = "c_payType", dataType = DataType.INTEGER)
    public int payType;

    @DatabaseField(columnName = "c_remindType", dataType = DataType.INTEGER)
    public int remindType;

    @DatabaseField(columnName = "c_remindTime", dataType = DataType.STRING)
    public String remindTime;

    @DatabaseField(columnName = "c_remindRemark", dataType = DataType.INTEGER)
    public int remindRemark;

    @DatabaseField(columnName = "c_birthday", dataType = DataType.STRING)
    public String birthday;

    @DatabaseField(columnName = "c_headImg", dataType = DataType.STRING)
    public String headImg;

    @DatabaseField(columnName = "c_urgent", dataType = DataType.INTEGER)
    public int urgent;

    @DatabaseField(columnName = "c_available", dataType = DataType.INTEGER)
    public int available;

    @DatabaseField(columnName = "c_sex", dataType = DataType.INTEGER)
    public int sex;

    /**
     * Not persisted; ORMLite leaves it null on load until code fills it.
     */
    public List<CityAreaBean> cityList;

    /**
     * Also not a column; it exists only in memory.
     */
    public int todyTimeout;
}
