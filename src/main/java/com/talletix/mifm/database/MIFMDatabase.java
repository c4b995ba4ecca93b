/*
 * Room database for the app. getMIFMDatabase builds it lazily from the application context into
 * mifm-database.db and reuses it after that.
 */
package com.talletix.mifm.database;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.talletix.mifm.lib.common_util.ApplicationInstance;

public abstract class MIFMDatabase extends RoomDatabase {
    public static MIFMDatabase getMIFMDatabase() {
        if (mifmDatabase == null) {
            mifmDatabase = Room.databaseBuilder(ApplicationInstance.getInstance().getApplication().getApplicationContext(),
                    MIFMDatabase.class, "mifm-database.db")
                    .allowMainThreadQueries().build();
        }
        return mifmDatabase;
    }

    private static MIFMDatabase mifmDatabase;

    public abstract LimitLineDao limitLineDao();
}
