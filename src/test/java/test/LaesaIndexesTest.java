/*
 * Checks the LAESA indexes that AbstractTest builds against answers computed here by brute force
 * from the same data, pivot and query files. Each test calls build(), which inserts every object
 * and then adds pivots, and then compares what a cursor yields with lower bounds or linear-scan
 * keys worked out directly with L2Distance. setUp reloads the files before each test, and tearDown
 * closes whatever build last stored in the shared test field. Keys are 1-based: key k stands for
 * data.get(k - 1).
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import neustore.base.FloatArrayData;
import neustore.base.IntData;
import neustore.base.IntKey;
import neustore.base.LRUBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import welbedex.btree.BTree;
import welbedex.distance.Distance;
import welbedex.distance.L2Distance;
import welbedex.dlaesa.BufferedCursor;
import welbedex.dlaesa.Cursor;
import welbedex.dlaesa.DistanceCursor;
import welbedex.dlaesa.KnnCursor;
import welbedex.dlaesa.LaesaIndexList;
import welbedex.dlaesa.LaesaRTree;

/** The LAESA indexes, built as AbstractTest builds them, on the shipped NASA data */
public class LaesaIndexesTest {

	/**
	 * The page and buffer sizes serve both the built indexes and the R-tree reopened by hand;
	 * RANGE is the query radius that assertCandidates filters on.
	 */
	private static final int PAGE_SIZE = 1024;
	private static final int BUFFER_PAGES = 16;
	private static final float RANGE = 0.2f;

	/**
	 * Per-test copy of the page size, so a test can enlarge it before calling build.
	 */
	private int pageSize = PAGE_SIZE;
	private List<FloatArrayData> data;
	private List<FloatArrayData> pivotObjects;
	private FloatArrayData query;
	private AbstractTest<FloatArrayData> test;

	@Before
	public void setUp() throws Exception {
		data = TestUtil.readFloatDataFromFile("data/nasa.data");
		pivotObjects = TestUtil.readFloatDataFromFile("data/nasa.pivot");
		query = TestUtil.readFloatDataFromFile("data/nasa.query").get(0);
	}

	@After
	public void tearDown() throws Exception {
		// Relies on build having stored an AbstractTest; every test here calls build.
		test.close();
	}

	/** Indexes of the given type on the first pivots, filled with the data */
	private AbstractTest<FloatArrayData> build(int indexType, int indexCount) throws Exception {
		test = new AbstractTest<FloatArrayData>();
		// The sample object and the distances to every pivot object go into init. The tests then
		// treat the p-th added pivot as pivotObjects.get(p), which is how lowerBounds pairs them.
		test.init(indexType, pageSize, BUFFER_PAGES, data.get(0), TestUtil.createDistances(pivotObjects, L2Distance.class));
		for (FloatArrayData object : data) {
			test.insert(object);
		}
		// Pivots are added only after all objects are inserted, so each addPivot has to cover the
		// existing data.
		for (int i = 0; i < indexCount; i++) {
			test.addPivot();
		}
		return test;
	}

	/** The lower bound of each object on the distances to the pivots from index 'from' to 'to' */
	private Map<Integer, Float> lowerBounds(int from, int to) {
		Map<Integer, Float> bounds = new HashMap<Integer, Float>();
		// This is the LAESA bound, the max over the pivots of |d(pivot, object) - d(pivot,
		// query)|. For example, distances of 0.5 and 0.9 to the object and 0.6 and 0.4 to the
		// query give max(0.1, 0.5) = 0.5, which is outside RANGE. When from == to, every bound
		// stays 0.
		for (int key = 1; key <= data.size(); key++) {
			float bound = 0;
			for (int p = from; p < to; p++) {
				L2Distance pivot = new L2Distance(pivotObjects.get(p));
				bound = Math.max(bound, Math.abs(pivot.distance(data.get(key - 1)) - pivot.distance(query)));
			}
			bounds.put(key, bound);
		}
		return bounds;
	}

	/** Asserts that the cursor gives exactly the objects within range, each once with its lower bound */
	private static void assertCandidates(Map<Integer, Float> bounds, Cursor<IntData, Float> cursor) {
		Map<Integer, Float> found = new HashMap<Integer, Float>();
		while (cursor.next()) {
			// put returns null only for a new key, so a key the cursor yields twice fails here.
			assertEquals(null, found.put(cursor.getKey().value(), cursor.getData()));
		}
		for (Map.Entry<Integer, Float> bound : bounds.entrySet()) {
			if (bound.getValue() <= RANGE) {
				// A candidate within range that the cursor missed makes remove return null, and
				// that null fails when it is unboxed for the comparison.
				assertEquals(bound.getValue(), found.remove(bound.getKey()), 1e-5);
			}
		}
		// Whatever is left was yielded although its bound exceeds RANGE.
		assertTrue(found.toString(), found.isEmpty());
	}

