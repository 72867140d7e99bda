/*
 * An R-tree index whose nodes are pages held through a DBBuffer. An insert descends from the root
 * to a page at the target level, recording the ancestors on the way, then stores the record there
 * and widens the parents' bounding rectangles along that recorded path. A full page is split into
 * a freshly allocated sibling, and the sibling is inserted as an entry one level higher, which can
 * cascade upward and grow a new root. Range queries are served by a cursor that starts at the root
 * page. The record count, root page id and dimensions are kept in the index head.
 */
package welbedex.rtree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import neustore.base.DBBuffer;
import neustore.base.DBBufferReturnElement;
import neustore.base.DBIndex;
import neustore.base.DBRuntimeException;
import neustore.base.IntData;

import welbedex.dlaesa.Cursor;

public class RTree extends DBIndex 
{
    private int rootNode;
    private int numRecs;
    private int dimensions;
    private IntData sampleData;

    public RTree(DBBuffer buffer, String filename, boolean create, int dimensions, IntData sampleData) throws IOException
    {
        super(buffer, filename, create);
        this.sampleData = sampleData;
        this.dimensions = dimensions;
        if (create)
        {
            // On creation an empty level-0 root page is allocated and written; when opening an
            // existing file, the root id comes from readIndexHead instead.
            rootNode = allocate();
            RTreePage rootPage = new RTreePage(RTreePage.RTREE_PAGE, rootNode, 0, pageSize, dimensions, sampleData);
            writePage(rootPage);
        }
    }

    /**
     * Each visited ancestor is pushed, so the head of the deque is the nearest parent; adjustMbrs
     * depends on that order.
     */
    private RTreePage chooseSubtree(RTreeRegion mbr, int level, Deque<RTreePage> path) 
    {
        RTreePage node = readPage(rootNode);
        while (node.level > level)
        {
            path.push(node);
            int childId = node.chooseSubtree(mbr);
            node = readPage(childId);
        }
        return node;
    }

    private void insert(RTreePage node, RTreeRecord<IntData> record, Deque<RTreePage> path)
    {
        if (!node.isFull())
        {
            RTreeRegion nodeMbr = node.getMinimumBoundingRectangle();
            node.insert(record);
            writePage(node);
            // Parents need updating only when the new record enlarged this page's rectangle.
            if (!nodeMbr.contains(record.mbr))
            {
                adjustMbrs(node, path);
            }
        }
        else
        {
            int newPageId = allocate();
            RTreePage newPage = new RTreePage(RTreePage.RTREE_PAGE, newPageId, node.level, pageSize, dimensions, sampleData);
            node.insertSplit(record, newPage);
            adjustMbrs(node, path);
            // When the root splits, a new root one level higher is created and the old root is
            // inserted into it first; because rootNode already points at the new root, the later
            // insertPage(newPage) descends into it.
            if (node.pageId == rootNode)
            {
                rootNode = allocate();
                RTreePage rootPage = new RTreePage(RTreePage.RTREE_PAGE, rootNode, node.level + 1, pageSize, dimensions, sampleData);
                writePage(rootPage);
                insertPage(node);
            }
            writePage(node);
            writePage(newPage);
            insertPage(newPage);
        }
    }
    
    public float costOfQuery(RTreeRegion mbr) {
    	RTreePage root = readPage(rootNode);
    	// The estimate is taken from the root page alone and narrowed to float.
    	return (float) root.findFractionOfOverlaps(mbr);
    }

    /**
     * The loop walks from the nearest parent upward, updating each parent's entry for the child
     * below it. It stops at the first parent whose rectangle did not change, since no ancestor
     * above it can be affected.
     */
    private void adjustMbrs(RTreePage node, Deque<RTreePage> path)
    {
        for (RTreePage childNode : path)
        {
        	// adjust MBR for node in childNode
        	boolean changed = childNode.updateMbr(
        						node.pageId, node.getMinimumBoundingRectangle());
        	if (!changed) {
        		return;		// MBR didn't change so we have finished
        	}
        	else {
        		writePage(childNode);
        		node = childNode;
        	}
        }

    }

    private void insert(RTreeRecord<IntData> record, int level)
    {
        Deque<RTreePage> path = new ArrayDeque<RTreePage>();
        RTreePage node = chooseSubtree(record.mbr, level, path);
        insert(node, record, path);
        // Only leaf-level inserts count as records; page entries added at higher levels after
        // splits do not.
        if (level == 0)
        {
            numRecs++;
        }
    }

    public void insert(RTreeRecord<IntData> record)
    {
        this.insert(record, 0);
    }
    
    private void insertPage(RTreePage page)
    {
        // The page becomes a record whose data is its page id, placed one level above the page
        // itself.
        this.insert(new RTreeRecord<IntData>(page.getMinimumBoundingRectangle(), new IntData(page.pageId)), page.level + 1);
    }

    protected RTreePage readPage(int pageId)
    {
        try
        {
            DBBufferReturnElement page = buffer.readPage(file, pageId);
            // The buffer returns either an already parsed page or raw bytes. Raw bytes are loaded
            // into a new page created with level -1 and then populated by read.
            if (page.parsed)
            {
                return (RTreePage) page.object;
            }
            else
            {
                byte[] pageData = (byte[]) page.object;
                RTreePage result = new RTreePage(RTreePage.RTREE_PAGE, pageId, -1, pageSize, dimensions, sampleData);
                result.read(pageData);
                return result;
            }
        }
        catch (IOException e)
        {
            throw new DBRuntimeException("Error while reading page: " + pageId, e);
        }
    }

    private void writePage(RTreePage page)
    {
        try
        {
            buffer.writePage(file, page.pageId, page);
        }
        catch (IOException e)
        {
            throw new DBRuntimeException("Error while writing page: " + page, e);
        }
    }

    public Cursor<RTreeRegion, IntData> query(RTreeRegion query)
    {
        return new RTreeRangeQueryCursor(this, query, this.rootNode);
    }

    @Override
    protected void initIndexHead() throws IOException
    {
        // Do nothing
    }

    @Override
    protected void readIndexHead(byte[] indexHead) throws IOException
    {
    	System.out.println("RTree.readIndexHead()");
    	DataInputStream in = new DataInputStream(new ByteArrayInputStream(indexHead));
    	// The fields are read in the same order writeIndexHead writes them, each as a 4-byte int.
    	numRecs = in.readInt();
    	rootNode = in.readInt();
    	dimensions = in.readInt();
    }

    @Override
    protected void writeIndexHead(byte[] indexHead) throws IOException
    {
    	ByteArrayOutputStream byte_out = new ByteArrayOutputStream(pageSize);
    	DataOutputStream out = new DataOutputStream(byte_out);
    	out.writeInt(numRecs);
    	out.writeInt(rootNode);
    	out.writeInt(dimensions);
    	out.close();
    	byte[] result = byte_out.toByteArray(); 
    	// Only the 12 serialized bytes are copied to the front of indexHead; the rest of that
    	// buffer is left untouched.
    	System.arraycopy(result, 0, indexHead, 0, result.length);
    }
}
