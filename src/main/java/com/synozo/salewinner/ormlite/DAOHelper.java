/*
 * Static shortcuts that hand out OrmLite DAOs for five entity classes, all taken from the one
 * shared OrmLiteHelper, so every caller works on the same connection source. RuntimeExceptionDao
 * rethrows SQL errors as unchecked exceptions, so callers need no SQLException handling.
 */
package com.synozo.salewinner.ormlite;

import android.content.Context;

import com.synozo.salewinner.bean.ContactBean;
import com.synozo.salewinner.bean.CustomerPhoneBean;
import com.synozo.salewinner.bean.SearchBuildingBean;
import com.synozo.salewinner.sql.table.Customer;
import com.synozo.salewinner.sql.table.SearchCustomerHistory;
import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * OrmLite获取表格辅助类
 *
 */

public class DAOHelper {

    public static RuntimeExceptionDao<ContactBean, Integer> getContactBeans(Context context) {
        return OrmLiteHelper.getInstance(context).getRuntimeExceptionDao(ContactBean.class);
    }

    public static RuntimeExceptionDao<CustomerPhoneBean, Integer> getCustomerPhoneBeans(Context context) {
        return OrmLiteHelper.getInstance(context).getRuntimeExceptionDao(CustomerPhoneBean.class);
    }

    /**
     * Customer is not among the classes OrmLiteHelper lists for table creation, so neither
     * onCreate nor onUpgrade there creates its table.
     */
    public static RuntimeExceptionDao<Customer, Integer> getCustomerDao(Context context) {
        return OrmLiteHelper.getInstance(context).getRuntimeExceptionDao(Customer.class);
    }

    public static RuntimeExceptionDao<SearchCustomerHistory, Integer> getSearchCustomerHistoryDao(Context context) {
        return OrmLiteHelper.getInstance(context).getRuntimeExceptionDao(SearchCustomerHistory.class);
    }

    public static RuntimeExceptionDao<SearchBuildingBean, Integer> getSearchBuilding(Context context) {
        return OrmLiteHelper.getInstance(context).getRuntimeExceptionDao(SearchBuildingBean.class);
    }


}
