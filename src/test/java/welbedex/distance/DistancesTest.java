/*
 * Tests the vector and string distances on fixed inputs. A is the origin and B is (3, -4, 1), so
 * each expected vector value follows from the differences 3, 4 and 1.
 */
package welbedex.distance;

import static org.junit.Assert.assertEquals;

import neustore.base.FloatArrayData;
import neustore.base.StringData;

import org.junit.Test;

import uk.ac.shef.wit.simmetrics.similaritymetrics.InterfaceStringMetric;

public class DistancesTest {

	private static final FloatArrayData A = new FloatArrayData(new float[] { 0, 0, 0 });
	private static final FloatArrayData B = new FloatArrayData(new float[] { 3, -4, 1 });

	/**
	 * Sets A as the reference; two calls must agree and must leave getCalculations at 2.
	 */
	private static float distance(Distance<FloatArrayData> distance) {
		distance.initialize(A);
		float d = distance.distance(B);
		assertEquals(d, distance.distance(B), 0);
		assertEquals(2, distance.getCalculations());
		return d;
	}

	@Test
	public void vectorDistances() {
		// L2 is sqrt(9 + 16 + 1); L1 is 3 + 4 + 1 = 8; L5 is (243 + 1024 + 1)^(1/5); Chebyshev is
		// the largest difference, 4.
		assertEquals(Math.sqrt(26), distance(new L2Distance()), 1e-6);
		assertEquals(8, distance(new LXDistance(1)), 1e-5);
		assertEquals(Math.pow(243 + 1024 + 1, 0.2), distance(new LXDistance(5)), 1e-5);
		assertEquals(4, distance(new ChebyshevDistance()), 0);
		float[][] identity = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
		// The identity matrix makes the quadratic form equal L2. Weight 2 on the first dimension
		// alone gives sqrt(2 * 9) = sqrt(18).
		assertEquals(Math.sqrt(26), distance(new QFDistance(A, identity)), 1e-6);
		float[][] weights = { { 2, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };
		assertEquals(Math.sqrt(18), new QFDistance(A, weights).distance(B), 1e-6);
	}

	@Test
	public void stringDistances() {
		LevenshteinWordDistance words = new LevenshteinWordDistance(new StringData(100, "the quick brown fox"));
		// A doubled space between words must not count, so the distance is 0.
		assertEquals(0, words.distance(new StringData(100, "the  quick brown fox")), 0);
		// Replacing "quick" with "slow" and dropping "fox" are two word edits.
		assertEquals(2, words.distance(new StringData(100, "the slow brown")), 0);
		assertEquals(2, words.getCalculations());

		// The similarity is the shorter length over the longer: "ab" against "abcd" gives 0.5, and
		// "wxyz" gives 1. The expected distances of 0.5 and 0 therefore mean distance is 1 minus
		// the similarity.
		InterfaceStringMetric sameLength = (s1, s2) -> Math.min(s1.length(), s2.length()) / (float) Math.max(s1.length(), s2.length());
		SimMetricDistance metric = new SimMetricDistance(sameLength);
		metric.initialize(new StringData(100, "abcd"));
		assertEquals(0.5, metric.distance(new StringData(100, "ab")), 1e-6);
		assertEquals(0, metric.distance(new StringData(100, "wxyz")), 0);
		assertEquals(2, metric.getCalculations());
	}
}
