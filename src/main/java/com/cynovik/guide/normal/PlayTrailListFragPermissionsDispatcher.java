/*
 * Guards the fragment's location lookup with the coarse and fine location permissions. It calls
 * getLastLocation directly when both are held, or otherwise requests them. When the result arrives
 * for its request code, it calls getLastLocation only if every permission was granted.
 */
package com.cynovik.guide.normal;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class PlayTrailListFragPermissionsDispatcher {
    private static final int REQUEST_GETLASTLOCATION = 3;

    private static final String[] PERMISSION_GETLASTLOCATION = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};


    private PlayTrailListFragPermissionsDispatcher() {
    }

    static void getLastLocationWithPermissionCheck(@NonNull PlayTrailListFrag target) {
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_GETLASTLOCATION)) {
            target.getLastLocation();
        } else {
            // The result comes back through the fragment's onRequestPermissionsResult under
            // request code 3.
            target.requestPermissions(PERMISSION_GETLASTLOCATION, REQUEST_GETLASTLOCATION);
        }
    }

    static void onRequestPermissionsResult(@NonNull PlayTrailListFrag target, int requestCode,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETLASTLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getLastLocation();
                }
                break;
            default:
                break;
        }
    }
}
