/*
 * Hands out one shared TestLog through an enum holder and resolves a log directory named TestLog
 * under FileUtil's base path. initData maps the current file name to a File there, creating
 * directory and file when absent.
 */
package com.talletix.mifm.app.carpurifier_pro.util;

import com.talletix.mifm.lib.common_util.FileUtil;
import com.talletix.mifm.lib.common_util.StringUtil;

import java.io.File;

public class TestLog {

    private String mFileName = "";
    private File mFile;

    private static final Object mLock = new Object();

    private static final String PATH_SAVE_FILE = FileUtil.getBasePath() + "TestLog";

    /**
     * Leaves mFile null when the name is empty or the directory or file cannot be created, so null
     * means no log file is available; exceptions are printed and swallowed.
     */
    private void initData() {
        try {
            if (StringUtil.isEmpty(mFileName)) {
                mFile = null;
                return;
            }
            File parent = new File(PATH_SAVE_FILE);
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    mFile = null;
                    return;
                }
            }
            mFile = new File(PATH_SAVE_FILE, mFileName);
            if (!mFile.exists()) {
                if (!mFile.createNewFile()) {
                    mFile = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public String getBasePath(){
        return PATH_SAVE_FILE;
    }

    public String getNowFileName(){
        return mFileName;
    }
    public void writeMessage(String tag, final String log) {

    }

    public static TestLog getInstance() {
        return SingletTestLog.INSTANCE.getTestLog();
    }

    /**
     * The JVM builds the enum constant once, so getInstance returns the same TestLog on every
     * call.
     */
    enum SingletTestLog {
        INSTANCE;

        private final TestLog testLog;

        SingletTestLog() {
            testLog = new TestLog();
        }

        public TestLog getTestLog() {
            return testLog;
        }
    }

}
