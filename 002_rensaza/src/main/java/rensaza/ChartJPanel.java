/*
 * Shows a Chart in a Swing panel, converts between screen pixels and chart millimetres through a
 * shared zoom, and prints the chart as a Printable. Painting and printing scale the Graphics so
 * that one integer unit is a hundredth of a millimetre, and the draw helpers depend on this by
 * multiplying millimetre values by 100. Each change notification from the chart repaints the panel
 * and calls refreshView on every registered JScrollPaneChart; the same listeners get the rectangle
 * picked by an Alt-drag marquee zoom. A global key dispatcher tracks the Alt key, so init
 * registers it and terminate must be called to remove it. Crosshair lines and the marquee are
 * drawn in XOR mode straight onto the component's Graphics and are erased by drawing them a second
 * time.
 */
package rensaza;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import ixtenix.core.Chart;
import ixtenix.core.SBGraphics;

import util.CursorFactory;

public class ChartJPanel
   extends JPanel 
   implements Printable, Observer {

   /**
    * The chart being shown and observed. setChart replaces it and moves the observer registration;
    * the painting and lookup methods check it for null.
    */
   public Chart chart;
   
   /**
    * Multiplies pixPerMM, so 1.0 shows the chart at natural size. The zoom methods keep it between
    * ZOOM_MIN and ZOOM_MAX.
    */
   public float zoom=1.0f;
   /**
    * 72 units per inch divided by 25.4 mm per inch, about 2.835. It serves both as screen pixels
    * per mm and as printer points per mm.
    */
   public final static float pixPerMM=72.0f / 25.4f;
   /**
    * True from setRubberBandMode until clearRubberBandMode.
    */
   private boolean rubberBand=false;
   /**
    * Set and cleared by the global key dispatcher and cleared again on mouse exit. Marquee zoom is
    * active only while it is true.
    */
   boolean altKeyDown=false;
   private java.awt.KeyEventDispatcher altKeyEventDispatcher;
   
   UndoManager undoManager=null;
   UndoableEditSupport undoSupport=null;
   boolean watermark=false;
   private static final Cursor MARQUEE_CURSOR=CursorFactory.getMarqueeZoomCursor();
   /**
    * Modes passed to the chart for sizing, drawing and hit tests. lockMode fixes one axis so that
    * setChartMode can no longer change it.
    */
   private Chart.Mode hMode=Chart.Mode.NORMAL;
   private Chart.Mode vMode=Chart.Mode.NORMAL;
   private boolean hModeLocked,vModeLocked;

   private static final Color TEXT_COLOUR=new Color(0x33, 0x66, 0xcc);

   /**
    * When an axis is locked, the assert allows only the mode it already has. The check runs only
    * when assertions are enabled.
    */
   void setChartMode(boolean horz, Chart.Mode mode) {
      if (horz) {
         assert(!hModeLocked || mode==hMode);
         hMode=mode;
      } else {
         assert(!vModeLocked || mode==vMode);
         vMode=mode;
      }
   }

   protected Chart.Mode getMode(boolean horz) {
      return horz ? hMode : vMode;
   }
   
   void lockMode(boolean horz) {
      if (horz) {
         hModeLocked=true;
      } else {
         vModeLocked=true;
      }
   }

   boolean showCentre=false;

   private PageFormat pf=null;
   private PageFit pageFit=PageFit.FITTOPAGE;
   /**
    * Zoom bounds used by zoom, zoomTo and fitToScreen.
    */
   static final float ZOOM_MAX=26.0f;
   static final float ZOOM_MIN=0.04f;
      
   public ChartJPanel(Chart _chart) {
      assert (_chart!=null);
      setBackground(_chart.getProperties().background);
      this.chart=_chart;
      init();
   }
   
   /**
    * Builds a print-preview panel on a white background. fit code 1 selects TILE, 2 selects
    * SINGLE, and any other value selects FITTOPAGE. setSize reads chart, so chart must be assigned
    * before it runs.
    */
   public ChartJPanel(Chart _chart, PageFormat pf, int fit) {
      setBackground(Color.WHITE);
      this.chart=_chart;
      this.pf=pf;
      switch (fit) {
         case 1: pageFit=PageFit.TILE;
                 break;
         case 2: pageFit=PageFit.SINGLE;
                 break;
                 
         default: pageFit=PageFit.FITTOPAGE;
      }
      
      zoom=0.3f;
	  setSize();
      init();
   }
   
   /**
    * Called by both constructors once chart is set, because addObserver is called on it.
    */
   private void init() {
      chart.addObserver(this);

      altKeyEventDispatcher=new KeyEventDispatcher() {
         @Override
         public boolean dispatchKeyEvent(KeyEvent ke) {
            switch (ke.getID()) {
               case KeyEvent.KEY_PRESSED:
                  if (ke.getKeyCode()==KeyEvent.VK_ALT) {
                     altKeyDown=true;
                     setCursor(MARQUEE_CURSOR);                     
                  }
                  break;
               case KeyEvent.KEY_RELEASED:
                  if (ke.getKeyCode()==KeyEvent.VK_ALT) {
                     altKeyDown=false;
                     setCursor(Cursor.getDefaultCursor());
                  }
                  break;
            }
            // Returning false lets the key event continue through normal dispatch, so Alt still
            // reaches other components.
            return false;
         }
      };
      // The focus manager keeps this dispatcher, and through it this panel, until terminate
      // removes it.
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(altKeyEventDispatcher);      
      addMouseListener(new MouseAdapter() {
         @Override
         public void mouseExited(MouseEvent e) {
            //  If the mouse moved outside the bounds of the component while
            //  alt was dragging the mouse, we don't get a Release event, 
            //  so we correct the cursor and key flag here
            if (altKeyDown) {
               altKeyDown=false;
               setCursor(Cursor.getDefaultCursor());
            }  
         }
      });      
   }

   void terminate() {
      KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(altKeyEventDispatcher);      
   }

   /**
    * _chart must be non-null, because addObserver is called on it. Passing the current chart does
    * nothing.
    */
   void setChart(Chart _chart) {
      if (_chart != this.chart) {
         if (this.chart!=null) {
            this.chart.deleteObserver(this);
         }
         this.chart=_chart;
         _chart.addObserver(this);
      }
   }
   
   public void chartProperties() {
   }
   
   @Override
   public void update(Observable obs, Object obj) {
      repaint();
      
      for (JScrollPaneChart sPane : listeners) {
         sPane.refreshView();
      }
   }

   public final void setSize() {
      setSize(zoom);
   }
   
   /**
    * Stores the zoom and sets the preferred size, taking width from the vMode width and height
    * from the hMode height. For example, a chart 210 mm wide at zoom 1 gets 210 × 2.835 ≈ 595
    * pixels.
    */
   public void setSize(float _zoom) {
      zoom=_zoom;
	  if (chart!=null) {
         setPreferredSize(new Dimension((int)(chart.getMMwidth(vMode)*pixPerMM*zoom), (int)(chart.getMMheight(hMode)*pixPerMM*zoom)));
	  }
   }

   
   /**
    * Converts mm to component pixels, truncating. For example, (10, 20) mm at zoom 2 gives (56,
    * 113).
    */
   Point getPosition(Point2D p) {
      return new Point((int)(p.getX()*pixPerMM*zoom), (int)(p.getY()*pixPerMM*zoom));
   }
   
   
   /**
    * Inverts the paint scale to get hundredths of a mm, then divides by 100 to get mm. For
    * example, at zoom 1 pixel x = 283 becomes about 9984 units, which is 99.84 mm.
    */
   protected Point2D getPoint(Point p) {
        
      AffineTransform tnf=new AffineTransform();
      tnf.scale(zoom*pixPerMM / 100f, zoom*pixPerMM / 100f);
      Point2D p2;
      try {                              
         p2=tnf.inverseTransform(p, null);
      } catch (NoninvertibleTransformException e) {
         e.printStackTrace();
         // Reached only when the scale is zero, that is zoom 0, so callers can receive null.
         return null;
      }       
      Point2D.Float pMM=new Point2D.Float((float)p2.getX() / 100,(float)p2.getY() / 100);       
      return pMM;
   }
   
   /**
    * Prepares an externally obtained Graphics for rubber-band drawing in hundredths of a mm with
    * XOR against the background. The returned transform must be passed to clearRubberBandMode.
    */
   public AffineTransform setRubberBandMode(Graphics g) {
      AffineTransform saveTransform = ((Graphics2D)g).getTransform();
      AffineTransform tnf=new AffineTransform();
      tnf.scale(zoom*pixPerMM / 100f, zoom*pixPerMM / 100f);
      Color bg=getBackground();

      ((Graphics2D)g).transform(tnf);
      int origin=0;
      g.translate(origin, origin);

      //  transform the visible rectangle to figure out correct size for graphics object
      Point visibleRectTopLeft = new Point(); 
      Point visibleRectBottomRight = new Point();
      try {                              
         Rectangle thisVisibleRect=this.getVisibleRect();
         tnf.inverseTransform(thisVisibleRect.getLocation(), visibleRectTopLeft);        
         tnf.inverseTransform(new Point(thisVisibleRect.x+this.getVisibleRect().width,thisVisibleRect.y+thisVisibleRect.height), visibleRectBottomRight);
         Rectangle transformedVisibleRect=new Rectangle(visibleRectTopLeft, new Dimension(visibleRectBottomRight.x-visibleRectTopLeft.x,visibleRectBottomRight.y-visibleRectTopLeft.y));
         transformedVisibleRect.width+=origin;
         transformedVisibleRect.height+=origin;
         transformedVisibleRect.x-=origin;
         transformedVisibleRect.y-=origin;
         g.setXORMode(bg);
      } catch (NoninvertibleTransformException ex) {
         System.out.println("Failed inverse transform");
      }
      
      rubberBand=true;
      return saveTransform;
   }
   
   /**
    * Restores the transform, returns to paint mode and disposes g, so g must be a Graphics the
    * caller owns and must not be used afterwards.
    */
   public void clearRubberBandMode(Graphics g, AffineTransform saveTransform) {
      ((Graphics2D)g).setTransform(saveTransform);
      g.setPaintMode();
      g.dispose();
      rubberBand=false;
   }
   
   public boolean getRubberBand() {
     return rubberBand;      
   }
   
   
   /**
    * Hit-tests in mm at the current zoom and axis modes. Returns null when there is no chart.
    */
   public String getTooltip(MouseEvent evt) {
      if (chart!=null) {
         return chart.getTooltip(getPoint(evt.getPoint()), zoom, hMode, vMode);
      } else {
         return null;
      }
   }

   /**
    * Points outside the visible rectangle return null without asking the chart.
    */
   public Object getObject(MouseEvent evt) {
      if (chart!=null && getVisibleRect().contains(evt.getPoint()))  {
         return chart.getObject(getPoint(evt.getPoint()), zoom, hMode, vMode);
      } else {
         return null;
      }
   }

   public Object getObject(Point point) {
      if (chart!=null && getVisibleRect().contains(point))  {
         return chart.getObject(getPoint(point), zoom, hMode, vMode);
      } else {
         return null;
      }
   }

   /**
    * Expects a Graphics already scaled to hundredths of a mm, as set up by setRubberBandMode.
    * Coordinates are given in mm and truncated after multiplying by 100.
    */
   public void drawLine(Graphics g,Point2D from, Point2D to) {
      g.drawLine((int)(from.getX()*100),(int)(from.getY()*100),(int)(to.getX()*100),(int)(to.getY()*100));
   }
   
   public void drawRect(Graphics g,Point2D from, float width, float height) {
      g.drawRect((int)(from.getX()*100),(int)(from.getY()*100),(int)(width*100),(int)(height*100));
   }

   /**
    * Mismatched array lengths are rejected before any drawing, and empty arrays produce an empty
    * polygon.
    */
   public void drawPolygon(Graphics g,float[] xPoints, float[] yPoints) {
      if (xPoints.length!=yPoints.length) {
         throw new IllegalArgumentException("different number of x points and y points");
      }
      int[] ixPoints=new int[xPoints.length];
      int[] iyPoints=new int[yPoints.length];
      
      for (int i=0;i<yPoints.length;i++) {
            ixPoints[i]=(int)(xPoints[i]*100);
            iyPoints[i]=(int)(yPoints[i]*100);
      }
      g.drawPolygon(ixPoints, iyPoints, ixPoints.length);
   }
   
   /**
     * drawString
     * 
     * @param g Graphics
     * @param location position of the text in mm
     * @param string the text to draw
     */
   public void drawString(Graphics g,Point2D location,String string) {
      Color color=g.getColor();
      g.setColor(TEXT_COLOUR);   
      // Divides the font size by the paint scale factor so that the scaled text keeps the same
      // on-screen size at any zoom. For example, at zoom 1, size 10 becomes 10 × 100 / 2.835 ≈ 352
      // units, which renders at 10 pixels.
      g.setFont(new java.awt.Font(chart.getProperties().font, Font.BOLD, (int)((chart.getProperties().getFontSize()*100)/(zoom*pixPerMM))));
      // The baseline is raised by 0.75 mm above location.
      g.drawString(string, (int)(location.getX()*100), (int)((location.getY()-0.75)*100));
      g.setColor(color);
   }
      
   @Override
   public void paintComponent(Graphics g) {

      super.paintComponent(g);
      
      if (chart!=null) {
         AffineTransform saveTransform = ((Graphics2D)g).getTransform();
         AffineTransform tnf=new AffineTransform();
         // One unit becomes a hundredth of a mm. At zoom 1 that is 0.02835 pixels per unit.
         tnf.scale(zoom*pixPerMM / 100f, zoom*pixPerMM / 100f);

         ((Graphics2D)g).transform(tnf);
         int origin=0;
         g.translate(origin, origin);
         
         //  transform the visible rectangle to figure out correct size for graphics object
         Point visibleRectTopLeft = new Point(); 
         Point visibleRectBottomRight = new Point();
         try {                              
            // Maps the visible pixel rectangle into chart units so that drawing can be limited to
            // it. For example, at zoom 1 a 567×283 view at the origin becomes about 20000×10000
            // units, or 200×100 mm.
            Rectangle thisVisibleRect=this.getVisibleRect();
            tnf.inverseTransform(thisVisibleRect.getLocation(), visibleRectTopLeft);        
            tnf.inverseTransform(new Point(thisVisibleRect.x+this.getVisibleRect().width,thisVisibleRect.y+thisVisibleRect.height), visibleRectBottomRight);
            Rectangle transformedVisibleRect=new Rectangle(visibleRectTopLeft, new Dimension(visibleRectBottomRight.x-visibleRectTopLeft.x,visibleRectBottomRight.y-visibleRectTopLeft.y));
            transformedVisibleRect.width+=origin;
            transformedVisibleRect.height+=origin;
            transformedVisibleRect.x-=origin;
            transformedVisibleRect.y-=origin;

            SBGraphics sbGraphics=new SBGraphics((Graphics2D) g, transformedVisibleRect, true, true);
            
            // The watermark flag replaces the normal chart drawing with the watermark.
            if (watermark) {
               chart.drawWatermark(sbGraphics, true);
            } else {
               chart.draw(sbGraphics,hMode,vMode);
            }
         } catch (NoninvertibleTransformException ex) {
            System.out.println("Failed inverse transform");
         }
         ((Graphics2D)g).setTransform(saveTransform);
         // When a PageFormat is set, dashed cyan rectangles show where printed pages fall.
         if (getPf()!=null) {
            g.setColor(java.awt.Color.CYAN);
            float[] dash={10f};
            ((Graphics2D)g).setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dash, 10.0f));
            // Imageable sizes are in points, which match pixels at this panel's 72-per-inch scale,
            // so multiplying by zoom gives on-screen pixels comparable with mmWidth.
            float imageWidth=(float)getPf().getImageableWidth() * zoom;
            float imageHeight=(float)getPf().getImageableHeight() * zoom;
            float mmWidth=chart.getMMwidth()*pixPerMM*zoom;
            float mmHeight=chart.getMMheight()*pixPerMM*zoom;
            
            // With TILE or SINGLE, or with FITTOPAGE when the chart fits on one page, page-sized
            // rectangles are tiled from the margin across the chart. Otherwise one rectangle
            // outlines the whole chart.
            if (pageFit!=PageFit.FITTOPAGE || (mmWidth<=imageWidth && mmHeight<=imageHeight)) {
               float xtrans=chart.getProperties().margin;
               float ytrans=chart.getProperties().margin;
               while (ytrans<mmHeight) {
                  while (xtrans<mmWidth) {
                     g.drawRect((int)(xtrans),(int)(ytrans),(int)(imageWidth),(int)(imageHeight));
                     xtrans+=imageWidth;
                     // SINGLE draws only the first page rectangle, so both loops stop after one
                     // pass.
                     if (pageFit==PageFit.SINGLE) {
                        break;
                     }
                  } 
                  ytrans+=imageHeight;
                  xtrans=chart.getProperties().margin;
                  if (pageFit==PageFit.SINGLE) {
                     break;
                  }
               }
            } else {
               g.drawRect((int)(chart.getProperties().margin),(int)(chart.getProperties().margin),(int)(mmWidth),(int)(mmHeight));
            }
         }
         // Draws grey cross lines through the middle of the visible area.
         if (showCentre) {
            Rectangle r=this.getVisibleRect();
            g.setColor(java.awt.Color.DARK_GRAY);
            ((Graphics2D)g).setStroke(new BasicStroke(0.2f));
            g.drawLine(r.x+(r.width/2), r.y, r.x+(r.width/2), r.y+r.height);
            g.drawLine(r.x, r.y+r.height/2, r.x+(r.width), r.y+r.height/2);
         }
      }
   }

   /**
    * @return the pf
    */
   public PageFormat getPf() {
      return pf;
   }

   /**
    * @param pf the pf to set
    */
   public void setPf(PageFormat pf) {
      this.pf = pf;
   }

   public void setPageFit(PageFit fit) {
      pageFit=fit;
   }
   
   public PageFit getPageFit() {
      return pageFit;
   }
   
   /**
     * Print the <code>Chart</code>
     * @param    g                       the context into which the page is drawn
     * @param    pf                      the size and orientation of the page being drawn
     * @param    pageIndex               the zero based index of the page to be drawn
     * @return   either (<code>PAGE_EXISTS</code>
     *           or <code>NO_SUCH_PAGE</code>
     * @exception PrinterException thrown when the print job is terminated
     * @see      PrinterJob
     */
     @Override
     public int print(Graphics g, PageFormat pf, int pageIndex) throws java.awt.print.PrinterException {

        // Called by the print system for successive pageIndex values until NO_SUCH_PAGE is
        // returned.
        System.out.println("Requested to print page number: "+(pageIndex+1));
        
        // Imageable size in points divided by points per mm gives mm. For example, 540 points
        // becomes about 190.5 mm.
        float imageWidth=(float)pf.getImageableWidth() / pixPerMM;
        float imageHeight=(float)pf.getImageableHeight() / pixPerMM;

        System.out.println(" Imageable Width (mm): "+imageWidth+" Imageable Height (mm): "+imageHeight);
        
        g.setFont(new java.awt.Font("Arial",Font.BOLD,5));
        // Moves to the imageable origin plus one mm.
        g.translate((int)(pf.getImageableX()+pixPerMM), (int)(pf.getImageableY()+pixPerMM));

        if (chart!=null) {

           AffineTransform saveTransform = ((Graphics2D)g).getTransform();
           AffineTransform tnf=new AffineTransform();
           
           System.out.println("  Chart width: "+chart.getMMwidth()+" Chart height: "+chart.getMMheight());
           
           //  set scaling factor
           boolean multiple=false;
           // FITTOPAGE scales down by the larger overflow ratio. For example, a 400×200 mm chart
           // on a 180×260 mm area gives 2.22 and 0.77, so the factor is 2.22 × 1.05 ≈ 2.33.
           if (pageFit==PageFit.FITTOPAGE && (chart.getMMwidth()>imageWidth || chart.getMMheight()>imageHeight)) {
              float wFactor=chart.getMMwidth()/imageWidth;
              float hFactor=chart.getMMheight()/imageHeight;
              float factor;
              if (wFactor>hFactor) {
                 factor=wFactor;
              } else {
                 factor=hFactor;
              }
              factor *= 1.05;   //  add little bit extra to allow also for rounding
              System.out.println("  Plot request at scale factor "+factor);
              tnf.scale((pixPerMM/100f) / factor, (pixPerMM/100f) / factor);
           } else if (pageFit==PageFit.SINGLE && (imageWidth<chart.getMMwidth() || imageHeight<chart.getMMheight())) {
              // SINGLE refuses to print when the chart is larger than one page at true scale.
              throw new PrinterAbortException("Printing stopped: there is not enough space to plot chart on a single page at true scale.");
           } else {
              // This branch also covers charts that already fit, so the tile walk below can end
              // after page 0.
              multiple=true;
              System.out.println("  Plot request at natural scale...");
              tnf.scale(pixPerMM/100f, pixPerMM/100f);
           }
           
           float xtrans=0.0f;
           float ytrans=0.0f;
           if(multiple) {
              int pageNo=0;
              // Walks across the chart, left to right and then down, to reach the page's offset.
              // For example, with a 400 mm wide, 200 mm high chart and a 180×260 mm page, pages 0,
              // 1 and 2 start at x = 0, 180 and 360, and page 3 returns NO_SUCH_PAGE.
              while (pageNo<pageIndex) {
                 
                 if (xtrans+imageWidth<chart.getMMwidth()) {
                    xtrans+=imageWidth;
                 } else if (ytrans+imageHeight<chart.getMMheight()) {
                    ytrans+=imageHeight;
                    xtrans=0.0f;
                 } else {
                    System.out.println("  Page is outside chart dimensions. Printing finished.");
                    return Printable.NO_SUCH_PAGE;
                 }
                 pageNo++;
              }
           } else {
              // Scaled-down printing always fits on one page, so only index 0 exists.
              if (pageIndex>=1) return Printable.NO_SUCH_PAGE;  //  Multiple pages not required
           }
           
           if (multiple && pageIndex>0) {
              // Shifts the drawing so that the chosen tile lands at the page origin. The offset is
              // converted from mm to points before tnf is applied.
              g.translate((int)(xtrans*(-1)*pixPerMM),(int)(ytrans*(-1)*pixPerMM));
           }
           
           ((Graphics2D)g).transform(tnf);

           // Clips to the whole chart in hundredths of a mm, because printing does not depend on
           // the visible view.
           Rectangle visibleRect=new Rectangle(0, 0, (int)(chart.getMMwidth()*100), (int)(chart.getMMheight()*100));
           SBGraphics sbGraphics=new SBGraphics((Graphics2D) g, visibleRect, true, true);
            
           System.out.println("  Drawing page ...");
           
           if (watermark) {
              chart.drawWatermark(sbGraphics, false);
           } else {
              // Printing always uses NORMAL modes, whatever modes are used on screen.
              chart.draw(sbGraphics, Chart.Mode.NORMAL, Chart.Mode.NORMAL);
           }
           ((Graphics2D)g).setTransform(saveTransform);
        }
        return Printable.PAGE_EXISTS;
     }
        
   //  Zoom by given increment
   //     zoom in: zoom is multiplied by increment, zoom out: zoom is divided by increment
   public void zoom(float zoom, float increment, boolean in) {

      
      // Zooming out inverts increment, so increment always holds the ratio of the new zoom to the
      // old. For example, 2.0 / 1.25 gives 1.6 and a ratio of 0.8.
      if (in) {
         zoom=zoom*increment;
      } else {
         zoom=zoom/increment;
         increment=1/increment;
      }
      
      // A result outside the zoom bounds leaves everything unchanged.
      if (zoom>ZOOM_MAX || zoom<ZOOM_MIN) return;
            
      chart.calcChartSize();  
      // The new zoom and ratio are handed to GUI.setScrollPaneSize.
      GUI.setScrollPaneSize(this, zoom, increment);
   }
   
	/**
	 * converts the zoom factor to 1 - i.e. chart will be drawn at natural size.
	 */
   public void zoomToNatural() {
      zoomTo(1);
   }
   
   
   /**
	 * zooms to the given zoom factor
	 */
   void zoomTo(float zoomTo) {

      // A target equal to the current zoom, or one outside the bounds, is ignored.
      if (zoom==zoomTo || zoomTo<ZOOM_MIN || zoomTo>ZOOM_MAX) return;
      
      chart.calcChartSize();
      zoom=zoomTo;
      this.setSize(zoom);
      this.revalidate();
      this.repaint();
   }
   
      
   /**
    * Starts at ZOOM_MAX and divides by 1.25 until the chart is strictly smaller than the screen in
    * both directions. The ratio of new to old zoom is passed on before the field is updated.
    */
   public void fitToScreen(Dimension screenSize){
      chart.calcChartSize();
      float newZoom=ZOOM_MAX;
      int width=(int)(chart.getMMwidth(vMode)*pixPerMM*newZoom);
      int height=(int)(chart.getMMheight(hMode)*pixPerMM*newZoom);
      // The bound test happens before each division, so the final zoom can be one step below
      // ZOOM_MIN. For example, a 200 mm wide chart on a 1000 pixel screen stops at 26 / 1.25^13 ≈
      // 1.43, giving 810 pixels.
      while (newZoom>=ZOOM_MIN && (width>=screenSize.width || height>=screenSize.height)) {
         newZoom=newZoom/1.25f;
         width=(int)(chart.getMMwidth(vMode)*pixPerMM*newZoom);
         height=(int)(chart.getMMheight(hMode)*pixPerMM*newZoom);
      }
      GUI.setScrollPaneSize(this, newZoom, newZoom/zoom);
      this.zoom=newZoom;
   }   
   
   public UndoManager getUndoManager() {
      return undoManager;
   }

   /**
    * Pixel positions of the crosshair lines currently on screen, or null if none. drawCrosshair
    * XORs them to erase them.
    */
   Integer crossHairX=null;
   Integer crossHairY=null;
       
   /**
    * Printing layouts: FITTOPAGE scales the chart down to one page, TILE spreads it over many
    * pages at true scale, and SINGLE allows one page at true scale or aborts.
    */
   enum PageFit {
      FITTOPAGE,
      TILE,
      SINGLE
   }

   /**
    * Says which panel a crosshair mouse event came from, so that the view and its headers can
    * mirror each other's lines.
    */
   enum EvtOrigin {
      VIEW,
      ROW_HEADER,
      COLUMN_HEADER
   }
   
   /**
    * Erases the previous lines by redrawing them in XOR, then draws new ones at the event point. A
    * null evt only erases. getGraphics returns null when the panel is not displayable.
    */
   void drawCrosshair(MouseEvent evt, boolean thisIsView, EvtOrigin origin) {
      
      Graphics g=getGraphics();
      if (g==null) return;
      try {
         g.setXORMode(getBackground());
         
         if (crossHairY!=null) {
           g.drawLine(0, crossHairY.intValue(),getMaximumSize().width, crossHairY.intValue());
         }
         crossHairY=null;
         // A panel that is not the view and has vertical mode HEADER_ONLY acts as the row header
         // and mirrors the view's horizontal line.
         boolean thisIsRowHeader=!thisIsView && getMode(false)==Chart.Mode.HEADER_ONLY;
         // The horizontal line follows events from this panel itself, from the row header when
         // this is the view, or from the view when this is the row header.
         if (evt!=null && (evt.getSource()==this || (thisIsView && origin==EvtOrigin.ROW_HEADER) || (thisIsRowHeader && origin==EvtOrigin.VIEW))) {
            // draw horizontal line
            crossHairY=evt.getPoint().y;
            g.drawLine(0, crossHairY.intValue(),getMaximumSize().width, crossHairY.intValue());
         }            

         if (crossHairX!=null) {
            g.drawLine(crossHairX.intValue(), 0,crossHairX.intValue(),getMaximumSize().height);
         }
         crossHairX=null;
         // Similarly, a non-view panel with horizontal mode HEADER_ONLY is the column header,
         // which shares the vertical line with the view.
         boolean thisIsColumnHeader=!thisIsView && getMode(true)==Chart.Mode.HEADER_ONLY;
         if (evt!=null  && (evt.getSource()==this || (thisIsView && origin==EvtOrigin.COLUMN_HEADER) || (thisIsColumnHeader && origin==EvtOrigin.VIEW))) {
            // draw vertical line
            crossHairX=evt.getPoint().x;
            g.drawLine(crossHairX.intValue(), 0,crossHairX.intValue(),getMaximumSize().height);
         }
            
      } finally {
         g.setPaintMode();
      }
   }
         
   @Override
   public void repaint() {
      // A full repaint wipes the XOR lines. Forgetting their positions prevents the next
      // drawCrosshair from XOR-drawing a stray line where none remains.
      crossHairX=null;
      crossHairY=null;
      super.repaint();
   }
      
	/**
	 * Scroll panes refreshed on chart changes and told about marquee zoom rectangles.
	 */
	private final ArrayList<JScrollPaneChart> listeners=new ArrayList<JScrollPaneChart>();

   void addListener(JScrollPaneChart listener) {
      listeners.add(listener);
   }
   
   /**
    * Adds the drag and release handlers that drive marquee zoom. They do nothing unless Alt is
    * held.
    */
   void registerMarqueeZoomListeners() {

      this.addMouseMotionListener(new MouseMotionAdapter() {
         @Override
         public void mouseDragged(MouseEvent evt) {
            Point2D pTemp=getPoint(evt.getPoint());
            Point2D.Float mmPoint=new Point2D.Float((float)pTemp.getX(), (float)pTemp.getY());
            mDraggedMarqueeZoom(mmPoint);
         }
      });
      
      this.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseReleased(MouseEvent evt) {
            mReleasedMarqueeZoom();
         }
      });                  
   }
   
   private Point2D.Float marqueeZoomOrigin;
   private Point2D.Float lastMarqueePoint;
   
   /**
    * Returns true while Alt is held, meaning the drag belongs to the marquee. The first point
    * becomes the fixed corner.
    */
   boolean mDraggedMarqueeZoom(Point2D.Float mmPoint) {
      if (altKeyDown) {
         if (marqueeZoomOrigin==null) {
            marqueeZoomOrigin=mmPoint;
         } else if (mmPoint.x>marqueeZoomOrigin.x && mmPoint.y>marqueeZoomOrigin.y) {
            
            // Only points strictly below and to the right of the origin redraw the marquee, so the
            // rectangle always has a positive width and height.
            Graphics g=getGraphics();
            AffineTransform tf=setRubberBandMode(g);               

            g.setColor(marqueeColor);
            if (g instanceof Graphics2D) {
               ((Graphics2D)g).setStroke(new BasicStroke(20.0f));
            }
            
            // XOR mode: redrawing the previous rectangle erases it
            if (lastMarqueePoint!=null) {
               drawRect(g, marqueeZoomOrigin, ChartJPanel.this.lastMarqueePoint.x-marqueeZoomOrigin.x,ChartJPanel.this.lastMarqueePoint.y-marqueeZoomOrigin.y);
            }
            drawRect(g, marqueeZoomOrigin, mmPoint.x-marqueeZoomOrigin.x,mmPoint.y-marqueeZoomOrigin.y);
            // Remembered so that the next drag can XOR this rectangle away.
            lastMarqueePoint=mmPoint;
            
            clearRubberBandMode(g, tf);
         }            
         return true;
      }
      return false;
   }

   private static final Color marqueeColor=new Color(0x33, 0x66, 0xcc);
   
   /**
    * Returns false when no rectangle was drawn. Otherwise each listener is asked to zoom to the
    * rectangle given in mm.
    */
   boolean mReleasedMarqueeZoom() {
      try {
         // zoom to drawn rectangle
         if (marqueeZoomOrigin == null || lastMarqueePoint==null){ 
            return false;
         } else {
            
            float mmWidth=lastMarqueePoint.x-marqueeZoomOrigin.x;
            float mmHeight=lastMarqueePoint.y-marqueeZoomOrigin.y;
            
            for (JScrollPaneChart listener : listeners) {
               listener.zoomToRect(marqueeZoomOrigin.x, marqueeZoomOrigin.y, mmWidth, mmHeight);
            }
         }
      } finally {
         // Runs on every exit, including the early false return, so each Alt-drag starts with a
         // new origin.
         marqueeZoomOrigin=null;
         lastMarqueePoint=null;
      }
      return true;
    }

   /**
    * Read access to the Alt flag for other classes.
    */
   boolean altKeyDown() {
     return altKeyDown;
   }
   
}
