/*
 * Stands in for SimMetrics' InterfaceStringMetric: the similarity of two strings,
 * 0 (nothing alike) to 1 (the same). The caller hands in the metric.
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

public interface InterfaceStringMetric {
	public float getSimilarity(String string1, String string2);
}
