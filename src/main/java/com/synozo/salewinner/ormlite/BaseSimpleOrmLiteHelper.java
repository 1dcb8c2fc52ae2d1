/*
 * Abstract SQLite open helper on OrmLite that builds the tables for whatever entity classes a
 * subclass returns from getDbClassList. On first creation each listed table is created if absent;
 * on any version change every listed table is dropped and then recreated, so its stored rows are
 * lost. A SQLException for one class is printed and the loop moves on to the next class, so one
 * bad table does not stop the others.
 */
package com.synozo.salewinner.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.synozo.salewinner.utils.MyLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 本地数据库OrmLite的基类
 *
 */
public abstract class BaseSimpleOrmLiteHelper extends OrmLiteSqliteOpenHelper {

    public BaseSimpleOrmLiteHelper(Context context, String name,
                                   SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 在onUpgrade()中删除表
     *
     * @param connectionSource
     */
    private void dropTables(ConnectionSource connectionSource) {

        for (Class<? extends Object> clazz : getDbClassList()) {
            try {
                // The true argument tells OrmLite to ignore errors from the drop, such as a table
                // that does not exist yet.
                TableUtils.dropTable(connectionSource, clazz, true);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 创建不存在的表
     *
     * @param connectionSource
     */
    private void createTables(ConnectionSource connectionSource) {
        for (Class<? extends Object> clazz : getDbClassList()) {
            try {
                // Existing tables are left untouched, so this works both on a fresh database file
                // and right after dropTables.
                TableUtils.createTableIfNotExists(connectionSource, clazz);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource) {
        MyLog.i("=====onCreate======");
        createTables(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        MyLog.i("=====onUpgrade======");
        // Dropping must come first: create only runs for absent tables, so without the drop an
        // existing table would keep its old schema. The version numbers are not consulted.
        dropTables(connectionSource);
        createTables(connectionSource);
    }

    /**
     * Called once by each drop and create pass; each class must be an OrmLite-mapped entity.
     */
    protected abstract ArrayList<Class<? extends Object>> getDbClassList();

}
