package com.hm750.www.heima.models;

/**
 * 服务端返回的基本结构. ret 为 0 表示成功, 其他值时 message 为服务端的提示.
 * The JSON models extend it, so none of them declares ret or message again.
 */
public class NetBean {

    private int ret;

    private String message;

    public int getRet() {
        return ret;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{ret=" + ret + ", message=" + message + "}";
    }
}
