/*
 * Orders R-tree records by one coordinate of their rectangles, using the low bound when low is
 * true and the high bound otherwise, compared with Float.compare.
 */
package welbedex.rtree;

import java.util.Comparator;

import neustore.base.IntData;

public class RTreeRecordComparator implements Comparator<RTreeRecord<IntData>> {

    private int dimension;
    private boolean low;

    public RTreeRecordComparator(int dimension, boolean low) {
        this.dimension = dimension;
        this.low = low;
    }

    @Override
    public int compare(RTreeRecord<IntData> r1, RTreeRecord<IntData> r2) {
        if (this.low) {
            return Float.compare(r1.mbr.low[this.dimension], r2.mbr.low[this.dimension]);
        }
        return Float.compare(r1.mbr.high[this.dimension], r2.mbr.high[this.dimension]);
    }

}
