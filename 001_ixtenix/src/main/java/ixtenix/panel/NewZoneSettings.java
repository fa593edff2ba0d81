/*
 * Mutable holder for the choices made when creating a zone. igdType is fixed at construction, and
 * sample, unit and scheme ID stay null until they are set. No values are checked, so callers
 * should handle each optional field being null.
 */
package ixtenix.panel;

import model2_1.IGDUnitBase;
import model2_1.Sample;

public class NewZoneSettings {
	private final int igdType;
	private Sample sample = null;
	private IGDUnitBase unit = null;
	private Integer schemeId = null;
	
	public NewZoneSettings(int igdType) {
		super();
		this.igdType = igdType;
	}
	public int getIGDType() {
		return igdType;
	}
	public Sample getSample() {
		return sample;
	}
	public void setSample(Sample topSample) {
		this.sample = topSample;
	}
	public IGDUnitBase getUnit() {
		return unit;
	}
	public void setUnit(IGDUnitBase unit) {
		this.unit = unit;
	}
	public Integer getSchemeId() {
		return schemeId;
	}
	public void setSchemeId(Integer schemeId) {
		this.schemeId = schemeId;
	}
}
