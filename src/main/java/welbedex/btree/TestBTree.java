/*
 * Builds two on-disk B-trees that share one LRU buffer and fills each with the number of random
 * records given as the first argument. It then feeds a full scan of both trees into a HashJoin and
 * prints the elapsed milliseconds for inserting, partitioning and probing. testCreate deletes any
 * file left from an earlier run, so each tree starts empty. Both trees must be filled before the
 * join, and they are closed only after probe has run.
 */
package welbedex.btree;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import neustore.base.DBBuffer;
import neustore.base.DoubleKey;
import neustore.base.IntData;
import neustore.base.LRUBuffer;

import welbedex.relalg.HashJoin;

public class TestBTree {
	
	final static int maxStringLength = 100;
	
	/**
	 * The sample key and data are instances of the key and data classes that later inserts into
	 * this tree use.
	 */
	BTree testCreate(DBBuffer buffer, String filename) throws IOException {
		File file = new File(filename); 
		file.delete(); // Begin with an empty database
		DoubleKey sampleKey = new DoubleKey(0);
		IntData sampleData = new IntData(0);
		BTree bt = new BTree(buffer, filename, true, sampleKey, sampleData);
		return bt;
	}

	public static void main(String[] args) throws IOException {

		System.out.println("***** Creating databases *****");
		String filename = "TESTBTREE";
		LRUBuffer buffer = new LRUBuffer(10000, 8192);
		TestBTree test = new TestBTree();
		BTree bt = test.testCreate(buffer, filename);

		// args[0] must hold an integer, or the run stops here before any insert.
		int nRecs = Integer.valueOf(args[0]);
		System.out.println("***** Inserting keys *****");	
		long t0 = System.currentTimeMillis();
		Random key = new Random();
		for (int i=0; i<nRecs; i++) {
			try {
				bt.insert(new DoubleKey(key.nextFloat()), new IntData(i)); // Note: we accept duplicate data			
			} catch (IOException e) {};
		}
		BTree bt2 = test.testCreate(buffer, "TESTBTREE2");
		for (int i=0; i<nRecs; i++) {
			try {
				bt2.insert(new DoubleKey(key.nextFloat()), new IntData(i)); // Note: we accept duplicate data			
			} catch (IOException e) {};
		}
		long t1 = System.currentTimeMillis();
		System.out.println("Insert time="+(t1-t0));

		System.out.println("***** Joining keys *****");
		t0 = System.currentTimeMillis();

		HashJoin myJoin = new HashJoin(1777);
		// Every key from nextFloat lies in [0, 1), so a scan bounded by 0 and 1 reaches each
		// inserted record.
		myJoin.add(bt.scanFromTo(new DoubleKey(0), new DoubleKey(1)), nRecs);
		myJoin.add(bt2.scanFromTo(new DoubleKey(0), new DoubleKey(1)), nRecs);
		myJoin.partition();
		
		t1 = System.currentTimeMillis();
		System.out.println("Join partition time="+(t1-t0));
		myJoin.probe();
		t0 = System.currentTimeMillis();
		System.out.println("Join probe time="+(t0-t1));
		bt.close();
		bt2.close();
	}

}
