/*
 * Keeps keys and their data in two parallel array lists in ascending key order, so index i of one
 * list always belongs with index i of the other. One private binary search serves every lookup: it
 * returns either an exact match or, when asked, the largest key below the sought one. Ordered
 * insert, exact find, floor lookup, scan start and removal by key all go through it.
 * insertSequential appends without checking order, so callers must feed it keys that are already
 * ascending.
 */
package welbedex.btree;

import java.util.ArrayList;
import java.util.List;

import neustore.base.Data;
import neustore.base.FloatArrayData;
import neustore.base.FloatData;
import neustore.base.Key;

public class SortedRecordList<K extends Key<?>, D extends Data<?>> {
	private List<K> keys = new ArrayList<K>();
	private List<D> datas = new ArrayList<D>();
	private static final int NO_KEY = -2;

	public void clear() {
		keys.clear();
		datas.clear();
	}

	public int size() {
		return keys.size();
	}

	public K getKey(int index){
		return keys.get(index);
	}
	
	public D getData(int index){
		return datas.get(index);
	}

	private int find(K key, boolean leq) {
		int low = 0;
		int high = size() - 1;
		while (low <= high) {
			int middle = (low + high) / 2;
			int cmp = key.compareTo(keys.get(middle));
			if (cmp == 0) {
				return middle;
			}
			if (cmp < 0) {
				high = middle - 1;
			}
			else {
				low = middle + 1;
			}
		}
		// When the loop ends, high is the index of the largest key below the sought one, or -1 if
		// every key is larger; for example, keys 0,16,42 and key 20 leave high=1.
		if (leq && high >= 0) {
			return high;
		} else {
			return NO_KEY;
		}
	}

	public void insert(K key, D data) {
		int pos = find(key, true);
		// Placing the entry just after its floor keeps the order; with no smaller key it goes
		// first.
		int index = pos == NO_KEY?0:pos+1;
		keys.add(index, key);
		datas.add(index, data);
	}

	public void insertSequential(K key, D data) {
		keys.add(key);
		datas.add(data);
	}

	public D find(K key) {

		int pos = find(key, false);
		if (pos != NO_KEY)
			return datas.get(pos);
		else
			return null;
	}
	
	
	public D findLeq(K key) {
		int pos = find(key, true);
		if (pos != NO_KEY) {
			// float-valued entries are not returned
			if (datas.get(pos) instanceof FloatArrayData | datas.get(pos) instanceof FloatData)
				return null;
			return datas.get(pos);
		}
		else
			return null;
	}
	
	public int findForScan(K key) {
		int pos = find(key, true);
		if (pos == NO_KEY){
			pos = -1;
		}
		// Steps back past any key equal to or above the sought one, so the result is the last
		// index holding a smaller key, or -1.
		while (pos >= 0 && key.compareTo(keys.get(pos)) <= 0) {
			pos--;
		}
		return pos;
	}

	public boolean remove(int index) {
		  keys.remove(index);
    datas.remove(index);
   return true;
  }
	
	public void removeAllFrom(int index) {
	  // fails early if index is out of range
	  keys.get(index);
    int i=keys.size()-1;
    for(;i>=index;i--){
      remove(i);
    }
  }

	public boolean remove(K key) {
		int pos = find(key, false);
		if (pos != NO_KEY)
		  return remove(pos);
		else
			return false;
	}

}
