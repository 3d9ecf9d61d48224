/*
 * Adapts Dexter's multi-permission callbacks to WEAPermissionListenerIntf. It splits each batch
 * into one call per permission, passing the permission name, so the receiver handles single and
 * multiple requests the same way.
 */
package com.privatro.weact.common.base;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class WEAMultiplePermissionListener implements MultiplePermissionsListener {
    private final WEAPermissionListenerIntf mPermissonListener;

    public WEAMultiplePermissionListener(WEAPermissionListenerIntf listener){
        mPermissonListener=listener;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // Within one report, every granted permission is forwarded before any denied one, and each
        // permission produces exactly one call.
        for (PermissionGrantedResponse response:report.getGrantedPermissionResponses()){
            mPermissonListener.showPermissionGranted(response.getPermissionName());
        }
        for (PermissionDeniedResponse response:report.getDeniedPermissionResponses()){
            mPermissonListener.showPermissionDenied(response.getPermissionName(),response.isPermanentlyDenied());
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // Each permission in the request gets its own rationale call, but all of these calls
        // receive the same token, which controls the whole batch.
        for (PermissionRequest request: permissions){
            mPermissonListener.showPermissionRationale(request.getName(),token);
        }
    }
}
