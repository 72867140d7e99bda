/*
 * Stands in for NEUStore's DoubleKey: a double key.
 */
package neustore.base;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DoubleKey implements Key<Double> {
	private static final long serialVersionUID = 1L;
	private double value;

	public DoubleKey(double value) {
		this.value = value;
	}

	public Double value() {
		return value;
	}

	public int size() {
		return 8;
	}

	public int maxSize() {
		return 8;
	}

	public Object clone() {
		return new DoubleKey(value);
	}

	public void read(DataInputStream in) throws IOException {
		value = in.readDouble();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeDouble(value);
	}
}
