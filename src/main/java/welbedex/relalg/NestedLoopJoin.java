/*
 * Block nested-loop join on int values. Each pass loads up to reservoirSz outer values into an
 * IntHash and scans the whole inner cursor, marking outer values that also appear there. It then
 * keeps the marked values and clears the hash before the next batch. The inner cursor is rescanned
 * for every batch until the outer cursor runs out.
 */
package welbedex.relalg;

import java.io.IOException;
import java.util.Map;

import neustore.base.Data;
import neustore.base.IntData;

import welbedex.btree.BTreeCursor;

public class NestedLoopJoin {

	private BTreeCursor outer;
	private BTreeCursor inner;

	public NestedLoopJoin (BTreeCursor o, BTreeCursor i) {
		this.outer = o;
		this.inner = i;
	}

	public Map.Entry next() throws IOException {
		return null;
		
	}

	public void execute() {
		Data o;
		Data i;
		int progressCounter = 0, progressCounter2 = 0;
		int outCount;
		int reservoirSz = 10000;
		// Sized for 10000 values over 11 blocks, which is 1090 slots per block.
		IntHash joinHash = new IntHash(11, reservoirSz);
		boolean last = false;
		while (!last) {
			for (outCount = 0; outCount < reservoirSz; outCount++) {
				if (!outer.next()) {
					last = true;
					break;
				}
				o = outer.getData();
				
				joinHash.add(((IntData)o).value());
			}
			while (true) {
				if (!inner.next()) {
					break;
				}
				i = inner.getData();
				
				if (++progressCounter == 1000000) {
					progressCounter2 ++;
					progressCounter = 0;
				}
				
				joinHash.markIfPresent(((IntData)i).value());
			}
			joinHash.keepMarked();
			joinHash.clear();
			// Rewinds the inner cursor so the next outer batch is compared against all inner rows.
			inner.startRescan();
		}
		
	}
}
