/*
 * Computes the Minkowski distance of the given power between a reference vector and other vectors,
 * counting calls. Power 2 matches L2Distance, and power 1 sums the absolute differences.
 */
package welbedex.distance;

import neustore.base.FloatArrayData;

public class LXDistance implements Distance<FloatArrayData> {
	private float[] pos;
	private int calculations;
	private float power;
	
	

	public LXDistance(float power) {
		super();
		this.power = power;
	}



	@Override
	public void initialize(FloatArrayData reference) {
		pos = reference.value();
	}

	@Override
	public float distance(FloatArrayData other) {
		calculations++;
		float[] values = other.value();
		// The sum is kept in double. With power 3, {0,0} against {1,2} gives (1+8)^(1/3) ≈ 2.08.
		double sum = 0;
		for (int i = 0; i < pos.length; i++) {
			double diff = pos[i] - values[i];
			sum += Math.pow(Math.abs(diff),power);
		}
		return (float) Math.pow(sum, (1/power));
	}

	@Override
	public int getCalculations() {
		return calculations;
	}

}
