package com.norvevo.tms.repos;

/**
 * TMS 服务端的 JSON 应答：登录看 code/data，位置上报看 status
 */
public class ResponseBean<T> {
    /** 位置上报：1 快上报（10 s），其他慢上报（60 s） */
    public int status;
    /** 1 为成功 */
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
