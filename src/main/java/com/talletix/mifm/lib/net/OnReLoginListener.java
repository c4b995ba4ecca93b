/*
 * Called by NetWorkHelper.code when a response carries the missing-token or mismatched-token code.
 */
package com.talletix.mifm.lib.net;

/**
 * 7101 没token
 * 7102 token不匹配
 */
public interface OnReLoginListener {
    void onReLogin();
}
