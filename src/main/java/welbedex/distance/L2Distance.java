/*
 * Computes the Euclidean distance from a reference vector to other vectors and counts how many
 * distances were computed. initialize, called directly or through the one-argument constructor,
 * must run before distance.
 */
package welbedex.distance;

import neustore.base.FloatArrayData;

public class L2Distance implements Distance<FloatArrayData> {
	private float pos[];
	private int calculations;

	public L2Distance() {
	}

	public L2Distance(FloatArrayData reference) {
		this.initialize(reference);
	}

	@Override
	public void initialize(FloatArrayData reference) {
		pos = reference.value();
	}

	@Override
	public float distance(FloatArrayData other) {
		calculations++;
		float[] values = other.value();
		float sum = 0;
		// The method sums the squared differences and then takes the root, so {0,0} against {3,4}
		// gives sqrt(9+16) = 5.
		for (int i = 0; i < pos.length; i++) {
			float diff = pos[i] - values[i];
			sum += diff * diff;
		}
		return (float) Math.sqrt(sum);
	}

	@Override
	public int getCalculations() {
		return calculations;
	}

}
