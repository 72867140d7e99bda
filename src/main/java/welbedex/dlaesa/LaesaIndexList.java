/*
 * Combines several LaesaIndex members into one index. Inserts, statistics, cost estimates and
 * closing go to every member. A query runs on some or all members and merges their cursors
 * pairwise with MaxFloatHashJoin. queryBest, query2Best and queryKBest use each member's
 * costOfQuery to choose which members to run, and one query overload spreads the members across an
 * executor. The getPivotCandidate methods scan B-tree members or a data file to pick pivot objects
 * by distance.
 */
package welbedex.dlaesa;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import neustore.base.Data;
import neustore.base.FloatData;
import neustore.base.IntData;
import neustore.base.IntKey;

import welbedex.btree.BTree;
import welbedex.distance.Distance;

public class LaesaIndexList<D extends Data<?>> implements LaesaIndex<D>{
	/**
	 * Sorts IdxCost records by ascending cost, so the cheapest member comes first after
	 * Arrays.sort. Equal costs compare as 0.
	 */
	private class IdxCostComparator implements Comparator<IdxCost> {
		@Override
		public int compare(IdxCost i1, IdxCost i2) {
			if (i1.cost < i2.cost) {
				return -1;
			} else if (i1.cost == i2.cost) {
				return 0;
			} else {
				return 1;
			}
		}

	}

	/**
	 * Members are addressed by list position, so the order of add calls fixes the pivot numbers
	 * printed by queryCountEachIdx and the join order in query.
	 */
	private List<LaesaIndex<D>> indexes = new ArrayList<LaesaIndex<D>>();

	public boolean add(LaesaIndex<D> e) {
		return indexes.add(e);
	}

	public int size() {
		return indexes.size();
	}

	@Override
	public void insert(IntKey key, D data) {
		// Every member receives the same key and data, in list order.
		for (LaesaIndex<D> l : indexes) {
			l.insert(key, data);
		}
	}

	/**
	 * Only strictly lower costs replace the best, so ties go to the earliest member. For example,
	 * costs 5, 3, 3 select member 1, and only that member is queried.
	 */
	public Cursor<IntData, Float> queryBest(D query, float range) {
		float bestCost = Float.POSITIVE_INFINITY;
		int bestIdx = -1;
		for (int i = 0; i < size(); i++) {
			float cost = indexes.get(i).costOfQuery(query, range);
			if (cost < bestCost) {
				bestIdx = i;
				bestCost = cost;
			}
		}
		return indexes.get(bestIdx).query(query, range);
	}

	/**
	 * When a new lowest cost appears, the old best moves to second place. For example, costs 4, 2,
	 * 3 give best1=1 and best2=2. With a single member, best2idx stays -1 and that member's cursor
	 * is returned unjoined.
	 */
	public Cursor<IntData, Float> query2Best(D query, float range) {
		int best1idx = -1;
		int best2idx = -1;
		float best1cost = Float.POSITIVE_INFINITY;
		float best2cost = Float.POSITIVE_INFINITY;
		for (int i = 0; i < size(); i++) {
			float cost = indexes.get(i).costOfQuery(query, range);
			if (cost < best1cost) {
				best2idx = best1idx;
				best2cost = best1cost;

				best1idx = i;
				best1cost = cost;
			} else if (cost < best2cost) {
				best2idx = i;
				best2cost = cost;
			}

		}
		Cursor<IntData, Float> cursor = indexes.get(best1idx).query(query, range);
		if (best2idx < 0) return cursor;
		Cursor<IntData, Float> outerCursor = indexes.get(best2idx).query(query, range);

		return new MaxFloatHashJoin<IntData, Float, IntData, Float>(cursor, outerCursor);
	}

	private static class IdxCost {
		public int idx;
		public float cost;
	}

	/**
	 * Sorts all members by estimated cost, queries the k cheapest, and folds their cursors left to
	 * right into nested joins. A k of 1 returns the cheapest member's cursor alone.
	 */
	public Cursor<IntData, Float> queryKBest(D query, float range, int k) {
		IdxCost[] idxCost = new IdxCost[size()];
		for (int i = 0; i < size(); i++) {
			idxCost[i] = new IdxCost();
			idxCost[i].idx = i;
			idxCost[i].cost = indexes.get(i).costOfQuery(query, range);
		}
		Arrays.sort(idxCost, new IdxCostComparator());
		Cursor<IntData, Float> cursor = indexes.get(idxCost[0].idx).query(query, range);
		for (int i = 1; i < k; i++) {
			Cursor<IntData, Float> outerCursor = indexes.get(idxCost[i].idx).query(query, range);

			cursor = new MaxFloatHashJoin<IntData, Float, IntData, Float>(cursor, outerCursor);
		}
		return cursor;
	}

