/*
 * Loads the vectors of data/nasa.data into a disk B-tree, builds LAESA index lists from the
 * precomputed pivots in data/nasa.pivot, and times range queries for every query vector against
 * them. All structures share one LRU buffer. Each phase flushes that buffer and clears its IO
 * counters before it starts, so each stats entry holds that phase's elapsed milliseconds and IO
 * counts. printStats then averages the entries by label. When the pivot list comes back null,
 * candidate pivots are printed instead and nothing is built.
 */
package test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import neustore.base.FloatArrayData;
import neustore.base.IntData;
import neustore.base.IntKey;
import neustore.base.LRUBuffer;

import welbedex.btree.BTree;
import welbedex.distance.Distance;
import welbedex.distance.L2Distance;
import welbedex.dlaesa.Cursor;
import welbedex.dlaesa.DistanceCursor;
import welbedex.dlaesa.LaesaBTree;
import welbedex.dlaesa.LaesaHeapFile;
import welbedex.dlaesa.LaesaIndex;
import welbedex.dlaesa.LaesaIndexList;
import welbedex.dlaesa.LaesaRTree;
import welbedex.dlaesa.Pair;

public class TestPivotCount {

	private static final String DATA_FILE = "data/nasa";
	/**
	 * Each entry builds a fresh index list and gets its own block of printed stats.
	 */
	private static final int[] PIVOT_COUNTS = {2};

	/**
	 * Not static, so main can override it with the first command-line argument before any index is
	 * built.
	 */
	private int INDEX_TYPE = 0;// 0=LaesaBTree, >0=LaesaRTree with up to INDEX_TYPE pivots each, <0=LaesaHeapFile

	private static final int PAGE_SIZE = 8192;// File block size
	private static final int BUFFER_SIZE = 10000;// Buffer size
	private static final float[] QUERY_RANGE = {0.2f};// Query ranges
	private static final int QUERY_COUNT = 0;
	private static final boolean QUERY_FLUSH = true;
	/**
	 * Used both as the query pool size and as the thread count passed to the index list's query.
	 */
	private static final int QUERY_THREADS = 1;// threads per query

	private List<FloatArrayData> queryStrings;
	private List<FloatArrayData> queryPivots;
	private LRUBuffer buffer;
	private BTree<IntKey, FloatArrayData> dataFile;

	/**
	 * Keys are incremented before insert, so records get keys 1..n. The first record and key 0
	 * serve only as samples for the B-tree constructor.
	 */
	private void readData() throws IOException {
		List<FloatArrayData> fileData = TestUtil.readFloatDataFromFile(DATA_FILE+".data");
		buffer = new LRUBuffer(BUFFER_SIZE, PAGE_SIZE);
		dataFile = new BTree<IntKey, FloatArrayData>(buffer, "data/test", true, new IntKey(0), fileData.get(0));
		int key = 0;
		for (FloatArrayData data : fileData) {
			key++;
			dataFile.insert(new IntKey(key), data);
		}
			queryStrings = TestUtil.readFloatDataFromFile(DATA_FILE+".query");
		queryPivots = TestUtil.readFloatDataFromFile(DATA_FILE+".pivot");
	}

	/**
	 * Asks the index list for 1024 pivot candidates, using L2 distance anchored at record 1, and
	 * prints each candidate's vector.
	 */
	private void printPivots(int pivotCount) throws IOException {
		LaesaIndexList<FloatArrayData> indexList = new LaesaIndexList<FloatArrayData>();
		List<IntKey> pivots = indexList.getPivotCandidate(dataFile, new L2Distance(dataFile.search(new IntKey(1))), 1024);
		for (IntKey key : pivots) {
			FloatArrayData pivot = dataFile.search(key);
			System.out.println(Arrays.toString(pivot.value()));
		}
	}

