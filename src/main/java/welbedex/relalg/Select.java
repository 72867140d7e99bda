/*
 * Package-private range-scan helper taking a BTree and two long bounds, returning a HashSet
 * reference.
 */
package welbedex.relalg;

import java.io.IOException;
import java.util.HashSet;

import welbedex.btree.BTree;

public class Select {
	
	HashSet scanFromTo (BTree bt, long from, long to) throws IOException {
		HashSet tmp = null;
		return tmp;
	}

}
