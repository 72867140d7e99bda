/*
 * Stores each record's distance, as computed by the Distance object, in a heap file keyed by
 * record id. A query computes the query's own distance d and scans the whole file, yielding ids
 * whose absolute difference from d is at most the range limit. No statistics are kept and
 * costOfQuery returns 0.
 */
package welbedex.dlaesa;

import java.io.File;
import java.io.IOException;

import neustore.base.DBBuffer;
import neustore.base.DBRuntimeException;
import neustore.base.Data;
import neustore.base.FloatData;
import neustore.base.IntData;
import neustore.base.IntKey;
import neustore.heapfile.HeapFile;

import welbedex.distance.Distance;

public class LaesaHeapFile<D extends Data<?>> extends HeapFile<IntKey, FloatData>
		implements LaesaIndex<D> {
	
	/**
	 * Filters the full scan and converts each IntKey to IntData, reporting the absolute distance
	 * difference as data.
	 */
	private static class HeapFileLowerBoundCursor implements Cursor<IntData,Float> {
		private Cursor<IntKey, FloatData> cursor;
		private float dist;
		private float range;
		
		public HeapFileLowerBoundCursor(Cursor<IntKey, FloatData> cursor, float dist, float range) {
			this.cursor = cursor;
			this.dist = dist;
			this.range = range;
		}
		
		@Override
		public boolean next() {
			while (cursor.next()) {
				// getData reads the row the wrapped cursor now points at, so the filter tests the
				// current row's difference.
				if (getData() <= range) return true;
			}
			return false;
		}
		
		@Override
		public IntData getKey() {
			return new IntData(cursor.getKey().value());
		}
		
		@Override
		public Float getData() {
			FloatData data = cursor.getData();
			return Math.abs(data.value() - dist);
		}
		
	}
	
	private Distance<D> distance;

	public LaesaHeapFile(DBBuffer buffer, String fileName, Distance<D> distance) throws IOException {
		// A new file is requested only when none exists under that name.
		super(buffer, fileName, !new File(fileName).exists(), new IntKey(0), new FloatData(0));
		this.distance = distance;
	}

	@Override
	public void insert(IntKey key, D data) {
		float dist = distance.distance(data);
		try {
			insert(key, new FloatData(dist));
		} catch (IOException e) {
			throw new DBRuntimeException(e);
		}
	}

	@Override
	public float insert2(IntKey key, D data) {
		float dist = distance.distance(data);
		try {
			insert(key, new FloatData(dist));
			return dist;
		} catch (IOException e) {
			throw new DBRuntimeException(e);
		}
	}

	@Override
	public Cursor<IntData,Float> query(D query, float rangeLimit) {
		float dist = distance.distance(query);
		return new HeapFileLowerBoundCursor(fullScan(), dist, rangeLimit);
	}

	@Override
	public float costOfQuery(D query, float range) {
		return 0;
	}

	@Override
	public void generateStatistics() {
		
	}

}
