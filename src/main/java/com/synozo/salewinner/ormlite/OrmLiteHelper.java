/*
 * Concrete helper for the app's local database file, used as a process-wide singleton. getInstance
 * lazily builds one helper on the application context, and both DAO getters switch off OrmLite's
 * object cache on each DAO they return, so queries yield freshly built objects rather than shared
 * cached instances. The table list fixes which four entity classes are created and, on a version
 * bump, dropped and recreated.
 */
package com.synozo.salewinner.ormlite;

import android.content.Context;

import com.synozo.salewinner.bean.ContactBean;
import com.synozo.salewinner.bean.CustomerPhoneBean;
import com.synozo.salewinner.bean.SearchBuildingBean;
import com.synozo.salewinner.sql.table.SearchCustomerHistory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;

public class OrmLiteHelper extends BaseSimpleOrmLiteHelper {

    private static final String DB_FILENAME = "synozo.db";
    /**
     * Raising this number makes onUpgrade drop and recreate every listed table.
     */
    private static final int DB_VERSION = 1;

    private static OrmLiteHelper dbHelper;

    public static OrmLiteHelper getInstance(Context context) {
        if (dbHelper == null) {
            // Uses the application context so the singleton outlives any activity that first asked
            // for it.
            dbHelper = new OrmLiteHelper(context.getApplicationContext());
        }
        return dbHelper;
    }

    public OrmLiteHelper(Context context) {
        super(context, DB_FILENAME, null, DB_VERSION);
    }

    @Override
    public <D extends Dao<T, ?>, T> D getDao(
            Class<T> clazz) throws SQLException {
        D dao = super.getDao(clazz);
        dao.setObjectCache(false);
        return dao;
    }

    @Override
    public <D extends RuntimeExceptionDao<T, ?>, T> D getRuntimeExceptionDao(
            Class<T> clazz) {
        D dao = super.getRuntimeExceptionDao(clazz);
        dao.setObjectCache(false);
        return dao;
    }

    /**
     * 返回本地数据库连接
     *
     * @return
     */
    public ConnectionSource getDBSource() {

        // Reads the static singleton field rather than this, so getInstance must have run first or
        // dbHelper is null.
        return dbHelper.getConnectionSource();
    }


    @Override
    protected ArrayList<Class<? extends Object>> getDbClassList() {
        // A new list is built per call; its order is the order tables are dropped and created.
        ArrayList<Class<? extends Object>> tableList = new ArrayList<Class<? extends Object>>();

        tableList.add(ContactBean.class);
        tableList.add(CustomerPhoneBean.class);
        tableList.add(SearchCustomerHistory.class);
        tableList.add(SearchBuildingBean.class);

        return tableList;
    }

}
