/*
 * Maps objects of type M to rows of one SQLite table by reflection. It uses the column map,
 * primary key and auto-increment flag that DbUtil derives from M's annotations. init must run
 * first and succeed; until then mDatabase is null, so every write does nothing and every query
 * returns an empty list. Writes turn an object into a column-to-string map through getValues,
 * filter it into ContentValues, and key deletes, updates and lookups on the primary key column.
 * Reads walk a Cursor and rebuild objects through getDataList, and the list variants wrap the
 * single-object calls in one transaction.
 */
package com.talletix.mifm.lib.common_util.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * M must be the concrete type argument the subclass passes directly, because getDataList reads it
 * back from the generic superclass to create new row objects.
 */
public abstract class BaseDao<M> implements IBaseDao<M> {
    /**
     * Uses the runtime subclass name, so log lines show which DAO logged them.
     */
    private final String TAG = this.getClass().getSimpleName();
    private String mTbName;

    /**
     * A name set here before init takes precedence, since init and getTbName only fall back to
     * DbUtil.getTableName while it is empty.
     */
    protected void setTbName(String tbName){
        mTbName = tbName;
    }

    /**
     * Fills and caches the table name from the class the first time no name is set, then keeps
     * returning the cached one.
     */
    protected String getTbName(Class<M> clazz){
        if(StringUtil.isEmpty(mTbName)){
            mTbName = DbUtil.getTableName(clazz);
        }
        return mTbName;
    }
    /**
     * Column name to field, as built by DbUtil.genFieldMap; null until init, and its index order
     * drives both getValues and getDataList.
     */
    private SimpleArrayMap<String, Field> mFieldMap;
    /**
     * Column name from the PrimaryKey annotation; it is used as a key into the value map, so it
     * must equal the column key genFieldMap produced for the key field.
     */
    private String primaryKey;
    private SQLiteDatabase mDatabase;
    /**
     * When true, insert leaves the key column out so SQLite assigns it.
     */
    private boolean isAutoInCreMent = false;

    /**
     * 初始化
     *
     * @param db
     * @param clazz
     */
    public boolean init(SQLiteDatabase db, Class<M> clazz) {
        mDatabase = db;
        // A null database fails at once; the name, field map and key checks below each log and
        // return false.
        if( mDatabase == null){
            return false;
        }
        if(!db.isOpen()){
            db.isOpen();
        }
        // A name from setTbName wins; otherwise the TbName annotation or the simple class name is
        // used.
        if(StringUtil.isEmpty(mTbName)){
            mTbName = DbUtil.getTableName(clazz);
        }

        // genFieldMap returns null for a class with no declared fields, which the check below
        // reports.
        mFieldMap = DbUtil.genFieldMap(clazz);
        if (TextUtils.isEmpty(mTbName)) {
            Log.e(TAG, ("数据库初始化失败-没有表名"));
            return false;
        }
        if (mFieldMap == null) {
            Log.e(TAG, ("数据库初始化失败-获取表映射字段失败"));
            return false;
        }

        // An empty string here means fields exist but none carries PrimaryKey; null means the
        // class declares no fields.
        primaryKey = DbUtil.getPrimaryKey(clazz);
        if (TextUtils.isEmpty(primaryKey)) {
            Log.e(TAG, ("数据库初始化失败-没有主键"));
            return false;
        }
        isAutoInCreMent = DbUtil.isAutoInCreMent(clazz);
        return true;
    }

