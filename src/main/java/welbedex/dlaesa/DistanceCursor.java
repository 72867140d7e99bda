/*
 * Wraps a cursor of candidate keys, looks each key up in a B-tree of records, computes that
 * record's distance and passes on only keys whose distance is within the range limit; getData then
 * reports that computed distance, not the wrapped cursor's value.
 */
package welbedex.dlaesa;

import java.io.IOException;

import neustore.base.DBRuntimeException;
import neustore.base.Data;
import neustore.base.IntData;
import neustore.base.IntKey;
import neustore.base.Key;

import welbedex.btree.BTree;
import welbedex.distance.Distance;

/**
 * Filtering cursor i.e. for data within specified range.
 */
public class DistanceCursor<K extends Key<?>, D extends Data<?>> implements Cursor<K, Float> {

	private Cursor<K, Float> cursor;
	private BTree<IntKey, D> dataFile;
	private Distance<D> distance;
	private float rangeLimit;
	private float currentDistance;
	
	public DistanceCursor(Cursor<K, Float> cursor, BTree<IntKey,D> dataFile,
			Distance<D> distance, float rangeLimit) {
		this.cursor = cursor;
		this.dataFile = dataFile;
		this.distance = distance;
		this.rangeLimit = rangeLimit;
	}

	@Override @SuppressWarnings("unchecked")
	public boolean next() {
		while(cursor.next()) {
			try {
				// The key must be an IntData at runtime; its int value becomes the IntKey used to
				// look up the record.
				D data = dataFile.search(new IntKey(((IntData)getKey()).value()));
				currentDistance = distance.distance(data);
				if(currentDistance <= rangeLimit) return true;
			} catch (IOException e) {
				throw new DBRuntimeException(e);
			}
				
		}
		return false;
	}

	@Override 
	@SuppressWarnings("unchecked")
	public K getKey() {
		return (K) cursor.getKey();
	}

	@Override
	public Float getData() {
		return currentDistance;
	}

}
