/*
 * Stands in for NEUStore's Key: a Data that orders the records of an index.
 */
package neustore.base;

public interface Key<T> extends Data<T>, Comparable<Key<?>> {

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public default int compareTo(Key<?> other) {
		return ((Comparable) value()).compareTo(other.value());
	}
}
