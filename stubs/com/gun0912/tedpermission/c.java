// Replacement for TedPermission under the shortened names the code also uses: c(Context) = with,
// and the builder's e = setPermissionListener, f = setPermissions, j = check.
package com.gun0912.tedpermission;

import android.content.Context;

import java.util.List;

public class c {
    public static b c(Context context) { return new b(context); }

    public static class b extends TedPermission.Builder {
        private com.gun0912.tedpermission.b shortListener;

        b(Context context) { super(context); }

        public b e(com.gun0912.tedpermission.b listener) { this.shortListener = listener; return this; }

        public b f(String... permissions) { setPermissions(permissions); return this; }

        public void j() { check(); }

        @Override
        void granted() {
            if (shortListener != null) shortListener.a();
        }

        @Override
        void denied(List<String> deniedPermissions) {
            if (shortListener != null) shortListener.b(deniedPermissions);
        }
    }
}
