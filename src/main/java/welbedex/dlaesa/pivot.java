/*
 * Mutable holder pairing an IntKey with its FloatArrayData vector and a Float distance. The
 * distance stays null until setDistance is called.
 */
package welbedex.dlaesa;

import neustore.base.FloatArrayData;
import neustore.base.IntKey;

/**
 * pivot stores an object's key, its data and a distance.
 */
public class pivot {

	public IntKey key;
	public FloatArrayData data;
	public Float distance;
	
	public pivot (IntKey k, FloatArrayData fs) {
		key = k;
		data = fs;
	}
	
	public IntKey getKey() {
		return key;
	}
	
	public FloatArrayData getData() {
		return data;
	}
	
	public Float getDistance() {
		return distance;
	}
	
	public void setDistance(Float d) {
		distance = d;
	}
	
	public void setKey(IntKey k) {
		key = k;
	}
	
	public void setData(FloatArrayData d) {
		data = d;
	}
	
}