	private static Set<Integer> keys(Cursor<IntData, Float> cursor) {
		// A TreeSet drops repeats and sorts keys, so callers compare key sets only, not order or
		// bounds.
		Set<Integer> keys = new TreeSet<Integer>();
		while (cursor.next()) {
			keys.add(cursor.getKey().value());
		}
		return keys;
	}

	@Test
	public void eachIndexQueriedFromItsPagesGivesTheCandidatesWithinRange() throws Exception {
		int[] indexTypes = { 0, -1, 4 }; // B-tree, heap file, R-tree of 4 pivots
		for (int indexType : indexTypes) {
			// Closes the index from the previous loop pass, because tearDown sees only the last
			// one.
			if (test != null) {
				test.close();
			}
			build(indexType, 1);
			// Flushing the buffer before querying makes the index read its pages back instead of
			// using objects that are still buffered.
			test.buffer.flush(null);
			// For types 0 and -1, max(1, type) is 1, so only pivot 0 counts. Type 4 spans pivots 0
			// to 3.
			assertCandidates(lowerBounds(0, Math.max(1, indexType)), test.indexList.query(query, RANGE));
		}
	}

	@Test
	public void rTreeAnswersTheSameAfterReopening() throws Exception {
		build(4, 1);
		// 49 points a leaf: the 240 objects split the root
		float cost = test.indexList.costOfQuery(query, RANGE);
		// The test expects the cost to be positive and to grow with a tenfold range.
		assertTrue(cost > 0 && cost < test.indexList.costOfQuery(query, 10 * RANGE));
		test.indexList.close();
		// The file exists after close, so LaesaRTree opens it rather than creating it, reading the
		// root from the index head.
		LaesaRTree<FloatArrayData> reopened = new LaesaRTree<FloatArrayData>(new LRUBuffer(BUFFER_PAGES, PAGE_SIZE),
				"data/test_pivot0", TestUtil.createDistances(pivotObjects.subList(0, 4), L2Distance.class));
		assertCandidates(lowerBounds(0, 4), reopened.query(query, RANGE));
		// insert2 returns point.low[0], the distance to pivot 0, so this compares it exactly with
		// delta 0.
		assertEquals(new L2Distance(pivotObjects.get(0)).distance(query), reopened.insert2(new IntKey(999), query), 0);
		reopened.close();
	}

	@Test
	public void rTreeWithALeafRootCostsItsCandidatesAndServesQueryBest() throws Exception {
		pageSize = 8192; // the 240 points fit in the root
		build(4, 1);
		// With a leaf root, the test expects the cost to equal the number of candidates.
		assertEquals(keys(test.indexList.query(query, RANGE)).size(), test.indexList.costOfQuery(query, RANGE), 0);
		Set<Integer> expected = ProgramOutput.linearScan(data, query, RANGE);
		L2Distance distance = new L2Distance(query);
		assertEquals(expected, keys(new DistanceCursor<IntData, FloatArrayData>(test.indexList.query2Best(query, RANGE), test.dataFile, distance, RANGE)));
		// A second index lets queryBest and query2Best choose between two indexes.
		test.addPivot();
		assertEquals(expected, keys(new DistanceCursor<IntData, FloatArrayData>(test.indexList.queryBest(query, RANGE), test.dataFile, distance, RANGE)));
		assertEquals(expected, keys(new DistanceCursor<IntData, FloatArrayData>(test.indexList.query2Best(query, RANGE), test.dataFile, distance, RANGE)));
	}

	@Test
	public void everyFormOfQueryFindsWhatALinearScanFinds() throws Exception {
		// Three B-tree indexes. The test later expects a cost of 3 when the range covers
		// everything, and less at RANGE.
		build(0, 3);
		LaesaIndexList<FloatArrayData> list = test.indexList;
		BTree<IntKey, FloatArrayData> dataFile = test.dataFile;
		L2Distance distance = new L2Distance(query);
		Set<Integer> expected = ProgramOutput.linearScan(data, query, RANGE);
		// Guards against a query so sparse that the set comparisons below would pass trivially.
		assertTrue(expected.size() > 5);

		assertCandidates(lowerBounds(0, 3), list.query(query, RANGE));
		assertEquals(expected, keys(new DistanceCursor<IntData, FloatArrayData>(list.query(query, RANGE), dataFile, distance, RANGE)));
		list.generateStatistics();
		// Two threads serve the parallel query form; the executor is shut down only after all the
		// cursors are drained.
		ExecutorService executor = Executors.newFixedThreadPool(2);
		List<Cursor<IntData, Float>> cursors = new ArrayList<Cursor<IntData, Float>>();
		cursors.add(list.queryBest(query, RANGE));
		cursors.add(list.query2Best(query, RANGE));
		cursors.add(list.queryKBest(query, RANGE, 2));
		cursors.add(list.query(query, RANGE, executor, 2));
		for (Cursor<IntData, Float> cursor : cursors) {
			assertEquals(expected, keys(new DistanceCursor<IntData, FloatArrayData>(cursor, dataFile, distance, RANGE)));
		}
		executor.shutdown();
		assertEquals(3f, list.costOfQuery(query, 100), 0);
		assertTrue(list.costOfQuery(query, RANGE) < 3f);

		// The trailing space in the expected text keeps a count such as 12 from matching 120.
		String counts = ProgramOutput.of(() -> list.queryCountEachIdx(query, RANGE));
		for (int p = 0; p < 3; p++) {
			int count = 0;
			for (float bound : lowerBounds(p, p + 1).values()) {
				count += bound <= RANGE ? 1 : 0;
			}
			assertTrue(counts.contains("pivot=" + p + " count=" + count + " "));
		}
	}

