/*
 * Stands in for NEUStore's DBBufferReturnElement: a page as the buffer holds it.
 */
package neustore.base;

public class DBBufferReturnElement {
	/** true: object is the DBPage; false: object is the page's bytes */
	public boolean parsed;
	public Object object;

	public DBBufferReturnElement(boolean parsed, Object object) {
		this.parsed = parsed;
		this.object = object;
	}
}
