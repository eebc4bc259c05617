package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' result callback. hasPermission gets the granted permissions (all:
 * every requested one); noPermission gets the denied ones (never: at least one may no longer be
 * asked for).
 */
public interface OnPermission {

    void hasPermission(List<String> granted, boolean all);

    void noPermission(List<String> denied, boolean never);
}
