/*
 * Adapts Dexter's single-permission callbacks to WEAPermissionListenerIntf. Each Dexter callback
 * becomes exactly one call, keyed by the permission name.
 */
package com.privatro.weact.common.base;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class WEAPermissionListener implements PermissionListener {
    private final WEAPermissionListenerIntf mPermissonListener;

    public WEAPermissionListener(WEAPermissionListenerIntf listener){
        mPermissonListener=listener;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        mPermissonListener.showPermissionGranted(response.getPermissionName());
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        // The permanent-denial flag is passed through, so the receiver can tell a refusal it may
        // ask about again from one it cannot.
        mPermissonListener.showPermissionDenied(response.getPermissionName(),response.isPermanentlyDenied());
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        // The token is handed on so the receiver can continue or cancel the pending request after
        // showing its rationale.
        mPermissonListener.showPermissionRationale(permission.getName(),token);
    }
}
