/*
 * Computes a quadratic-form distance sqrt(dᵀMd), where d is the reference vector minus the other
 * vector and M is the transform matrix, counting calls.
 */
package welbedex.distance;

import neustore.base.FloatArrayData;

public class QFDistance implements Distance<FloatArrayData> {

	private float[] pos;
	private float[][] matrix;
	private int calculations;

	public QFDistance() {
	}

	public QFDistance(FloatArrayData reference, float[][] transform) {
		this.initialize(reference, transform);
	}

	/**
	 * This keeps the previous matrix, so after the no-argument constructor the two-argument
	 * initialize must run first.
	 */
	@Override
	public void initialize(FloatArrayData reference) {
		pos = reference.value();
	}
	
	public void initialize(FloatArrayData reference, float[][] transform) {
		pos = reference.value();
		matrix = transform;
	}

	@Override
	public float distance(FloatArrayData other) {
		calculations++;
		float[] values = other.value();
		float sum = 0;
		for (int i = 0; i < pos.length; i++) {
			for (int j = 0; j < values.length; j++) {
				// With the identity matrix only the i == j terms remain, and the result equals the
				// Euclidean distance. A negative sum yields NaN from Math.sqrt.
				float term = (pos[i]-values[i])*(pos[j]-values[j])*matrix[j][i];
				sum += term;
			}
		}
		return (float) Math.sqrt(sum);
	}

	@Override
	public int getCalculations() {
		return calculations;
	}

}
