package com.talravia.jtchat.bean;

/**
 * The server's reply envelope {code, msg, data}; code 200 is success.
 */
public class BaseResult<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        // Any other code is a failure, including a missing code, which reads as 0.
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
