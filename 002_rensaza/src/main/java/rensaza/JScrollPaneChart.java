/*
 * Shows a chart panel in a scroll pane with optional column and row header panels and an
 * upper-left corner panel, all drawing the view's chart, and keeps the four in step for zoom,
 * size, background and crosshairs. Mouse, drag and tooltip handling is attached to the view and
 * both headers, and each lookup picks the panel that is the event's source. Ctrl-wheel zooms,
 * shift-wheel scrolls horizontally and a plain wheel scrolls vertically. setHeader moves header
 * drawing between the view and a separate header panel by switching the view between NORMAL and
 * NO_HEADER modes, so the header is never drawn in both places.
 */
package rensaza;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.sql.SQLException;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.undo.UndoManager;

import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.WellBlock;
import ixtenix.panel.ChartPanel;
import ixtenix.panel.PanelTaxonBase;
import ixtenix.panel.PanelTaxonGroup;
import ixtenix.panel.SBPanel;

import net.java.balloontip.BalloonTip;

import util.SBException;

public class JScrollPaneChart extends JScrollPane {

  /**
   * Main chart panel; the other three panels are pointed at its chart, and its zoom is the
   * reference the others copy.
   */
  private final ChartJPanel view;
  /**
   * Column header panel, HEADER_ONLY and locked on the column axis (the true argument).
   */
  private final ChartJPanel header;
  /**
   * Row header panel, HEADER_ONLY and locked on the row axis (the false argument).
   */
  private final ChartJPanel rHeader;
  /**
   * Fills the upper-left corner and is HEADER_ONLY and locked on both axes, so only the overlap of
   * the two headers shows.
   */
  private final ChartJPanel corner;
  
  /**
   * While true, mouse moves redraw crosshairs across the view and both headers.
   */
  private boolean xHairs = false;

  /**
   * Multiplier for one zoom step: starting from 1.0, zooming in gives 1.25, then 1.5625.
   */
  static final float ZOOM_INCREMENT = 1.25f;
  /**
   * Null while no magnifier is set up; initMagnifier and decommissionMagnifier switch between the
   * two states.
   */
  private BalloonTip magnifier;

  public JScrollPaneChart(ChartJPanel view) {

    // SIMPLE_SCROLL_MODE makes the viewport repaint its whole contents on every scroll instead of
    // blitting.
    getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
    getVerticalScrollBar().setUnitIncrement(20);
    
    // On macOS both scroll bars are always shown.
    if (FrameRensaza.isMacPlatform()) {
      setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_ALWAYS);
      setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
    }
    
    getViewport().add(view);
    this.view = view;

    header = new ChartJPanel(view.chart);
    header.setChartMode(true, Chart.Mode.HEADER_ONLY);
    header.lockMode(true);

    rHeader = new ChartJPanel(view.chart);
    rHeader.setChartMode(false, Chart.Mode.HEADER_ONLY);
    rHeader.lockMode(false);

    corner = new ChartJPanel(view.chart);
    corner.setChartMode(true, Chart.Mode.HEADER_ONLY);
    corner.setChartMode(false, Chart.Mode.HEADER_ONLY);
    corner.lockMode(true);
    corner.lockMode(false);
    
