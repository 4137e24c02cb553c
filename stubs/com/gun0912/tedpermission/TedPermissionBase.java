// Replacement for TedPermission's "can the app still ask" check: true when every permission is
// held, before the first request, or while the platform would still show a rationale; false once
// the user has refused for good.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import java.util.List;

public final class TedPermissionBase {
    private TedPermissionBase() {}

    public static boolean canRequestPermission(Activity activity, String... permissions) {
        List<String> denied = TedPermission.deniedOf(activity, permissions);
        if (denied.isEmpty()) return true;
        if (!activity.getSharedPreferences("tedpermission", Context.MODE_PRIVATE).getBoolean("asked", false)) return true;
        for (String permission : denied) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) return true;
        }
        return false;
    }
}
