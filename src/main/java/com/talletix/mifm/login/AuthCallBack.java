/*
 * Callbacks for an authorization page: cancel, approval, failure with a reason, error code and
 * message, or success with a ThirdUserBean.
 */
package com.talletix.mifm.login;

import com.talletix.mifm.bean.ThirdUserBean;

/**
 * 授权页面回调接口
 */
public interface AuthCallBack {
    void onAuthCancel();

    void onAuthOk();

    void onFail(String reason,int errorCode,String errorMessage);
    void onSuccess(ThirdUserBean thirdUserBean);



}
