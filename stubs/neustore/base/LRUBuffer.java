/*
 * Stands in for NEUStore's LRUBuffer: a DBBuffer of at most a given number of pages,
 * the least recently used page leaving first. Safe to use from several threads.
 */
package neustore.base;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRUBuffer extends DBBuffer {

	/** A page of one open index: files match by identity, so a reopened index starts afresh */
	private static class PageKey {
		private final File file;
		private final int pageId;

		PageKey(File file, int pageId) {
			this.file = file;
			this.pageId = pageId;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof PageKey && ((PageKey) other).file == file && ((PageKey) other).pageId == pageId;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(file) * 31 + pageId;
		}
	}

	private static class Entry {
		private Object object; // a DBPage or the page's bytes
		private boolean dirty;
	}

	private final int capacity;
	private final LinkedHashMap<PageKey, Entry> pages = new LinkedHashMap<PageKey, Entry>(16, 0.75f, true);
	private final int[] ios = new int[4];

	public LRUBuffer(int pages, int pageSize) {
		super(pageSize);
		this.capacity = pages;
	}

	@Override
	public synchronized DBBufferReturnElement readPage(File file, int pageId) throws IOException {
		ios[2]++;
		PageKey key = new PageKey(file, pageId);
		Entry entry = pages.get(key);
		if (entry == null) {
			byte[] bytes = new byte[pageSize];
			try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
				raf.seek((long) pageId * pageSize);
				raf.read(bytes);
			}
			ios[0]++;
			entry = put(key, bytes, false);
		}
		return new DBBufferReturnElement(entry.object instanceof DBPage, entry.object);
	}

	@Override
	public synchronized void writePage(File file, int pageId, DBPage page) throws IOException {
		ios[3]++;
		put(new PageKey(file, pageId), page, true);
	}

	private Entry put(PageKey key, Object object, boolean dirty) throws IOException {
		Entry entry = new Entry();
		entry.object = object;
		entry.dirty = dirty;
		pages.put(key, entry);
		Iterator<Map.Entry<PageKey, Entry>> eldest = pages.entrySet().iterator();
		while (pages.size() > capacity) {
			Map.Entry<PageKey, Entry> e = eldest.next();
			writeOut(e.getKey(), e.getValue());
			eldest.remove();
		}
		return entry;
	}

	private void writeOut(PageKey key, Entry entry) throws IOException {
		if (!entry.dirty) {
			return;
		}
		byte[] bytes = new byte[pageSize];
		((DBPage) entry.object).write(bytes);
		try (RandomAccessFile raf = new RandomAccessFile(key.file, "rw")) {
			raf.seek((long) key.pageId * pageSize);
			raf.write(bytes);
		}
		entry.dirty = false;
		ios[1]++;
	}

	private void writeOut(File file, boolean drop) throws IOException {
		for (Iterator<Map.Entry<PageKey, Entry>> it = pages.entrySet().iterator(); it.hasNext();) {
			Map.Entry<PageKey, Entry> e = it.next();
			if (file == null || e.getKey().file == file) {
				writeOut(e.getKey(), e.getValue());
				if (drop) {
					it.remove();
				}
			}
		}
	}

	@Override
	public synchronized void flush(File file) throws IOException {
		writeOut(file, true);
	}

	@Override
	public synchronized void force(File file) throws IOException {
		writeOut(file, false);
	}

	@Override
	public synchronized void clearIOs() {
		for (int i = 0; i < ios.length; i++) {
			ios[i] = 0;
		}
	}

	@Override
	public synchronized int[] getIOs() {
		return ios.clone();
	}
}
