/*
 * Base for nodes that publish ChartEvents to their listeners. A node keeps one pending event, set
 * either by its own change methods or by a child's relayed event. notifyListeners then gives that
 * event to each listener and clears it. Each node is also a listener, so chained nodes pass an
 * event upward, and every relay prepends itself to the path. To mark the next event urgent, call
 * setExpectingUrgentChange before the change method.
 */
package ixtenix.listener;

import java.io.IOException;
import java.sql.SQLException;

import util.SBException;
import util.listener.AbstractPublisher;

public abstract class ChartNode extends AbstractPublisher<ChartNode, ChartNodeListener> implements ChartNodeListener {
	private boolean enabled = false;
	/**
	 * Only one event is pending. A later change call made before notifyListeners replaces the
	 * earlier event.
	 */
	private ChartEvent event;
	private boolean expectingUrgentChange;
	
	public ChartNode() {
		super(null);
		enabled = true;
	}
	
	public ChartNode(boolean enabled) {
		// this() sets enabled to true first, and the argument then overrides it.
		this();
		this.enabled = enabled;
	}
	
	public void enable() {
		enabled = true;
	}
	
	public abstract void prepareData(ChartUpdate update);
	public abstract void setData(ChartEvent e, ChartUpdate update) throws SBException, SQLException, IOException;
	
	public void notifyListeners() {
		if (!enabled) {
		}
		// With no pending event, the call returns at once. Calling it again with no new change
		// therefore does nothing.
		if (event == null) return;
		synchronized (event) {
			for (ChartNodeListener l : getListeners()) {
				l.onChartEvent(event);
			}
			// Cleared only after every listener has received the event.
			event = null;
		}
		// Resetting this here means an announced urgency never outlives one notification.
		expectingUrgentChange = false;
	}
	
	protected void setPropertyChanged() {
		if (!enabled) return;
		setEvent(ChartEvent.createPropertyChangeChartEvent(this));
	}
	
	protected void setPropertyChanged(Object arg) {
		if (!enabled) return;
		setEvent(ChartEvent.createPropertyChangeChartEvent(this, arg));
	}
	
	/**
	 * The event's source is the child and this node is prepended, which gives the path [this,
	 * child].
	 */
	protected void setPropertyChanged(ChartNode child) {
		if (!enabled) return;
		ChartEvent e = ChartEvent.createPropertyChangeChartEvent(child);
		e.addNodeToPath(this);
		setEvent(e);
	}
	
	protected void setDataChanged(Object arg) {
		if (!enabled) return;
		setEvent(ChartEvent.createDataChangeChartEvent(this, arg));
	}
	
	protected void setDataChanged() {
		setDataChanged(null);
	}
	
	protected void setSoftChanged() {
		if (!enabled) return;
		setEvent(ChartEvent.createSoftChangeChartEvent(this));		
	}
	
	private void setEvent(ChartEvent event) {
		this.event = event;
		// The expectation is used up, so only the first event after setExpectingUrgentChange is
		// marked urgent.
		if (expectingUrgentChange) {
			event.setUrgent(true);
			expectingUrgentChange = false;
		}
	}

	@Override
	public void onChartEvent(ChartEvent e) {
		// Relays a child's event: it prepends this node, overwrites any pending event and forwards
		// it at once. The enabled flag is not checked on this path.
		e.addNodeToPath(this);
		event = e;
		notifyListeners();
	}
	
	public void setExpectingUrgentChange() {
		this.expectingUrgentChange = true;
	}
	
	public void setDontExpectingUrgentChange() {
		this.expectingUrgentChange = false;
	}
}
