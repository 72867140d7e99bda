package welbedex.rtree;

import java.util.ArrayDeque;
import java.util.Deque;

import neustore.base.IntData;

import welbedex.dlaesa.Cursor;

/**
 * Implements a cursor over a range query for the R*-tree.
 */
public class RTreeRangeQueryCursor implements Cursor<RTreeRegion, IntData>
{
    // The tree to search in.
    private RTree rtree;

    // The query to search with.
    private RTreeRegion query;

    // Nodes that have not been visited and are in the range.
    private Deque<Integer> unvisitedNodes;

    // The current record referenced by the cursor.
    private RTreeRecord<IntData> currentRecord;

    // Records in the range of the query that as not been returned as the current record.
    private Deque<RTreeRecord<IntData>> currentRecords;

    /**
     * Creates a new cursor for a range query over specified rtree with specified query,
     * starting at root node.
     * @param rtree the R*-tree to search in
     * @param query the range query to use
     * @param rootNode the id of the root node of the rtree
     */
    public RTreeRangeQueryCursor(RTree rtree, RTreeRegion query, Integer rootNode)
    {
        // Inner nodes go on the end of unvisitedNodes and are taken from the front, so nodes are
        // visited breadth first.
        this.rtree = rtree;
        this.query = query;
        this.unvisitedNodes = new ArrayDeque<Integer>();
        this.unvisitedNodes.add(rootNode);
        this.currentRecords = new ArrayDeque<RTreeRecord<IntData>>();
        this.currentRecord = null;
    }

    @Override
    public boolean next()
    {
        // A visited node may hold no intersecting records, so the loop continues until a record is
        // found or no nodes remain.
        while(true)
        {
            // If we have not found all the previously visited records - first return those.
            if(!this.currentRecords.isEmpty())
            {
                this.currentRecord = this.currentRecords.pop();
                return true;
            }

            // Otherwise we must continue the search to find more records.

            // If we have no more nodes to visit - we are done.
            else if(this.unvisitedNodes.isEmpty())
            {
                this.currentRecord = null;
                return false;
            }

            // Otherwise we continue the search.

            // Visit the next unvisited node.
            Integer pageId = this.unvisitedNodes.pop();
            RTreePage node = this.rtree.readPage(pageId);
            RTreeRecordList<IntData> records = node.getRecords();

            // Loop through all the records of the node.
            for(RTreeRecord<IntData> record : records)
            // If the record's region intersects the query add it to the current records or unvisited nodes.
            if(RTreeRegion.intersects(this.query, record.mbr))
            {
                // If the node is a leaf node it's records can be added to current records.
                if(node.level == 0)
                {
                    // push and pop make matching leaf records come back in reverse of their order
                    // in the node.
                    this.currentRecords.push(record);
                }

                // If the node is not a leaf node it's records should be added to the unvisited node set.
                else
                {
                    // An inner record's data is the page id of its child.
                    this.unvisitedNodes.add(record.data.value());
                } // End check if node is a leaf node.
            } // End loop through node records and check if record intersects query.

            // When this line is reached we can repeat the loop to handle the new unvisited nodes or current records.
        }
    }

    @Override
    public RTreeRegion getKey()
    {
        // Valid only after next() returned true; otherwise currentRecord is null.
        return this.currentRecord.mbr;
    }

    @Override
    public IntData getData()
    {
        return this.currentRecord.data;
    }
}
