package app.listview;

import java.util.Vector;

/**
 * The rows of a ListView2 (ListRow elements), with the sort type of each
 * column and the index that the next row added gets.
 */
class RowList extends Vector {
    public boolean sorted = false;
    public int nextId = 0;
    public int[] columnTypes = null;

    /**
     * Fills the rows' precomputed sort keys from column 0 and the given
     * column, then orders the rows by that column's sort type.
     */
    public void sort(boolean ascending, int column) {
        int n = size();
        for (int i = 0; i < n; ++i) {
            ListRow item = (ListRow) elementAt(i);
            // sortKeys[0] always comes from column 0, whatever column is sorted. A cell that is
            // not an IPv4 address keys as -1.
            item.sortKeys[0] = ListRow.ipToLong(item.cells[0]);
            item.sortKeys[1] = ListRow.ipToLong(item.cells[column]);
        }
        // columnTypes must be set and long enough to hold an entry for column before sort is
        // called.
        int algorithm = columnTypes[column];
        sort((a, b) -> {
            long diff = ListRow.compare(algorithm, column, (ListRow) a, (ListRow) b);
            // Comparing by signum keeps a large long difference from turning into an int of the
            // wrong sign.
            return ascending ? Long.signum(diff) : -Long.signum(diff);
        });
        sorted = true;
    }
}
