/*
 * Measures the spread of L2 distances over the vectors in data/nasa.data. main samples 100,000
 * random pairs and prints their mean, their sample variance and the estimate mean²/(2·variance).
 * It also prints a histogram normalized to a density. The range-count distribution is another way
 * to report distances, computed from 50 shuffled reference objects against the whole set.
 */
package test;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import neustore.base.Data;
import neustore.base.FloatArrayData;

import welbedex.distance.Distance;
import welbedex.distance.L2Distance;

public class TestRange<T extends Data<?>> {

	private static final String DATA_FILE = "data/nasa";

	private List<T> dataList;

	/**
	 * For each of 50 shuffled reference objects, computes its distance to every object, bins the
	 * distances by interval up to max, and accumulates the bin counts. rangeKnn[i] counts the
	 * references whose cumulative count through bin i reaches knn. This needs at least 50 objects.
	 */
	private void printDistanceDistribution(Distance<T> distance, double max, double interval, int knn) {
		// Example: max 1.0 and interval 0.3 give ceil(3.33) = 4 bins.
		long[] rangeCount = new long[(int) Math.ceil(max/interval)];
		long[] rangeKnn = new long[rangeCount.length];
		int totalCount = 50;

		List<T> objects = new ArrayList<T>(dataList);
		Collections.shuffle(objects);

		for (int p=0; p<totalCount; p++) {

			T object = objects.get(p);
			double[] dists = new double[dataList.size()];
			distance.initialize(object);
			for (int i=0; i<dataList.size(); i++) {			
				dists[i] = distance.distance(dataList.get(i));
			}
			
			long[] count = new long[rangeCount.length];
			for (int i=0; i<dists.length; i++) {
				// Subtracting 1e-10 puts a distance on an upper edge into the lower bin: with
				// interval 0.1, a distance of 0.2 goes to bin 1. Distance 0 stays in bin 0, and
				// distances beyond the last bin are dropped.
				int inter = Math.max(0, (int) Math.floor((dists[i]-1e-10)/interval));
				if (inter < count.length) {
					count[inter]++;
				}
			}
			int nn = 0;
			for (int i=0; i<rangeCount.length; i++) {
				rangeCount[i] += count[i];
				nn += count[i];
				if (nn >= knn) {
					rangeKnn[i]++;
				}
			}
		}

		System.out.print("Interval");
		System.out.print("\tN(R)");
		System.out.print("\tFrequency");
		System.out.print("\tDistribution");
		System.out.print("\tK>="+knn+" %");
		System.out.println();
		
		long rangeSum = 0;
		for (int i=0; i<rangeCount.length; i++) {
			// The label is the bin's upper edge, truncated to four decimals.
			System.out.print(""+((int)((interval*(i+1))*10000))/10000.0+"\t");
			rangeSum += rangeCount[i];
			System.out.print((rangeSum*1.0/totalCount)+"\t");
			System.out.print((rangeCount[i]*1.0/totalCount)+"\t");
			System.out.print((rangeCount[i]*1.0/totalCount/dataList.size())+"\t");
			System.out.print((rangeKnn[i]*1.0/totalCount)+"\t");
			System.out.println();
		}
	}

	/**
	 * The pair indices are drawn independently, so a pair can repeat an object and give distance
	 * 0.
	 */
	private double[] sampleDistances(Distance<T> distance, int count) {
		Random r1 = new Random();
		Random r2 = new Random();
		double[] dists = new double[count];
		for (int i=0; i<count; i++) {
			T o1 = dataList.get(r1.nextInt(dataList.size()));
			T o2 = dataList.get(r2.nextInt(dataList.size()));
			distance.initialize(o1);
			dists[i] = distance.distance(o2);
		}
		return dists;
	}

	private void printDistanceDistribution(double[] dists, int intervals) {
		double mean = mean(dists);

		// Variance
		double variance = 0;
		for (double d : dists) {
			variance += (d-mean)*(d-mean);
		}
		// Divides by n−1 for the sample variance, which needs at least two samples.
		variance /= (dists.length-1);

		// Dimensionality = mean^2 / (2*variance)
		double dimensionality = (mean*mean)/(2*variance);
		
		// The bins span 0 to twice the mean, and rounding assigns each distance to the nearest bin
		// start. For example, mean 0.5 with 100 intervals gives width 0.01, so 0.014 falls in bin
		// 1. Distances past the last bin are neither binned nor counted.
		double interval = mean*2/intervals;

		int count = 0;

		int[] histogram = new int[intervals];
		for (double d : dists) {
			int bin = (int) Math.round(d/interval);
			if (bin >= 0 && bin < histogram.length) {
				histogram[bin]++;
				count++;
			}
		}

		NumberFormat format = NumberFormat.getInstance(Locale.US);
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(20);
		System.out.println("Size:\t"+dists.length);
		System.out.println("Mean:\t"+format.format(mean));
		System.out.println("Variance:\t"+format.format(variance));
		System.out.println("Dimensionality:\t"+format.format(dimensionality));

		for (int i=0; i<histogram.length; i++) {
			// Dividing by the width and the counted total makes the bars a density whose area sums
			// to 1.
			System.out.println(""+format.format(i*interval)+
					"\t"+format.format(histogram[i]/interval/count));
		}
	}

	private double mean(double[] dists) {
		double sum = 0;
		for (double d : dists) {
			sum += d;
		}
		return (sum/dists.length);
	}
	
	/**
	 * Divides every distance in place by twice the mean, so the returned new mean is 0.5 for any
	 * nonzero mean.
	 */
	private double normalize(double[] dists, double mean) {
		for (int i=0; i<dists.length; i++) {
			dists[i] /= (mean*2);
		}
		return (mean/(mean*2));
	}

	/**
	 * Needs count to be no more than the list size.
	 */
	private void printRandomObjects(int count) {
		List<T> objects = new ArrayList<T>(dataList);
		Collections.shuffle(objects);
		for (int i=0; i<count; i++) {
			T object = objects.get(i);
			System.out.println(object.value());
		}
	}

	public static void main(String[] args) throws Exception {
		TestRange<FloatArrayData> t = new TestRange<FloatArrayData>();

		t.dataList = TestUtil.readFloatDataFromFile(TestRange.DATA_FILE+".data");
		double[] dists = t.sampleDistances(new L2Distance(), 100000);
		t.printDistanceDistribution(dists, 100);

	}

}
