/*
 * Receiver for permission outcomes, keyed by permission name; both the single-permission and
 * multi-permission adapters call it.
 */
package com.privatro.weact.common.base;

import com.karumi.dexter.PermissionToken;

public interface WEAPermissionListenerIntf {
    void showPermissionGranted(String permission);

    void showPermissionDenied(String permission, boolean isPermanentlyDenied);

    void showPermissionRationale(String permission,final PermissionToken token);
}
