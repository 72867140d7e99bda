package welbedex.rtree;

import java.util.ArrayList;
import java.util.Collection;

import neustore.base.Data;

public class RTreeRecordList<D extends Data<?>> extends ArrayList<RTreeRecord<D>> {
    private static final long serialVersionUID = 1L;

    public RTreeRecordList() {

    }

    public RTreeRecordList(Collection<RTreeRecord<D>> records) {
        super(records);
    }

    /**
     * Gets the minimum bounding rectangle for the this entire list of regions.
     *
     * @return the minimum bounding rectangle for the this entire list of regions.
     */
    public RTreeRegion getMinimumBoundingRectangle() {
        // Covers every record, from 0 up to size().
        return getMinimumBoundingRectangle(0, size());
    }

    /**
     * Gets the minimum bounding rectangle for a subset of the regions in this list.
     *
     * @param fromIdx the zero based index of the first record (inclusive).
     * @param toIdx   the zero based index of the last record (exclusive).
     * @return the minimum bounding rectangle for a subset of the regions in this list.
     */
    public RTreeRegion getMinimumBoundingRectangle(int fromIdx, int toIdx) {
        // toIdx is exclusive, so (2, 5) unions records 2, 3 and 4. toIdx below fromIdx throws
        // NegativeArraySizeException, and indices past size() make get throw.
        RTreeRegion[] regions = new RTreeRegion[toIdx - fromIdx];

        for (int i = 0; i < regions.length; i++) {
            regions[i] = get(i + fromIdx).mbr;
        }

        return RTreeRegion.union(regions);
    }
}