    init();
  }

  //headers and corner supplied by the caller
  public JScrollPaneChart(ChartJPanel view, ChartJPanel header, ChartJPanel rHeader, ChartJPanel corner) {

    getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
    getVerticalScrollBar().setUnitIncrement(20);

    if (FrameRensaza.isMacPlatform()) {
      setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_ALWAYS);
      setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
    }
    
    getViewport().add(view);
    this.view = view;

    header.setChartMode(true, Chart.Mode.HEADER_ONLY);
    header.lockMode(true);
    header.setChart(view.chart);
    this.header = header;

    rHeader.setChartMode(false, Chart.Mode.HEADER_ONLY);
    rHeader.setChart(view.chart);
    rHeader.lockMode(false);
    this.rHeader = rHeader;
    
    corner.setChart(view.chart);
    corner.setChartMode(true, Chart.Mode.HEADER_ONLY);
    corner.setChartMode(false, Chart.Mode.HEADER_ONLY);
    corner.lockMode(true);
    corner.lockMode(false);
    this.corner = corner;
  
    init();
  }

  /**
   * Passes termination on to all four panels.
   */
  void terminate() {
    view.terminate();
    header.terminate();
    rHeader.terminate();
    corner.terminate();    
  }

  /**
   * Returns null for any other source, such as the corner, which gets no mouse listeners.
   */
  private ChartJPanel.EvtOrigin getEvtOrigin(MouseEvent evt) {

    if      (evt.getSource() == view)   return ChartJPanel.EvtOrigin.VIEW;
    else if (evt.getSource() == header) return ChartJPanel.EvtOrigin.COLUMN_HEADER;
    else if (evt.getSource() == rHeader)return ChartJPanel.EvtOrigin.ROW_HEADER;
    
    return null;
  }

  private void init() {
    
    addJPanelMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseMoved(MouseEvent evt) {
        // All three panels receive the same event; only the view is passed true.
        if (xHairs) {
          view.drawCrosshair(evt, true, getEvtOrigin(evt));
          header.drawCrosshair(evt, false, getEvtOrigin(evt));
          rHeader.drawCrosshair(evt, false, getEvtOrigin(evt));
        }
      }
    });

    addJPanelMouseListener(new MouseAdapter() {
      @Override
      public void mouseExited(MouseEvent e) {
        if (xHairs) {
          // A null event clears the crosshair when the pointer leaves any of the three panels.
          view.drawCrosshair(null, true, null);
          header.drawCrosshair(null, false, null);
          rHeader.drawCrosshair(null, false, null);
        }
      }
    });

    // Turns off JScrollPane's built-in wheel scrolling so that only the listener below handles the
    // wheel; otherwise each wheel turn would scroll twice.
    setWheelScrollingEnabled(false);

    addMouseWheelListener(new MouseAdapter() {
      @Override
      public void mouseWheelMoved(MouseWheelEvent evt) {

        // With Ctrl held, a rotation of -1 or less zooms in and any other rotation zooms out.
        if ((evt.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) > 0) {
          //zoom
          JScrollPaneChart.this.zoom(evt.getWheelRotation() <=-1);
          return;
        }

        JScrollBar scrollBar = (evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) > 0 ? horizontalScrollBar : verticalScrollBar;

        int iScrollAmount = evt.getScrollAmount();

        if (evt.getWheelRotation() >= 1) {
          // Example: value 100, block increment 50, scroll amount 3, rotation 2 gives
          // 100+50*3*2=400, clamped to the maximum.
          int iNewValue = scrollBar.getValue() + scrollBar.getBlockIncrement() * iScrollAmount * Math.abs(evt.getWheelRotation());
          if (iNewValue > scrollBar.getMaximum())
            iNewValue = scrollBar.getMaximum();

          scrollBar.setValue(iNewValue);
        }
        else if (evt.getWheelRotation() <=-1) {
          // Example: value 100, block increment 50, scroll amount 3, rotation -1 gives -50,
          // clamped to 0.
          int iNewValue = scrollBar.getValue() - scrollBar.getBlockIncrement() * iScrollAmount * Math.abs(evt.getWheelRotation());
          if (iNewValue < 0)
            iNewValue = 0;

          scrollBar.setValue(iNewValue);
        }
      }
    });

    view.addListener(this);
    
    // The corner has to be installed as the upper-left corner component to be visible.
    setCorner(UPPER_LEFT_CORNER, corner);    
  }

  /**
   * The corner's chart is the view's chart, so this reaches every panel of every block the view
   * shows.
   */
  public void setPanelsToExpectChange() {
    for (ChartBlock block : corner.chart.getBlocks()) {
      for (SBPanel panel : block.getPanels()) {
        panel.setExpectingUrgentChange();
      }
    }    
  }
  public void setPanelsToNotExpectChange() {
    for (ChartBlock block : corner.chart.getBlocks()) {
      for (SBPanel panel : block.getPanels()) {
        panel.setDontExpectingUrgentChange();
      }
    }
  }

  /**
   * Turning crosshairs off clears them at once instead of waiting for the next mouse move.
   */
  void setXHairs(boolean xHairs) {
    
    this.xHairs = xHairs;
    
    if (!xHairs) {
      view.drawCrosshair(null, true, null);
      header.drawCrosshair(null, false, null);
      rHeader.drawCrosshair(null, false, null);
    }
  }
  boolean showingXHairs() {return xHairs;}

  /**
   * colHeader picks the column header or the row header. Hiding it puts the view and the other
   * header back to NORMAL on that axis, so they draw the header themselves. Showing it sizes the
   * header panel at the view's zoom, installs it, and sets NO_HEADER on that axis.
   */
  public void setHeader(boolean colHeader, boolean display) {
    ChartJPanel h  = colHeader ? header  : rHeader;
    ChartJPanel other  = colHeader ? rHeader  : header;

    h.setChart(view.chart);

    if (!display) {
      if (colHeader) setColumnHeaderView(null);
      else           setRowHeaderView(null);

      view.setChartMode(colHeader, Chart.Mode.NORMAL);
      other.setChartMode(colHeader, Chart.Mode.NORMAL);
      view.setSize();
      return;
    }

    h.zoom = view.zoom;
    corner.zoom = view.zoom;
    
    if (colHeader) {
      int headerWidth = (int)getViewport().getViewSize().getWidth();
      // Header height in mm is scaled to pixels by the mm-to-pixel factor and the zoom, plus 1: a
      // 20 mm header at zoom 1 gives (int)56.69 + 1 = 57 px. The width matches the view so the
      // header scrolls with it.
      int headerHeight = (int)(h.chart.getHeaderHeight()*2.8346457f*h.zoom) + 1;
      h.setPreferredSize(new Dimension(headerWidth, headerHeight));

      setColumnHeaderView(header);
    }
    else {
      // Same scaling on the row axis: the width comes from the chart's row-header width and the
      // height from the view.
      int headerWidth = (int)(h.chart.getRowHeaderWidth()*2.8346457f*h.zoom) + 1;
      int headerHeight = (int)getViewport().getViewSize().getHeight();
      h.setPreferredSize(new Dimension(headerWidth, headerHeight));

      setRowHeaderView(rHeader);
    }

    view.setChartMode(colHeader, Chart.Mode.NO_HEADER);
    other.setChartMode(colHeader, Chart.Mode.NO_HEADER);
    view.setSize();
  }

  @Override
  public void setColumnHeaderView(Component comp) {
    // Only this pane's own header panels, or null, may be installed.
    assert(comp==null || comp==header);
    super.setColumnHeaderView(comp);
  }
  @Override
  public void setRowHeaderView(Component comp) {
    assert(comp==null || comp==rHeader);
    super.setRowHeaderView(comp);
  }

  /**
   * The corner is left out, so it gets no mouse or crosshair handling.
   */
  void addJPanelMouseMotionListener(MouseMotionListener l) {
    view.addMouseMotionListener(l);
    header.addMouseMotionListener(l);
    rHeader.addMouseMotionListener(l);
  }

  void addJPanelMouseListener(MouseListener l) {
    view.addMouseListener(l);
    header.addMouseListener(l);
    rHeader.addMouseListener(l);
  }

  /**
   * Recognizes copy drags on the view and both headers, each with its own DragSource.
   */
  void registerDragRecognizer(DragGestureListener listener) {
    new DragSource().createDefaultDragGestureRecognizer(view, DnDConstants.ACTION_COPY, listener);
    new DragSource().createDefaultDragGestureRecognizer(header, DnDConstants.ACTION_COPY, listener);
    new DragSource().createDefaultDragGestureRecognizer(rHeader, DnDConstants.ACTION_COPY, listener);
  }

  /**
   * Each panel steps from its own current zoom, so the panels stay aligned only while their zooms
   * are equal.
   */
  public void zoom(boolean in) {
    view.zoom(view.zoom, ZOOM_INCREMENT, in);
    header.zoom(header.zoom, ZOOM_INCREMENT, in);
    rHeader.zoom(rHeader.zoom, ZOOM_INCREMENT, in);
    corner.zoom(corner.zoom, ZOOM_INCREMENT, in);
  }

  public void zoomToNatural() {
    view.zoomToNatural();
    header.zoomToNatural();
    rHeader.zoomToNatural();
    corner.zoomToNatural();
  }

  /**
   * The view works out its zoom from the viewport size, and the other panels then copy it.
   */
  public void fitToScreen() {
    view.fitToScreen(getViewport().getSize());
    header.zoomTo(view.zoom);
    rHeader.zoomTo(view.zoom);
    corner.zoomTo(view.zoom);
  }

  /**
   * Zooms in steps of ZOOM_INCREMENT until the mm rectangle would no longer fit (or the zoom
   * reaches 26), then goes back one step. Example: an 800x600 viewport and a 100x50 mm rectangle
   * give ideal zooms of about 2.82 and 4.23. From 1.0 the loop stops at 3.05, which gives 2.44. If
   * the current zoom already exceeds an ideal zoom, the single division zooms out one step.
   */
  public void zoomToRect(float mmX, float mmY, float mmWidth, float mmHeight) {
    Dimension s = getViewport().getSize();
    float idealWzoom = s.width/(mmWidth*2.8346457f);
    float idealHzoom = s.height/(mmHeight*2.8346457f);
    
    //step up in zoom increments until the rectangle would no longer fit, then step back once
    float zoom = view.zoom;
    while (zoom < 26.0f && zoom < idealWzoom && zoom < idealHzoom) {
      zoom *= ZOOM_INCREMENT;
    }
    zoom /= ZOOM_INCREMENT;

    view.zoomTo(zoom);
    header.zoomTo(zoom);
    rHeader.zoomTo(zoom);
    corner.zoomTo(zoom);
    // Scrolls so the rectangle's top-left corner, converted to pixels, comes into view with a
    // viewport-sized area.
    view.scrollRectToVisible(new Rectangle((int)(mmX*2.8346457f*zoom), (int)(mmY*2.8346457f*zoom), s.width, s.height));
    
  }

  public boolean hasHeader() {
    // NO_HEADER on the column axis means a separate header panel is drawing the header.
    return view.getMode(true) == Chart.Mode.NO_HEADER;
  }
  public boolean hasRowHeader() {
    return view.getMode(false) == Chart.Mode.NO_HEADER;
  }
  
  //----------------------------------------------------------------------------------------------------
  void setToolTipText(MouseEvent evt) {
    // Events from anything other than the two headers are resolved against the view.
    if (evt.getComponent() == header)       header.setToolTipText(header.getTooltip(evt));
    else if (evt.getComponent() == rHeader) rHeader.setToolTipText(rHeader.getTooltip(evt));
    else                                    view.setToolTipText(view.getTooltip(evt));
  }
  Object getObject(MouseEvent evt) {
    if (evt.getComponent() == header)       return header.getObject(evt);
    else if (evt.getComponent() == rHeader) return rHeader.getObject(evt);
    else                                    return view.getObject(evt);
  }
  Object getObject(Point point) {
    // A bare Point is always taken to be in view coordinates.
    return view.getObject(point);
  }
  Object getObject(DragGestureEvent dge) {
    if (dge.getComponent() == header)       return header.getObject(dge.getDragOrigin());
    else if (dge.getComponent() == rHeader) return rHeader.getObject(dge.getDragOrigin());
    else                                    return view.getObject(dge.getDragOrigin());
  }
  Chart getChart() {
    return view.chart;
  }
  public void refreshView() {
    // Resizing happens only when calcChartSize reports true, and only for headers that are shown.
    // Backgrounds are reapplied every time; the corner's is not.
    if (view.chart.calcChartSize()) {
      GUI.setScrollPaneSize(view,   view.zoom, ZOOM_INCREMENT);
      if (hasHeader()) {
        GUI.setScrollPaneSize(header, header.zoom, ZOOM_INCREMENT);
      }
      if (hasRowHeader()) {
        GUI.setScrollPaneSize(rHeader, rHeader.zoom, ZOOM_INCREMENT);
      }
    }
    view.setBackground(view.chart.getProperties().background);
    header.setBackground(header.chart.getProperties().background);
    rHeader.setBackground(rHeader.chart.getProperties().background);
  }
  
  void scrollMaxRight() {
    horizontalScrollBar.setValue(horizontalScrollBar.getMaximum());
  }

  void centreViewOnPoint(int x, int y) {
    // Builds a rectangle of the visible size centred on (x, y), and scrolling it into view centres
    // the point.
    Rectangle r = view.getVisibleRect();
    view.scrollRectToVisible(new Rectangle(x-r.width/2, y-r.height/2, r.width, r.height));
  }
  ChartBlock getSelectedBlock(MouseEvent evt) {
    // getPoint turns view pixels into chart mm, which are narrowed to floats for the chart lookup
    // in the row-axis mode.
    Point2D pTemp = view.getPoint(evt.getPoint());

    Point2D.Float mmPoint = new Point2D.Float((float)pTemp.getX(), (float)pTemp.getY());

    return view.chart.getBlock(mmPoint, view.getMode(false));
  }
  
  ChartPanel getSelectedPanel(MouseEvent evt) {
    return getSelectedPanel(evt.getPoint());
  }
  
  ChartPanel getSelectedPanel(Point point) {
    Point2D pTemp = view.getPoint(point);

    Point2D.Float mmPoint = new Point2D.Float((float)pTemp.getX(), (float)pTemp.getY());
    
    return view.chart.getSelectedPanel(mmPoint, view.getMode(false));
  }
  
  PanelTaxonBase getSelectedInnerPanel(MouseEvent evt) {
    return getSelectedInnerPanel(evt.getPoint());
  }

  /**
   * Returns null unless the pointer is over a PanelTaxonGroup. Otherwise it finds the group's left
   * edge in NORMAL mode and picks the inner panel from the mm offset within the group.
   */
  PanelTaxonBase getSelectedInnerPanel(Point point) {
    Point2D pTemp = view.getPoint(point);
    Point2D.Float mmPoint = new Point2D.Float((float)pTemp.getX(), (float)pTemp.getY());
    //get the big panel as it may be a PanelTaxonGroup
    ChartPanel panel =  view.chart.getSelectedPanel(mmPoint, view.getMode(false));
    if (!(panel instanceof PanelTaxonGroup)) {
      return null;
    }
    else {
      PanelTaxonGroup ptg = (PanelTaxonGroup)panel;
      Point2D.Float panelOrigin = view.chart.getPanelOrigin(ptg, true, Chart.Mode.NORMAL, mmPoint.x, view.getMode(false));
      return ptg.getPanel(mmPoint.x - panelOrigin.x);
    }
  }

  Point2D.Float getPointInPanel(Point point) {
    Point2D pTemp = view.getPoint(point);
    Point2D.Float mmPoint = new Point2D.Float((float)pTemp.getX(), (float)pTemp.getY());
    ChartPanel panel = view.chart.getSelectedPanel(mmPoint, view.getMode(false));
    // Null unless the pointer is over an SBPanel.
    if (panel==null || !(panel instanceof SBPanel)) {
      return null;  
    }
    else {
      return view.chart.getPointInPanel(mmPoint, true, view.getMode(true), view.getMode(false));
    }
  }

  Point2D.Float getSelectedPanelOrigin() {
    // Null when the chart has no single block or that block has no selected panel.
    if (view.chart.getBlockSingle() == null) return null;
    
    ChartPanel panel = view.chart.getBlockSingle().getSelectedPanel();
    if (panel == null) return null;
    return view.chart.getPanelOrigin((SBPanel)panel, false, view.getMode(true), 0, view.getMode(false));
  }

  Point getPosition(Point2D.Float mmPoint) {
    return view.getPosition(mmPoint);
  }
  
  boolean isPointInChart(Point p) {
    Point2D mmPoint = view.getPoint(p);
    // Only the upper bounds are checked against the chart's mm size.
    return mmPoint.getX() <= view.chart.getMMwidth() &&
           mmPoint.getY() <= view.chart.getMMheight();
  }

  ChartPanel getSelectedPanel() {
    if (view.chart.getBlockSingle() == null) return null;
    
    return view.chart.getBlockSingle().getSelectedPanel();
  }
  
  public UndoManager getUndoManager() {
    return view.getUndoManager();
  }

  /**
   * Expects the point to be over an SBPanel. A WellBlock panel gives the depth at the point's y
   * offset from the panel origin. Other panels use the chart's well block and subtract the header
   * height unless the header is drawn separately. Example: with a 30 mm header in NORMAL mode, y =
   * 130 mm looks up depth at 100 mm.
   */
  double getDepth(Point popupPoint) {
    Point2D pTemp = view.getPoint(popupPoint);
    Point2D.Float mmPoint = new Point2D.Float((float)pTemp.getX(), (float)pTemp.getY());
    ChartPanel panel = view.chart.getSelectedPanel(mmPoint, view.getMode(false));
    Point2D.Float panelOrigin = view.chart.getPanelOrigin((SBPanel)panel, true, view.getMode(true), mmPoint.x, view.getMode(false));
    if (((SBPanel)panel).getBlock() instanceof WellBlock) {
      return ((WellBlock)((SBPanel)panel).getBlock()).getDepth(mmPoint.y-panelOrigin.y);
    }
    else {
      //otherwise take the depth from the chart's well block, allowing for the header
      float ydiff;
      switch (view.getMode(true)) {
        case NO_HEADER: ydiff = 0; break;
        default:        ydiff = view.chart.getHeaderHeight(); break;
      }
      return view.chart.getWellBlock().getDepth(mmPoint.y-ydiff);
    }
  }

  float getZoom() {
    return view.zoom;
  }
  
  void setVersion(int interpID) throws SQLException, SBException {    
    // Only interactive views take an interpretation version; for other views this does nothing.
    if (view instanceof InteractiveChartJPanel)
      ((InteractiveChartJPanel)view).setVersion(interpID);
  }

  void initMagnifier() {
    // Does nothing if already set up. decommissionMagnifier is the inverse and can be called
    // repeatedly.
    if (magnifier!=null) return;
    // Builds the magnifier tooltip for this pane.
    magnifier = ChartToolTipUtils.initChartToolTip(this);
  }

  /**
   * Hides the balloon and removes its listeners from the view and both headers, then clears the
   * field so initMagnifier can build it again.
   */
  void decommissionMagnifier() {
    if (magnifier==null) return;
    magnifier.setVisible(false);
    //take away the mouse/mousemotion listeners
    for (ChartJPanel chartJPanel : new ChartJPanel[]{view, header, rHeader}) {
      ChartToolTipUtils.removeListeners(chartJPanel);
    }
    magnifier = null;
  }
  boolean hasMagnifier() {return magnifier!=null;}

  void setShowCentre(boolean show) {
    view.showCentre = show;
  }
  
  boolean altKeyDown() {
    return view.altKeyDown;
  }
  
}
