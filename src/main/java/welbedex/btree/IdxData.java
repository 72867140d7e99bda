/*
 * Integer index-entry payload whose clone returns a new IdxData holding the same value.
 */
package welbedex.btree;

import neustore.base.IntData;

@SuppressWarnings("serial")
public class IdxData extends IntData {
	public IdxData(int data) {
		super(data);
	}

	@Override
	public Object clone() {
		return new IdxData(this.value());
	}
}
