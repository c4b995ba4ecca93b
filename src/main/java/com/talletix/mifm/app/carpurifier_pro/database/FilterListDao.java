/*
 * Declares Room access to the `filterDao` table: upserts of one or many FilterBean rows, delete by
 * entity, and lookups scoped to a uid.
 */
package com.talletix.mifm.app.carpurifier_pro.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.talletix.mifm.app.carpurifier_pro.bean.FilterBean;

import java.util.List;

@Dao
public interface FilterListDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FilterBean list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<FilterBean> list);

    /**
     * Room deletes by the entity's primary key; the implementation matches on number alone.
     */
    @Delete
    void delete(FilterBean filterBean);

    @Query("select * from filterDao where number=:number and uid=:uid")
    FilterBean getFilter(String number, String uid);

    @Query("select * from filterDao where uid=:uid")
    List<FilterBean> findAll(String uid);

}
