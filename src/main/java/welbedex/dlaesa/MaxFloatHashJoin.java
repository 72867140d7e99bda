package welbedex.dlaesa;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins two cursors of LAESA candidates on their keys (matched by value): a key
 * comes out once both cursors have given it, with the larger of its two lower
 * bounds. The first cursor is read into a hash table, the second is streamed.
 */
public class MaxFloatHashJoin<K1, D1 extends Float, K2, D2 extends Float> implements Cursor<K2, Float> {
	private Cursor<K1, D1> inner;
	private Cursor<K2, D2> outer;
	private Map<K1, D1> hash;
	private float current;

	public MaxFloatHashJoin(Cursor<K1, D1> inner, Cursor<K2, D2> outer) {
		this.inner = inner;
		this.outer = outer;
	}

	@Override
	public boolean next() {
		if (hash == null) {
			hash = new HashMap<K1, D1>();
			while (inner.next()) {
				hash.put(inner.getKey(), inner.getData());
			}
		}
		while (outer.next()) {
			D1 bound = hash.remove(outer.getKey());
			if (bound != null) {
				current = Math.max(bound, outer.getData());
				return true;
			}
		}
		return false;
	}

	@Override
	public K2 getKey() {
		return outer.getKey();
	}

	@Override
	public Float getData() {
		return current;
	}
}
