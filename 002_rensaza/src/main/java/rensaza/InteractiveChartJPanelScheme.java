/*
 * Mouse handling for an interactive chart panel. Hovering updates the tooltip and shows a hand
 * cursor over composite standard events. A double-click opens an edit dialog picked from the
 * object and panel under the pointer, and commits the database when the dialog reports OK.
 * Dragging an event in a range panel draws a live age label. Releasing the drag inside that panel
 * posts an undoable CSU change and commits. dragOriginEvent carries the picked event from the drag
 * steps to the release, and the lastDrag fields let each drag step erase the previous label.
 */
package rensaza;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import ixtenix.core.Chart;
import ixtenix.core.SchemeBlock;
import ixtenix.panel.ChartPanel;
import ixtenix.panel.PanelCompositeStandard;
import ixtenix.panel.PanelLithostratScheme;
import ixtenix.panel.PanelRange;
import ixtenix.panel.PanelSurfaces;
import ixtenix.panel.SBPanel;
import ixtenix.panel.panelIGDScheme.PanelIGDScheme;

import rensaza.igdunits.DialogLithostratUnit;

import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.LithostratUnit;
import model2_1.SBEvent;
import model2_1.Surface;

import util.CursorFactory;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Cursor changes and event dragging happen only while the parent frame is interactive; tooltips,
 * popups, double-click dialogs and marquee zoom do not check it.
 */
public class InteractiveChartJPanelScheme extends ChartJPanel {
	/**
	 * where to pop up dialogs
	 */
	private final InternalFrameChart parent;

	/**
	 * Event picked up by the first drag step; while non-null a drag is in progress, mMoved leaves
	 * the cursor alone and mReleased applies the move.
	 */
	private CompositeStandardEvent dragOriginEvent;

	/**
	 * Point and text of the age label last drawn during a drag, kept so the next drag step can
	 * draw them again to remove the old label.
	 */
	private Point2D.Float lastDragPoint;

	private String lastAgeString;

	public InteractiveChartJPanelScheme(Chart chart, InternalFrameChart parent) {
		super(chart);
		this.parent = parent;
		init();
	}

