/*
 * Indexes records by their distance as computed by the Distance object, in a B-tree keyed by that
 * distance with the record id as value. A range query computes the query's own distance d, scans
 * the key interval [d-range, d+range] and wraps the scan so each hit reports the id with the
 * difference between stored distance and d. Cost estimates read an equal-depth histogram that
 * generateStatistics must build first.
 */
package welbedex.dlaesa;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import neustore.base.DBBuffer;
import neustore.base.DBRuntimeException;
import neustore.base.Data;
import neustore.base.FloatData;
import neustore.base.IntData;
import neustore.base.IntKey;

import welbedex.btree.BTree;
import welbedex.distance.Distance;

/**
 * B-Tree providing LaesaIndex features
 */
public class LaesaBTree<D extends Data<?>> extends BTree 
		implements LaesaIndex<D> {
	
	/**
	 * Swaps the B-tree's key and value: the record id becomes the key and the absolute difference
	 * between the stored distance and the query's distance becomes the data.
	 */
	private static class BTreeLowerBoundCursor<K> implements Cursor<K, Float> {
		private Cursor<FloatData, K> cursor;
		private float dist;
		
		public BTreeLowerBoundCursor(Cursor<FloatData, K> cursor, float dist) {
			this.cursor = cursor;
			this.dist = dist;
		}
		
		@Override
		public boolean next() {
			return cursor.next();
		}
		
		@Override
		public K getKey() {
			return cursor.getData();
		}
		
		@Override
		public Float getData() {
			FloatData data = cursor.getKey();
			return Math.abs(data.value() - dist);
		}
		
	}
	
	private Distance<D> distance;
	
	/* Selectivity stats */
	private static int numBins = 30;
	private ArrayList<FloatData> statKeys;
	
	public LaesaBTree(DBBuffer buffer, String fileName, 
			Distance<D> distance) throws IOException {
		// Passes true only when no file of that name exists yet, so an existing file is reused.
		super(buffer, fileName, !new File(fileName).exists(), 
				new FloatData(0), new IntData(0));
		this.distance = distance;
	}

	@Override @SuppressWarnings("unchecked")
	public void insert(IntKey key, D data) {
		float dist = distance.distance(data);
		try {
			insert(new FloatData(dist), new IntData(key.value()));
		} catch (IOException e) {
			throw new DBRuntimeException(e);
		}
	}

	@Override @SuppressWarnings("unchecked")
	public float insert2(IntKey key, D data) {
		float dist = distance.distance(data);
		try {
			super.insert(new IntData(key.value()), new FloatData(dist));
		} catch (IOException e) {
			throw new DBRuntimeException(e);
		}
		return dist;
	}

	@Override @SuppressWarnings("unchecked")
	public Cursor<IntData, Float> query(D query, float range) {
		float dist = distance.distance(query);
		Cursor<FloatData, IntData> cursor = query(new FloatData(dist-range), new FloatData(dist+range));
		return new BTreeLowerBoundCursor<IntData>(cursor, dist);
	}

	@Override
	public float costOfQuery(D query, float range) {
		float dist = distance.distance(query);
		return costOfScan(new FloatData(dist-range), new FloatData(dist+range)); 
	}

	/**
	 * Estimates the selectivity (number of full result set retrieved into memory
	 * between given bounds)  
	 * @param fromKey - included lower limit of data retrieved into memory
	 * @param toKey - limit of data not retrieved into memory 
	 * @return - estimated selectivity 
	 */
	public float costOfScan(FloatData fromKey, FloatData toKey) {
		// lo ends at the last bin boundary below fromKey and hi at the first boundary above toKey,
		// so the result is the fraction of the 30 bins the range touches; e.g. lo 4 and hi 10 give
		// 6/30 = 0.2.
		int lo=0,hi=numBins;
		for(int i=0; i<numBins; i++) {
			if(statKeys.get(i).compareTo(fromKey) < 0) lo=i;
			if(hi==numBins && toKey.compareTo(statKeys.get(i)) < 0) hi=i;
		}
		return (float)(hi-lo)/numBins; 
	}

	@Override @SuppressWarnings("unchecked")
	public void generateStatistics() {
		try {
			statKeys = createEquivDepthStatistics(numBins);
		} catch (IOException e) {
			throw new DBRuntimeException(e);
		}
	}

}
