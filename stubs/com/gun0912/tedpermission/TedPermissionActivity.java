// Replacement for TedPermission: the screen that shows the rationale, asks the platform for the
// permissions on its confirm button and hands the answer to the pending listener; after a refusal
// it shows the denied message, whose settings button opens the app's settings.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;

public class TedPermissionActivity extends Activity {
    private TedPermission.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        builder = TedPermission.pending;
        TedPermission.pending = null;
        if (builder == null) {
            finish();
            return;
        }
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        // The rationale dialog always shows here, even with no rationale message set;
        // TedPermission asks the platform straight away in that case.
        new AlertDialog.Builder(this).setTitle(builder.rationaleTitle).setMessage(builder.rationaleMessage).setCancelable(false)
                .setPositiveButton(builder.rationaleConfirm, (dialog, which) -> requestPermissions(permissions, 1)).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = TedPermission.deniedOf(this, permissions);
        if (denied.isEmpty()) {
            finish();
            builder.granted();
            return;
        }
        builder.denied(denied);
        new AlertDialog.Builder(this).setTitle(builder.deniedTitle).setMessage(builder.deniedMessage).setCancelable(false)
                .setNegativeButton("Close", (dialog, which) -> finish())
                .setPositiveButton(builder.settingsText, (dialog, which) -> {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
                    finish();
                }).show();
    }
}
