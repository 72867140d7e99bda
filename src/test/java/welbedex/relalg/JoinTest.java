/*
 * Tests the hash join and the nested-loop join over B-tree cursors. Each input is a fresh B-tree
 * holding consecutive ints as data under random double keys, so a scan over all keys yields every
 * value in random order.
 */
package welbedex.relalg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import neustore.base.DoubleKey;
import neustore.base.IntData;
import neustore.base.LRUBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welbedex.btree.BTree;
import welbedex.btree.BTreeCursor;

public class JoinTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Shared by the trees that one test builds; JUnit makes a new instance, and so a new buffer,
	 * for each test method.
	 */
	private LRUBuffer buffer = new LRUBuffer(100, 8192);

	/** A B-tree of random keys holding the data values from..to, as TestBTree fills it */
	private BTreeCursor<DoubleKey, IntData> scan(String name, int from, int to) throws Exception {
		BTree<DoubleKey, IntData> tree = new BTree<DoubleKey, IntData>(buffer, new File(folder.getRoot(), name).getPath(), true,
				new DoubleKey(0), new IntData(0));
		for (int i = from; i <= to; i++) {
			tree.insert(new DoubleKey(Math.random()), new IntData(i));
		}
		// Math.random returns keys in [0, 1), so a scan from 0 to 1 covers every record.
		return tree.scanFromTo(new DoubleKey(0), new DoubleKey(1));
	}

	@Test
	public void hashJoinCountsTheSharedValuesPastAnOverflowBlock() throws Exception {
		HashJoin join = new HashJoin(2);
		// 100 values a block: 700 values in 2 partitions need overflow blocks
		join.add(scan("a", 0, 699), 10);
		join.add(scan("b", 300, 1200), 10);
		join.partition();
		join.probe();
		// The inputs 0..699 and 300..1200 share 300..699, which is 400 values, each present once
		// on either side.
		assertEquals(400, join.resultSize());
	}

	@Test
	public void nestedLoopJoinRescansTheInnerInput() throws Exception {
		BTreeCursor<DoubleKey, IntData> outer = scan("outer", 0, 50);
		BTreeCursor<DoubleKey, IntData> inner = scan("inner", 25, 75);
		// execute is expected to use up the outer cursor. The inner cursor must still give all 51
		// values 25..75 when read afterwards, and startRescan must make next succeed again.
		new NestedLoopJoin(outer, inner).execute();
		assertFalse(outer.next());
		int count = 0;
		while (inner.next()) {
			count++;
		}
		assertEquals(51, count);
		inner.startRescan();
		assertTrue(inner.next());
	}
}
