/*
 * Intersects the int values of up to twenty BTreeCursor inputs. add gives each cursor its own
 * IntHash, and partition drains every cursor into its hash. probe then narrows each partition of
 * input 0 to the values also held by the same partition of every other input, so hashes[0] ends
 * with the common values. Calls must run in the order add, partition, probe, then resultSize.
 */
package welbedex.relalg;

import neustore.base.Data;
import neustore.base.IntData;

import welbedex.btree.BTreeCursor;

public class HashJoin {

	final int maxInputs = 20;
	private BTreeCursor[] inputs;
	private int nInputs;
	
	private int nPartitions;
	private IntHash[] hashes;
	
	public HashJoin(int nPartitions) {
		this.nPartitions = nPartitions;
		inputs = new BTreeCursor [maxInputs];
		nInputs = 0;
		hashes = new IntHash [maxInputs];
	}
	
	public void add(BTreeCursor cursor, int nRecords) {
		// Cursors added after the twentieth are ignored.
		if (nInputs < maxInputs) {
			inputs [nInputs] = cursor;
			hashes [nInputs ++] =new IntHash(nPartitions, nRecords);
		}
	}
	
	public void partition() {
		int progressCounter = 0, progressCounter2 = 0;
		for (int input = 0; input < nInputs; input ++) {
			while (inputs[input].next()) {
				Data data = inputs [input].getData();
				
				// Every input row must be IntData, or the cast throws ClassCastException.
				IntData k = (IntData) data;
				
				hashes [input].add(k.value()); 
				if (++progressCounter == 1000000) {
					progressCounter2 ++;
					progressCounter = 0;
				}
			}
		}
	}
	
	public void probe() {
		for (int i = 0; i < nPartitions; i++) {
			for (int input = 1; input < nInputs; input++) {
				// Marks in input 0's block the values this block holds, then drops the unmarked
				// ones from input 0.
				hashes [input].getBlock(i).intersect(hashes[0].getBlock(i));
			}
		}
	}
	
	public int resultSize () {
		return hashes[0].size();
	}
	
	public void debugResult() {
		hashes[0].debug();
	}
}
