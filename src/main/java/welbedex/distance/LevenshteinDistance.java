/*
 * Computes the edit distance between a reference string and other strings, with a cost of 1 for
 * each insert, delete and change. It uses one reused dynamic programming row instead of a full
 * matrix. Each call to distance increments the counter that getCalculations returns.
 */
package welbedex.distance;

import neustore.base.StringData;

public class LevenshteinDistance implements Distance<StringData> {

	private char[] char1;
	private int calculations;

	public LevenshteinDistance() {
	}

	public LevenshteinDistance(StringData reference) {
		this();
		this.initialize(reference);
	}

	@Override
	public void initialize(StringData reference) {
		char1 = reference.value().toCharArray();
	}

	@Override
	public float distance(StringData other) {
		calculations++;
		final char[] char1 = this.char1;
		final char[] char2 = other.value().toCharArray();

		// length of both arrays
		int length1 = char1.length;
		int length2 = char2.length;

		// prefill array with starting row.
		int[] current = new int[length1 + 1];
		for (int i = 0; i <= length1; i++) {
			current[i] = i;
		}
		int left;
		int diag;
		char char2_j;
		// Before row j, current[i] holds the distance from the first i reference characters to the
		// first j-1 characters of other. diag keeps the old value up and to the left, and left
		// holds the new cell just written. For "ab" against "ac" the rows go [0,1,2], [1,0,1],
		// [2,1,1], so the result is 1.
		for (int j = 1; j <= length2; j++) {
			left = j;
			diag = current[0];
			char2_j = char2[j - 1];

			current[0] = j;

			for (int i = 1; i <= length1; i++) {
				left = Math.min(current[i] + COST_INSERT, Math.min(left
						+ COST_DELETE, diag
						+ (char2_j == char1[i - 1] ? 0 : COST_MODIFY)));
				diag = current[i];
				current[i] = left;
			}
		}
		return current[length1];
	}

	@Override
	public int getCalculations() {
		return calculations;
	}

	private static final int COST_INSERT = 1;
	private static final int COST_DELETE = 1;
	private static final int COST_MODIFY = 1;
}
