/*
 * Stands in for NEUStore's FloatData: a float, stored as data or as a key.
 */
package neustore.base;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FloatData implements Key<Float> {
	private static final long serialVersionUID = 1L;
	private float value;

	public FloatData(float value) {
		this.value = value;
	}

	public Float value() {
		return value;
	}

	public int size() {
		return 4;
	}

	public int maxSize() {
		return 4;
	}

	public Object clone() {
		return new FloatData(value);
	}

	public void read(DataInputStream in) throws IOException {
		value = in.readFloat();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeFloat(value);
	}
}