	private void init() {
		// Each panel gets its own undo history; postEdit feeds every edit to both the manager and
		// the support's listeners.
		undoManager = new UndoManager();
		undoSupport = new UndoableEditSupport();
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent evt) {
				mMoved(evt);
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent evt) {
				mDragged(evt);
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent evt) {
				mReleased(evt);
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				mPressed(evt);
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				mClicked(evt);
			}
		});
	}

	private void mMoved(MouseEvent evt) {
		// With the Alt key held, neither the cursor nor the tooltip is updated.
		if (altKeyDown())
			return;

		// Skipped during a drag so the drag-move cursor set in mDragged stays until release.
		if (parent.isInteractive() && dragOriginEvent == null) {
			Object obj = getObject(evt);
			if (obj instanceof CompositeStandardEvent)
				setCursor(Cursor
						.getPredefinedCursor(Cursor.HAND_CURSOR));
			else
				setCursor(Cursor.getDefaultCursor());
		}

		String tooltipString = getTooltip(evt);
		parent.setTooltip(tooltipString);
		setToolTipText(tooltipString);
	}

	private void mClicked(MouseEvent evt) {
		// Single clicks are ignored; only a click count of two or more opens a dialog.
		if (evt.getClickCount() <= 1)
			return;

		try {
			Point2D pTemp = getPoint(evt.getPoint());
			Point2D.Float mmPoint = new Point2D.Float(
					(float) pTemp.getX(), (float) pTemp.getY());

			Dialog dialog = null;
			Object obj = getObject(evt);

			// The panel is found from the pointer in chart coordinates; its origin is then needed
			// to turn the pointer into an in-panel offset.
			ChartPanel panel = chart.getSelectedPanel(mmPoint,
					getMode(false));

			Point2D.Float panelOrigin = chart.getPanelOrigin(
					(SBPanel) panel, true, getMode(true),
					mmPoint.x, getMode(false));

			if (panel instanceof PanelRange) {
				PanelRange rangePanel = (PanelRange) panel;
				if (obj instanceof CompositeStandardEvent) {
					CompositeStandardEvent event = (CompositeStandardEvent) obj;
					dialog = new DialogCmpStdEvent(parent.parent, true,
							parent.sbdb, rangePanel.getComposite(), event,
							null);
				} else if (obj instanceof PanelRange.EventRange) {
					PanelRange.EventRange er = (PanelRange.EventRange) obj;

					// For an event range with no single age and exactly one bound known, a new
					// event is proposed: if the min age is missing a TOP, otherwise a BASE. The
					// pointer offset (pointer y minus panel origin y) is turned into an age and
					// then a CSU. A BASE needs that CSU above the min event's CSU, a TOP needs it
					// below the max event's CSU; otherwise no dialog opens.
					if (er.singleAge == null) {
						boolean addBase = true;
						if ((er.minAge == null && er.maxAge != null)
								|| (er.minAge != null && er.maxAge == null)) {
							if (er.minAge == null)
								addBase = false;

							// Overlapping event?
							double csu = rangePanel
									.getComposite()
									.getCSU(
											rangePanel
													.getAge((float) mmPoint
															.getY()
															- (float) panelOrigin
																	.getY()));
							if ((addBase && csu > er.minAge.getCSU())
									|| (!addBase && csu < er.maxAge.getCSU()))
								dialog = new DialogCmpStdEvent(parent.parent, true,
										parent.sbdb, rangePanel.getComposite(), null,
										new CompositeStandardEvent.Builder()
												.event(er.event)
												.type(addBase ? SBEvent.EventType.BASE
														: SBEvent.EventType.TOP)
												.csu(SB.round(csu, getRounding(csu))));
						}
					}
				}
			} else if (obj == null) {
			} else if (obj instanceof IGDUnitBase
					&& panel instanceof PanelIGDScheme) {
				dialog = new DialogUnit(parent.parent, true,
						((PanelIGDScheme) panel).getScheme(),
						(IGDUnitBase) obj);
			} else if (obj instanceof CompositeStandardEvent
					&& (Object) panel instanceof PanelCompositeStandard) {
				dialog = new DialogCmpStdEvent(parent.parent, true,
						parent.sbdb,
						((PanelCompositeStandard) (Object) panel).getStd(),
						(CompositeStandardEvent) obj, null);
			} else if (obj instanceof LithostratUnit
					&& panel instanceof PanelLithostratScheme) {
				dialog = new DialogLithostratUnit(parent.parent, true);
				((DialogLithostratUnit) dialog).setup(
						(LithostratUnit) obj,
						((PanelLithostratScheme) panel).getScheme());
			} else if (obj instanceof Surface
					&& (Object) panel instanceof PanelSurfaces) {
				dialog = new DialogSurface(parent.parent, true,
						(Surface) obj,
						((PanelSurfaces) (Object) panel).getProperties().getScheme());
			}

			if (dialog != null) {
				dialog.setLocationRelativeTo(parent);
				dialog.setVisible(true);

				// Any dialog closed with OK ends in a commit; only the lithostrat dialog's builder
				// is applied here, through the scheme's updateUnit.
				if (dialog instanceof SBDialog && ((SBDialog) dialog).isOK()) {
					if (dialog instanceof DialogLithostratUnit && panel instanceof PanelLithostratScheme) {
						IGDScheme scheme = ((PanelLithostratScheme)panel).getScheme();
						DialogLithostratUnit lithDialog = (DialogLithostratUnit)dialog;
						scheme.updateUnit(lithDialog.getBuilder());
					}
					parent.sbdb.commit();
				}
			}
		} catch (SQLException sql) {
			// SQL errors get the stack error view, runtime errors are only printed, and field or
			// SB errors are logged.
			FrameRensaza.showStackError("SQL Error", sql, parent.sbdb);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} catch (InvalidFieldException | SBException ex) {
			Logger.getLogger(InteractiveChartJPanelScheme.class.getName()).log(Level.SEVERE, "Error occurred upating scheme item.", ex);
		} finally {
			// Repaint runs even after an error or a cancelled dialog.
			repaint();
		}
	}

	private void postEdit(UndoableEdit edit) {
		// A null edit posts nothing and causes no repaint.
		if (edit != null) {
			undoManager.addEdit(edit);
			undoSupport.postEdit(edit);
			repaint();
		}
	}

	private void mDragged(MouseEvent evt) {
		Point2D pTemp = getPoint(evt.getPoint());
		Point2D.Float mmPoint = new Point2D.Float((float) pTemp.getX(),
				(float) pTemp.getY());

		//Use this method to allow InteractiveChartJPanel to handle first
		if (mDraggedMarqueeZoom(mmPoint))
			return;

		// Marquee zoom above still works on a non-interactive frame; event dragging does not.
		if (!parent.isInteractive())
			return;

		try {
			ChartPanel panel = chart.getSelectedPanel(mmPoint,
					getMode(false));

			if (panel != null) {
				if (panel instanceof PanelRange) {
					PanelRange panelRange = (PanelRange) panel;
					Point2D.Float panelOrigin = chart.getPanelOrigin(panelRange,
							true, getMode(true), mmPoint.x,
							getMode(false));

					// The first drag step only picks the event under the pointer; later steps move
					// its label.
					if (dragOriginEvent == null) {
						Object o = getObject(evt);

						if (o instanceof CompositeStandardEvent) {
							CompositeStandardEvent cse = (CompositeStandardEvent) o;
							dragOriginEvent = cse;
						}

						if (dragOriginEvent != null)
							setCursor(CursorFactory.getDragMoveCursor());
					} else { // Move event bar
						Graphics g = getGraphics();
						// Label drawing happens between setRubberBandMode and clearRubberBandMode,
						// which restores the transform it returned.
						AffineTransform tf = setRubberBandMode(g);

						double age = panelRange.getAge(mmPoint.y - panelOrigin.y);
						// The age is rounded with the same rule mReleased uses, so the label shows
						// the value that will be stored.
						age = SB.round(age, getRounding(age));
						String ageString = age + " Ma";

						SchemeBlock sBlock = (SchemeBlock) panel.getBlock();
						// delete tooltip
						if (lastDragPoint != null && lastAgeString != null)
							drawString(g, lastDragPoint, lastAgeString);

						// make sure it's legal
						if (age < sBlock.getProp().getMax()
								&& age > sBlock.getProp().getMin()) {
							drawString(g, mmPoint, ageString);

							lastDragPoint = mmPoint;
							lastAgeString = ageString;
						}

						clearRubberBandMode(g, tf);
					}
				}
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
	}

	private void evaluatePopup(MouseEvent evt) {
		// Checked on both press and release because platforms differ in which of the two events is
		// the popup trigger.
		if (evt.isPopupTrigger())
			parent.showPopup(evt);
	}

	private void mPressed(MouseEvent evt) {
		evaluatePopup(evt);
	}

	private void mReleased(MouseEvent evt) {
		// A release that ends a marquee zoom is used up there, so no popup or event move follows.
		if (mReleasedMarqueeZoom())
			return;

		evaluatePopup(evt);

		try {
			if (dragOriginEvent != null) {
				Point2D pTemp = getPoint(evt.getPoint());
				Point2D.Float mmPoint = new Point2D.Float(
						(float) pTemp.getX(), (float) pTemp.getY());
				ChartPanel panel = chart.getSelectedPanel(mmPoint,
						getMode(false));

				if (panel instanceof PanelRange) {
					Point2D panelOrigin = chart.getPanelOrigin(
							(PanelRange) panel, true, getMode(true),
							mmPoint.x, getMode(false));

					// Moved within panel?
					if (mmPoint.y > panelOrigin.getY()
							&& mmPoint.y < panelOrigin.getY()
									+ ((SchemeBlock) panel.getBlock())
											.getHeight()) {
						PanelRange panelRange = (PanelRange) panel;
						try {
							// << UNDO CAPABILITY >> //

							CompositeStandard std = panelRange
									.getComposite();
							double age = panelRange.getAge((float) (mmPoint
									.getY() - panelOrigin.getY()));
							double newAge = SB.round(age, getRounding(age));
							// updateEventCsu returns the edit that undo needs; the commit comes
							// next, and the observers are notified last so views redraw with
							// stored data.
							postEdit(std.updateEventCsu(dragOriginEvent,
									newAge));

							parent.sbdb.commit();
							std.notifyObservers();

						} catch (SBException sbe) {
							// An SBException whose message starts with "Can't update event: " is a
							// rejected move shown as a warning; any other is rethrown to the outer
							// catch below.
							if (!sbe.getMessage().startsWith(
									"Can't update event: "))
								throw sbe;
							JOptionPane.showMessageDialog(parent, sbe
									.getMessage(), "Update event",
									JOptionPane.WARNING_MESSAGE);
						}
					} else
						System.out.println("No longer in Range panel");
					// Cleared so the next drag does not try to erase a label from this one.
					lastDragPoint = null;
				}
			}
		} catch (InvalidFieldException ife) {
			JOptionPane.showMessageDialog(parent, ife.getMessage(),
					parent.getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SQLException | SBException sql) {
			FrameRensaza.showStackError("SQL Error updating event", sql,
					parent.sbdb);
		} catch (java.lang.RuntimeException re) {
			StackError
					.showStackError(
							(re.getCause() != null ? re.getMessage()
									+ "\n" + re.getCause().getMessage()
									: ""), re);
		} finally {
			// The cursor and drag state are reset on every path, including failures, so the next
			// mouse event starts fresh.
			setCursor(Cursor.getDefaultCursor());
			dragOriginEvent = null;
			repaint();
		}
	}

	/**
	 * Decimal count for rounding ages, from the vertical scale at this age, or at the longest
	 * section when there is none, times the zoom. ageRes = zoom / 2 * 2.8346457 * scale * 10, and
	 * the cast truncates log10 toward zero. Zoom 1 with scale 10 gives about 141.7, log10 about
	 * 2.15, so 2; with scale 1 about 14.2 gives 1; values under 10 give 0.
	 */
	private int getRounding(double age) {
		Float scale = chart.getBlockSingle().getProp().getScale((float) age);
		if (scale == null)
			scale = chart.getBlockSingle().getProp().getScale(
					chart.getBlockSingle().getProp().getLongestSection());
		double ageRes = zoom / 2.0f * 2.8346457f * scale * 10.0f;
		int round = (int) Math.log10(ageRes);
		return round;
	}
}
