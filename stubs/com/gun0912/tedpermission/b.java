// Replacement for TedPermission: the listener under the shortened name the code also uses
// (a = granted, b = denied).
package com.gun0912.tedpermission;

import java.util.List;

public interface b {
    void a();

    void b(List<String> deniedPermissions);
}
