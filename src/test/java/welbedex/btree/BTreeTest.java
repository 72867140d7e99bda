/*
 * JUnit tests of the B-tree and its pages, with their files in a temporary folder. The first test
 * inserts 600 int keys, far more than a buffer of eight 512-byte pages can hold. It checks point
 * and range lookups, closes the file, reopens it and checks again. The second test stores 600
 * records under only four float keys to check duplicates and equi-depth statistics. The page test
 * writes a BTreePage to bytes and reads it back, and the last two tests run the TestBTreePage and
 * TestBTree programs and check what they print.
 */
package welbedex.btree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import neustore.base.FloatArrayData;
import neustore.base.FloatData;
import neustore.base.IntData;
import neustore.base.IntKey;
import neustore.base.LRUBuffer;
import neustore.base.StringData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import test.ProgramOutput;
import welbedex.dlaesa.Cursor;

public class BTreeTest {

	/**
	 * With over a hundred pages in the file and only eight in the buffer, most lookups find their
	 * page evicted and must rebuild it from the bytes on disk.
	 */
	private static final int PAGE_SIZE = 512;
	private static final int BUFFER_PAGES = 8;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each key's record is 20 floats, all equal to key / 1000; key 250, for example, gives twenty
	 * 0.25s, so every key maps to a distinct vector.
	 */
	private static FloatArrayData object(int key) {
		float[] values = new float[20];
		Arrays.fill(values, key / 1000f);
		return new FloatArrayData(values);
	}

	/** Keys from..to that a query returns, in order */
	private static List<Integer> keys(Cursor<? extends IntData, ?> cursor) {
		List<Integer> keys = new ArrayList<Integer>();
		// Appends the key after each successful next, and leaves the cursor after next has
		// returned false.
		while (cursor.next()) {
			keys.add(cursor.getKey().value());
		}
		return keys;
	}

	/**
	 * Inclusive at both ends: range(50, 120) holds 71 keys, and the list is empty when from > to.
	 */
	private static List<Integer> range(int from, int to) {
		List<Integer> keys = new ArrayList<Integer>();
		for (int key = from; key <= to; key++) {
			keys.add(key);
		}
		return keys;
	}

	/**
	 * Delta 0 is used because the floats are expected back exactly. Key n + 1 must give null. The
	 * range 50..120 must come back complete and in order, and a range from 0 to Integer.MAX_VALUE
	 * must return exactly 1..n. The caller needs n of at least 120.
	 */
	private void assertHolds(BTree<IntKey, FloatArrayData> tree, int n) throws Exception {
		for (int key = 1; key <= n; key++) {
			assertArrayEquals(object(key).value(), tree.search(new IntKey(key)).value(), 0);
		}
		assertNull(tree.search(new IntKey(n + 1)));
		assertEquals(range(50, 120), keys(tree.query(new IntKey(50), new IntKey(120))));
		assertEquals(range(1, n), keys(tree.query(new IntKey(0), new IntKey(Integer.MAX_VALUE))));
	}

	@Test
	public void objectsUnderIntKeysInATreeLargerThanItsBuffer() throws Exception {
		// as AbstractTest fills its data file
		String fileName = new File(folder.getRoot(), "test").getPath();
		LRUBuffer buffer = new LRUBuffer(BUFFER_PAGES, PAGE_SIZE);
		// true starts an empty file; the reopen below passes false to read back what close left.
		BTree<IntKey, FloatArrayData> tree = new BTree<IntKey, FloatArrayData>(buffer, fileName, true, new IntKey(0), object(0));
		int n = 600;
		for (int key = 1; key <= n; key++) {
			tree.insert(new IntKey(key), object(key));
		}
		// five records a leaf: more than a hundred leaves under index pages of several levels
		assertHolds(tree, n);
		// close must run before the reopen, because the flushed pages and the head reach the file
		// only there; after it the file exceeds 100 pages of 512 bytes.
		tree.close();
		assertTrue(new File(fileName).length() > 100 * PAGE_SIZE);

		// A new buffer means nothing cached by the first tree can answer, so every page comes back
		// from the file.
		tree = new BTree<IntKey, FloatArrayData>(new LRUBuffer(BUFFER_PAGES, PAGE_SIZE), fileName, false, new IntKey(0), object(0));
		assertHolds(tree, n);
		tree.insert(new IntKey(n + 1), object(n + 1));
		// The query's upper bound of n + 5 lies past the last key, so only 599, 600 and the newly
		// inserted 601 come back.
		assertEquals(range(n - 1, n + 1), keys(tree.query(new IntKey(n - 1), new IntKey(n + 5))));
	}

