// Stand-in name: Room's DBUtil (androidx.room.util.DBUtil) under the shortened name the given
// AppDatabase_Impl calls; hands on to the real class.
package v0;

import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class b_2 {
    private b_2() {}

    /** DBUtil.dropFtsSyncTriggers. */
    public static void a(SupportSQLiteDatabase db) { DBUtil.dropFtsSyncTriggers(db); }
}
