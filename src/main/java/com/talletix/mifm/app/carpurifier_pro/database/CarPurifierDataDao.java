/*
 * Declares the Room operations on the CarPurifierData table, keyed by device mac; the
 * implementation binds and reads its columns.
 */
package com.talletix.mifm.app.carpurifier_pro.database;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.talletix.mifm.app.carpurifier_pro.bean.CarPurifierData;

import java.util.List;

@Dao
public interface CarPurifierDataDao {
    /**
     * REPLACE means inserting a row whose mac already exists overwrites the stored row.
     */
    @Insert(onConflict = REPLACE)
    void insert(CarPurifierData data);

    @Delete
    void delete(CarPurifierData data);

    @Query("select * from CarPurifierData where mac=:mac")
    CarPurifierData getEfficiency(String mac);

    @Query("select * from CarPurifierData")
    List<CarPurifierData> findAll();
}
