/*
 * Combines several LaesaIndex instances into one index by passing each operation on to every entry
 * of the indexes list. Inserts, statistics and close loop over the list, and costOfQuery adds up
 * the per-index costs. query chains the result cursors of every index, and query2Best chains only
 * the two cheapest ones, with MaxFloatHashJoin in both cases. getPivotCandidate is a separate
 * farthest-first pivot picker over a BTree. It relies on each Distance.initialize call making
 * later distance(x) calls measure from the newest pivot.
 */
package welbedex.dlaesa;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import neustore.base.Data;
import neustore.base.FloatArrayData;
import neustore.base.IntData;
import neustore.base.IntKey;

import welbedex.btree.BTree;
import welbedex.distance.Distance;

import test.LaesaKNN;

public class laesa<D extends Data<?>> implements LaesaIndex<D>{
	
	private List<LaesaIndex<D>> indexes = new ArrayList<LaesaIndex<D>>();
	Map bp, bpToPivots;
	
	public pivot laesaAlgorithm (Map candidateSet, Map<Integer,Map<Integer,Float>> distanceMap, Map pivotSet, FloatArrayData bpData) {
		throw new Error("Unresolved compilation problems: \n\tThe constructor pivot(int, FloatArrayData) is undefined\n\tgq cannot be resolved to a variable\n\tgq cannot be resolved to a variable\n\tit cannot be resolved\n\tThe constructor pivot(Integer, FloatArrayData) is undefined\n\tgq cannot be resolved to a variable\n\tgq cannot be resolved to a variable\n\tThe constructor pivot(Integer, FloatArrayData) is undefined\n");
	}

	/**
	 * Runs the LaesaKNN entry point with the same arguments.
	 */
	public static void main (String args[]) throws Exception {
		LaesaKNN.main(args);
	}
	
	/**
	 * Each round scans all keys and keeps, per key, the smallest distance to any pivot chosen so
	 * far. It then picks the key whose smallest distance is largest. For example, if minDist holds
	 * 5 and the new pivot is 3 away, minDist becomes 3. If no distance exceeds zero in a round,
	 * maxKey stays null and null is appended.
	 */
	public List<IntKey> getPivotCandidate(BTree<IntKey, D> dataFile, Distance<D> distance, int pivotCount) throws IOException {
		// Keys of the selected pivots
		List<IntKey> pivots = new ArrayList<IntKey>();
		// Keep shortest distance to existing pivots for every element
		Map<IntKey, Float> minDist = new HashMap<IntKey, Float>();
		while (pivots.size() < pivotCount) {
			// Find element with longest distance to all pivots
			float maxDist = 0;
			IntKey maxKey = null;
			D maxData = null;
			Cursor<IntKey, D> cursor = dataFile.query(new IntKey(0), new IntKey(Integer.MAX_VALUE));
			while (cursor.next()) {
				IntKey key = cursor.getKey();
				float dist = distance.distance(cursor.getData());
				// Prints progress whenever the Distance object's calculation counter reaches a
				// multiple of 1000.
				if (distance.getCalculations() % 1000 == 0)
					System.out.println(distance.getCalculations());
				// In the first round there is no pivot to compare against, so minDist is seeded
				// with infinity and the raw distance from the Distance's initial reference picks
				// the first pivot.
				if (pivots.size() == 0)
					minDist.put(key, Float.POSITIVE_INFINITY);
				else {
					// Update shortest distance to pivot set
					dist = Math.min(dist, minDist.get(key));
					minDist.put(key, dist);
				}
				if (dist > maxDist) {
					maxDist = dist;
					maxKey = key;
					maxData = cursor.getData();
				}
			}
			System.out.println(maxKey);
			pivots.add(maxKey);
			// Re-centres the Distance on the new pivot, so the next round's min() folds in this
			// pivot's distances.
			distance.initialize(maxData);
		}
		return pivots;
	}
	
	public int size() {
		return indexes.size();
	}
	
	/**
	 *  Insert a single record into every index.
	 */
	@Override
	public void insert(IntKey key, D data) {
		for (LaesaIndex<D> l : indexes)
			l.insert(key, data);
	}
	
	/**
	 * Find the two cheapest indexes for the query and join their results with a MaxFloatHashJoin.
	 */
	public Cursor<IntData, Float> query2Best(D query, float range) {
		// Finds the two lowest costs in one pass. For costs [4, 2, 7], index 0 first becomes best;
		// then 2 pushes it to second and takes first place; 7 beats neither, so best1idx is 1 and
		// best2idx is 0.
		int best1idx = -1, best2idx = -1;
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
		// With a single index there is nothing to join. With no indexes best1idx stays -1 and the
		// get above throws.
		if (best2idx < 0) return cursor;
		Cursor<IntData, Float> outerCursor = indexes.get(best2idx).query(query, range);
		return new MaxFloatHashJoin<IntData, Float, IntData, Float>(cursor, outerCursor);
	}
	
	/**
	 * @return The cost of performing a query (sum over all indexes)
	 */
	@Override
	public float costOfQuery(D query, float range) {
		float cost = 0;
		for (int i = 0; i < size(); i++)
			cost += indexes.get(i).costOfQuery(query, range);
		return cost;
	}
	
	@Override
	public void generateStatistics() {
		for (int i = 0; i < size(); i++)
			indexes.get(i).generateStatistics();
	}
	
	@Override
	public void close() throws IOException {
		for (LaesaIndex<D> l : indexes)
			l.close();
		// Emptying the list makes size() report 0 after closing.
		indexes.clear();
	}
	
	@Override
	public Cursor<IntData, Float> query(D query, float range) {
		// Builds a left-deep chain of joins with index 0 innermost, so the list must hold at least
		// one index.
		Cursor<IntData, Float> cursor = indexes.get(0).query(query, range);
		for (int i = 1; i < indexes.size(); i++) {
			Cursor<IntData, Float> outerCursor = indexes.get(i).query(query, range);
			cursor = new MaxFloatHashJoin<IntData, Float, IntData, Float>(cursor, outerCursor);
		}
		return cursor;
	}
	
	@Override
	public float insert2(IntKey key, D data) {
		return 0;
	}
	
}
