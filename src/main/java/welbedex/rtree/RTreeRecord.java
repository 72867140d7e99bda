package welbedex.rtree;

import neustore.base.Data;

/**
 * A Record consists of data and minimum bounding rectangle (MBR)
 */
public class RTreeRecord<D extends Data<?>> {

    /**
     * Fields are public and mutable; updateMbr replaces mbr in place.
     */
    public RTreeRegion mbr; //TODO Use getters and setters.
    public D data;

    public RTreeRecord(RTreeRegion mbr, D data) {
        this.mbr = mbr;
        this.data = data;
    }

    @Override
    public String toString() {
        return "RTreeRecord[data=" + this.data + ", mbr=" + this.mbr + "]";
    }

}
