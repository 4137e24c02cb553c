// Replacement for TedPermission (2.x not served; 3.x unusable): the listener under its own name.
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
