/*
 * Runs each program's main through ProgramOutput and checks either the printed text or the log
 * files the programs write against counts derived from the data files. Many numbers follow from
 * 240 objects and 12 pivots.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import neustore.base.FloatArrayData;

import org.junit.Test;

/** The programs of the test package, run from their main on the data in data/ */
public class ProgramsTest {

	private static final float RANGE = 0.2f;

	@Test
	public void testRangePrintsTheDistanceDistribution() throws Exception {
		String out = ProgramOutput.of(() -> TestRange.main(new String[0]));
		assertTrue(out.startsWith("Size:\t100000\nMean:\t"));
		assertTrue(out.contains("\nVariance:\t") && out.contains("\nDimensionality:\t"));
		// split drops trailing empty strings, so this counts 4 header lines plus 100 distribution
		// lines.
		assertEquals(4 + 100, out.split("\n").length);
	}

	@Test
	public void testDistanceCostTimesFourMetrics() throws Exception {
		String[] lines = ProgramOutput.of(() -> TestDistanceCost.main(new String[0])).split("\n");
		String[] captions = { "L1 (nasa)", "L2 (nasa)", "L5 (nasa)", "Lmax (nasa)" };
		assertEquals(captions.length, lines.length);
		for (int i = 0; i < captions.length; i++) {
			// Each line starts with its caption, then 240 and 10000*100, each ending in a tab.
			assertTrue(lines[i].startsWith(captions[i] + "\t240\t10000*100\t"));
		}
	}

	@Test
	public void testPivotSelectionInsertsAndQueriesThreeWays() throws Exception {
		String out = ProgramOutput.of(() -> TestPivotSelection.main(new String[0]));
		// 12 pivots in R-trees of 4: three indexes, each distance of 240 objects to 12 pivots computed once
		assertEquals(3, out.split("adding pivot").length - 1);
		// 2880 is 240 objects × 12 pivots.
		assertTrue(out.contains("\n240\t2880\t2880\t"));
		assertTrue(out.matches("(?s).*\nsumBtime=\\d+ sumTime=\\d+ sumCtime=\\d+\n.*"));
		assertTrue(out.contains("Written log exp-insertion-12.txt"));
	}

	@Test
	public void testInsertionCostCountsWhatALinearScanFinds() throws Exception {
		ProgramOutput.of(() -> TestInsertionCost.main(new String[0]));
		int[] pivots = { 12, 8, 4 }; // constant 12; 1 + log2(240) and 1 + log10(240), in R-trees of 4
		String[] logs = { "12", "log2", "log10" };
		for (int i = 0; i < logs.length; i++) {
			List<String> lines = TestUtil.readLinesFromFile("exp-insertion-" + logs[i] + ".txt");
			for (String line : lines) {
				String[] fields = line.split("\t");
				// Columns 5 and 10 of each log line must agree.
				assertEquals(line, fields[5], fields[10]);
			}
			// Column 2 of the last line must equal the total distance count, for example 240 × 8 =
			// 1920 for the log2 run.
			assertEquals(240 * pivots[i], Integer.parseInt(lines.get(lines.size() - 1).split("\t")[2]));
		}
	}

	@Test
	public void testInsertionCostTrecCountsEachObjectsDistanceToEachPivot() throws Exception {
		ProgramOutput.of(() -> TestInsertionCostTrec.main(new String[0]));
		List<String> lines = TestUtil.readLinesFromFile("exp-insertion-12.txt");
		assertEquals(3, lines.size());
		// 100 + 100 + 40 = 240 objects, each line counting 12 distances per object.
		int[] inserted = { 100, 100, 40 };
		for (int i = 0; i < inserted.length; i++) {
			assertEquals(12 * inserted[i], Integer.parseInt(lines.get(i).split("\t")[1]));
		}
	}

	@Test
	public void testPivotCountFindsWhatALinearScanFinds() throws Exception {
		List<FloatArrayData> data = TestUtil.readFloatDataFromFile("data/nasa.data");
		int count = 0;
		List<FloatArrayData> queries = TestUtil.readFloatDataFromFile("data/nasa.query");
		for (FloatArrayData query : queries) {
			count += ProgramOutput.linearScan(data, query, RANGE).size();
		}
		for (String indexType : new String[] { "0", "4", "-1" }) {
			String out = ProgramOutput.of(() -> TestPivotCount.main(new String[] { indexType }));
			// Takes the tab fields after the last query_0.2 label. Field 6 must be the average
			// result count per query that a linear scan gives.
			String[] query = out.substring(out.indexOf("query_0.2\t")).trim().split("\t");
			assertEquals(indexType, 8, query.length);
			assertEquals(indexType, (double) count / queries.size(), Double.parseDouble(query[6]), 1e-9);
		}
	}

	@Test
	public void mapValueSortPrintsTheMapSortedByValue() throws Exception {
		String out = ProgramOutput.of(() -> MapValueSort.main(new String[0]));
		// The sorted listing follows the first blank line, in ascending value order.
		String sorted = out.substring(out.indexOf("\n\n") + 2);
		assertEquals("Value/key:0.0/2\nValue/key:0.002/4\nValue/key:0.1/1\nValue/key:0.96/3\n", sorted);

		Map<String, Float> sameHash = new HashMap<String, Float>(); // "Aa" and "BB" share a hash code
		sameHash.put("Aa", 1f);
		sameHash.put("BB", 1f);
		SortedMap<String, Float> sortedSameHash = new TreeMap<String, Float>(new MapValueSort.ValueComparer(sameHash));
		sortedSameHash.putAll(sameHash);
		// Two distinct keys with equal values and equal hashes must both survive in the TreeMap.
		assertEquals(2, sortedSameHash.size());
	}
}
