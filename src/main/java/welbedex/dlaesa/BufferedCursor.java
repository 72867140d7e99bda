package welbedex.dlaesa;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import neustore.base.DBRuntimeException;

/**
 * Cursor for asynchronous retrieving data from a Cursor. Reading is done in a
 * separate thread while at most 'capacity' results are prefetched. 
 */
public class BufferedCursor<K, D> implements Cursor<K, D>, Runnable {
	
	private Cursor<K, D> cursor;
	private BlockingQueue<Pair<K, D>> buffer;
	private Pair<K, D> current;
	/**
	 * End-of-data marker queued by run() after the last pair; next() returns false once it has
	 * been taken.
	 */
	private Pair<K, D> DONE = new Pair<K, D>(null, null);

	/**
	 * Constructs an asynchronous cursor reading data from the given cursor.
	 * Thread for pre-fetching must be started separately.
	 * @param cursor - data source, already prepared for retrieval 
	 * @param capacity - maximum number of objects fetched into buffer
	 * @see java.lang.Runnable
	 * @see java.lang.Thread 
	 */
	public BufferedCursor(Cursor<K, D> cursor, int capacity) {
		this.cursor = cursor;
		// Capacity bounds the prefetch: run() waits once this many pairs are unread.
		// LinkedBlockingQueue rejects a capacity below 1.
		this.buffer = new LinkedBlockingQueue<Pair<K, D>>(capacity);
	}

	@Override
	public boolean next() {
		try {
			// Blocks until run() supplies a pair or DONE. DONE is queued only once, so calling
			// next() again after false blocks.
			current = buffer.take();
		} catch (InterruptedException e) {
			throw new DBRuntimeException(e);
		}
		return !DONE.equals(current);
	}

	@Override
	public K getKey() {
		return current.key;
	}

	@Override
	public D getData() {
		return current.value;
	}

	@Override
	public void run() {
		while (cursor.next()) { 
			// Key and data are captured now because the source cursor moves on before the consumer
			// reads them.
			Pair<K,D> p = new Pair<K,D>(cursor.getKey(), cursor.getData());
			try {
				buffer.put(p);
			} catch (InterruptedException e) {
				throw new DBRuntimeException(e);
			}
		}
		try {
			// Queued only when the source ends normally.
			buffer.put(DONE);
		} catch (InterruptedException e) {
			throw new DBRuntimeException(e);
		}
	}

}
