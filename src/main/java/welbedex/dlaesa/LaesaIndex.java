package welbedex.dlaesa;

import java.io.IOException;

import neustore.base.IntData;
import neustore.base.IntKey;

/**
 * Interface for indexing algorithm with LAESA functionality
 */
public interface LaesaIndex<D> {
	/** Insert data into the filter 
	 * @param key - key of the data object 
	 * @param data - data object 
	 */
	public void insert(IntKey key, D data);

	/** Insert data into the filter, returning the computed distance
	 * @param key - external key, relation tuple pointer to given object
	 * @param data - data object 
	 * @return the distance from the object to the pivot
	 */
	public float insert2(IntKey key, D data);
	
	/** Query the underlying filter implementation
	 * @param query - query object 
	 * @param range - maximum distance to be returned 
	 * @return Cursor of keys candidates at most range away from the query 
	 */
	public Cursor<IntData,Float> query(D query, float range);

	/**
	 * Estimate cost of query
	 * @param query - query object 
	 * @param range - maximum distance to be returned 
	 * @return estimated cost of given range query
	 */
	float costOfQuery(D query, float range);

	/**
	 * Generates selectivity statistics 
	 */
	void generateStatistics();

	/** Closes the filter */
	void close() throws IOException;
}
