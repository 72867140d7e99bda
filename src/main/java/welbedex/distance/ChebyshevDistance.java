/*
 * Measures the largest absolute coordinate difference between the reference vector from initialize
 * and each other vector, counting calls. For example, {1,4} against {3,3} gives max(2,1) = 2.
 */
package welbedex.distance;

import neustore.base.FloatArrayData;

public class ChebyshevDistance implements Distance<FloatArrayData> {
	private float pos[];
	private int calculations;
	
	@Override
	public void initialize(FloatArrayData reference) {
		pos = reference.value();
	}

	@Override
	public float distance(FloatArrayData other) {
		calculations++;
		float[] values = other.value();
		float max = 0;
		for (int i = 0; i < pos.length; i++) {
				max = Math.max(max, Math.abs(pos[i] - values[i]));
		}
		return max;
	}
	
	@Override
	public int getCalculations() {
		return calculations;
	}

}
