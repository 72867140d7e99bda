/*
 * Stores one R*-tree node as a list of records, each a rectangle key plus int data, and keeps a
 * running byte budget so inserts fail once the page would overflow. Leaf keys are stored as points
 * and inner keys as full rectangles, which sets keySize and the on-disk layout used by read and
 * write. On overflow, insertSplit adds the record, then split picks an axis by least total margin
 * and an index by least overlap, and refills both pages through insert so their budgets are
 * recomputed. chooseSubtree and updateMbr match children by the page id held in each record's
 * data.
 */
package welbedex.rtree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;

import neustore.base.DBPage;
import neustore.base.DBRuntimeException;
import neustore.base.IntData;

/**
 * R*-tree
 */
public class RTreePage extends DBPage
{
    /**
     * When true, leaf records store only their low coordinates on disk, and read sets high equal
     * to low, so leaf keys are points.
     */
    private static final boolean LEAF_RECORDS_POINT_KEYS = true;
    /**
     * Bytes held back from every page before any record is counted: nine ints' worth, 36 bytes.
     */
    protected final int RESERVED = 4*9;
    protected static final int RTREE_PAGE = 12;

    protected int pageId;
    protected int level;
    protected int availableBytes;
    protected boolean writeLocked;
    protected boolean readLocked;
    protected int nReaders;
    protected int dimensions;
    protected int keySize;
    private RTreeRecordList<IntData> records;
    protected IntData sampleData;

    public RTreePage(int pageType, int pageId, int level, int pageSize, int dimensions, IntData sampleData) {
        super(pageType, pageSize);
        this.pageId = pageId;
        this.level = level;
        this.records = new RTreeRecordList<IntData>();
        this.dimensions = dimensions;
        this.sampleData = sampleData;
        // A leaf key holds one float per dimension and an inner key holds a low and a high float;
        // with 2 dimensions that is 8 bytes at a leaf and 16 at an inner node.
        this.keySize = (level == 0 ? 4 : 2*4)*dimensions;
        this.availableBytes = pageSize - RESERVED;
    }

    public int size() {
        return this.records.size();
    }

    public boolean isFull() {
        // The page counts as full when one more key plus the largest possible data would not fit
        // in the remaining budget.
        if (this.availableBytes < (this.keySize + this.sampleData.maxSize()) ) return true; //TODO Verify calculation
        return false;
    }

    /**
     * Split page into this and the new page. Note that the new page should be empty when passed in.
     * @param newPage Empty page to place half of the data into.
     */
    public void split(RTreePage newPage) {
        int M = this.size();
        // Integer arithmetic: M=11 gives m=4, so each group keeps at least 4 records and k runs
        // from 4 to 7. Any M below 5 gives m under 2 and is rejected.
        int m = (M * 4) / 10; //40% of `M`.

        if (m < 2) throw new DBRuntimeException("Invalid split: M="+M+", m="+m);

        //Find axis to split on
        int axis = chooseSplitAxis(M, m);

        //Find split index
        RTreeRecordList<IntData> resultGroup1 = new RTreeRecordList<IntData>();
        RTreeRecordList<IntData> resultGroup2 = new RTreeRecordList<IntData>();

        // The groups are filled from a sorted copy, so this.records keeps its order until the
        // clear below.
        chooseSplitIndex(M, m, axis, resultGroup1, resultGroup2);

        //Redistribute records
        this.clear();
        this.insertAll(resultGroup1);
        newPage.clear();
        newPage.insertAll(resultGroup2);
    }

    /**
     * Adds the record without checking for space, then splits this page
     * into this and the new page.
     */
    public void insertSplit(RTreeRecord<IntData> record, RTreePage newPage) {
        // The record is added straight to the list, which skips insert's budget check; split then
        // rebuilds the budget from scratch.
        this.records.add(record);
        this.split(newPage);
    }

