// Stand-in name: Room's TableInfo (androidx.room.util.TableInfo) and its Column, ForeignKey and
// Index under the shortened names the given AppDatabase_Impl calls; each hands on to the real class.
package v0;

import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class d_2 {
    private final TableInfo info;

    public d_2(String name, Map<String, a_2> columns, Set<b_2> foreignKeys, Set<d_3> indices) {
        Map<String, TableInfo.Column> realColumns = new HashMap<>();
        for (Map.Entry<String, a_2> column : columns.entrySet()) realColumns.put(column.getKey(), column.getValue().column);
        Set<TableInfo.ForeignKey> realForeignKeys = new HashSet<>();
        for (b_2 foreignKey : foreignKeys) realForeignKeys.add(foreignKey.foreignKey);
        Set<TableInfo.Index> realIndices = new HashSet<>();
        for (d_3 index : indices) realIndices.add(index.index);
        info = new TableInfo(name, realColumns, realForeignKeys, realIndices);
    }

    private d_2(TableInfo info) {
        this.info = info;
    }

    /** TableInfo.read: the table as the database has it. */
    public static d_2 a(SupportSQLiteDatabase db, String tableName) {
        return new d_2(TableInfo.read(db, tableName));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof d_2 && info.equals(((d_2) other).info);
    }

    @Override
    public int hashCode() {
        return info.hashCode();
    }

    @Override
    public String toString() {
        return info.toString();
    }

    /** TableInfo.Column. */
    public static final class a_2 {
        final TableInfo.Column column;

        public a_2(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue, int createdFrom) {
            column = new TableInfo.Column(name, type, notNull, primaryKeyPosition, defaultValue, createdFrom);
        }
    }

    /** TableInfo.ForeignKey. */
    public static final class b_2 {
        final TableInfo.ForeignKey foreignKey;

        public b_2(TableInfo.ForeignKey foreignKey) {
            this.foreignKey = foreignKey;
        }
    }

    /** TableInfo.Index. */
    public static final class d_3 {
        final TableInfo.Index index;

        public d_3(TableInfo.Index index) {
            this.index = index;
        }
    }
}
