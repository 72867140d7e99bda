package test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import neustore.base.FloatArrayData;

import welbedex.distance.L2Distance;

/** Runs a program's main from the repository root and returns what it printed. */
public class ProgramOutput {

	public interface Main {
		void run() throws Exception;
	}

	public static String of(Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush, so all printed output reaches the bytes before they are read.
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run();
		} finally {
			// The real System.out comes back even when main throws.
			System.setOut(out);
		}
		return bytes.toString();
	}

	/** The keys (1 for the first) of the objects within range of the query, as a linear scan finds them */
	public static Set<Integer> linearScan(List<FloatArrayData> data, FloatArrayData query, float range) {
		Set<Integer> keys = new TreeSet<Integer>();
		L2Distance distance = new L2Distance(query);
		for (int i = 0; i < data.size(); i++) {
			// The range is inclusive, and keys start at 1.
			if (distance.distance(data.get(i)) <= range) {
				keys.add(i + 1);
			}
		}
		return keys;
	}
}
