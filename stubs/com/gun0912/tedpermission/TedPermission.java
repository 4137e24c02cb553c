// Replacement for TedPermission (2.x not served; 3.x unusable): check() answers at once when every
// permission is held, else asks the platform through TedPermissionActivity and calls the listener
// with its answer. TedPermissionActivity shows the rationale before asking and, after a refusal,
// the denied message with a button to the app's settings.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class TedPermission {
    static Builder pending;

    public static Builder with(Context context) { return new Builder(context); }

    public static class Builder {
        final Context context;
        String[] permissions = new String[0];
        PermissionListener listener;
        String rationaleTitle, rationaleMessage, rationaleConfirm, deniedTitle, deniedMessage, settingsText;

        Builder(Context context) { this.context = context; }

        public Builder setPermissionListener(PermissionListener listener) { this.listener = listener; return this; }

        public Builder setPermissions(String... permissions) { this.permissions = permissions; return this; }

        public Builder setRationaleTitle(String text) { rationaleTitle = text; return this; }

        public Builder setRationaleMessage(String text) { rationaleMessage = text; return this; }

        public Builder setRationaleConfirmText(String text) { rationaleConfirm = text; return this; }

        public Builder setDeniedTitle(String text) { deniedTitle = text; return this; }

        public Builder setDeniedMessage(String text) { deniedMessage = text; return this; }

        public Builder setGotoSettingButtonText(String text) { settingsText = text; return this; }

        /**
         * A null listener or an empty permission list passes in this stub, while TedPermission
         * throws IllegalArgumentException for both.
         */
        public void check() {
            List<String> denied = deniedOf(context, permissions);
            if (denied.isEmpty()) {
                granted();
                return;
            }
            pending = this;
            context.getSharedPreferences("tedpermission", Context.MODE_PRIVATE).edit().putBoolean("asked", true).apply();
            Intent intent = new Intent(context, TedPermissionActivity.class);
            intent.putExtra("permissions", permissions);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        void granted() {
            if (listener != null) listener.onPermissionGranted();
        }

        void denied(List<String> deniedPermissions) {
            if (listener != null) listener.onPermissionDenied(deniedPermissions);
        }
    }

    static List<String> deniedOf(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) denied.add(permission);
        }
        return denied;
    }
}
