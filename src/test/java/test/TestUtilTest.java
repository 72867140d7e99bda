/*
 * Checks TestUtil's readers on small files written into a JUnit temporary folder that is deleted
 * after each test.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import neustore.base.FloatArrayData;
import neustore.base.StringData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welbedex.distance.Distance;
import welbedex.distance.L2Distance;

public class TestUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String write(String name, String content) throws IOException {
		File file = new File(folder.getRoot(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(content);
		writer.close();
		return file.getPath();
	}

	@Test
	public void trecDocumentsAreCleaned() throws Exception {
		// Three documents. The test expects the header, script, comment, entity and tags removed,
		// text lowercased, punctuation turned into spaces, and the document holding only &nbsp;
		// dropped.
		String doc = "<DOC>\n<DOCHDR>\nhttp://header.example\n</DOCHDR>\n"
				+ "<HTML><Script type=x>var a = 1;\n</script>Secretary &amp; State<!-- a\ncomment -->\n"
				+ "<b>Quick</b>-Links: 42 VOTE!\n</DOC>\n"
				+ "<DOC>\n<DOCHDR>\n</DOCHDR>\n<p>&nbsp;</p>\n</DOC>\n"
				+ "<DOC>\n<DOCHDR>\n</DOCHDR>\nA long document, cut short\n</DOC>\n";
		String dir = folder.newFolder("trec").getPath();
		write("trec/doc1", doc);

		List<StringData> docs = TestUtil.readTrecDataFromFile(dir + "/doc1", 10);
		// A limit of 10 cuts text to 10 characters, which leaves the trailing space in secretary.
		assertEquals(Arrays.asList("secretary ", "a long doc"), Arrays.asList(docs.get(0).value(), docs.get(1).value()));
		docs = TestUtil.readTrecDataFromFiles(dir, 100);
		assertEquals(Arrays.asList("secretary state quick links 42 vote", "a long document cut short"),
				Arrays.asList(docs.get(0).value(), docs.get(1).value()));

		String out = write("out", "");
		// The extracted file must hold one line per document, matching what readTrecDataFromFiles
		// returns.
		TestUtil.extractTrecDataFromFiles(dir, 100, out);
		assertEquals(Arrays.asList(docs.get(0).value(), docs.get(1).value()), TestUtil.readLinesFromFile(out));
	}

	@Test
	public void floatDataOfOneDimensionOnly() throws Exception {
		List<FloatArrayData> data = TestUtil.readFloatDataFromFile(write("ok", "1 2.5\n-3 0\n"));
		assertEquals(-3f, data.get(1).value()[0], 0);
		List<Distance<FloatArrayData>> distances = TestUtil.createDistances(data, L2Distance.class);
		// The distance from (1, 2.5) to (4, 6.5) is sqrt(9 + 16) = 5.
		assertEquals(5f, distances.get(0).distance(new FloatArrayData(new float[] { 4, 6.5f })), 0);
		try {
			// A line with three values after one with two must raise IOException with this
			// message.
			TestUtil.readFloatDataFromFile(write("bad", "1 2.5\n-3 0 1\n"));
			fail();
		} catch (IOException e) {
			assertEquals("Invalid size: -3 0 1", e.getMessage());
		}
	}
}
