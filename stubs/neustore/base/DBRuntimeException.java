/*
 * Stands in for NEUStore's DBRuntimeException: an unchecked storage error.
 */
package neustore.base;

public class DBRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DBRuntimeException() {
	}

	public DBRuntimeException(String message) {
		super(message);
	}

	public DBRuntimeException(Throwable cause) {
		super(cause);
	}

	public DBRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