    /**
     * 插入一个对象
     *
     * @param m
     */
    @Override
    public void insert(M m) {
        if (mDatabase != null && mDatabase.isOpen()) {
            try {
                SimpleArrayMap<String, String> map = getValues(m);
                ContentValues values = getContentValues(map);
                // Auto-increment keys are dropped so SQLite generates them; otherwise an object
                // with no key value is only logged and nothing is written.
                if (isAutoInCreMent) {
                    values.remove(primaryKey);
                } else {
                    if (StringUtil.isEmpty(map.get(primaryKey))) {
                        Log.e(TAG, ("数据库数据添加失败-没有主键数据"));
                        return;
                    }
                }
                mDatabase.insert(mTbName, null, values);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 插入多个对象
     *
     * @param list 数据集合
     */
    @Override
    public void insert(List<M> list) {

        if (mDatabase != null && mDatabase.isOpen()) {
            //开启事务
            mDatabase.beginTransaction();
            try {
                for (M m : list) {
                    insert(m);
                }
                mDatabase.setTransactionSuccessful();  //标记事务成功
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();   //提交事务
            }

        }
    }

    /**
     * 根据传过来的对象进行删除
     *
     * @param m
     */
    @Override
    public void delete(M m) {
        if (mDatabase != null && mDatabase.isOpen()) {
            try {
                SimpleArrayMap<String, String> map = getValues(m);
                // Objects whose key field is null or empty are not deleted, only logged.
                if (!StringUtil.isEmpty(map.get(primaryKey))) {
                    mDatabase.delete(mTbName, primaryKey + " =?", new String[]{map.get(primaryKey)});
                } else {
                    Log.e(TAG, ("数据库删除失败-没有主键数据"));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据主键进行删除
     * @param key
     */
    @Override
    public void delete(String key) {
        if (mDatabase != null && mDatabase.isOpen()) {
            try {
                // primaryKey is only empty when init did not get that far; the key is bound as a
                // query argument, not spliced into the SQL.
                if (!StringUtil.isEmpty(primaryKey)) {
                    mDatabase.delete(mTbName, primaryKey + " =?", new String[]{key});
                } else {
                    Log.e(TAG, ("数据库删除失败-没有主键数据"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void clear() {
        if (mDatabase != null && mDatabase.isOpen()) {
            try {
                // Deletes every row of the table; the primary key check only confirms init ran.
                if (!StringUtil.isEmpty(primaryKey)) {
                    mDatabase.delete(mTbName, null, null);
                } else {
                    Log.e(TAG, ("数据库表数据清除失败-没有主键数据"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据对象括号里面的第二个参数进行更新修改
     *
     * @param m
     */
    @Override
    public void update(M m, String... params) {
        if (mDatabase != null && mDatabase.isOpen()) {
            try {
                SimpleArrayMap<String, String> map = getValues(m);
                if (!StringUtil.isEmpty(map.get(primaryKey))) {
                    ContentValues values = getContentValues(map);
                    // params are column/value pairs laid over the object's values, e.g.
                    // ("name","Tom","age","3") puts name=Tom and age=3; a null, empty or
                    // odd-length array returns without updating anything.
                    if (params != null && params.length % 2 == 0 && params.length > 0) {
                        int temp = 0;
                        for (int i = 0; i < params.length / 2; i++) {
                            // temp always equals i here, so pair i reads params[2i] and
                            // params[2i+1].
                            values.put(params[temp * 2], params[(temp * 2) + 1]);
                            temp++;
                        }
                    } else {
                        return;
                    }
                    values.remove(map.get(primaryKey));
                    // The WHERE clause matches the key column against the object's own key value,
                    // so the row is chosen by key alone.
                    mDatabase.update(mTbName, values, primaryKey + " =?", new String[]{map.get(primaryKey)});
                } else {
                    Log.e(TAG, ("数据库更新失败-没有主键数据"));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据对象进行更新修改
     *
     * @param m
     */
    @Override
    public void update(M m) {
        if (mDatabase != null && mDatabase.isOpen()) {
            try {
                SimpleArrayMap<String, String> map = getValues(m);
                // Empty fields were already dropped by getValues, so only non-empty fields are
                // written and the other columns keep their stored values.
                if (!StringUtil.isEmpty(map.get(primaryKey))) {
                    ContentValues values = getContentValues(map);
                    values.remove(map.get(primaryKey));
                    mDatabase.update(mTbName, values, primaryKey + " =?", new String[]{map.get(primaryKey)});
                } else {
                    Log.e(TAG, ("数据库更新失败-没有主键数据"));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 对多个更新修改
     *
     * @param list
     */
    @Override
    public void update(List<M> list, String... params) {
        if (mDatabase != null && mDatabase.isOpen()) {
            // All rows share one transaction; each inner update handles its own failures, and a
            // missing key only skips that object.
            mDatabase.beginTransaction();
            try {
                for (M m : list) {
                    update(m, params);
                }
                mDatabase.setTransactionSuccessful();  //标记事务成功
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();   //提交事务
            }

        }
    }

    @Override
    public void update(List<M> list) {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.beginTransaction();
            try {
                for (M m : list) {
                    update(m);
                }
                mDatabase.setTransactionSuccessful();  //标记事务成功
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();   //提交事务
            }

        }
    }

    @Override
    public void addOrUpdate(List<M> list) {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.beginTransaction();
            try {
                for (M m : list) {
                    // Each object costs one key lookup before its write, and both run inside the
                    // same transaction.
                    if (isExist(m)) {
                        update(m);
                    } else {
                        insert(m);
                    }
                }
                mDatabase.setTransactionSuccessful();  //标记事务成功
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();   //提交事务
            }

        }
    }

    @Override
    public void addOrUpdate(final M entity) {
        if (mDatabase != null) {
            // The work runs later on a pool thread, so this returns before the row is written and
            // callers cannot see the outcome; isOpen is checked again when it runs.
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        if (mDatabase.isOpen()) {
                            mDatabase.beginTransaction();
                            try {
                                if (isExist(entity)) {
                                    update(entity);
                                } else {
                                    insert(entity);
                                }
                                mDatabase.setTransactionSuccessful();  //标记事务成功
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                mDatabase.endTransaction();   //提交事务
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public Boolean isExist(M m) {
        // Existence means a row with the same primary key; an object without a key value makes
        // query return null, which counts as absent.
        try {
            List<M> lm = query(m);
            return lm != null && lm.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Boolean isExist(String sql) {
        try {
            // Any row returned counts, and the rows go through getDataList, so the statement
            // should select this table's columns.
            List<M> lm = queryForSQL(sql);
            return lm != null && lm.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据自定义的对象进行查询
     *
     * @param m
     * @return
     */
    @Override
    public List<M> query(M m) {
        return query(m, null);
    }

    /**
     * 根据自定义的对象进行排序查询
     *
     * @param m
     * @return
     */
    @Override
    public List<M> query(M m, String orderBy) {
        return query(m, orderBy, null, null);
    }

    /**
     * limit n
     * limit n,m
     *
     * @param m
     * @return
     */
    @Override
    public List<M> query(M m, String orderBy, Integer startIndex, Integer limit) {
        List<M> listData = new ArrayList<>();
        if (mDatabase != null && mDatabase.isOpen()) {
            Cursor cursor = null;
            try {
                String limit1 = null;
                // Both bounds must be given; startIndex is 1-based, e.g. startIndex 3 and limit 10
                // give "2,10", skipping two rows and returning ten, and a start of 0 or below
                // clamps the offset to 0.
                if (startIndex != null && limit != null) {
                    int temp = startIndex - 1;
                    limit1 = (temp < 0 ? 0 : temp) + "," + limit;
                }
                // A null object applies no filter and returns all rows; a non-null object filters
                // by its key only, ignoring its other fields.
                if (m != null) {
                    SimpleArrayMap<String, String> map = getValues(m);
                    if (!StringUtil.isEmpty(map.get(primaryKey))) {
                        cursor = mDatabase.query(mTbName, null,
                                primaryKey + " =?", new String[]{map.get(primaryKey)},
                                null, null, orderBy, limit1);
                    } else {
                        // cursor stays null on this branch, so getDataList returns null and the
                        // method returns null rather than an empty list.
                        Log.e(TAG, ("数据库查询失败-没有主键"));
                    }
                } else {
                    cursor = mDatabase.query(mTbName, null,
                            null, null,
                            null, null, orderBy, limit1);
                }
                listData = getDataList(cursor);
                return listData;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including when mapping throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return listData;
        } else {
            return listData;
        }
    }

    @Override
    public List<M> queryForSQL(String sql) {
        List<M> listData = new ArrayList<>();
        if (mDatabase != null && mDatabase.isOpen()) {
            Cursor cursor = null;
            try {
                // The SQL runs exactly as given, with no bound arguments.
                cursor = mDatabase.rawQuery(sql, null);
                listData = getDataList(cursor);
                return listData;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return listData;
        } else {
            return listData;
        }
    }


    /**
     * Only non-empty strings become columns, so ContentValues never carries nulls; SQLite column
     * affinity stores numeric strings in INTEGER columns as numbers.
     */
    private ContentValues getContentValues(SimpleArrayMap<String, String> map) {

        ContentValues values = new ContentValues();
        if(map !=null && map.size() > 0){
            for(int n = 0; n < map.size() ;n++){
                if(!StringUtil.isEmpty(map.valueAt(n))){
                    values.put(map.keyAt(n),map.valueAt(n));
                }
            }
        }
        return values;
    }

    /**
     * Reads each mapped field from m by reflection and keeps its toString; null and empty-string
     * values are dropped, while primitives always appear, e.g. an unset int contributes "0".
     */
    private SimpleArrayMap<String, String> getValues(M m)
            throws IllegalAccessException {

        SimpleArrayMap<String, String> map = new SimpleArrayMap<>();
        if(mFieldMap !=null ){
            int size = mFieldMap.size();
            for(int n = 0; n < size ;n++){
                Object o = mFieldMap.valueAt(n).get(m);
              if(o !=null && !StringUtil.isEmpty(o.toString())){
                  map.put(mFieldMap.keyAt(n),o.toString());
              }
            }
        }
        return  map;
    }

    private List<M> getDataList(Cursor cursor)
            throws IllegalAccessException,InstantiationException {
        Object cursorObt = null;
        if (cursor != null) {
            List<M> list = new ArrayList<>();
            Type superClass = this.getClass().getGenericSuperclass();
            // The cast to ParameterizedType fails unless the subclass itself declares BaseDao with
            // a concrete type, and the caller's catch then returns an empty list.
            Class<M> clazz = (Class<M>) ((ParameterizedType) superClass).getActualTypeArguments()[0];

            int size = mFieldMap.size();
            M m;
            while (cursor.moveToNext()) {
                if (mFieldMap != null) {
                    // M needs an accessible no-argument constructor for newInstance to succeed.
                    m = clazz.newInstance();
                    for (int n = 0; n < size; n++) {
                        String fieldName = mFieldMap.keyAt(n);
                        Field f = mFieldMap.get(fieldName);
                        Class type = f.getType();
                        // Each field is read with the cursor getter matching its Java type, by
                        // column name; fields of other types keep whatever value the constructor
                        // gave them.
                        if(type == String.class){
                            cursorObt = cursor.getString(cursor.getColumnIndex(fieldName));
                        }else if (type == int.class || type == Integer.class) {
                            cursorObt = cursor.getInt(cursor.getColumnIndex(fieldName));
                        } else if (type == double.class || type == Double.class) {
                            cursorObt = cursor.getDouble(cursor.getColumnIndex(fieldName));
                        } else if (type == float.class || type == Float.class) {
                            cursorObt = cursor.getFloat(cursor.getColumnIndex(fieldName));
                        } else if (type == long.class || type == Long.class) {
                            cursorObt = cursor.getLong(cursor.getColumnIndex(fieldName));
                        } else {
                            continue;
                        }
                        f.set(m, cursorObt);
                    }
                    list.add(m);
                }
            }
            return list;
        }
            // A null cursor yields null, not an empty list.
            return null;
    }
}
