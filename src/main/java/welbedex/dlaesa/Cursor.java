package welbedex.dlaesa;

/** 
 * Interface for iterator over query results. Intended usage: 
 * <pre>
 * for(Cursor<K,D> c = ...; c.next(); )
 * 	f(c.getKey(), c.getData());
 * </pre> 
 */
public interface Cursor<K,D> {
	/** 
	 * Advances to the next value which is available through
	 * @see #getKey() and @see #getData().
	 * @return - true it at least one next item exists 
	 */
	public boolean next();

	/**
	 * Key of the current item
	 * @return key object. Reading from returned objects leads to undefined behavior.
	 */
	public K getKey();

	/**
	 * Data of the current item
	 * @return data object. Reading from returned objects leads to undefined behavior.
	 */
	public D getData();
}
