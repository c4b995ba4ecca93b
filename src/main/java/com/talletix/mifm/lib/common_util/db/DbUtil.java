/*
 * Derives table metadata from a class by reflection over its declared fields and its TbName,
 * TbField and PrimaryKey annotations, and builds CREATE TABLE and DROP TABLE statements from it.
 * BaseDao.init reads the same table name, column map, primary key and auto-increment flag through
 * these methods. Tables created here therefore use the same column keys the DAO reads and writes,
 * as long as both are given the same class. Only fields declared directly on the class count:
 * inherited ones are ignored, while static ones are included.
 */
package com.talletix.mifm.lib.common_util.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.db.annotation.PrimaryKey;
import com.talletix.mifm.lib.common_util.db.annotation.TbField;
import com.talletix.mifm.lib.common_util.db.annotation.TbName;

import java.lang.reflect.Field;

public class DbUtil {
    /**
     * Falls back to the simple class name when the class has no TbName annotation.
     */
    public static String getTableName(Class clazz) {
        TbName tbName = (TbName) clazz.getAnnotation(TbName.class);
        return tbName == null ? clazz.getSimpleName() : tbName.value();
    }

    /**
     * Returns null when the class declares no fields, an empty string when none is annotated, and
     * the last annotated field's value if several are; the result is the annotation's column name,
     * not the field name.
     */
    public static String getPrimaryKey(Class clazz) {
        Field[] fields = clazz.getDeclaredFields();
        String primaryKey = null;
        if (fields != null && fields.length != 0) {
            primaryKey = "";
            for (Field field : fields) {
                field.setAccessible(true);
                PrimaryKey key = field.getAnnotation(PrimaryKey.class);

                if (key != null) {
                    primaryKey = key.value();
                }
            }
        }
        return primaryKey;
    }
    /**
     * Takes the flag from the first field carrying PrimaryKey, and false when none does.
     */
    public static boolean isAutoInCreMent(Class clazz) {
        Field[] fields = clazz.getDeclaredFields();
        boolean isAutoIncrement = false;
        if (fields != null && fields.length != 0) {
            for (Field field : fields) {
                field.setAccessible(true);
                PrimaryKey key = field.getAnnotation(PrimaryKey.class);

                if (key != null) {
                    return  key.isAutoInCreMent();
                }
            }
        }
        return isAutoIncrement;
    }
    /**
     * Keys are the TbField value or else the Java field name, so two fields resolving to the same
     * column leave only the later one; setAccessible lets BaseDao read and write private fields.
     */
    public static SimpleArrayMap<String, Field> genFieldMap(Class clazz) {
        Field[] fields = clazz.getDeclaredFields();
        SimpleArrayMap<String, Field> map = null;
        if (fields != null && fields.length != 0) {
            map = new SimpleArrayMap<>();
            for (Field field : fields) {
                field.setAccessible(true);
                TbField tbField = field.getAnnotation(TbField.class);
                map.put(tbField == null ? field.getName() : tbField.value(), field);
            }
        }
        return map;
    }

