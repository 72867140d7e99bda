/*
 * Set of ints spread over nPartitions chains of IntHashBlock. Each value goes to block value %
 * nBlocks, so equal values always meet in the same block.
 */
package welbedex.relalg;

public class IntHash {

	private int blockSize;
	private int nBlocks;
	private IntHashBlock[] blocks;
	
	public IntHash (int nPartitions, int nValues) {
		nBlocks = nPartitions;
		// Integer division happens first. For example, 10000 values over 11 partitions gives 909,
		// times 1.2 gives 1090 slots per block, with a floor of 100.
		blockSize = (int)(1.2 * (float)(nValues / nPartitions));
		if (blockSize < 100) blockSize =100;
		blocks = new IntHashBlock [nBlocks];
		for (int i = 0; i < nBlocks; ++i)
			blocks[i] = new IntHashBlock(blockSize);
	}
	
	public IntHashBlock getBlock (int i) {
		if (i >=0 && i<nBlocks) {
			return blocks [i]; 
		} else {
			return null;
		}
	}
	
	public void clear() {
		for (int i = 0; i< nBlocks; i++) {
			blocks[i].clear();
		}
	}
	
	public void add(int i) {
		// A negative value gives a negative remainder here and indexes outside the array.
		IntHashBlock block = blocks[i%nBlocks];
		block.add(i);
	}
	
	public void markIfPresent(int i) {
		blocks[i%nBlocks].markIfPresent(i);
	}
	
	public void keepMarked() {
		for (int i = 0; i < nBlocks; i++) {
			blocks[i].keepMarked();
		}
	}
	
	public int size() {
		int sz = 0;
		for (int i = 0; i < nBlocks; i++) {
			sz += blocks[i].nRecs();
		}
		return sz;
	}
	
	public void debug() {
		System.out.println("IntHash.debug nBlocks="+nBlocks);
		for (int i = 0; i < nBlocks; i++)
			blocks[i].debug();
	}
}