	/**
	 * Builds one index per pivot, or per group of pivots for the R-tree variant. Each index is
	 * filled on a single-worker executor, so the fill tasks run one after another in submission
	 * order.
	 */
	private LaesaIndexList<FloatArrayData> createIndex(int pivotCount) throws IOException, InterruptedException {
		buffer.flush(null);
		buffer.clearIOs();

		long t1 = System.nanoTime();
		LaesaIndexList<FloatArrayData> indexes = new LaesaIndexList<FloatArrayData>();
		int currentPivot = 0;
		ExecutorService executor = Executors.newFixedThreadPool(1);
		while (currentPivot < pivotCount) {

			LaesaIndex<FloatArrayData> index;
			if (INDEX_TYPE > 0) {
				List<Distance<FloatArrayData>> distances = new ArrayList<Distance<FloatArrayData>>();
				// Example with INDEX_TYPE=4 and pivotCount=10: the groups hold 4, 4 and 2 pivots,
				// and the files are test_pivot4, test_pivot8 and test_pivot10.
				int count = Math.min(INDEX_TYPE, pivotCount-currentPivot);
				while (distances.size() < count) {
					FloatArrayData pivot = queryPivots.get(currentPivot);
					distances.add(new L2Distance(pivot));
					currentPivot++;
				}
				index = new LaesaRTree<FloatArrayData>(buffer, "data/test_pivot" + currentPivot, distances);
			} else {
				FloatArrayData pivot = queryPivots.get(currentPivot);
				Distance<FloatArrayData> distance = new L2Distance(pivot);
				// The file name uses the counter after it is incremented, so the first file is
				// test_pivot1.
				currentPivot++;
				if (INDEX_TYPE == 0) {
					index = new LaesaBTree<FloatArrayData>(buffer, "data/test_pivot" + currentPivot, distance);
				} else {
					index = new LaesaHeapFile<FloatArrayData>(buffer, "data/test_pivot" + currentPivot, distance);
				}
			}
			// Read all to ensure that everything is cached
			executor.execute(new Runnable(){
				@Override
				public void run() {
					// This key range covers every record, because the keys run from 1 to n.
					Cursor<IntKey, FloatArrayData> cursor = dataFile.query(new IntKey(0), new IntKey(Integer.MAX_VALUE));
					while (cursor.next()) {
						index.insert(cursor.getKey(), cursor.getData());
					}
				}
			});

			// The index joins the list before its fill task has run. The list is returned only
			// after awaitTermination, when every queued fill has finished.
			indexes.add(index);
		}
		executor.shutdown();
		executor.awaitTermination(10, TimeUnit.DAYS);
		// Writes the dirty pages, so the measured time includes the index writes.
		buffer.flush(null);
		
		long t2 = System.nanoTime();
		addStats("index_"+pivotCount, t2-t1);
	
		return indexes;
	}

/**
 * The index list yields candidate ids. DistanceCursor then loads each candidate from dataFile and
 * keeps it only if its true L2 distance is within range. The stats record the time, the result
 * count and the number of distance calculations.
 */
private void query(LaesaIndexList<FloatArrayData> index, FloatArrayData query, float range) throws Exception {

		buffer.flush(null);
		buffer.clearIOs();
		
		long t1 = System.nanoTime();

		ExecutorService executor = Executors.newFixedThreadPool(QUERY_THREADS);
		Cursor<IntData, Float> cursor = index.query(query, range, executor, QUERY_THREADS);
		// shutdown only stops new submissions; tasks already submitted for the cursor keep
		// running.
		executor.shutdown();

		Distance<FloatArrayData> distance = new L2Distance(query);
		cursor = new DistanceCursor<IntData, FloatArrayData>(cursor, dataFile, distance, range);

		int count = 0;
	
		while (cursor.next()) {
			count++;
		}
	
		long t2 = System.nanoTime();
		addStats("query_"+range, t2-t1, count, distance.getCalculations());
	}

	private List<Pair<String, long[]>> stats = new ArrayList<Pair<String, long[]>>();

	/**
	 * Index 0 holds milliseconds, the buffer's IO counters follow from index 1, and extra values
	 * start at index 5.
	 */
	private void addStats(String label, long time, long... extra) {
		long[] s = new long[5+extra.length];
		// Nanoseconds become whole milliseconds, for example 3,456,789 ns gives 3.
		s[0] = (int) ((time/1000/1000));
		int[] ios = buffer.getIOs();
		for (int i=0; i<ios.length; i++) {
			s[i+1] = ios[i];
		}
		for (int i=0; i<extra.length; i++) {
			s[i+5] = extra[i];
		}
		stats.add(new Pair<String, long[]>(label, s));
	}

	/**
	 * Sums the entries that share a label, keeping first-seen order, then prints each column
	 * divided by that label's count. For example, two query_0.2 entries of 4 and 6 ms print 5.0.
	 * The list is cleared so the next pivot count starts empty.
	 */
	private void printStats() {
		
		Map<String, long[]> newStats = new LinkedHashMap<String, long[]>();
		Map<String, Integer> newStatsCount = new HashMap<String, Integer>();
		for (Pair<String, long[]> pair : stats) {
			long[] values = pair.value;
			int count = 1;
			
			if(newStats.containsKey(pair.key)) {
				long[] values2 = newStats.get(pair.key);
				// The running total is added into the current entry's own array, and that array
				// becomes the new total.
				for (int i=0; i<values.length; i++) values[i] += values2[i];
				count += newStatsCount.get(pair.key);
			}
			
			newStats.put(pair.key, values);
			newStatsCount.put(pair.key, count);
		}
		for (String key : newStats.keySet()) {
			int count = newStatsCount.get(key);
			long[] values = newStats.get(key);
			System.out.print(key);
			for (long l : values) {
				System.out.print("\t" + (double) l / count);
			}
			System.out.println();
		}
		stats.clear();
	}

	public static void main(String[] args) throws Exception {
		TestPivotCount t = new TestPivotCount();
		if (args.length > 0) {
			t.INDEX_TYPE = Integer.parseInt(args[0]);
		}
		TestUtil.deleteFiles();
		t.readData();
		// Without pivots, prints candidates and exits before any index is built.
		if (t.queryPivots == null) {
			t.printPivots(1024);
			return;
		}
		for (int pivotCount : PIVOT_COUNTS) {
			LaesaIndexList<FloatArrayData> index = t.createIndex(pivotCount);
			for (float range : QUERY_RANGE) {
				for (FloatArrayData query : t.queryStrings) {
					t.query(index, query, range);
				}
			}
			t.printStats();
			index.close();
		}
		t.dataFile.close();
	}

}
