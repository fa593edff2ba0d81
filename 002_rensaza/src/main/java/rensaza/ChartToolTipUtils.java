package rensaza;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.positioners.LeftBelowPositioner;
import net.java.balloontip.styles.EdgedBalloonStyle;

public final class ChartToolTipUtils {

    private ChartToolTipUtils(){

    }

    private static class ToolTipController extends MouseAdapter implements MouseMotionListener{

        private final BalloonTip balloonTip;
        private final Timer sinceLastDrawTimer;

        public ToolTipController(BalloonTip balloonTip) {
            this.balloonTip = balloonTip;
            // Fires once a second after the last move, hiding the centre marker once the pointer
            // rests; mouseMoved restarts it on every move.
            this.sinceLastDrawTimer = new Timer(1000, new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent e) {
                    ((JScrollPaneChart) balloonTip.getContents()).setShowCentre(false);
                    balloonTip.repaint(); //must explicitly repaint if centre of zoom must be cleared
                }
            });
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            balloonTip.setVisible(true);
            sinceLastDrawTimer.start();
        }

        boolean doRedraw = true;

        @Override
        public void mouseMoved(MouseEvent e) {
            if (doRedraw){
                //get point relative to points offset
                JScrollPaneChart scrollPane = (JScrollPaneChart) balloonTip.getAttachedComponent();

                // Outside the chart area the balloon is hidden and the magnifier does not
                // re-centre.
                if (!scrollPane.isPointInChart(e.getPoint())){
                    balloonTip.setVisible(false);
                    return;
                }
                else
                    balloonTip.setVisible(true);

                //scroll to corresponding point
                ((JScrollPaneChart) balloonTip.getContents()).setShowCentre(true);

                ChartTipPositioner tipPositioner = (ChartTipPositioner) balloonTip.getPositioner();
                //Find the viewport of the component referenced in the mouse event and get its offset
                JViewport viewport = (e.getComponent()== scrollPane.getViewport().getView())? scrollPane.getViewport():
                        (e.getComponent()== scrollPane.getRowHeader().getView())? scrollPane.getRowHeader():
                                scrollPane.getColumnHeader();

                // The 12 pixel offset keeps the balloon off the cursor; subtracting the view
                // position turns component coordinates into coordinates visible in the viewport.
                tipPositioner.point.x = e.getX()-viewport.getViewPosition().x + 12;
                tipPositioner.point.y = e.getY()-viewport.getViewPosition().y + 12;
                //Convert relative point (offset by viewport pos) to absolute point (offset by column header height and/or row header width)
                if (scrollPane.hasRowHeader() && e.getComponent()!= scrollPane.getRowHeader().getView())
                    tipPositioner.point.x += scrollPane.getRowHeader().getWidth();
                if (scrollPane.hasHeader() && e.getComponent()!= scrollPane.getColumnHeader().getView())
                    tipPositioner.point.y += scrollPane.getColumnHeader().getHeight();
                balloonTip.refreshLocation();

                //repaint
                sinceLastDrawTimer.restart();
                JScrollPaneChart tipPane = (JScrollPaneChart) balloonTip.getContents();

                //ensure correct point (ignore row/column header)
                int xpos = (int) (e.getX()/scrollPane.getZoom() * tipPane.getZoom());
                int ypos = (int) (e.getY()/scrollPane.getZoom() * tipPane.getZoom());
                if (scrollPane.hasHeader() && e.getComponent()!= scrollPane.getColumnHeader().getView()){
                    float mmHeight = scrollPane.getChart().getHeaderHeight();
                    // Header height is in millimetres; 72/25.4 converts it to points, e.g. 25.4 mm
                    // becomes 72 times the magnifier zoom.
                    float pixHeight = mmHeight * (1/25.4f*72f) * tipPane.getZoom();
                    ypos += pixHeight;
                }
                if (scrollPane.hasRowHeader() && e.getComponent()!=scrollPane.getRowHeader().getView()){
                    float mmWidth = scrollPane.getChart().getRowHeaderWidth();
                    float pixWidth = mmWidth * (1f/25.4f*72f) * tipPane.getZoom();
                    xpos += pixWidth;
                }
                tipPane.centreViewOnPoint(xpos, ypos);
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            balloonTip.setVisible(false);
            sinceLastDrawTimer.stop();
        }
    }

    /**
     * Note: scrollPane.removeJPanelMouseListener(toolTipController);
     * Must be added otherwise resources are not garbage collected properly.
     * @param scrollPane
     */
    public static BalloonTip initChartToolTip(JScrollPaneChart scrollPane){
        ChartJPanel mag = new ChartJPanel(scrollPane.getChart());
        JScrollPaneChart magPane = new JScrollPaneChart(mag);
        magPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        magPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        magPane.setPreferredSize(new Dimension(300,300));
        //zoom in twice using the standard charts zoom procedure so that the centre flag is rendered correctly
        magPane.zoom(true);
        magPane.zoom(true);
        magPane.refreshView();
        BalloonTip balloonTip = new BalloonTip(scrollPane,magPane,new EdgedBalloonStyle(Color.WHITE, Color.BLACK),new ChartTipPositioner(),null);
        balloonTip.setVisible(false);
        ToolTipController toolTipController = new ToolTipController(balloonTip);
        scrollPane.addJPanelMouseListener(toolTipController);
        scrollPane.addJPanelMouseMotionListener(toolTipController);
        return balloonTip;
    }

    /**
     * Removes every ToolTipController from the component, both as mouse listener and as motion
     * listener, so listeners added in initChartToolTip are released.
     */
    public static void removeListeners(JComponent component){
        for(MouseListener ml : component.getMouseListeners())
            if (ml instanceof ToolTipController)//must match same listener
                component.removeMouseListener(ml);
        for(MouseMotionListener ml : component.getMouseMotionListeners())
            if (ml instanceof ToolTipController)//must match same listener
                component.removeMouseMotionListener(ml);
    }

    private static class ChartTipPositioner extends LeftBelowPositioner {

        ChartTipPositioner() {
            super(0,0);
        }

        final Point point = new Point(0,0);

        protected void determineLocation(Rectangle attached) {
            int balloonWidth = balloonTip.getPreferredSize().width;
            int balloonHeight = balloonTip.getPreferredSize().height;
            flipX = false;
            // Starts with x,y as the balloon's bottom left; near the bottom edge it flips to top
            // left and clamps inside the container.
            flipY = true; //x,y is relative to bottom left of balloon tip instead of top left.
            hOffset = preferredHorizontalOffset; //hOffset starts as preferred, then may get changed

            x = attached.x+point.x;
            y = attached.y+point.y;

            if (orientationCorrection) {
                if ((y + balloonHeight) > balloonTip.getTopLevelContainer().getHeight()) {
                    flipY = false; //set y as top left of balloon tip (instead of bottom left)
                    y = balloonTip.getTopLevelContainer().getHeight() - balloonHeight;
                }
                // When the balloon would start left of zero it is anchored to the right edge of
                // the attached component and the horizontal offset is mirrored.
                if (x < 0) {
                    flipX = true; //set x as bottom right of balloon tip (instead of bottom left)
                    x = attached.x + attached.width - balloonWidth;
                    hOffset = balloonWidth - hOffset;
                }
            }
            if (offsetCorrection) {
                applyOffsetCorrection();
            }
        }

    }

}
