/*
 * Describes one change in a tree of chart nodes. It holds the kind of change, the node where it
 * started, an optional argument, an urgent flag that can still be changed, and the list of nodes
 * it has passed through. The static factories fix the type. The private constructor puts the
 * source first on the path.
 */
package ixtenix.listener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChartEvent {
	public enum ChartEventType {
		PROPERTY, DATA, SOFT;
	}
	
	private final ChartEventType type;
	private final ChartNode source;
	
	public static ChartEvent createPropertyChangeChartEvent(ChartNode source) {
		return new ChartEvent(ChartEventType.PROPERTY, source, null);
	}
	
	public static ChartEvent createPropertyChangeChartEvent(ChartNode source, Object arg) {
		return new ChartEvent(ChartEventType.PROPERTY, source, arg);
	}
	
	public static ChartEvent createDataChangeChartEvent(ChartNode source) {
		return new ChartEvent(ChartEventType.DATA, source, null);
	}
	
	public static ChartEvent createDataChangeChartEvent(ChartNode source, Object arg) {
		return new ChartEvent(ChartEventType.DATA, source, arg);
	}
	
	public static ChartEvent createSoftChangeChartEvent(ChartNode source) {
		return new ChartEvent(ChartEventType.SOFT, source, null);
	}
	
	/**
	 * Starts false. ChartNode.setEvent sets it when an urgent change was announced before the
	 * event was created.
	 */
	private boolean urgent;
	
	/**
	 * Ordered from the outermost relaying node down to the source. If source S is relayed by
	 * parent P and then by root R, the path is [R, P, S].
	 */
	private final List<ChartNode> path = new LinkedList<>();
	private final Object arg;
	
	private ChartEvent(ChartEventType type, ChartNode source, Object arg) {
		this.type = type;
		this.source = source;
		this.path.add(source);
		this.arg = arg;
	}

	/**
	 * Prepends, so the source always stays last. This is package-private, so only ChartNode relays
	 * grow the path.
	 */
	void addNodeToPath(ChartNode node) {
		path.add(0, node);
	}

	public Iterator<ChartNode> getPathIterator() {
		return path.iterator();
	}
	
	public Object getArg() {
		return arg;
	}
	
	public ChartEventType getType() {
		return type;
	}

	public ChartNode getSource() {
		return source;
	}

	public boolean isUrgent() {
		return urgent;
	}

	public void setUrgent(boolean urgent) {
		this.urgent = urgent;
	}
	
	@Override
	public String toString() {
		return type+" source: "+source.getClass().getName()+
				", path length: "+path.size()+
				(arg != null ? ", arg: "+arg : "")+
				(urgent ? " URGENT" : "");
	}

}
