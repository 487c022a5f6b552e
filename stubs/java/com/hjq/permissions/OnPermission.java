// Stand-in for XXPermissions (not served): the request's callback.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** 有权限被授予；all 为 true 时全部授予 */
    void hasPermission(List<String> granted, boolean all);

    /** 有权限被拒绝；never 为 true 时被永久拒绝（不再询问） */
    void noPermission(List<String> denied, boolean never);
}
