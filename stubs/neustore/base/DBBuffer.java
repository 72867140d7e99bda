/*
 * Stands in for NEUStore's DBBuffer: the page buffer between the indexes and their files.
 */
package neustore.base;

import java.io.File;
import java.io.IOException;

public abstract class DBBuffer {
	protected final int pageSize;

	protected DBBuffer(int pageSize) {
		this.pageSize = pageSize;
	}

	/** The page, parsed where the buffer holds it as a DBPage, else its bytes */
	public abstract DBBufferReturnElement readPage(File file, int pageId) throws IOException;

	/** Takes the page into the buffer; it reaches the file when it leaves the buffer or is flushed */
	public abstract void writePage(File file, int pageId, DBPage page) throws IOException;

	/** Writes the changed pages of the file (of every file where null) and drops them from the buffer */
	public abstract void flush(File file) throws IOException;

	/** Writes the changed pages of the file (of every file where null) and keeps them */
	public abstract void force(File file) throws IOException;

	public abstract void clearIOs();

	/** Counts since clearIOs: pages read from files, pages written to files, page reads, page writes */
	public abstract int[] getIOs();
}
