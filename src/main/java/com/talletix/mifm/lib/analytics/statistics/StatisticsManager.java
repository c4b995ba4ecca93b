/*
 * Provides one shared StatisticsManager through an enum holder whose single constant builds the
 * instance when the enum is first used, and exposes the directory for statistics files
 * ("Statistics" appended to FileUtil's base path) plus the current file name.
 */
package com.talletix.mifm.lib.analytics.statistics;

import com.talletix.mifm.lib.common_util.FileUtil;

import java.io.File;

public class StatisticsManager {
  private String mFileName;
  private File mFile;

  /**
   * Evaluated once when the class initializes, so the path is fixed for the life of the process.
   */
  private static final String PATH_SAVE_FILE = FileUtil.getBasePath() + "Statistics";

  public StatisticsManager() {
    // getNowFileName returns this empty string until the name is assigned.
    mFileName = "";
  }

  enum SingletStatistics {
    INSTANCE;
    private final StatisticsManager statisticsManager;

    SingletStatistics() {
      statisticsManager = new StatisticsManager();
    }
    public StatisticsManager getStatisticsManager() {
      return statisticsManager;
    }
  }

  public static StatisticsManager getInstance() {
    return SingletStatistics.INSTANCE.getStatisticsManager();
  }

  public String getBasePath() {
    return PATH_SAVE_FILE;
  }

  public String getNowFileName() {
    return mFileName;
  }

  public void writeMessage(String message){
    writeMessage(message,null);
  }

  public void writeMessage(String message,String className){

  }
}