	/**
	 * Drains each member's cursor completely to count its results, and prints the count with the
	 * member's position.
	 */
	public void queryCountEachIdx(D query, float range) {
		for (int i = 0; i < size(); i++) {
			Cursor<IntData, Float> cursor = indexes.get(i).query(query, range);
			int count = 0;
			while (cursor.next()) {
				count++;
			}

			System.out.println("pivot=" + i + " count=" + count + " address=" + indexes.get(i));
		}

	}

	@Override
	public Cursor<IntData, Float> query(D query, float range) {
		Cursor<IntData, Float> cursor = indexes.get(0).query(query, range);
		for (int i = 1; i < indexes.size(); i++) {
			Cursor<IntData, Float> outerCursor = indexes.get(i).query(query, range);

			cursor = new MaxFloatHashJoin<IntData, Float, IntData, Float>(cursor, outerCursor);
		}
		return cursor;
	}

	public Cursor<IntData, Float> query(D query, float range, ExecutorService executor, int threadCount) {
		List<Cursor<IntData, Float>> cursors = new ArrayList<Cursor<IntData, Float>>();
		  // Capping at the member count keeps every thread's group non-empty.
		  threadCount = Math.min(threadCount, indexes.size());
		int currentPivot = 0;
		for (int t = 0; t < threadCount; t++) {
			Cursor<IntData, Float> cursor = indexes.get(currentPivot).query(query, range);
			currentPivot++;

			// spread the indexes as evenly as possible over the threads
			int count = (indexes.size() / threadCount) + ((t < (indexes.size() % threadCount)) ? 1 : 0);
			for (int i = 1; i < count; i++) {

				Cursor<IntData, Float> outerCursor = indexes.get(currentPivot).query(query, range);
				currentPivot++;
				cursor = new MaxFloatHashJoin<IntData, Float, IntData, Float>(cursor, outerCursor);

			}
			// The group's joined cursor is wrapped in a BufferedCursor and handed to the executor,
			// so it is already running while the remaining groups are built.
			BufferedCursor<IntData, Float> bufferedCursor = new BufferedCursor<IntData, Float>(cursor, Integer.MAX_VALUE);
			executor.execute(bufferedCursor);
			cursors.add(bufferedCursor);
		}

		// Buffered cursors are taken in group order and joined on the calling thread.
		Cursor<IntData, Float> cursor = cursors.remove(0);
		while (cursors.size() > 0) {
			Cursor<IntData, Float> outerCursor = cursors.remove(0);
			cursor = new MaxFloatHashJoin<IntData, Float, IntData, Float>(cursor, outerCursor);
		}

		return cursor;
	}

	@Override
	public void close() throws IOException {
		for (LaesaIndex<D> l : indexes) {
			l.close();
		}
		// Emptying the list after closing leaves no closed member reachable.
		indexes.clear();
	}

