package welbedex.btree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import neustore.base.DBPage;
import neustore.base.DBRuntimeException;
import neustore.base.Data;
import neustore.base.Key;

/**
 * A base btree page containing records which are presumed to be sorted. 
 * 
 */

public class BTreePage<K extends Key<?>, D extends Data<?>> extends DBPage {
	protected int pageId; // Id of this page
	protected int level; // level of this page (0 for leaf, > 0 for index pages)
	protected int next; // page id of the next sibling
	protected int prev; // page id of the previous sibling
	protected int leastPage; // page id of the subtree containing the least values (for index pages)
	protected int availableBytes; // number of bytes available
	private boolean writeLocked;
	private boolean readLocked;
	private int nReaders;
	/**
	 * Header of nine 4-byte ints as written by write(): 9 × 4 = 36.
	 */
	protected final int RESERVED = 36;
	// byte size of reserved space incl. nodeType,pageSize,pageId,level,next,prev,
	// leastPage,availableBytes,numRecs
	protected static final int BTREE_LEAF_TYPE = 2;
	protected static final int BTREE_IDX_TYPE = 3;
	protected static final int NOPAGE = -1; // denotes invalid page id.

	private K sampleKey; // a key object of the correct type for the btree
// for cloning
	private D sampleData; // data object of the correct type for the btree (for
// cloning)
	protected SortedRecordList<K, D> records; // Sorted list of records (keys + data)

	public BTreePage(int pageType, int pageId, int level, int pageSize, K sampleKey, D sampleData) {
		super(pageType, pageSize);
		this.pageId = pageId;
		this.level = level;
		this.next = NOPAGE;
		this.prev = NOPAGE;
		this.leastPage = NOPAGE;
		this.availableBytes = pageSize - RESERVED;
		this.sampleKey = sampleKey;
		this.sampleData = sampleData;
		this.records = new SortedRecordList<K, D>();
	}

	/** Return the number of records in the page */
	public int numRecs() {
		return records.size();
	}

