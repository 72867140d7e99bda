/*
 * Stands in for NEUStore's DBPage: a page that turns itself into bytes and back.
 */
package neustore.base;

import java.io.IOException;

public abstract class DBPage {
	protected int nodeType;
	protected int pageSize;

	public DBPage(int pageType, int pageSize) {
		this.nodeType = pageType;
		this.pageSize = pageSize;
	}

	protected abstract void read(byte[] page) throws IOException;

	protected abstract void write(byte[] page) throws IOException;
}