    /**
     * Return the minimum margin axis-number. [0, dimensions)
     */
    private int chooseSplitAxis(int M, int m) {
        double minMargin = Double.POSITIVE_INFINITY;
        int minAxis = 0;

        // Sorting a copy leaves the page's own record order untouched.
        RTreeRecordList<IntData> records = new RTreeRecordList<IntData>(this.records); //Copy records
        for (int axis = 0; axis < this.dimensions; axis++) {
            for (int ord = 0; ord < 2; ord++) {
                // Each axis is tried twice: sorted by high coordinate when ord is 0, and by low
                // coordinate when ord is 1.
                Collections.sort(records, new RTreeRecordComparator(axis, ord==1));

                // Every distribution leaves at least m records on each side. The smallest summed
                // margin of the two bounding boxes decides the axis, and on a tie the earlier axis
                // wins.
                for (int k = m; k <= M - m; k++) {
                    RTreeRegion u1 = records.getMinimumBoundingRectangle(0,k);
                    RTreeRegion u2 = records.getMinimumBoundingRectangle(k,M);
                    double margin = u1.getMargin() + u2.getMargin();
                    if (margin < minMargin) {
                        minMargin = margin;
                        minAxis = axis;
                    }
                }
            }
        }
        return minAxis;
    }

    /**
     * Choose split index, place records in resultGroup1 and resultGroup2.
     */
    private void chooseSplitIndex(int M, int m, int axis, RTreeRecordList<IntData> resultGroup1, RTreeRecordList<IntData> resultGroup2) {
        double minOverlap = Double.POSITIVE_INFINITY;
        double minArea = Double.POSITIVE_INFINITY;

        RTreeRecordList<IntData> records = new RTreeRecordList<IntData>(this.records); //Copy records
        for (int ord = 0; ord < 2; ord++) {
            Collections.sort(records, new RTreeRecordComparator(axis, ord==1));

            for (int k = m; k <= M - m; k++) {
                RTreeRegion u1 = records.getMinimumBoundingRectangle(0,k);
                RTreeRegion u2 = records.getMinimumBoundingRectangle(k,M);

                RTreeRegion intersection = RTreeRegion.intersect(u1, u2);

                double overlap = intersection.getArea();
                double area = u1.getArea() + u2.getArea();

                // Least overlap wins, and equal overlap falls back to least total area; a later
                // candidate that ties on both does not replace the earlier one.
                if (overlap < minOverlap || (overlap == minOverlap && area < minArea)) {
                    //New best index
                    minOverlap = overlap;
                    minArea = area;

                    resultGroup1.clear();
                    // The sublists are copied out because the list they view is re-sorted on the
                    // next pass.
                    resultGroup1.addAll(records.subList(0,k));

                    resultGroup2.clear();
                    resultGroup2.addAll(records.subList(k,M));
                }
            }
        }
    }

    private void insertAll(RTreeRecordList<IntData> records) {
        for (RTreeRecord<IntData> record : records) {
            this.insert(record);
        }
    }

    public void clear() {
        this.records.clear();
        this.availableBytes = pageSize - RESERVED;
    }

    public void insert(RTreeRecord<IntData> record) {
        if (record.mbr.dimensions != this.dimensions) throw new DBRuntimeException("mbr.dimensions != dimensions: " + record.mbr.dimensions + " - " + this.dimensions);
        // Each record costs keySize plus its data's serialized size; a budget below zero throws
        // DBRuntimeException.
        this.availableBytes -= (this.keySize + record.data.size()); //TODO Verify calculation
        if (this.availableBytes < 0) throw new DBRuntimeException();

        this.records.add(record);
    }

    public RTreeRegion getMinimumBoundingRectangle() {
        // An empty page yields a new region with the page's dimensions instead of a bounding box
        // over no records.
        if (this.size() == 0) return new RTreeRegion(this.dimensions);
        return this.records.getMinimumBoundingRectangle();
    }

    /**
     * Linear search for the record whose int data equals the given child page id; returns null if
     * there is none.
     */
    private RTreeRecord<IntData> getRecord(int pageId) {
        for (RTreeRecord<IntData> r : this.records) {
            if (r.data.value() == pageId) {
                return r;
            }
        }
        return null;
    }

    public boolean updateMbr(int pageId, RTreeRegion mbr) {
        RTreeRecord<IntData> child = this.getRecord(pageId);
        if (child == null) throw new DBRuntimeException("Child not in page");
        // Returns true only when the stored rectangle actually changes, so an identical rectangle
        // reports false.
        if (!child.mbr.equals(mbr)) {
            child.mbr = mbr;
            return true;
        }
        return false;
    }

    public int chooseSubtree(RTreeRegion mbr) {
        if (this.level < 1) throw new DBRuntimeException("chooseSubtree at level " + this.level);
        // At level 1 the children are leaves. findMinimumOverlap returns findMinimumArea's result,
        // so both branches pick a child by the same rule.
        if (this.level == 1) return this.findMinimumOverlap(mbr);
        return this.findMinimumArea(mbr);
    }

