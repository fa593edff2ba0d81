/*
 * Describes a sample to be created from top and base depths, a label and a type. The values are
 * checked and normalised once in the constructor and then exposed read-only through ISampleProps.
 */
package rensaza.sampleage;

import model2_1.ISampleProps;
import model2_1.SampleType;

import util.NumberUtils;

public class SampleCreationRequest implements ISampleProps {
	/**
	 * A depth beyond ±DEPTH_MAX is clamped to it with its sign kept. A depth within range is
	 * rounded to DEPTH_MAX_PRECISION decimals.
	 */
	final static double DEPTH_MAX = 9.9999999999E07;
	final static int DEPTH_MAX_PRECISION = 3;
	private Double topDepth;
	private Double baseDepth;
	private String label;
	private SampleType type;

	public SampleCreationRequest(Double topDepth, Double baseDepth, String label, SampleType type) {
		// At least one depth and a type are required, while the label may be null.
		if (topDepth == null && baseDepth == null) {
			throw new IllegalArgumentException("Top depth and base depth can't be null.");
		}
		if (type == null) {
			throw new IllegalArgumentException("Sample type can't be null.");
		}
		this.topDepth = getDepthValue(topDepth);
		this.baseDepth = getDepthValue(baseDepth);
		this.label = label;
		this.type = type;
	}

	public static Double getDepthValue(final Double value) {
		if (value == null) {
			return null;
		}

		if (Math.abs(value) > DEPTH_MAX) {
			// Example: -1.5E8 exceeds the limit and becomes -1 * 9.9999999999E07.
			return Math.signum(value) * DEPTH_MAX;
		}
		return NumberUtils.roundValue(value, DEPTH_MAX_PRECISION);
	}

	@Override
	public Double getTopDepth() {
		return topDepth;
	}

	@Override
	public Double getBaseDepth() {
		return baseDepth;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public SampleType getType() {
		return type;
	}

	@Override
	public boolean hasDepth() {
		// True when either depth is present, so a request with only a base depth still counts as
		// having depth.
		return baseDepth != null || topDepth != null;
	}
}
