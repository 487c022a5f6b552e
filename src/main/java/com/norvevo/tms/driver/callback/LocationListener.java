/*
 * Defines a callback that receives a Baidu location result with a success flag.
 */
package com.norvevo.tms.driver.callback;

import com.baidu.location.BDLocation;

public interface LocationListener {
    /**
     * 定位完成的回调接口
     *
     * @param success  是否成功定位当前位置
     */
    void onLocationReceived(BDLocation location, boolean success);
}