    public double findFractionOfOverlaps(RTreeRegion mbr) {
        double overlapArea = 0.0;
        for (RTreeRecord<IntData> child : this.records) {
            if (RTreeRegion.intersects(child.mbr, mbr)) {
                double interArea = RTreeRegion.intersect(child.mbr, mbr).getArea();
                double childArea = child.mbr.getArea();
                // Sums, over the intersecting children, the share of each child's area that the
                // intersection covers; a zero-area child counts as a full 1. Example: a child of
                // area 4 overlapped over area 1 adds 0.25.
                overlapArea += childArea == 0 ? 1 : interArea / childArea;
            }
        }
        return overlapArea;
    }

    public int findMinimumOverlap(RTreeRegion mbr) {
        return this.findMinimumArea(mbr); //TODO Implement
    }

    protected int findMinimumArea(RTreeRegion mbr) {
        // Stays -1 when the page has no records.
        int minChildPageId = -1;
        double minUnionArea = Double.POSITIVE_INFINITY;
        double minEnlargementArea = Double.POSITIVE_INFINITY;

        for (RTreeRecord<IntData> child : this.records) {
            double unionArea = RTreeRegion.union(child.mbr,mbr).getArea();
            // Enlargement is how much the child's area grows to cover mbr: a child of area 6 with
            // a union of 10 gives 4.
            double enlargement = unionArea - child.mbr.getArea();

            //Prioritize least enlargement needed
            //Resolve ties by choosing entry with region of least area
            if (enlargement < minEnlargementArea || (enlargement == minEnlargementArea && unionArea < minUnionArea)) {
                minEnlargementArea = enlargement;
                minChildPageId = child.data.value();
                minUnionArea = unionArea;
            }
        }

        return minChildPageId;
    }

    public RTreeRecordList<IntData> getRecords() {
        // Returns the live list, so changes made through it bypass the byte budget.
        return this.records;
    }

    @Override
    protected void read(byte[] page) throws IOException {
        ByteArrayInputStream byte_in = new ByteArrayInputStream(page);
        DataInputStream in = new DataInputStream(byte_in);
        // The header order must match write: node type, page size, page id, level, available bytes
        // and record count, six ints in all.
        nodeType = in.readInt();
        pageSize = in.readInt();
        pageId = in.readInt();
        level = in.readInt();
        availableBytes = in.readInt();
        int numRecs = in.readInt();
        // keySize depends on the level, which is only known once the header has been read.
        keySize = (level == 0 ? 4 : 2*4)*dimensions;
        // clear resets the budget, and reinserting each record through insert recomputes it, so
        // the availableBytes read above is replaced.
        clear();
        for (int i=0; i<numRecs; i++) {
            RTreeRegion mbr = new RTreeRegion(dimensions);
            for (int d = 0; d < dimensions; d++)
            {
                mbr.low[d] = in.readFloat();
                if (level == 0 && LEAF_RECORDS_POINT_KEYS)
                    mbr.high[d] = mbr.low[d];
                else
                    mbr.high[d] = in.readFloat();
            }
            // Each record gets its own clone of sampleData, so the records do not share one data
            // object.
            IntData data = (IntData) this.sampleData.clone();
            data.read(in);
            insert(new RTreeRecord<IntData>(mbr, data));
        }
        in.close();
        byte_in.close();
    }

    @Override
    protected void write(byte[] page) throws IOException {
        // Records follow the six-int header. Each key writes its low coordinate, plus its high
        // coordinate unless it belongs to a point-keyed leaf, and then the record's data is
        // written.
        ByteArrayOutputStream byte_out = new ByteArrayOutputStream(pageSize);
        DataOutputStream out = new DataOutputStream(byte_out);
        out.writeInt(nodeType);
        out.writeInt(pageSize);
        out.writeInt(pageId);
        out.writeInt(level);
        out.writeInt(availableBytes);
        out.writeInt(records.size());
        for (RTreeRecord<IntData> record : records) {
            for (int i = 0; i < record.mbr.dimensions; i++) {
                out.writeFloat(record.mbr.low[i]);
                if (level != 0 || !LEAF_RECORDS_POINT_KEYS)
                    out.writeFloat(record.mbr.high[i]);
            }
            record.data.write(out);
        }
        out.close();
        byte[] result = byte_out.toByteArray();
        // Only the written prefix is copied into page; the bytes after it keep whatever page
        // already held.
        System.arraycopy(result, 0, page, 0, result.length);
    }
}
