/*
 * Callback pair that NetWorkHelper invokes on the main thread, with either a response or a
 * failure.
 */
package com.talletix.mifm.lib.net;

import java.io.IOException;

import okhttp3.Call;

public interface OkHttpCallBack {
    public abstract void onResponse(Call call, NetResult response);
    public abstract void onFailure(Call call, IOException e);
}
