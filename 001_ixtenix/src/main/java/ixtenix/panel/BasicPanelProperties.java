/*
 * Stores panel properties as an ordered list of items that subclasses fill. The values are written
 * to a pipe-separated string in item order and read back by position. The index-based accessors
 * map directly onto the list, so an index outside 0..items.size()-1 throws
 * IndexOutOfBoundsException.
 */
package ixtenix.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BasicPanelProperties extends PanelProperties {
	
	protected List<PanelPropertyItem> items = new ArrayList<>();
	
	protected BasicPanelProperties(PanelType panelType) {
		super(panelType);
	}
	
	protected final void setValuesFromPropertiesString(String props) {
		// Example: "3|abc|" splits into ["3","abc"], because String.split drops trailing empty
		// strings. Items 0 and 1 are set, and any later items keep their current values. Fields
		// beyond items.size() are ignored.
		if (props == null || props.isEmpty()) return;
		String[] split = props.split("\\|");
		for (int i = 0; i < split.length && i < items.size(); i ++) {
			try {
				items.get(i).setValueFromObject(split[i]);
			} catch (Exception e) {
				Logger.getLogger(BasicPanelProperties.class.getName()).log(Level.WARNING, 
						"Error setting property "+items.get(i).getName()+" on "+getClass().getName()+
						" from the string \""+split[i]+"\", not changing value.", e);
			}
		}
	}

	@Override
	public String getPrefs() {
		StringBuilder sb = new StringBuilder();
		for (PanelPropertyItem item : items) {
			sb.append(item.getStringValue());
			// Each item is followed by "|", so values a and b give "a|b|". The trailing separator
			// disappears again when split on reading.
			sb.append("|");
		}
		return sb.toString();
	}
	
	@Override
	public String getPropertiesString() {
		return getPrefs();
	}
	
	@Override
	public String getPropertyName(int nProp) {
		return items.get(nProp).getName();
	}
	
	@Override
	public Object getProperty(int nProp) {
		return items.get(nProp).getValue();
	}
	
	@Override
	public int getnProps() {
		return items.size();
	}
	
	@Override
	public Class<?> getPropertyClass(int nProp) {
		return items.get(nProp).getPropertyClass();
	} 
	@Override
	public PanelProperties copy() {
		// Always builds a PanelAccumulationRateProperties and fills it through
		// copy(PanelProperties).
		PanelAccumulationRateProperties p = new PanelAccumulationRateProperties(null);
		p.copy(this);
		return p;
	}
	
	@Override
	public void copy(PanelProperties pp) {
		// Accepts only PanelAccumulationRateProperties. Values are copied index by index up to
		// this object's property count.
		if (!(pp instanceof PanelAccumulationRateProperties)) {
			throw new IllegalArgumentException("PanelDepthAgeAccumProperties cannot copy "+pp);
		}
		PanelAccumulationRateProperties rhs = (PanelAccumulationRateProperties) pp;
		for (int i = 0; i < getnProps(); i ++) {
			setProperty(i, rhs.getProperty(i));
		}
	}
}
