/*
 * Stands in for NEUStore's Data: a value that a page stores in bytes.
 */
package neustore.base;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public interface Data<T> extends Serializable {
	public T value();

	/** Bytes this value takes in a page */
	public int size();

	/** Bytes any value of this kind takes at most */
	public int maxSize();

	public Object clone();

	public void read(DataInputStream in) throws IOException;

	public void write(DataOutputStream out) throws IOException;
}
