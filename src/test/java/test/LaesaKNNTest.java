/*
 * Runs the LaesaKNN and laesa mains, captures their printed output and checks each round against
 * an exhaustive nearest-neighbour search over data/colors.data. The checks depend on the exact
 * output formats that PIVOTS and ROUND match.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import neustore.base.FloatArrayData;

import org.junit.Test;

import welbedex.distance.L2Distance;
import welbedex.dlaesa.laesa;

public class LaesaKNNTest {

	private static final Pattern PIVOTS = Pattern.compile("pivots selected: (.*)");
	/**
	 * DOTALL lets the lazy .*? cross lines up to the first Result[0] after each With key line.
	 */
	private static final Pattern ROUND = Pattern.compile(
			"With key: (\\d+)\n.*?Result\\[0\\] distance = (\\S+) key = IntKey\\[value=(\\d+)\\]", Pattern.DOTALL);
	private static final Pattern KEY = Pattern.compile("value=(\\d+)");

	@Test
	public void eachRoundFindsTheNearestObjectPivotsIncluded() throws Exception {
		String out = ProgramOutput.of(() -> LaesaKNN.main(new String[0]));
		List<FloatArrayData> data = TestUtil.readFloatDataFromFile("data/colors.data");

		Matcher pivotLists = PIVOTS.matcher(out);
		Matcher round = ROUND.matcher(out);
		// There are 20 pivot counts from 5 to 100 in steps of 5, each followed by 100 query
		// rounds.
		for (int pivotCount = 5; pivotCount <= 100; pivotCount += 5) {
			assertTrue(pivotLists.find());
			Set<Integer> pivots = new HashSet<Integer>();
			for (Matcher key = KEY.matcher(pivotLists.group(1)); key.find();) {
				pivots.add(Integer.valueOf(key.group(1)));
			}
			assertEquals(pivotCount, pivots.size());
			assertFalse("key 1 is never used as a pivot", pivots.contains(1));

			for (int i = 0; i < 100; i++) {
				assertTrue(round.find());
				int random = Integer.parseInt(round.group(1));
				L2Distance distance = new L2Distance(data.get(random - 1));
				float nearest = Float.POSITIVE_INFINITY;
				for (int key = 1; key <= data.size(); key++) {
					// The query object itself is skipped, so the expected nearest is another
					// object.
					if (key != random) {
						nearest = Math.min(nearest, distance.distance(data.get(key - 1)));
					}
				}
				int found = Integer.parseInt(round.group(3));
				assertFalse(found == random);
				assertEquals(nearest, Float.parseFloat(round.group(2)), 1e-6);
				assertEquals(nearest, distance.distance(data.get(found - 1)), 1e-6);
			}
		}
		assertFalse(round.find());
		// Stripping the trailing digits checks only the label of the first line.
		assertEquals("pivot number: 100 average: ", TestUtil.readLinesFromFile("data/average100.txt").get(0).replaceAll("\\d+$", ""));
	}

	@Test
	public void laesaStartsTheSameJob() throws Exception {
		String out = ProgramOutput.of(() -> laesa.main(new String[0]));
		// Splitting yields one more part than there are matches, so 20 pivot lists and 2000 = 20 ×
		// 100 results.
		assertEquals(20, out.split("pivots selected: ").length - 1);
		assertEquals(2000, out.split("Result\\[0\\] distance = \\d").length - 1);
		// The test expects a cost of 0.
		assertEquals(0, new laesa<FloatArrayData>().costOfQuery(null, 0), 0);
	}
}