	/** Check if the page is full */
	public boolean isFull() {
		// Judged by maximum sizes: a page counts as full once a worst-case entry might not fit,
		// even if a smaller one would.
		if (availableBytes < (sampleKey.maxSize() + sampleData.maxSize())) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Check if a new entry (key+data) will fill the page using no. of available
	 * bytes.
	 */
	public boolean isFull(K key, D data) {
		if (availableBytes < (key.size() + data.size()))
			return true;
		else
			return false;
	}

	/** Insert a new entry in page */
	public void insert(K key, D data) {
		// The exception comes after the record is added, so callers check isFull(key, data) first.
		records.insert(key, data);
		availableBytes -= (key.size() + data.size());
		if (availableBytes < 0) {
			throw new DBRuntimeException();
		}
	}

	/** Search for key and return the associated value of type data. */
	public D search(K key) {
		return records.find(key);
	}

	public K getKey(int i) {
		if (i < records.size())
			return records.getKey(i);
		else
			return null;
	}

	/**
	 * Returns the page id of the page whose key is the largest one less or equal
	 * key
	 */
	public int searchLessEqual(K key) {
		// Only for index pages, whose data are IdxData child page ids. No key at or below key
		// gives null, which routes to leastPage.
		IdxData nxtBlock = (IdxData) records.findLeq(key);

		if (nxtBlock == null) {
			return (leastPage);
		} else {
			return (nxtBlock.value());
		}
	}

	/** removes key from the record list and updates available bytes. */
	public boolean delete(K key) {
		// Fetched first so its size can be credited back; if the key is absent, remove returns
		// false and the null is never touched.
		D data = records.find(key);
		if (records.remove(key)) {
			availableBytes += (key.size() + data.size());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Moves half of the entries from this page to a sibling page
	 * 
	 * @param rightPage Sibling page
	 * @return first key moved to the sibling page
	 * @throws IOException
	 */
	protected K moveRecords(BTreePage<K, D> rightPage) throws IOException {
		// Needs at least one record. With 5 records splitIdx is 2: records 2..4 move and 2 stay.
		// Appending keeps rightPage sorted only if it is empty or holds only smaller keys.
		int maxIdx = numRecs();
		int splitIdx = maxIdx / 2;
		K splitKey = records.getKey(splitIdx);
		// keep track of moved bytes
		int bytesMoved = 0;
		for (int i = splitIdx; i < maxIdx; i++) {
			// use insertSequential to speed up
			rightPage.records.insertSequential(records.getKey(i), records.getData(i));
			bytesMoved += records.getKey(i).size() + records.getData(i).size();
		}
		rightPage.availableBytes -= bytesMoved;
		availableBytes += bytesMoved;
		records.removeAllFrom(splitIdx);
		return splitKey;
	}

	@SuppressWarnings("unchecked")
	protected void read(byte[] page) throws IOException { // Deserialize
		ByteArrayInputStream byteIn = new ByteArrayInputStream(page);
		DataInputStream in = new DataInputStream(byteIn);

		// Order must match write(). nodeType and pageSize are set by the constructor, so they are
		// only skipped here.
		in.readInt(); // skip nodeType
		in.readInt(); // skip pageSize
		pageId = in.readInt(); // read page id
		level = in.readInt(); // read level
		next = in.readInt(); // read next
		prev = in.readInt(); // read prev
		leastPage = in.readInt(); // read leastPage
		availableBytes = in.readInt(); // read availableBytes

		int numRecs = in.readInt(); // read presumed number of records in page
		K rKey;
		D rData;
		records.clear(); // clear list of all records
		for (int i = 0; i < numRecs; i++) {
			// Each record gets its own instance of the samples' concrete types.
			rKey = (K) sampleKey.clone();
			rData = (D) sampleData.clone();
			rKey.read(in);
			rData.read(in);
			records.insertSequential(rKey, rData);
		}
		in.close();
		byteIn.close();
	}

	@SuppressWarnings("unchecked")
	protected void write(byte[] page) throws IOException { // Serialize
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream(pageSize);
		DataOutputStream out = new DataOutputStream(byteOut);

		out.writeInt(nodeType);
		out.writeInt(pageSize);
		out.writeInt(pageId);
		out.writeInt(level);
		out.writeInt(next);
		out.writeInt(prev);
		out.writeInt(leastPage);
		out.writeInt(availableBytes);
		out.writeInt(records.size());
		for (int i = 0; i < numRecs(); i++) {
			records.getKey(i).write(out);
			records.getData(i).write(out);
		}
		byte[] result = byteOut.toByteArray();
		// page must be at least as long as the serialized bytes or arraycopy throws.
		System.arraycopy(result, 0, page, 0, result.length);
		out.close();
		byteOut.close();
	}

	public void debug(boolean debugKeys) {
		System.out.println("pageId=" + pageId);
		System.out.println("pageType=" + nodeType);
		System.out.println("level=" + level);
		System.out.println("next=" + next);
		System.out.println("prev=" + prev);
		System.out.println("leastPage=" + leastPage);
		System.out.println("availableBytes=" + availableBytes);
		System.out.println("numRecs=" + numRecs());
		if (debugKeys) {
			for (int i = 0; i < numRecs(); i++) {
				System.out.println(records.getKey(i).toString());
			}
		}
		System.out.println("");
	}

	/**
	 * Many readers or one writer. An interrupt does not abort the wait; the flag is restored once
	 * the lock is held.
	 */
	public synchronized void getLock(boolean isWrite) {
		boolean interrupted = false;
		while ((writeLocked) || ((isWrite) && (readLocked))) {
			try {
				wait();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		if (isWrite) {
			writeLocked = true;
		} else {
			nReaders++;
			readLocked = true;
		}
	}

	public synchronized void releaseLock() {
		if (writeLocked) {
			writeLocked = false;
		} else {
			nReaders--;
			if (nReaders == 0) {
				readLocked = false;
			}
		}
		// Readers and writers wait on one monitor, so all are woken to recheck their condition.
		notifyAll();
	}

}
