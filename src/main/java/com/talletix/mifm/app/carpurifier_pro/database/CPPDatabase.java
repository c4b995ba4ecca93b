/*
 * Holds one process-wide Room database with three entity tables and hands out their DAOs.
 * getCPPDatabase builds it lazily from the application context, and closeDB closes it and clears
 * the shared reference so the next call builds a fresh one.
 */
package com.talletix.mifm.app.carpurifier_pro.database;

import android.app.Application;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.talletix.mifm.app.carpurifier_pro.bean.CarPurifierData;
import com.talletix.mifm.app.carpurifier_pro.bean.EfficiencyBean;
import com.talletix.mifm.app.carpurifier_pro.bean.FilterBean;
import com.talletix.mifm.lib.common_util.ApplicationInstance;

@Database(entities = {EfficiencyBean.class, CarPurifierData.class, FilterBean.class},
        version = 1, exportSchema = false)
public abstract class CPPDatabase extends RoomDatabase {
    private static CPPDatabase cppDatabase;

    public static CPPDatabase getCPPDatabase() {

        // Returns null instead of building when the application object is not yet available, so
        // callers must check the result.
        if (null == cppDatabase) {
            Application mApp = ApplicationInstance.getInstance().getApplication();
            if(null == mApp)
                return null;
            // allowMainThreadQueries lets DAO calls run on the UI thread without Room's
            // main-thread check.
            cppDatabase = Room.databaseBuilder(ApplicationInstance.getInstance().getApplication().getApplicationContext(), CPPDatabase.class,
                    "CarPurifier_Pro2.db").allowMainThreadQueries().
                    build();
        }
        return cppDatabase;
    }

    public void closeDB() {
        if (cppDatabase != null) {
            cppDatabase.close();
        }
        cppDatabase = null;
    }

    public abstract EfficiencyDao efficiencyDao();

    public abstract CarPurifierDataDao carPurifierDataDao();

    public abstract FilterListDao filterListDao();
}
