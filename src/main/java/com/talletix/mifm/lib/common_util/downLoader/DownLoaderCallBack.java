/*
 * Receives a download's outcome: the saved file path, a failure reason, or progress.
 */
package com.talletix.mifm.lib.common_util.downLoader;

public abstract class DownLoaderCallBack {

    public abstract void onSuccess(String filePath);

    public abstract void onFail(String reason);

    public abstract void onProgress(int progress);

}
