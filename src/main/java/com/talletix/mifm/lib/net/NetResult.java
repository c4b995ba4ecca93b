/*
 * A plain holder for an HTTP status code and the response text, each set on its own and then read
 * by the callback.
 */
package com.talletix.mifm.lib.net;

/**
 * 网络请求结果：NetWorkHelper 填入 HTTP 状态码和整段响应文本，再交给 OkHttpCallBack.onResponse。
 * code 是 HTTP 状态码，不是服务器 JSON 里的 code（那个用 NetWorkHelper.code 或 NetResponseBean 读）。
 */
public class NetResult {
    private int code;
    private String body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 响应体文本，一般是 {code, message, data} 形式的 JSON
     */
    public String body() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
