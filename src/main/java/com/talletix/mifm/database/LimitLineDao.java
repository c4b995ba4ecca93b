/*
 * Room DAO contract for storing and looking up limitLine rows.
 */
package com.talletix.mifm.database;

import com.talletix.mifm.bean.LimitLineBean;

public interface LimitLineDao {
    void insert(LimitLineBean bean);

    LimitLineBean getLimitLine(String city, String date);
    
}
