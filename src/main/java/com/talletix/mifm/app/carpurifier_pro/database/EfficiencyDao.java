/*
 * Declares Room operations for EfficiencyBean rows, which live in the table named EfficiencyDao
 * with creatTime as primary key.
 */
package com.talletix.mifm.app.carpurifier_pro.database;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.talletix.mifm.app.carpurifier_pro.bean.EfficiencyBean;

import java.util.List;

@Dao
public interface EfficiencyDao {
    @Insert(onConflict = REPLACE)
    void insert(EfficiencyBean efficiencyBean);

    @Delete
    void delete(EfficiencyBean efficiencyBean);

    /**
     * device_mac is not the key, so several rows can match while only one bean is returned.
     */
    @Query("select * from EfficiencyDao where device_mac=:mac")
    EfficiencyBean getEfficiency(String mac);

    @Query("select * from EfficiencyDao")
    List<EfficiencyBean> findAll();
}
