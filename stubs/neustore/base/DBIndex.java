/*
 * Stands in for NEUStore's DBIndex: an index kept in a file of pages through a DBBuffer.
 * Page 0 is the head: the number of pages, then the subclass's head bytes.
 */
package neustore.base;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class DBIndex {
	protected DBBuffer buffer;
	protected File file;
	protected int pageSize;
	private int numPages;

	/**
	 * @param create - true starts an empty file, false reopens what close() left
	 */
	public DBIndex(DBBuffer buffer, String fileName, boolean create) throws IOException {
		this.buffer = buffer;
		this.file = new File(fileName);
		this.pageSize = buffer.pageSize;
		if (create) {
			try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
				raf.setLength(0);
			}
			numPages = 1;
			initIndexHead();
		} else {
			byte[] head = new byte[pageSize];
			try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
				raf.readFully(head);
			}
			numPages = ByteBuffer.wrap(head).getInt();
			readIndexHead(Arrays.copyOfRange(head, 4, pageSize));
		}
	}

	/** @return the id of a new page */
	public synchronized int allocate() {
		return numPages++;
	}

	/** Writes the head and the index's pages to the file */
	public void close() throws IOException {
		byte[] indexHead = new byte[pageSize - 4];
		writeIndexHead(indexHead);
		buffer.flush(file);
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.write(ByteBuffer.allocate(pageSize).putInt(numPages).put(indexHead).array());
		}
	}

	protected abstract void initIndexHead() throws IOException;

	protected abstract void readIndexHead(byte[] indexHead) throws IOException;

	protected abstract void writeIndexHead(byte[] indexHead) throws IOException;
}