	@Test(timeout = 10000)
	public void bufferedCursorEndsWhenItsBufferIsFull() throws Exception {
		// The capacity is exactly the candidate count. The loop waits until the producer thread
		// blocks or ends before draining, and the timeout stops a hang.
		build(-1, 1);
		Set<Integer> candidates = keys(test.indexList.query(query, RANGE));
		BufferedCursor<IntData, Float> cursor = new BufferedCursor<IntData, Float>(test.indexList.query(query, RANGE), candidates.size());
		Thread producer = new Thread(cursor);
		producer.start();
		while (producer.isAlive() && producer.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		assertEquals(candidates, keys(cursor));
	}

	@Test
	public void knnCursorGivesTheNearestInOrder() throws Exception {
		build(0, 2);
		int k = 3;
		// The range is widened to 0.3 so that at least k objects are likely to lie within it.
		float range = 1.5f * RANGE;
		L2Distance distance = new L2Distance(query);
		List<Float> nearest = new ArrayList<Float>();
		for (FloatArrayData object : data) {
			nearest.add(distance.distance(object));
		}
		// All distances are sorted ascending, so the first k entries are the expected answers in
		// order.
		nearest.sort(null);
		Cursor<IntData, Float> cursor = new KnnCursor<IntData, FloatArrayData>(test.indexList.query(query, range), test.dataFile, distance, range, k);
		for (int i = 0; i < k; i++) {
			assertTrue(cursor.next());
			// Compares Float objects, so the reported distance must match exactly.
			assertEquals(nearest.get(i), cursor.getData());
			assertEquals(nearest.get(i), distance.distance(data.get(cursor.getKey().value() - 1)), 0);
		}
		// The cursor must stop after k results.
		assertTrue(!cursor.next());
	}

	/** The key of the object whose least distance to the pivots is largest */
	private int farthest(List<FloatArrayData> pivots) {
		// Returns the key whose least distance to the pivots is largest. The strict > keeps the
		// smallest key on ties, and the result is 0 for empty data.
		int farthest = 0;
		float farthestDistance = -1;
		for (int key = 1; key <= data.size(); key++) {
			float least = Float.POSITIVE_INFINITY;
			for (FloatArrayData pivot : pivots) {
				least = Math.min(least, new L2Distance(pivot).distance(data.get(key - 1)));
			}
			if (least > farthestDistance) {
				farthest = key;
				farthestDistance = least;
			}
		}
		return farthest;
	}

	@Test
	public void pivotCandidatesAreTheObjectsFarthestFromThePivotsChosenBefore() throws Exception {
		build(0, 2);
		// With no arguments, the candidate is expected to be the object farthest from the two
		// added pivots.
		assertEquals(farthest(pivotObjects.subList(0, 2)), test.indexList.getPivotCandidate().value().intValue());

		Distance<FloatArrayData> distance = new L2Distance(pivotObjects.get(0));
		// The cursor covers every key from 0 to Integer.MAX_VALUE, so all data is considered
		// against pivot 0 alone.
		IntKey candidate = test.indexList.getPivotCandidate(test.dataFile.query(new IntKey(0), new IntKey(Integer.MAX_VALUE)), distance);
		assertEquals(farthest(pivotObjects.subList(0, 1)), candidate.value().intValue());

		List<IntKey> chosen = test.indexList.getPivotCandidate(test.dataFile, distance, 3);
		List<FloatArrayData> before = new ArrayList<FloatArrayData>(pivotObjects.subList(0, 1));
		for (int i = 0; i < chosen.size(); i++) {
			// Each pick must be the farthest from the ones chosen before it. Only the first pick
			// is measured against the reference pivot.
			assertEquals(farthest(before), chosen.get(i).value().intValue());
			if (i == 0) {
				before.clear(); // the first is the farthest from the reference, which is no pivot
			}
			before.add(data.get(chosen.get(i).value() - 1));
		}
	}
}
