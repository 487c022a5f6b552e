/*
 * The platform's reply body. Only code "0" counts as success, and after auth the data field
 * carries the token.
 */
package com.hdgq.locationlib.http.model;

/**
 * 平台应答：code "0" 为成功
 */
public class ServerResponse {
    public String code;
    public String message;
    public Object data;
}
