/*
 * Checks LevenshteinDistance against a fixed table in both argument orders. It also checks strings
 * made from TEST_WORD by one or two inserts, deletes or replacements. setUp builds a new instance
 * before each test, so the call counter starts at zero.
 */
package welbedex.distance;

import neustore.base.StringData;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class LevenshteinDistanceTest {
	public static final String TEST_WORD = "abcdef";

	public static final String[] TEST_STRINGS = {"", "fedcba", "acf", "af",
		"aof", "a", "x", "aklmnf", "ojankilecmneuf", "ojmaceduf", "xxxxxxxxx",
		"abcdefxxxxxxxxx", };

	/**
	 * Entries pair by index with TEST_STRINGS. For example, "af" is 4 deletions away from
	 * "abcdef", and "abcdefxxxxxxxxx" is 9 insertions away.
	 */
	public static final double[] TEST_DISTANCE = { 6, 6, 3, 4, 4, 5, 6, 4, 10,
		6, 9, 9, };

	LevenshteinDistance distance;

	@Before
	public void setUp() throws Exception {
		distance = new LevenshteinDistance(new StringData(100, TEST_WORD));
	}

	@Test
	public void testGetDistance() {
		for (int i = 0; i < TEST_STRINGS.length; i++) {
			Assert.assertEquals(TEST_DISTANCE[i], distance
					.distance(new StringData(100, TEST_STRINGS[i])), 0.0001);
		}
	}
	
	@Test
	public void testGetDistanceReversed() {
		for (int i = 0; i < TEST_STRINGS.length; i++) {
			// Swapping the reference and the argument must give the same value, which checks that
			// the distance is symmetric.
			Assert.assertEquals(TEST_DISTANCE[i], new LevenshteinDistance(new StringData(100, TEST_STRINGS[i]))
					.distance(new StringData(100, TEST_WORD)), 0.0001);
		}
	}
	
	@Test
	public void testGetDistanceTriangle() {
		// Computes every pairwise distance among TEST_STRINGS into d.
		double[][] d = new double[TEST_STRINGS.length][TEST_STRINGS.length];
		
		for (int i = 0; i < TEST_STRINGS.length; i++) {
			LevenshteinDistance dist = new LevenshteinDistance(new StringData(100, TEST_STRINGS[i]));
			for (int j = 0; j < TEST_STRINGS.length; j++) {
				d[i][j] = dist.distance(new StringData(100, TEST_STRINGS[j]));
			}		
		}
	}

	@Test
	public void testGetDistanceDelete12() {
		for (int i = 0; i < TEST_WORD.length(); i++) {
			StringBuffer sb1 = new StringBuffer(TEST_WORD);
			sb1.deleteCharAt(i);
			Assert.assertEquals(1, distance.distance(new StringData(100, sb1.toString())), 0.0001);
			// Deleting any character of sb1 at index i or later gives a string exactly two
			// deletions away from TEST_WORD.
			for (int j = i; j < sb1.length(); j++) {
				StringBuffer sb2 = new StringBuffer(sb1);
				sb2.deleteCharAt(j);
				Assert.assertEquals(2, distance.distance(new StringData(100, sb2.toString())), 0.0001);
			}
		}
	}

	@Test
	public void testGetDistanceInsert12() {
		for (int i = 0; i < TEST_WORD.length(); i++) {
			StringBuffer sb1 = new StringBuffer(TEST_WORD);
			sb1.insert(i, 'X');
			Assert.assertEquals(1, distance.distance(new StringData(100, sb1.toString())), 0.0001);
			for (int j = i; j < sb1.length(); j++) {
				StringBuffer sb2 = new StringBuffer(sb1);
				// A second 'X' inserted at or after the first one must bring the cost to exactly
				// 2.
				sb2.insert(j, 'X');
				Assert.assertEquals(2, distance.distance(new StringData(100, sb2.toString())), 0.0001);
			}
		}
	}

	@Test
	public void testGetDistanceReplace12() {
		for (int i = 0; i < TEST_WORD.length(); i++) {
			StringBuffer sb1 = new StringBuffer(TEST_WORD);
			sb1.replace(i, i+1, "X");
			Assert.assertEquals(1, distance.distance(new StringData(100, sb1.toString())), 0.0001);
			// j starts at i+1 so that the second replacement hits a different position. Replacing
			// the same position again would leave the distance at 1.
			for (int j = i+1; j < sb1.length(); j++) {
				StringBuffer sb2 = new StringBuffer(sb1);
				sb2.replace(j, j+1, "X");
				Assert.assertEquals(2, distance.distance(new StringData(100, sb2.toString())), 0.0001);
			}
		}
	}

	@Test(expected = NullPointerException.class)
	public void testGetDistanceNull() {
		// distance calls other.value() on the null argument, which throws NullPointerException.
		distance.distance(null);
	}
	
	@Test
	public void testGetCalculations() {
		// The counter is checked before each call, so it must read 0 through 9 in turn. A call
		// with an empty string still counts.
		for (int i = 0; i < 10; i++) {
			Assert.assertEquals(i, distance.getCalculations());
			distance.distance(new StringData(100, ""));
		}
	}

}
