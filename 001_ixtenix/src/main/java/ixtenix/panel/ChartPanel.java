/*
 * Base for a chart panel that is a ChartNode and observes its PanelTemplate and PanelOcc. It turns
 * their notifications into property-change events for its own listeners. Edits to the occurrence
 * are staged in a temporary PanelOcc copy. updatePanelOcc commits them, clearPanelOccTemp discards
 * them, and getPanelOcc returns the staged copy while one exists. setProperties replaces the
 * subclass's field named "p" by reflection. Most change paths first record an event and then call
 * notifyListeners.
 */
package ixtenix.panel;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import ixtenix.core.ChartBlock;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelOccUpdate;
import ixtenix.core.PanelTemplate;
import ixtenix.listener.ChartNode;

import model2_1.InterpHdr;
import model2_1.WellInterp;

import util.SB;
import util.SBException;
import util.exception.StackError;

public abstract class ChartPanel extends ChartNode implements Observer {
	private final PanelTemplate template;
	private final PanelOcc panelOcc;
	/**
	 * Holds staged, uncommitted edits, and is null when there are none. While it is null, panelOcc
	 * is what callers see.
	 */
	private PanelOcc panelOccTemp;
	
	public abstract void setOutline(boolean outline);
	public abstract PanelProperties getProperties();
	
	Class<? extends PanelProperties> getPropertiesClass() {
		// With null, setProperties rejects every argument, because p.getClass() never equals null.
		// A subclass must override this for setProperties to work.
		return null;
	}
	
	private boolean isTemplateSelected = false;
	private boolean isPanelOccSelected = false;
	
	protected ChartPanel(PanelTemplate template, PanelOcc panelOcc) {
		this.template = template;
		this.panelOcc = panelOcc;
		// Observers are registered only when both objects are non-null. terminate removes each one
		// that is non-null.
		if (template != null && panelOcc != null) {
			template.addWeakObserver(this);
			panelOcc.addWeakObserver(this);
		}
	}
	
	public void terminate() {
		if (template != null) {
			template.deleteWeakObserver(this);
		}
		if (panelOcc != null) {
			panelOcc.deleteWeakObserver(this);
		}
	}
	
	public void setProperties(PanelProperties p) {
		// The classes must match exactly, so a subclass of the expected properties class is
		// rejected.
		if (p.getClass() != getPropertiesClass()) {
			throw new IllegalArgumentException("Wrong type of panel properties for " + this.getClass() + ": " + p.getClass());
		}
		// The event is recorded only when the new properties differ by equals. It is not sent
		// here; the caller must call notifyListeners.
		if (!p.equals(getProperties())) {
			this.setPropertyChanged();
		}
		
		try {
			// the properties field "p" is declared in the concrete panel class or its superclass
			Field pField;
			try {
				// getDeclaredField only sees the named class, so only the concrete class and its
				// direct superclass are searched. A field declared deeper is reported through
				// StackError.
				pField = this.getClass().getDeclaredField("p");
			} catch (NoSuchFieldException e) {
				pField = this.getClass().getSuperclass().getDeclaredField("p");
			}
			pField.setAccessible(true);
			pField.set(this, p);
			pField.setAccessible(false);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			StackError.showStackError(e);
		}
	}
	
	public Integer getTemplateID() {
		if (template != null) return template.getID();
		return null;
	}
	
	public PanelTemplate getTemplate() {
		return template;
	}
	
	public final PanelOcc getPanelOcc() {
		if (panelOccTemp != null) return panelOccTemp;
		return panelOcc;
	}
	
	public final PanelOccUpdate getPanelOccUpdate() {
		// When the saved record has no panel number yet, the staged copy becomes the only record
		// passed.
		if (panelOcc.getPanelNo() == null && panelOccTemp != null) {
			return new PanelOccUpdate(panelOccTemp, null); // don't set original if that record doesn't exist yet
		}
		return new PanelOccUpdate(panelOcc, panelOccTemp);
	}
	
	public PanelType getPanelType() {
		if (template != null) {
			return template.getType();
		} else {
			return getProperties().getPanelType();
		}
	}
	
	String toTemplateString() {
		if (template != null) {
			return template.toString();
		}
		return this.toString();
	}
	
	public void setTemplateSelected(boolean isSelected) {
		this.isTemplateSelected = isSelected;
	}
	
	public void setPanelOccSelected(boolean isSelected) {
		this.isPanelOccSelected = isSelected;
	}
	
	public boolean isTemplateSelected() {
		return isTemplateSelected;
	}
	
	public boolean isPanelOccSelected() {
		return isPanelOccSelected;
	}
	
	public void setPanelOccProperty(int nProp, Object prop) {
		// Edits go into the existing staged copy or a fresh copy of panelOcc. If setProperty
		// returns false, nothing changes. Example: setting a value to X stages the edit and fires
		// an event. Setting it back makes the copy equal to the saved record, so staging is
		// dropped, and an event fires because the visible value reverts.
		PanelOcc po;
		if (panelOccTemp != null) {
			po = panelOccTemp;
		} else {
			po = PanelOcc.copy(panelOcc);
		}
		if (!po.setProperty(nProp, prop)) return;
		if (panelOcc.equals(po)) {
			if (panelOccTemp != null) {
				setPropertyChanged();
			}
			po = null;
		} else {
			setPropertyChanged();
		}
		this.panelOccTemp = po;
		notifyListeners();
	}
	
