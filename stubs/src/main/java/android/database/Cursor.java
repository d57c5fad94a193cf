/*
 * Stand-in for Android's android.database.Cursor: the one row (or none) that a download query gives.
 */
package android.database;

import java.util.Arrays;

public final class Cursor {
    private final String[] columns;
    private final Object[] row;

    public Cursor(String[] columns, Object[] row) {
        this.columns = columns;
        this.row = row;
    }

    public boolean moveToFirst() {
        return row != null;
    }

    public int getColumnIndex(String column) {
        return Arrays.asList(columns).indexOf(column);
    }

    public int getInt(int column) {
        // No position check here: an empty cursor throws NullPointerException, not Android's
        // CursorIndexOutOfBoundsException.
        return ((Number) row[column]).intValue();
    }

    public long getLong(int column) {
        return ((Number) row[column]).longValue();
    }

    /** The row is held in memory, so there is nothing to release. */
    public void close() {
    }
}
