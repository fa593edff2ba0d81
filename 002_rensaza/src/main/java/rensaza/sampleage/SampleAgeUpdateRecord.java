/*
 * Carries a pending change for an existing sample: the sample plus its new age, errors and isotope
 * ratio, all fixed at construction. SampleUpdatesTableModel lists these records after creation
 * records and marks each non-null value as a changed cell.
 */
package rensaza.sampleage;

import model2_1.Sample;

public class SampleAgeUpdateRecord {
	private final Sample sampleToUpdate;
	// Age values in Ma. null is used to indicate "no change"
	private final Double age;
	private final Float positiveError;
	private final Float negativeError;
	private final Double isotopeRatio;

	public SampleAgeUpdateRecord(Sample sampleToUpdate, Double age, Float positiveError, Float negativeError,
			Double isotopeRatio) {
		this.sampleToUpdate = sampleToUpdate;
		this.age = age;
		this.positiveError = positiveError;
		this.negativeError = negativeError;
		this.isotopeRatio = isotopeRatio;
	}

	public Sample getSampleToUpdate() {
		return sampleToUpdate;
	}

	public Double getAge() {
		return age;
	}

	public Float getPositiveError() {
		return positiveError;
	}

	public Float getNegativeError() {
		return negativeError;
	}

	public Double getIsotopeRatio() {
		return isotopeRatio;
	}

}
