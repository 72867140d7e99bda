package welbedex.btree;

import java.io.IOException;

import neustore.base.DBRuntimeException;
import neustore.base.Data;
import neustore.base.Key;

import welbedex.dlaesa.Cursor;

/**
 * Cursor over the records of a BTree with from <= key <= to, in key order,
 * walking the leaves by their next links.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class BTreeCursor<K extends Key<?>, D extends Data<?>> implements Cursor<K, D> {
	private BTree<K, D> tree;
	private K from;
	private K to;
	private BTreePage page; // null until the scan starts
	private int pos;

	BTreeCursor(BTree<K, D> tree, K from, K to) {
		this.tree = tree;
		this.from = from;
		this.to = to;
	}

	@Override
	public boolean next() {
		try {
			if (page == null) {
				int[] start = tree.findForScan(from);
				page = tree.readPage(start[0]);
				pos = start[1];
			}
			pos++;
			while (pos >= page.numRecs()) {
				if (page.next == BTreePage.NOPAGE) {
					return false;
				}
				page = tree.readPage(page.next);
				pos = 0;
			}
		} catch (IOException e) {
			throw new DBRuntimeException(e);
		}
		return page.getKey(pos).compareTo(to) <= 0;
	}

	@Override
	public K getKey() {
		return (K) page.getKey(pos);
	}

	@Override
	public D getData() {
		return (D) page.records.getData(pos);
	}

	/** Starts the same range again */
	public void startRescan() {
		page = null;
	}
}
