/*
 * Stores one customer search-history entry in table_search_customer_history: an auto-numbered key
 * plus the customer's id, name, phone and update time.
 */
package com.synozo.salewinner.sql.table;

import com.synozo.salewinner.bean.BaseBean;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "table_search_customer_history")
public class SearchCustomerHistory extends BaseBean {
    /**
     * generatedId lets the database assign the key on insert, so new rows leave it at 0.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(columnName = "c_id", dataType = DataType.STRING)
    public String cid;

    @DatabaseField(columnName = "c_name", dataType = DataType.STRING)
    public String name;

    @DatabaseField(columnName = "c_phone", dataType = DataType.STRING)
    public String phone;

    /**
     * Kept as text, so ordering by it is lexical.
     */
    @DatabaseField(columnName = "c_update_time", dataType = DataType.STRING)
    public String updatetime;
}
