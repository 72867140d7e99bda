/*
 * Fixed-capacity array of distinct ints with a parallel mark flag per slot. When the array is
 * full, values go to a chained overflow block. Marking followed by keepMarked gives set
 * intersection.
 */
package welbedex.relalg;

public class IntHashBlock {

	private int maxValues;
	private int nValues;
	private int [] values;
	private boolean[] marked;
	private IntHashBlock nxtBlock;
	
	public IntHashBlock(int n)
	{
		maxValues = n;
		nValues = 0;
		values = new int [maxValues];
		marked = new boolean [maxValues];
		nxtBlock = null;
	}

	public void debug() {
		System.out.println("nValues=" + nValues);
		if (nxtBlock != null) {
			System.out.print("overflow block ");
			nxtBlock.debug();
		}
	}

	private int find(int value) {
		for (int pos = 0; pos < nValues; pos++)
			if (values [pos] == value)
				return pos;
		return -1;
	}

	public void add(int value) {
		// find searches only this block's array, so the duplicate check does not reach the
		// overflow chain.
		if (find(value) == -1) {
			if (nValues < maxValues)
			{
				values[nValues++] = value;
			} else if (nxtBlock != null)
				nxtBlock.add(value);
			else {
				nxtBlock = new IntHashBlock(maxValues);
				System.out.println("adding overflow block");
				nxtBlock.add(value);
			}
		}
	}

	public void markIfPresent(int value) {
		int pos = find(value);
		if (pos != -1)
			marked[pos] = true;
		else if (nxtBlock != null)
			nxtBlock.markIfPresent(value);
	}

	/**
	 * Afterwards the argument block keeps only values also found in this block or its overflow
	 * chain.
	 */
	public void intersect(IntHashBlock block) {
		markAllIn(block);
		block.keepMarked();
	}

	// Marks in block every value held by this block and its overflow chain
	private void markAllIn(IntHashBlock block) {
		for (int i = 0; i < nValues; i++) {
			block.markIfPresent(values [i]);
		}
		if (nxtBlock != null) {
			nxtBlock.markAllIn(block);
		}
	}

	public void clear() {
		nValues = 0;
		nxtBlock = null;
	}

	/**
	 * Compacts the marked values to the front in their original order and resets their flags, so
	 * the next intersection starts unmarked.
	 */
	public void keepMarked() {
		int newI = 0;
		for (int i = 0; i < nValues; i++)
			if (marked[i]) {
				marked[i] = false;
				values[newI ++] = values[i];
			}
		nValues = newI;
		if (nxtBlock != null)
			nxtBlock.keepMarked();
	}

	public int nRecs() {
		// Counts recursively down the whole overflow chain.
		return nValues + (nxtBlock == null ? 0 : nxtBlock.nRecs());
	}
	
}
