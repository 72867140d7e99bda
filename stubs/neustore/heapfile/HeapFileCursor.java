/*
 * Stands in for NEUStore's HeapFileCursor: the records of a HeapFile in insertion order.
 */
package neustore.heapfile;

import java.io.IOException;

import neustore.base.DBRuntimeException;
import neustore.base.Data;
import neustore.base.Key;

import welbedex.dlaesa.Cursor;

public class HeapFileCursor<K extends Key<?>, D extends Data<?>> implements Cursor<K, D> {
	private HeapFile<K, D> heapFile;
	private HeapFile<K, D>.Page page;
	private int pageId;
	private int index = -1;

	HeapFileCursor(HeapFile<K, D> heapFile) {
		this.heapFile = heapFile;
	}

	@Override
	public boolean next() {
		index++;
		while (page == null || index >= page.keys.size()) {
			if (pageId >= heapFile.lastPage) {
				return false;
			}
			try {
				page = heapFile.readPage(++pageId);
			} catch (IOException e) {
				throw new DBRuntimeException(e);
			}
			index = 0;
		}
		return true;
	}

	@Override
	public K getKey() {
		return page.keys.get(index);
	}

	@Override
	public D getData() {
		return page.datas.get(index);
	}
}
