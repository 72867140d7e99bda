/*
 * Stands in for NEUStore's IntData: an int, stored as data or as a key.
 */
package neustore.base;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IntData implements Key<Integer> {
	private static final long serialVersionUID = 1L;
	private int value;

	public IntData(int value) {
		this.value = value;
	}

	public Integer value() {
		return value;
	}

	public int size() {
		return 4;
	}

	public int maxSize() {
		return 4;
	}

	public Object clone() {
		return new IntData(value);
	}

	public void read(DataInputStream in) throws IOException {
		value = in.readInt();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(value);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof IntData && ((IntData) other).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}
}
