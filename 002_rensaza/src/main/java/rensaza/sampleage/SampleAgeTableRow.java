/*
 * Holds one sample-age table row as an immutable snapshot: the two depths, label, type, age with
 * its plus and minus errors, and the isotope ratio. The values are set once through the
 * package-private constructor and read through getters.
 */
package rensaza.sampleage;

import model2_1.SampleType;

public class SampleAgeTableRow {
	private final Double topDepth;
	private final Double baseDepth;
	private final SampleType type;
	private final String label;
	private final Double age;
	private final Float ageErrorPositive;
	private final Float ageErrorNegative;
	private final Double isotopeRatio;

	/**
	 * The parameter order puts label before type, unlike the field order, so callers must follow
	 * this signature.
	 */
	SampleAgeTableRow(Double topDepth, Double baseDepth, String label, SampleType type, Double age, Float errorPlus,
			Float errorMinus, Double ratio) {
		this.topDepth = topDepth;
		this.baseDepth = baseDepth;
		this.label = label;
		this.type = type;
		this.age = age;
		this.ageErrorPositive = errorPlus;
		this.ageErrorNegative = errorMinus;
		this.isotopeRatio = ratio;
	}

	public Double getTopDepth() {
		return topDepth;
	}

	public Double getBaseDepth() {
		return baseDepth;
	}

	public SampleType getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public Double getAge() {
		return age;
	}

	public Float getAgeErrorPlus() {
		return ageErrorPositive;
	}

	public Float getAgeErrorMinus() {
		return ageErrorNegative;
	}

	public Double getRatio() {
		return isotopeRatio;
	}
}