	@Override
	public void update(Observable o, Object arg) {
		// Only template notifications whose argument is PanelProperties are handled.
		if (o == template) {
			if (arg instanceof PanelProperties) {
				// change properties
				if (isTemplateSelected) {
					// if templateOnly, then properties are editable and we will hook into the editible properties
					if (template.isEditing()) {
						// Editing: the panel switches to the editable properties if it is not
						// already using them, and always fires. Not editing: it fires and then
						// loads the template's saved properties.
						if (getProperties() != template.getEditableProp()) {
							setProperties(template.getEditableProp());				
						}
						setPropertyChanged(); // need to setPropertyChanged here since I've changed properties
					} else {
						setPropertyChanged(); // properties change on template panel, so trigger accordingly
						setProperties(template.getProperties());
					}
				} else {
					// A panel whose template is not selected reacts only when the template is not
					// editing and the announced object is this panel's own properties object.
					if (!template.isEditing()) {
						if (getProperties() == arg) {
							// we are monitoring this template variant, so trigger refresh
							if (this instanceof PanelTaxonGroup) {
								// inner panels contain property values of group panel, so need to copy those before refresh
								// inner panels property values are used in creating the property panel below the input panel
								((PanelTaxonGroup)this).refreshInnerPanels((PanelTaxonGroupProperties) arg);
							}
							setPropertyChanged();
						}
					}
				}
				// If no event was recorded above, this returns without notifying anyone.
				notifyListeners();
			}
		} else if (o == panelOcc || o == panelOccTemp) {
			// For interp panels, the argument is the old interp ID (an Integer) or
			// InterpHdr.class, which matches updatePanelOcc's return value. Observation moves from
			// the old interp to the new one, which is chosen from the occurrence's interp ID or
			// else the block's. An SBException or SQLException leaves both null, so no observer
			// changes.
			if (o == panelOcc && arg != null && getPanelType().isInterpPanel()) {
				WellInterp origInterp = null, newInterp = null;
				try {
					if (arg instanceof Integer) {
						if (getBlock().getWell() != null) origInterp = getBlock().getWell().getInterp((Integer)arg);
					} else if (arg == InterpHdr.class) {
						origInterp = getBlock().getInterp();
					} else {
						assert false;
					}
					if (getBlock().getWell() != null) {
						getBlock().getWell().loadInterps();
						newInterp = getBlock().getWell().getInterp(panelOcc.getInterpID() != null ? panelOcc.getInterpID() : getBlock().getInterpID());
					}
				} catch (SBException | SQLException e) {
					origInterp = null;
					newInterp = null;
				}
				if (origInterp != null) {
					origInterp.deleteWeakObserver(this);
				}
				if (newInterp != null) {
					newInterp.addWeakObserver(this);
				}
			}
			// Any notification from either the saved or the staged occurrence fires a property
			// change.
			setPropertyChanged();
			notifyListeners();
		}
	}
	
	public void useEditingProperties() {
		if (template.isEditing() && getProperties() != template.getEditableProp()) {
			setProperties(template.getEditableProp());
			setPropertyChanged();
		}
		notifyListeners();
	}
	
	public void doPropertyChangeNotify() {
		// Fires only when the panel has its own properties object rather than the template's.
		if (getProperties() == template.getProperties()) {
			assert false; // shouldn't do this if using template properties
		} else {
			setPropertyChanged();
		}
		notifyListeners();		
	}
	
	public void doDataChangeNotify() {
		setDataChanged();
		notifyListeners();
	}
	
	public abstract ChartBlock getBlock();
	
	// copies panelOccTemp values to panelOcc, returns the original interp ID (InterpHdr.class if it had none) or null if it didn't change
	public Object updatePanelOcc() {
		// Example: saved ID 5 and staged 7 returns 5; saved null and staged 7 returns
		// InterpHdr.class. With no staged copy, or with equal IDs, it returns null. Afterwards
		// getPanelOcc returns the saved record again.
		Object arg = null;
		if (panelOccTemp != null) {
			if (!SB.equal(panelOccTemp.getInterpID(), panelOcc.getInterpID())) {
				arg = panelOcc.getInterpID() != null ? panelOcc.getInterpID() : InterpHdr.class;
			} else {
				arg = null;
			}
			panelOcc.copyFields(panelOccTemp);
			panelOccTemp = null;
		}
		return arg;
	}
	
	// clears out panelOccTemp
	public void clearPanelOccTemp() {
		panelOccTemp = null;
	}
	
	public Set<Integer> getVisibleSchemes(int igdType) throws SBException, SQLException {
		// By default no schemes are returned, whatever the igdType.
		return Collections.emptySet();
	}
}
