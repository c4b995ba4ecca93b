package com.talletix.mifm.app.bc;

import android.os.Bundle;

import com.talletix.mifm.lib.common_util.FileUtil;

public final class BuildConfig {

    public static boolean localUpdate() {
        Bundle bundle = FileUtil.getMetaData();
        if (bundle == null) {
            return false;
        }
        return bundle.getBoolean("com.talletix.mifm.app.carpurifier_pro.localUpdate");
    }

}