	public IntKey getPivotCandidate() throws IOException {

		// Every member is cast to LaesaBTree. The candidate set is the data value of every entry
		// in the first member over keys 0 to Float.MAX_VALUE.
		LaesaBTree<?> firstIndex = (LaesaBTree<?>) indexes.get(0);
		Set<Integer> candidates = new HashSet<Integer>();
		Cursor<FloatData, IntData> keyCursor = firstIndex.query(new FloatData(0f), new FloatData(Float.MAX_VALUE));

		while (keyCursor.next()) {
			int key = keyCursor.getData().value();
			candidates.add(key);
		}

		float minDist = Float.NEGATIVE_INFINITY;
		List<Cursor<FloatData, IntData>> cursors = new ArrayList<Cursor<FloatData, IntData>>();
		for (LaesaIndex<D> index : indexes) {
			LaesaBTree<?> bindex = (LaesaBTree<?>) index;
			// Each cursor is advanced to its first entry, and members with no entries are left out
			// of the scan.
			Cursor<FloatData, IntData> cursor = bindex.query(new FloatData(0f), new FloatData(Float.MAX_VALUE));
			if (cursor.next()) {
				minDist = Math.min(minDist, cursor.getKey().value());
				cursors.add(cursor);
			}
		}

		Map<Integer, Float> finalCandidates = new HashMap<Integer, Float>();

		float newMinDist = minDist;
		// In each round, every cursor consumes the entries whose key is at most minDist. For each
		// candidate it records the smallest distance seen, and candidates seen this round are then
		// removed. finalCandidates is cleared every round, so only the last round's entries
		// survive.
		while (candidates.size() > 0) {
			finalCandidates.clear();

			// Walking backwards lets remove(i) drop an exhausted cursor without shifting cursors
			// not yet visited.
			for (int i = cursors.size() - 1; i >= 0; i--) {
				Cursor<FloatData, IntData> cursor = cursors.get(i);

				float dist = cursor.getKey().value();
				while (dist <= minDist) {
					int key = cursor.getData().value();

					if (candidates.contains(key)) {

						if (finalCandidates.containsKey(key)) {
							finalCandidates.put(key, Math.min(dist, finalCandidates.get(key)));
						} else {
							finalCandidates.put(key, dist);
						}
					}

					if(cursor.next() == false){
						cursors.remove(i);
						break;
					}
					dist = cursor.getKey().value();
				}
				// The next threshold is the largest distance at which any cursor stopped.
				newMinDist = Math.max(dist, newMinDist);
			}

			minDist = newMinDist;
			candidates.removeAll(finalCandidates.keySet());
		}

		int maxKey = -1;
		float maxDist = Float.NEGATIVE_INFINITY;

		// Picks the candidate whose recorded distance is largest. maxKey stays -1 when nothing was
		// recorded.
		for (int key : finalCandidates.keySet()) {
			Float dist = finalCandidates.get(key);
			if (dist > maxDist) {
				maxDist = dist;
				maxKey = key;
			}
		}

		return new IntKey(maxKey);
	}

	/**
	 * Farthest-first selection: each round scans the whole data file. After a pivot is chosen,
	 * distance.initialize(maxData) makes the next round measure from it. minDist keeps each key's
	 * smallest distance to the pivots measured so far.
	 */
	public List<IntKey> getPivotCandidate(BTree<IntKey, D> dataFile, Distance<D> distance, int pivotCount) throws IOException {
		List<IntKey> pivots = new ArrayList<IntKey>();

		Map<IntKey, Float> minDist = new HashMap<IntKey, Float>();

		// each round picks the object farthest from the pivots chosen so far
		while (pivots.size() < pivotCount) {
			float maxDist = 0;
			IntKey maxKey = null;
			D maxData = null;
			Cursor<IntKey, D> cursor = dataFile.query(new IntKey(0), new IntKey(Integer.MAX_VALUE));

			while (cursor.next()) {
				System.out.println(cursor.getKey());
				IntKey key = cursor.getKey();
				float dist = distance.distance(cursor.getData());
				// In the first round every key gets infinity in minDist, so the second round's
				// stored value is just the distance to the first pivot.
				if (pivots.size() == 0) {
					minDist.put(key, Float.POSITIVE_INFINITY);
				} else {
					dist = Math.min(dist, minDist.get(key).floatValue());
					minDist.put(key, dist);
				}
				// Only distances strictly above 0 can win. If a round has none, null is added as
				// the pivot.
				if (dist > maxDist) {
					maxDist = dist;
					maxKey = key;
					maxData = cursor.getData();
				}
			}
			pivots.add(maxKey);
			distance.initialize(maxData);

		}
		return pivots;
	}

	/**
	 * Makes one pass over the cursor and returns the key with the largest distance above 0, or
	 * null.
	 */
	public IntKey getPivotCandidate(Cursor<IntKey, D> cursor, Distance<D> distance) throws IOException {
		float maxDist = 0;
		IntKey maxKey = null;
		while (cursor.next()) {
			IntKey key = cursor.getKey();
			float dist = distance.distance(cursor.getData());
			if (dist > maxDist) {
				maxDist = dist;
				maxKey = key;
			}
		}

		return maxKey;
	}

	@Override
	public float costOfQuery(D query, float range) {
		// The estimate is the sum of all member costs, and 0 for an empty list.
		float cost = 0;
		for(int i=0;i<size();i++){
			cost += indexes.get(i).costOfQuery(query, range);
		}
		return cost;
	}

	@Override
	public void generateStatistics() {
		for(int i=0;i<size();i++){
			indexes.get(i).generateStatistics();
		}
	}

	@Override
	public float insert2(IntKey key, D data) {
		return 0;
	}

}
