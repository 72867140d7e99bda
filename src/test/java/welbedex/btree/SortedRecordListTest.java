/*
 * Unit tests for SortedRecordList. Each test starts from a list filled by ordered insert with
 * eight int keys, running from the smallest to the largest int, each paired with the string data
 * "t" followed by the key. The tests check size and clearing, index access, ordered versus
 * appended insertion, exact and floor lookups, the scan-start index and the three removal paths.
 */
package welbedex.btree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import neustore.base.IntKey;
import neustore.base.StringData;

import org.junit.Before;
import org.junit.Test;

public class SortedRecordListTest {
	
	SortedRecordList<IntKey, StringData> sortedList;
	/**
	 * Already ascending, so after setUp index i holds TEST_KEYS[i]; the int extremes test ordering
	 * at both ends of the range.
	 */
	public static final int[] TEST_KEYS = {Integer.MIN_VALUE,-300,-1,0,1,16,42,Integer.MAX_VALUE};


	@Before
	public void setUp() throws Exception {
		this.sortedList = new SortedRecordList<IntKey, StringData>();
		for(int key: TEST_KEYS){
			this.sortedList.insert(new IntKey(key), new StringData(255, "t"+key));
		}
	}

	@Test
	public void testClear() {
		this.sortedList.clear();
		assertEquals(0, this.sortedList.size());
	}

	@Test
	public void testSize() {
		assertEquals(TEST_KEYS.length, this.sortedList.size());
	}

	@Test
	public void testGetKey() {
		for(int i=0;i<TEST_KEYS.length;i++){
			assertEquals(TEST_KEYS[i], this.sortedList.getKey(i).value().intValue());
		}
	}
	
	@Test
	public void testGetData() {
		for(int i=0;i<TEST_KEYS.length;i++){
			assertEquals("t"+TEST_KEYS[i], this.sortedList.getData(i).value());
		}
	}
	

	@Test
	public void testInsert() {
		IntKey key = new IntKey(-42);
		sortedList.insert(key, null);
		// -42 falls between -300 and -1, so it lands at index 2.
		assertEquals(key, this.sortedList.getKey(2));
		
		key = new IntKey(Integer.MAX_VALUE-1);
		sortedList.insert(key, null);
		// MAX_VALUE-1 sorts just before MAX_VALUE, which is pushed from index 8 to 9.
		assertEquals(key, this.sortedList.getKey(8));
		assertEquals(Integer.MAX_VALUE, this.sortedList.getKey(9).value().intValue());
		
		final int newNumRecord = TEST_KEYS.length+2;
		assertEquals(newNumRecord, this.sortedList.size());
		
	}
	
	@Test
	public void testInsertSequential() {
		IntKey key = new IntKey(-42);
		sortedList.insertSequential(key, null);
		// insertSequential appends without ordering, so -42 lands at the end, index 8, after
		// MAX_VALUE.
		assertEquals(key, this.sortedList.getKey(8));
		
		key = new IntKey(0);
		sortedList.insertSequential(key, null);
		assertEquals(key, this.sortedList.getKey(9));
		
	}


	@Test
	public void testFind() {
		for(int key: TEST_KEYS){
			assertEquals("t"+key,this.sortedList.find(new IntKey(key)).value());
		}
		
		assertNull(this.sortedList.find(new IntKey(-42)));
	}
	
	@Test
	public void testFindLeq() {
		String lastData = null;
		for(int key: TEST_KEYS){
			// Skipped for the first key, whose key-1 would wrap around to MAX_VALUE; for the
			// others, key-1 falls below the key, so its floor is the previous key.
			if(lastData!=null)
				assertEquals(lastData,this.sortedList.findLeq(new IntKey(key-1)).value());
			lastData = "t"+key;
			assertEquals(lastData,this.sortedList.findLeq(new IntKey(key)).value());
		}
		
		// -301 has MIN_VALUE as its floor; once index 0 is removed no key is at or below -301, so
		// findLeq gives null.
		assertNotNull(this.sortedList.findLeq(new IntKey(-301)));
		
		this.sortedList.remove(0);
		assertNull(this.sortedList.findLeq(new IntKey(-301)));
	
	}
	
	

	@Test
	public void testFindForScan() {
		for(int i=0;i<TEST_KEYS.length;i++){
			//Check if finding the key returns its index -1
			assertEquals(i-1,this.sortedList.findForScan(new IntKey(TEST_KEYS[i])));	
		}
		
		this.sortedList.clear();
		// If list is empty, findForScan will return -1
		assertEquals(-1,this.sortedList.findForScan(new IntKey(0)));

	}


	@Test
	public void testRemoveInt() {
		//Remove first key
		this.sortedList.remove(0);
		assertEquals(TEST_KEYS.length-1, this.sortedList.size());
		assertEquals(TEST_KEYS[1], this.sortedList.getKey(0).value().intValue());
		// Removing the first entry shifts the rest down but leaves the last one in place.
		assertEquals(Integer.MAX_VALUE, this.sortedList.getKey(this.sortedList.size()-1).value().intValue());
		
		//Remove last keys
		assertEquals(TEST_KEYS.length-1, this.sortedList.size());
		// Trimming from the end until one entry remains leaves the original second key.
		while(this.sortedList.size()>1)
			this.sortedList.remove(this.sortedList.size()-1);
		assertEquals(TEST_KEYS[1], this.sortedList.getKey(0).value().intValue());
		
		this.sortedList.remove(0);
		assertEquals(0, this.sortedList.size());
	}

	@Test
	public void testRemoveAllFrom() {
		// Starting at the last index drops one entry, starting at 1 keeps only the first entry,
		// and starting at 0 empties the list.
		this.sortedList.removeAllFrom(TEST_KEYS.length-1);
		assertEquals(TEST_KEYS.length-1, this.sortedList.size());

		this.sortedList.removeAllFrom(1);
		assertEquals(TEST_KEYS[0], this.sortedList.getKey(0).value().intValue());
		assertEquals(1, this.sortedList.size());
		this.sortedList.removeAllFrom(0);
		assertEquals(0, this.sortedList.size());
	}
	
	@Test
	public void testRemoveKey() {
		this.sortedList.remove(new IntKey(TEST_KEYS[0]));
		// After removal by key, an exact find of that key returns null.
		assertNull(this.sortedList.find(new IntKey(TEST_KEYS[0])));
	}

}
