/*
 * Selects the nearest candidates from a wrapped cursor of keys with lower-bound distances. The
 * first next call drains the whole wrapped cursor, sorts by lower bound and, when a distance is
 * given, computes exact distances in that order, keeping at most knnLimit within rangeLimit; later
 * calls step through the resulting list.
 */
package welbedex.dlaesa;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import neustore.base.DBRuntimeException;
import neustore.base.Data;
import neustore.base.IntData;
import neustore.base.IntKey;
import neustore.base.Key;

import welbedex.btree.BTree;
import welbedex.distance.Distance;

/** 
 * Filtering cursor selecting nearest items from the underlying cursor
 */
public class KnnCursor<K extends Key<?>, D extends Data<?>> implements Cursor<K, Float> {

	private Cursor<K, Float> cursor;
	private BTree<IntKey, D> dataFile;
	private Distance<D> distance;
	private float rangeLimit;
	private int knnLimit;
	private List<KeyValue<K, Float>> dataQueue;
	private int currentIndex;
	
	public static class KeyValue<K,D extends Comparable<D>> extends Pair<K,D> 
		implements Comparable<KeyValue<K,D>> {
		public KeyValue(K key, D value) {
			super(key, value);
		}
		@Override
		public int compareTo(KeyValue<K,D> o) {
			return value.compareTo(o.value);
		}
	}
	
	public KnnCursor(Cursor<K, Float> cursor, BTree<IntKey, D> dataFile,
			Distance<D> distance, float rangeLimit, int knnLimit) {
		this.cursor = cursor;
		this.dataFile = dataFile;
		this.distance = distance;
		// Non-positive limits mean no limit: knnLimit becomes Integer.MAX_VALUE, and below
		// rangeLimit becomes positive infinity.
		this.knnLimit = knnLimit > 0? knnLimit : Integer.MAX_VALUE;
		this.rangeLimit = rangeLimit > 0? rangeLimit : Float.POSITIVE_INFINITY;
	}

	@Override
	public boolean next() {
		if(dataQueue == null) {
			fetchData();
			currentIndex = 0;
		} else {
			currentIndex++;
		}
		if(dataQueue.size() > currentIndex) return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	private void fetchData() {
		List<KeyValue<K, Float>> lowQueue = new ArrayList<KeyValue<K,Float>>();
		while(cursor.next()) {
			lowQueue.add(new KeyValue<K, Float>((K) cursor.getKey(), cursor.getData()));
		}
		/* Sort candidates according to lower-bound distance */
		Collections.sort(lowQueue);
		
		if(distance==null) {
			// Without a distance function the k smallest lower bounds are returned unrefined, e.g.
			// 10 candidates with knnLimit 3 give the first 3.
			dataQueue = lowQueue.subList(0, (lowQueue.size()<knnLimit)? lowQueue.size() :  knnLimit);
		} else {
			dataQueue = new ArrayList<KeyValue<K, Float>>();
			
			float lowestUpperBound = rangeLimit;
			for(KeyValue<K, Float> keyDist : lowQueue) {
				// Candidates are sorted by lower bound, so once a lower bound reaches the current
				// k-th best exact distance no later candidate can improve the result and the scan
				// stops.
				if(keyDist.value > rangeLimit || keyDist.value >= lowestUpperBound) break;
				Data<?> data;
				try {
					data = dataFile.search(new IntKey(((IntData)keyDist.key).value()));
				} catch (IOException e) {
					throw new DBRuntimeException(e);
				}
				keyDist.value = distance.distance((D) data);
				if(keyDist.value <= lowestUpperBound) {
					dataQueue.add(keyDist);
					// Keeps the list at knnLimit entries: after re-sorting, the extra worst entry
					// is dropped and the bound tightens to the new k-th distance.
					if(dataQueue.size()>knnLimit) {
						Collections.sort(dataQueue);
						dataQueue.remove(knnLimit);
						lowestUpperBound = dataQueue.get(knnLimit-1).value;
					}					
				}
			}
			Collections.sort(dataQueue);			
		}
	}

	@Override
	public K getKey() {
		return dataQueue.get(currentIndex).key;
	}

	@Override
	public Float getData() {
		return dataQueue.get(currentIndex).value;
	}
}
