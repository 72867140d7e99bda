/*
 * Turns a SimMetrics string similarity into a distance by subtracting the similarity from 1. A
 * similarity of 0.75 becomes 0.25, and a similarity of 1 gives 0. initialize sets the reference
 * string, and each distance call is counted.
 */
package welbedex.distance;

import neustore.base.StringData;

import uk.ac.shef.wit.simmetrics.similaritymetrics.InterfaceStringMetric;

public class SimMetricDistance implements Distance<StringData> {
	private InterfaceStringMetric metric;
	private String string1;
	private int calculations;	
	
	public SimMetricDistance(InterfaceStringMetric metric) {
		super();
		this.metric = metric;
	}

	@Override
	public void initialize(StringData reference) {
		string1 = reference.value();
	}

	@Override
	public float distance(StringData other) {
		calculations++;
		String string2 = other.value();
		return 1-metric.getSimilarity(string1, string2);
	}

	@Override
	public int getCalculations() {
		return calculations;
	}

}
