/*
 * Stands in for NEUStore's IntKey: an int key.
 */
package neustore.base;

public class IntKey extends IntData {
	private static final long serialVersionUID = 1L;

	public IntKey(int value) {
		super(value);
	}

	@Override
	public Object clone() {
		return new IntKey(value());
	}

	@Override
	public String toString() {
		return "IntKey[value=" + value() + "]";
	}
}
