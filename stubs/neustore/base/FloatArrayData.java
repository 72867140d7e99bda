/*
 * Stands in for NEUStore's FloatArrayData: a vector of floats, stored with its length.
 */
package neustore.base;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FloatArrayData implements Data<float[]> {
	private static final long serialVersionUID = 1L;
	private float[] value;

	public FloatArrayData(float[] value) {
		this.value = value;
	}

	public float[] value() {
		return value;
	}

	public int size() {
		return 4 + 4 * value.length;
	}

	public int maxSize() {
		return size();
	}

	public Object clone() {
		return new FloatArrayData(value);
	}

	public void read(DataInputStream in) throws IOException {
		value = new float[in.readInt()];
		for (int i = 0; i < value.length; i++) {
			value[i] = in.readFloat();
		}
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(value.length);
		for (float f : value) {
			out.writeFloat(f);
		}
	}
}
