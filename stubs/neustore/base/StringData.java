/*
 * Stands in for NEUStore's StringData: a string of at most maxLength characters.
 */
package neustore.base;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StringData implements Data<String> {
	private static final long serialVersionUID = 1L;
	private int maxLength;
	private String value;

	public StringData(int maxLength, String value) {
		this.maxLength = maxLength;
		this.value = value;
	}

	public String value() {
		return value;
	}

	public int size() {
		return 4 + 2 * value.length();
	}

	public int maxSize() {
		return 4 + 2 * maxLength;
	}

	public Object clone() {
		return new StringData(maxLength, value);
	}

	public void read(DataInputStream in) throws IOException {
		char[] chars = new char[in.readInt()];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = in.readChar();
		}
		value = new String(chars);
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(value.length());
		out.writeChars(value);
	}
}
