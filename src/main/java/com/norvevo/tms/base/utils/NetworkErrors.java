/*
 * A CopyOnWriteArrayList lets one thread add while another iterates without
 * ConcurrentModificationException; each add copies the backing array.
 */
package com.norvevo.tms.base.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * H5 页面登记的网络错误文案（JS 线程写入，UI 线程读取）
 */
public class NetworkErrors {
    public static final List<String> errorList = new CopyOnWriteArrayList<>();
}