	@Test
	public void duplicateKeysAcrossSplits() throws Exception {
		// as LaesaBTree keeps distances: few values, many objects each
		LRUBuffer buffer = new LRUBuffer(BUFFER_PAGES, PAGE_SIZE);
		String fileName = new File(folder.getRoot(), "pivot").getPath();
		BTree<FloatData, IntData> tree = new BTree<FloatData, IntData>(buffer, fileName, true, new FloatData(0), new IntData(0));
		// Keys cycle through 0, 1, 2 and 3, so each key holds 600 / 4 = 150 ids; id 6, for
		// example, goes under key 2.
		int values = 4, n = 600;
		for (int id = 0; id < n; id++) {
			tree.insert(new FloatData(id % values), new IntData(id));
		}
		for (int v = 0; v < values; v++) {
			Cursor<FloatData, IntData> cursor = tree.query(new FloatData(v), new FloatData(v));
			boolean[] seen = new boolean[n];
			int count = 0;
			while (cursor.next()) {
				assertEquals(v, cursor.getKey().value(), 0);
				// seen fails the test if any id is returned twice for one key.
				assertFalse(seen[cursor.getData().value()]);
				seen[cursor.getData().value()] = true;
				count++;
			}
			assertEquals(n / values, count);
			// search may return any id stored under v; id % 4 gives v back for each of them.
			assertEquals(v, tree.search(new FloatData(v)).value() % values);
		}
		// Eight bins over four keys of 150 records each give two bins per key, so bin i is
		// expected to be bounded by i / 2: 0, 0, 1, 1, 2, 2, 3, 3.
		List<FloatData> bins = tree.createEquivDepthStatistics(2 * values);
		assertEquals(2 * values, bins.size());
		for (int i = 0; i < bins.size(); i++) {
			assertEquals(i / 2, bins.get(i).value(), 0);
		}
	}

	@Test
	public void pageRecordsSurviveWriteAndRead() throws Exception {
		BTreePage<IntKey, StringData> page = new TestBTreePage().TestCreate();
		new TestBTreePage().TestInsert(page);
		page.next = 7;
		// delete gives true while the key is present and false once it has gone.
		assertTrue(page.delete(new IntKey(60)));
		assertFalse(page.delete(new IntKey(60)));
		byte[] bytes = new byte[8192];
		page.write(bytes);

		BTreePage<IntKey, StringData> read = new TestBTreePage().TestCreate();
		// fresh receives only the five surviving records, so matching its availableBytes shows
		// that the delete returned the removed record's space.
		BTreePage<IntKey, StringData> fresh = new TestBTreePage().TestCreate();
		read.read(bytes);
		assertEquals(7, read.next);
		assertEquals(page.availableBytes, read.availableBytes);
		String[] names = { "John", "Bill", "Adams", "George", "Jack" };
		int[] keys = { 10, 20, 30, 40, 70 };
		assertEquals(keys.length, read.numRecs());
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], read.getKey(i).value().intValue());
			assertEquals(names[i], read.search(new IntKey(keys[i])).value());
			fresh.insert(new IntKey(keys[i]), new StringData(10, names[i]));
		}
		assertEquals(fresh.availableBytes, page.availableBytes);
	}

	@Test
	public void testBTreePagePrintsGoodLines() throws Exception {
		// Passes on exactly three lines starting with "Good, " and no "Strange" anywhere in the
		// printed output.
		String out = ProgramOutput.of(() -> TestBTreePage.main(new String[0]));
		assertEquals(3, out.split("\nGood, ").length - 1);
		assertFalse(out.contains("Strange"));
	}

	@Test
	public void testBTreeInsertsAndJoins() throws Exception {
		String out = ProgramOutput.of(() -> TestBTree.main(new String[] { "2000" }));
		// (?s) lets .* span lines; the output must end with the partition and probe time lines,
		// each followed by digits.
		assertTrue(out.matches("(?s).*\nInsert time=\\d+\n.*\nJoin partition time=\\d+\nJoin probe time=\\d+\n"));
	}
}
