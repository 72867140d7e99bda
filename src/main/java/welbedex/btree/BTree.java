package welbedex.btree;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import neustore.base.DBBuffer;
import neustore.base.DBBufferReturnElement;
import neustore.base.DBIndex;
import neustore.base.Data;
import neustore.base.Key;

import welbedex.dlaesa.Cursor;

/**
 * A B+-tree: leaf pages hold the records (duplicate keys kept) and are linked
 * next/prev; index pages hold the child page ids, leastPage for the leftmost
 * child. Every page comes and goes through the buffer.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class BTree<K extends Key<?>, D extends Data<?>> extends DBIndex {

	/** The page split off below an index page, and its least key */
	private static class Split {
		private Key key;
		private int pageId;
	}

	private K sampleKey;
	private D sampleData;
	private int rootPage;

	public BTree(DBBuffer buffer, String fileName, boolean create, K sampleKey, D sampleData) throws IOException {
		super(buffer, fileName, create);
		this.sampleKey = sampleKey;
		this.sampleData = sampleData;
		if (create) {
			rootPage = allocate();
			writePage(newPage(BTreePage.BTREE_LEAF_TYPE, rootPage, 0));
		}
	}

	private BTreePage newPage(int pageType, int pageId, int level) {
		return new BTreePage(pageType, pageId, level, pageSize, sampleKey,
				pageType == BTreePage.BTREE_LEAF_TYPE ? sampleData : new IdxData(0));
	}

	BTreePage readPage(int pageId) throws IOException {
		DBBufferReturnElement element = buffer.readPage(file, pageId);
		if (element.parsed) {
			return (BTreePage) element.object;
		}
		byte[] bytes = (byte[]) element.object;
		BTreePage page = newPage(ByteBuffer.wrap(bytes).getInt(), pageId, 0);
		page.read(bytes);
		return page;
	}

	private void writePage(BTreePage page) throws IOException {
		buffer.writePage(file, page.pageId, page);
	}

	public void insert(K key, D data) throws IOException {
		Split split = insert(rootPage, key, data);
		if (split != null) {
			BTreePage old = readPage(rootPage);
			BTreePage root = newPage(BTreePage.BTREE_IDX_TYPE, allocate(), old.level + 1);
			root.leastPage = rootPage;
			root.insert(split.key, new IdxData(split.pageId));
			writePage(root);
			rootPage = root.pageId;
		}
	}

	/** Inserts below the page, splitting it where it is full */
	private Split insert(int pageId, Key key, Data data) throws IOException {
		BTreePage page = readPage(pageId);
		if (page.level > 0) {
			Split below = insert(page.searchLessEqual(key), key, data);
			if (below == null) {
				return null;
			}
			key = below.key;
			data = new IdxData(below.pageId);
		}
		Split split = null;
		if (page.isFull(key, data)) {
			split = new Split();
			int pageType = page.level > 0 ? BTreePage.BTREE_IDX_TYPE : BTreePage.BTREE_LEAF_TYPE;
			BTreePage right = newPage(pageType, allocate(), page.level);
			split.pageId = right.pageId;
			split.key = page.moveRecords(right);
			if (page.level > 0) {
				// the least key goes up; its child becomes the right page's leftmost
				right.leastPage = ((IdxData) right.records.getData(0)).value();
				right.records.remove(0);
				right.availableBytes += split.key.size() + 4;
			} else {
				right.next = page.next;
				right.prev = pageId;
				page.next = right.pageId;
				if (right.next != BTreePage.NOPAGE) {
					BTreePage next = readPage(right.next);
					next.prev = right.pageId;
					writePage(next);
				}
			}
			if (key.compareTo(split.key) >= 0) {
				right.insert(key, data);
			} else {
				page.insert(key, data);
			}
			writePage(right);
		} else {
			page.insert(key, data);
		}
		writePage(page);
		return split;
	}

	/** @return the data of a record with an equal key, or null */
	public D search(K key) throws IOException {
		BTreePage page = readPage(rootPage);
		while (page.level > 0) {
			page = readPage(page.searchLessEqual(key));
		}
		return (D) page.search(key);
	}

	/** The leaf where records from the key on may start, and the position before them */
	int[] findForScan(Key key) throws IOException {
		BTreePage page = readPage(rootPage);
		while (true) {
			int pos = page.records.findForScan(key);
			if (page.level == 0) {
				return new int[] { page.pageId, pos };
			}
			page = readPage(pos < 0 ? page.leastPage : ((IdxData) page.records.getData(pos)).value());
		}
	}

	/** @return a cursor over the records from <= key <= to, in key order */
	public Cursor<K, D> query(K from, K to) {
		return scanFromTo(from, to);
	}

	/** @return a cursor over the records from <= key <= to, in key order */
	public BTreeCursor<K, D> scanFromTo(K from, K to) {
		return new BTreeCursor<K, D>(this, from, to);
	}

	/**
	 * @return numBins keys, the first of each of numBins runs of records of equal
	 *         length in key order
	 */
	public ArrayList<K> createEquivDepthStatistics(int numBins) throws IOException {
		BTreePage page = readPage(rootPage);
		while (page.level > 0) {
			page = readPage(page.leastPage);
		}
		ArrayList<K> keys = new ArrayList<K>();
		while (true) {
			for (int i = 0; i < page.numRecs(); i++) {
				keys.add((K) page.getKey(i));
			}
			if (page.next == BTreePage.NOPAGE) {
				break;
			}
			page = readPage(page.next);
		}
		ArrayList<K> bins = new ArrayList<K>();
		for (int i = 0; i < numBins; i++) {
			bins.add(keys.get((int) ((long) i * keys.size() / numBins)));
		}
		return bins;
	}

	@Override
	protected void initIndexHead() {
	}

	@Override
	protected void readIndexHead(byte[] indexHead) {
		rootPage = ByteBuffer.wrap(indexHead).getInt();
	}

	@Override
	protected void writeIndexHead(byte[] indexHead) {
		ByteBuffer.wrap(indexHead).putInt(rootPage);
	}
}
