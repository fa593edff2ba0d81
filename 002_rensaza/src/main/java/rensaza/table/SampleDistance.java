/*
 * Holds an immutable result: a sample, a distance and a multiple-nodes flag, or, from
 * NoSingleSampleFound, a marker with no sample. Callers check SingleSampleFound before getSample,
 * which is null for the marker.
 */
package rensaza.table;

import model2_1.Sample;

public class SampleDistance {

	private final Sample sample;
	private final double distance;
	private final boolean multipleNodes;
	private final boolean sampleFound;
	
	public SampleDistance(Sample sample, double distance, boolean multipleNodes) {
		this.sample = sample;
		this.distance = distance;
		this.multipleNodes = multipleNodes;
		this.sampleFound = true;
	}
	
	/**
	 * Used only by NoSingleSampleFound, with false; the sample is null and the distance is 0.
	 */
	private SampleDistance(boolean sampleFound) {
		this.sample = null;
		this.distance = 0;
		this.multipleNodes = false;
		this.sampleFound = sampleFound;
	}
	
	public static SampleDistance NoSingleSampleFound() {
		return new SampleDistance(false);
	}
	
	public boolean SingleSampleFound() {
		return sampleFound;
	}

	public Sample getSample() {
		return sample;
	}

	public double getDistance() {
		return distance;
	}

	public boolean getMultipleNodes() {
		return multipleNodes;
	}
}
