package ixtenix.core;

/** Class to simulate templates for subblock tracks */
public class SubBlockProperties extends BlockProperties {

	boolean normal;
	 
	SubBlockProperties(float min, float max, boolean normal) {
		super();
		setMin(min);
		setMax(max);
		// The scale type is fixed to MD here, whatever the superclass constructor set.
		scaleType = ScaleType.MD;
		this.normal = normal;
	}

	/**
	 * @return the normal
	 */
	@Override
	public boolean getNormal() {
		return normal;
	}
	
}
