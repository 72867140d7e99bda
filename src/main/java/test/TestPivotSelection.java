/*
 * Inserts the data in batches of sampleSize through the inherited test harness, adding pivots
 * before each batch until getPivotCount reaches what the PivotCount schedule asks for at the new
 * total. Each batch prints its distance cost and time, along with running sums. When query data is
 * given, the same range queries are then timed three ways and the summed milliseconds are printed:
 * a linear scan of dataFile, indexList.query, and indexList.queryKBest.
 */
package test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import neustore.base.FloatArrayData;
import neustore.base.IntData;
import neustore.base.IntKey;

import welbedex.distance.Distance;
import welbedex.distance.L2Distance;
import welbedex.dlaesa.Cursor;
import welbedex.dlaesa.DistanceCursor;

public class TestPivotSelection extends AbstractTest<FloatArrayData> {

	private static final String DATA_FILE = "data/nasa";

	private void testPivotSelection(List<FloatArrayData> fileData, PivotCount pivotCount, int sampleSize, List<FloatArrayData> queryData, float queryRange, int queryCount, float[][] matrix) throws Exception {
		
		int sumInsertCost = 0;
		long sumInsertTime = 0;
		int i = 0;
		for (; i<fileData.size(); ) {
			long startTime = System.nanoTime();
			int startCost = getDistanceCost();

			// The last batch shrinks to the remainder: 5000 records with sampleSize 2000 give
			// batches of 2000, 2000 and 1000.
			sampleSize = Math.min(sampleSize, fileData.size()-i);
			// The schedule is checked against the count after this batch, so pivots are added
			// before the records that cross a threshold.
			while (pivotCount.getPivotCount(i+sampleSize) > getPivotCount()) {
				print("adding pivot", "\t");
				print(i, "\n");
				addPivot();
			}

			for (int j=0; j<sampleSize; j++) {
				insert(fileData.get(i+j));
			}
			i += sampleSize;
		
			// Forces the buffer, so the batch time includes writing its pages.
			buffer.force(null);
			print(i, "\t");
			int cost = (getDistanceCost() - startCost);
			sumInsertCost += cost;
			print(cost, "\t");
			print(sumInsertCost, "\t");
			long time = (System.nanoTime() - startTime)/1000000;
			sumInsertTime += time;
			print(time, "\t");
			print(sumInsertTime, "\t");
			
			print("\n");
		}
		
		if (queryData != null) {

			// Called once, after all inserts and before any query.
			indexList.generateStatistics();

			int qi = 0;
			long sumBtime = 0;
			long sumTime = 0;
			long sumCtime = 0;
			long startTime = 0;
			long endTime = 0;
			
			
			startTime = System.nanoTime();
			for (FloatArrayData query : queryData) {
				Distance<FloatArrayData> distance = new L2Distance(query);
				int ccount = 0;
				// Linear-scan baseline: computes the distance to every stored record, using keys
				// up to i, the total inserted.
				Cursor<IntKey, FloatArrayData> dcursor = dataFile.query(new IntKey(0), new IntKey(i));
				while (dcursor.next()) {
					float currentDistance = distance.distance(dcursor.getData());
					if (currentDistance <= queryRange) {
						ccount++;
					}
				}
			}
			endTime = System.nanoTime();
			sumCtime = (endTime-startTime)/1000000;
			
			
			startTime = System.nanoTime();
			for (FloatArrayData query : queryData) {
				Distance<FloatArrayData> distance = new L2Distance(query);
				// Candidates from the index list are checked against the true distance by
				// DistanceCursor.
				Cursor<IntData, Float> cursor = indexList.query(query, queryRange);
				cursor = new DistanceCursor<IntData, FloatArrayData>(cursor, dataFile, distance, queryRange);
				int count = 0;
				while (cursor.next()) {
					count++;
				}
			}
			
			endTime = System.nanoTime();
			sumTime = (endTime-startTime)/1000000;
			
			
			startTime = System.nanoTime();
			for (FloatArrayData query : queryData) {
				Distance<FloatArrayData> distance = new L2Distance(query);
				// Same pipeline as above, but through queryKBest with argument 2.
				Cursor<IntData, Float> cursor = indexList.queryKBest(query, queryRange, 2);
				cursor = new DistanceCursor<IntData, FloatArrayData>(cursor, dataFile, distance, queryRange);
				int count = 0;
				while (cursor.next()) {
					count++;
				}
			}
				
			endTime = System.nanoTime();
			sumBtime = (endTime-startTime)/1000000;
			System.out.println("sumBtime="+sumBtime+" sumTime="+sumTime+" sumCtime="+sumCtime);

		}
	}

	/**
	 * Wraps each pivot from data/nasa.pivot in an L2Distance initialized with it, keeping file
	 * order.
	 */
	private List<Distance<FloatArrayData>> readPivotList(float[][] matrix) throws IOException {
		List<Distance<FloatArrayData>> result = new ArrayList<Distance<FloatArrayData>>();


		List<FloatArrayData> pivots = TestUtil.readFloatDataFromFile(DATA_FILE+".pivot");
		for (FloatArrayData pivot : pivots) {
			Distance<FloatArrayData> distance = new L2Distance();
			distance.initialize(pivot);
			result.add(distance);
		}
		return result;
	}

public static void main(String[] args) throws Exception {
		// Settings
		int indexType = 4;
		int pageSize = 8192;// File block size
		int bufferSize = 10000;// Buffer size
		int sampleSize = 2000;// Insert/measure points interval
		int queryCount = 0;
		float queryRange = 0.2f;// Query range
	
		// Init tests
		TestUtil.deleteFiles();
			List<FloatArrayData> data = TestUtil.readFloatDataFromFile(TestPivotSelection.DATA_FILE+".data");
			List<FloatArrayData> queryData = TestUtil.readFloatDataFromFile(TestPivotSelection.DATA_FILE+".query");
		
		// Init pivot similarity matrix
		int sz = 0;
		for (FloatArrayData query : queryData) {
			sz = query.size();
			break;
		}
		// Identity matrix: 1 on the diagonal, 0 elsewhere.
		float[][] matrix = new float[sz][sz];
		for (int i=0; i<sz; i++) {
			for (int j=0; j<sz; j++) {
				if (i==j) {
					matrix[i][j] = 1.0f;
				} else {
					matrix[i][j] = 0.0f;
				}
			}
		}
		
		// Run test
		TestPivotSelection t = new TestPivotSelection();
		t.init(indexType, pageSize, bufferSize, data.get(0), t.readPivotList(matrix));
		t.testPivotSelection(data, pivotCountConstant(12), sampleSize, queryData, queryRange, queryCount, matrix);
		// The log name matches the constant 12 passed as the pivot schedule.
		t.writeLog("exp-insertion-12.txt");
		t.close();
		
	}

}