    public static boolean createTable(SQLiteDatabase db,Class clazz){
        SimpleArrayMap<String, Field> map = genFieldMap(clazz);
        String primaryKey;
        if(map !=null){
            primaryKey = getPrimaryKey(clazz);
            StringBuilder sb = new StringBuilder();
            String fieldName ;
            String type = "" ;
            Field f ;
            int length ;
            TbField tbField;
            // Columns are emitted in the map's index order, which SimpleArrayMap chooses itself,
            // not in declaration order.
            for(int n = 0; n <map.size();n++){
                fieldName = map.keyAt(n);
                f = map.valueAt(n);
                tbField = f.getAnnotation(TbField.class);
                length = tbField == null ? 0 : tbField.length();
                Class fieldType = f.getType();
                // Strings become text and each supported numeric type becomes INTEGER; any other
                // type leaves type empty, so the field is logged and left out of the table.
                if(fieldType == String.class){
                    type = "text";
                }else if(fieldType == int.class || fieldType == Integer.class){
                    type = "INTEGER";
                }else if(fieldType == double.class ||  fieldType == Double.class ){
                    type = "INTEGER";
                }else if(fieldType == float.class || fieldType == Float.class)  {
                    type = "INTEGER";
                }else if(fieldType ==  long.class || fieldType == Long.class ){
                    type = "INTEGER";
                }else {
                    type = "";
                }
                if(StringUtil.isEmpty(type)){
                    Log.e("Base数据库",fieldType.getName() + "是不支持的字段");
                }else{
                    // Without a primary key nothing is appended for any field, so the builder
                    // stays empty and the method returns false below.
                    if(!StringUtil.isEmpty(primaryKey)){
                        // A positive TbField length adds a size suffix, e.g. length 20 on a String
                        // column name gives "name text(20),".
                        if(length == 0){
                            if(fieldName.equals(primaryKey )){
                                sb.append(fieldName);sb.append(" ");sb.append(type);sb.append(" PRIMARY KEY,");
                            }else {
                                sb.append(fieldName);sb.append(" ");sb.append(type);sb.append(" ,");
                            }
                        }else{
                            if(fieldName.equals(primaryKey)){
                                sb.append(fieldName);sb.append(" ");sb.append(type);
                                sb.append("(");sb.append(length);sb.append(")");sb.append(" PRIMARY KEY,");
                            }else {
                                sb.append(fieldName);sb.append(" ");sb.append(type);
                                sb.append("(");sb.append(length);sb.append("),");
                            }
                        }
                    }else{
                        Log.e("Base数据库","主键不存在，数据库创建失败");
                    }

                }
            }
            // Every column entry ends in a comma, so only the final one is removed; if the map
            // holds a String key id then an int age, the result is "id text PRIMARY KEY,age
            // INTEGER ".
            int lastComma = sb.lastIndexOf(",");
            if (lastComma >= 0) {
                sb.deleteCharAt(lastComma);
            }
            String fieldStr = sb.toString();
            if(TextUtils.isEmpty(fieldStr)){
                Log.e("Base数据库","获取不到表字段信息");
                return false;
            }
            // "if not exists" leaves an existing table unchanged, so fields added to the class
            // later get no new columns here.
            String tableSql = "create table if not exists " + getTableName(clazz) + " (" +
                    fieldStr + ") ";
            Log.e("Base数据库",tableSql);
            db.execSQL(tableSql);
            return true;
        }
        Log.e("Base数据库","获取不到表字段信息");
        return false;
    }
    /**
     * Same construction as the other overload but under the given name, so one class can back
     * several tables; the DAO needs setTbName with that name to read and write it.
     */
    public static boolean createTable(SQLiteDatabase db,Class clazz,String tableName){
        SimpleArrayMap<String, Field> map = genFieldMap(clazz);
        String primaryKey;
        if(map !=null){
            primaryKey = getPrimaryKey(clazz);
            StringBuilder sb = new StringBuilder();
            String fieldName ;
            String type = "" ;
            Field f ;
            int length ;
            TbField tbField;
            for(int n = 0; n <map.size();n++){
                fieldName = map.keyAt(n);
                f = map.valueAt(n);
                tbField = f.getAnnotation(TbField.class);
                length = tbField == null ? 0 : tbField.length();
                Class fieldType = f.getType();
                if(fieldType == String.class){
                    type = "text";
                }else if(fieldType == int.class || fieldType == Integer.class){
                    type = "INTEGER";
                }else if(fieldType == double.class ||  fieldType == Double.class ){
                    type = "INTEGER";
                }else if(fieldType == float.class || fieldType == Float.class)  {
                    type = "INTEGER";
                }else if(fieldType ==  long.class || fieldType == Long.class ){
                    type = "INTEGER";
                }else {
                    type = "";
                }
                if(StringUtil.isEmpty(type)){
                    LogUtil.e("Base数据库",fieldType.getName() + "是不支持的字段");
                }else{
                    if(!StringUtil.isEmpty(primaryKey)){
                        if(length == 0){
                            if(fieldName.equals(primaryKey )){
                                sb.append(fieldName);sb.append(" ");sb.append(type);sb.append(" PRIMARY KEY,");
                            }else {
                                sb.append(fieldName);sb.append(" ");sb.append(type);sb.append(" ,");
                            }
                        }else{
                            if(fieldName.equals(primaryKey)){
                                sb.append(fieldName);sb.append(" ");sb.append(type);
                                sb.append("(");sb.append(length);sb.append(")");sb.append(" PRIMARY KEY,");
                            }else {
                                sb.append(fieldName);sb.append(" ");sb.append(type);
                                sb.append("(");sb.append(length);sb.append("),");
                            }
                        }
                    }else{
                        Log.e("Base数据库","主键不存在，数据库创建失败");
                    }

                }
            }
            int lastComma = sb.lastIndexOf(",");
            if (lastComma >= 0) {
                sb.deleteCharAt(lastComma);
            }
            String fieldStr = sb.toString();
            if(TextUtils.isEmpty(fieldStr)){
                LogUtil.e("Base数据库","获取不到表字段信息");
                return false;
            }

            // tableName is inserted verbatim as the SQL identifier.
            String tableSql = "create table if not exists " + tableName + " (" +
                    fieldStr + ") ";
            LogUtil.e("Base数据库",tableSql);
            db.execSQL(tableSql);
            return true;
        }
        LogUtil.e("Base数据库","获取不到表字段信息");
        return false;
    }

    /**
     * Removes the table together with its rows, with no error if it does not exist.
     */
    public static void dropTable(SQLiteDatabase db,String tableName){
        String sql= "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(sql);

    }
    /**
     * Resolves the name the same way as createTable without a name, so it drops tables made by
     * that overload.
     */
    public static void dropTable(SQLiteDatabase db,Class clazz){
        String sql= "DROP TABLE IF EXISTS " + getTableName(clazz);
        db.execSQL(sql);

    }

}
