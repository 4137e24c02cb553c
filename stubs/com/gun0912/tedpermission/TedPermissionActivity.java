// Replacement for TedPermission: the screen that asks the platform for the permissions and hands
// the answer to the pending listener.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

public class TedPermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TedPermission.Builder builder = TedPermission.pending;
        TedPermission.pending = null;
        finish();
        if (builder == null) return;
        List<String> denied = TedPermission.deniedOf(this, permissions);
        if (denied.isEmpty()) builder.granted();
        else builder.denied(denied);
    }
}
