/*
 * Holds the code and message from the server's response envelope, filled by parsing; it has
 * getters only.
 */
package com.talletix.mifm.lib.net;

/**
 * 服务器响应外层 {code, message, data} 中的 code 和 message，由 BeanUtil.toBean 从响应文本解析。
 * data 按各接口自己的类型用 NetWorkHelper.getData 读取。
 */
public class NetResponseBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
