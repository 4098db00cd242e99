/*
 * Stand-in for the game server's copy of the configuration tables (part of the game-server
 * stand-in, see GameServer). It reads the same SQLite file the client ships (assets/mcity.db,
 * tables as in DatabaseHelper's create statements) through Android's SQLiteDatabase, so it runs
 * under Robolectric. Without an Android runtime, or without the file, it holds no rows.
 */
package host;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GameConfig {
    private final Map<String, List<Map<String, Object>>> _tables = new HashMap<String, List<Map<String, Object>>>();

    GameConfig(String path) {
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            try {
                List<String> names = new ArrayList<String>();
                Cursor t = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
                while (t.moveToNext()) names.add(t.getString(0));
                t.close();
                for (String name : names) {
                    List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                    Cursor c = db.rawQuery("SELECT * FROM " + name, null);
                    while (c.moveToNext()) {
                        Map<String, Object> row = new HashMap<String, Object>();
                        for (int i = 0; i < c.getColumnCount(); i++) {
                            int type = c.getType(i);
                            row.put(c.getColumnName(i), type == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getInt(i)
                                    : type == Cursor.FIELD_TYPE_NULL ? null : c.getString(i));
                        }
                        rows.add(row);
                    }
                    c.close();
                    _tables.put(name, rows);
                }
            } finally {
                db.close();
            }
        } catch (Throwable e) {
            System.err.println("GameServer: no config tables from " + path + ": " + e);
        }
    }

    /** Valid rows (validate != 0 where the table has that column) whose columns equal the given pairs. */
    List<Map<String, Object>> rows(String table, Object... keyValues) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> rows = _tables.get(table);
        if (rows == null) return out;
        next:
        for (Map<String, Object> row : rows) {
            if (row.containsKey("validate") && num(row.get("validate")) == 0) continue;
            for (int i = 0; i < keyValues.length; i += 2) {
                if (num(row.get((String) keyValues[i])) != ((Number) keyValues[i + 1]).intValue()) continue next;
            }
            out.add(row);
        }
        return out;
    }

    Map<String, Object> row(String table, Object... keyValues) {
        List<Map<String, Object>> rows = rows(table, keyValues);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Integer column of a row; 0 for a missing row or value. */
    static int i(Map<String, Object> row, String column) {
        return row == null ? 0 : num(row.get(column));
    }

    private static int num(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
