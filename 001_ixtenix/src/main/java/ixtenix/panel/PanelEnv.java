/*
 * Draws a well block's palaeoenvironment intervals from one interpretation as a set of class
 * columns, with optional analysis ranges, IPS bathymetry points and a comments column. setData
 * does the preparation. It filters the interpretation's environments to one scheme and turns each
 * into a DrawEnv holding its depth range, y positions and four x offsets. It turns sample analyses
 * into DrawEnvAnalysis ranges, chooses which scheme classes become columns (classes, titles,
 * colours), and splits records across well sections. drawBackground fills the interval shapes, and
 * draw adds column lines, headers, analyses, bathymetry and comments; both, like getWidth,
 * getObject and getDataBound, read the state setData leaves behind. init registers the panel as a
 * weak observer of the interpretation, so update can flag the data as changed when its
 * environments or comments change.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrelationType;

import model2_1.EnvScheme;
import model2_1.IGDInterval;
import model2_1.IGDIntervalEnv;
import model2_1.IPSBathy;
import model2_1.Intcom;
import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Well;
import model2_1.WellInterp;
import model2_1.WellManager;
import model2_1.WsWell;

import util.SBException;

/**
 * Implements Observer so that WellInterp change notifications reach update.
 */
public class PanelEnv extends SBPanel implements Observer {

    /**
     * The block whose well, interpretation, depth scaling and template samples supply every
     * drawing position.
     */
    private final WellBlock block;
    /**
     * Panel settings; replaced by setProperties, which accepts only PanelEnvProperties.
     */
    private PanelEnvProperties p;
    /** sorted list of environments */
    private LinkedList<DrawEnv> drawEnvs;
    /**
     * Analysis ranges built by setData; null when analyses are switched off or none match, which
     * hasData and getDataBound rely on.
     */
    private LinkedList<DrawEnvAnalysis> drawEnvAnalys;
    /**
     * Fetched only when drawIPSBathy is set; otherwise it keeps whatever an earlier setData
     * stored.
     */
    private IPSBathy ipsBathy;

    //data required to draw chart
    private boolean[] classes = null;
    /**
     * Parallel to colours: one entry per visible column, in class order.
     */
    private String[] titles;
    private Color[] colours; //for classes in titles

    /**
     * Minimum drawn height for an interval, in scaled y units; thinner intervals are widened by
     * half of this at each edge that is not a block boundary.
     */
    private static float SMALL_HEIGHT = 1.5f;

    /**
     * A null occ is replaced by a new PanelOcc for the template ID; the template's properties must
     * be PanelEnvProperties or the cast fails.
     */
    PanelEnv(PanelTemplate template, WellBlock block, PanelOcc occ) throws SBException, SQLException {
        super(template, (occ != null) ? occ : new PanelOcc(template.getID()));
        this.block = block;
        this.p = (PanelEnvProperties) template.getProperties();
        init();
    }

    /**
     * For a block with a well, loads the interpretation list and then the one chosen by
     * getInterpID(block), and subscribes to it. Blocks without a well load nothing here; setData
     * then shows template data instead.
     */
    private void init() throws SBException, SQLException {
        if(block.getWell() != null){
            block.getWell().loadInterps();
            WellInterp interp = block.getWell().getInterp(getInterpID(block));
            block.getWell().loadInterp(interp);
            interp.addWeakObserver(this);
        }
    }

    /**
     * Fills the interval shapes below the header band when drawIntervals is set. Any exception is
     * drawn through handleException instead of propagating.
     */
    @Override
    public void drawBackground(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
        try {
            if (p.drawIntervals) {
                this.drawIntervals(g, x, y + getPanelHeaderHeight(cp, mode), cp, bp, mode);
            }
        } catch (Exception e) {
            handleException(g, x, y, cp, bp, e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the x at which the next panel starts. Before setData has set titles the panel takes
     * no width and returns x unchanged.
     */
    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {

        if(titles == null){
            return x;
        }

        // True for the block's own properties, or for the section that starts within 0.01 of the
        // block top; only that section gets the column headers and the extended line tops.
        boolean firstOrOnly = (bp == block.getProp() || Math.abs(bp.getMin() - block.getTopDepth()) < 0.01);

        // The visibility rectangle starts at y and includes the header for the first section;
        // other sections start at their scaled top. Hidden sections still return their full width,
        // so the layout does not shift.
        if(!g.isVisible(x, (firstOrOnly) ? y : block.scaleDepth((bp.getNormal()) ? bp.getMin() : bp.getMax()) + y + getPanelHeaderHeight(cp, mode),
                titles.length * p.columnWidth, bp.getHeight() + ((firstOrOnly) ? getPanelHeaderHeight(cp, mode) : 0))){
            return x + getWidth(bp);
        }

        // Adds this panel's scheme to the chart key; getSchemeID returns 0 when there are no real
        // environments, and then nothing is added.
        if (cp.key != null && cp.keyIsVisible() && cp.key.envSchemes) {
            int schID = getSchemeID();
            if (schID > 0) {
                try {            
                    cp.getKeyData().putEnvScheme(getDb().getEnvScheme(schID));
                } catch (SQLException sql) {
                    sql.printStackTrace();
                }
            }
        }

        //draw column lines and boxes in columns
        try {

            g.setColor(cp.foreground);
            float xpos = x;
            g.setStroke(0.1f);

            g.setFont(cp.font, Font.PLAIN, cp.getFontSizePanel());
            // Top of the data area for this section: the block top for the whole block, otherwise
            // the scaled section minimum (or maximum when the axis is not normal), always below
            // the header.
            float ytop =  ((bp == block.getProp()) ? y : y + block.scaleDepth((bp.getNormal()) ? bp.getMin() : bp.getMax())) + getPanelHeaderHeight(cp, mode);
            // Half the panel font size, used as the gap between the header text and the column
            // lines.
            float pad = cp.getFontSizePanel()/2f;

            // One vertical line at the left edge of each class column. In the first section the
            // line extends pad units above the data area, up to the header.
            if(!p.stackColumns){
                    for(String title: titles){    
                    g.drawLine(xpos, ytop - ((firstOrOnly) ? pad : 0f), xpos, ytop + bp.getHeight());
                    if(mode != Chart.Mode.NO_HEADER && firstOrOnly){
                        //print column header
                        g.drawStringVertical(title, xpos + p.columnWidth/2f, ytop - 2f*pad, cp.panelSubHeaderHeight - 2f*pad, true, false, true);
                    }
                    xpos += p.columnWidth;
                }

                // Analyses and bathymetry are overlaid only in unstacked mode, where class columns
                // exist to position them against.
                if(p.drawAnalyses && drawEnvAnalys != null) {
                    //draw analyses
                    drawAnalyses(g, x, y, cp, bp, mode);
                }

                if (p.drawIPSBathy) {
                    //draw IPSBathy
                    drawIPSBathy(g, x, y, cp, bp, mode);
                }
                
            } else {
                //single stacked column
                if(mode != Chart.Mode.NO_HEADER && firstOrOnly){
                    g.drawStringVertical((getSchemeName().isEmpty()) ? getCaption() : getSchemeName(), x + p.columnWidth/2f, ytop - 2f*pad, cp.panelSubHeaderHeight - 2f*pad, true, false, true);
                }
                // Advances xpos past the single column so the comments column starts after it.
                xpos += p.columnWidth;
            }
            
            // The comments column sits immediately to the right of the class columns; getWidth
            // adds its width under the same condition.
            if(p.commentsCol.show() && hasComments()) {
                g.setColor(cp.foreground);
                g.setStroke(0.2f);
                if(mode != Chart.Mode.NO_HEADER && firstOrOnly){
                    g.drawStringVertical("Comments", xpos + p.commentsCol.width()/2f, y + block.getPanelHeaderHeight(cp, mode) - cp.getFontSizeHeader(), cp.panelSubHeaderHeight - cp.getFontSizeHeader(), true, false, true);
                    // With a header, drawColumnDivider draws the separating line; otherwise a
                    // plain line spans only the section height.
                    drawColumnDivider(g, xpos, y, ytop, firstOrOnly, cp, bp, mode);
                } else {
                    g.drawLine(xpos, ytop, xpos, ytop + bp.getHeight());
                }
                // Comments are positioned from the panel's top edge plus the header, not from
                // ytop; drawComments works out section placement through bp.
                drawComments(g, xpos, y + getPanelHeaderHeight(cp, mode), bp, cp);
            }

        } catch (Exception e){
            handleException(g, x, y, cp, bp, e);
            e.printStackTrace();
        }
        
        // Width comes from getWidth, so it includes the comments column when shown.
        return x + getWidth(bp);
    }

    //special case for single height for all details
    static float drawHorz(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, List<Well> wells, EnvScheme scheme, int interpID, WellManager.WELLSORT sortOrder){

        g.setFont(cp.font, Font.PLAIN, cp.getFontSizePanel());
        g.setStroke(0.1f);

        LinkedList<String> wellNames = new LinkedList<String>();

        float ypos = y;
        WellManager.sortWells(wells, sortOrder);

        Iterator<Well> wellIterator = wells.iterator();
        while(wellIterator.hasNext()){
            Well well = wellIterator.next();
            try {
                float wellWidth = drawHorzWell(g, x, ypos, cp, bp, well, scheme, interpID, bp.calcHeight());
                if(wellWidth > 0){
                    wellNames.add(well.getWellName());
                }
                ypos += wellWidth;
            } catch (Exception sbe){
                sbe.printStackTrace();
            }
        }
        
        // Label boxes are as wide as the widest name plus 2, leaving a 1-unit margin each side.
        // Each box is 10 tall to match a strip and is filled with the background so the text stays
        // readable over the colours.
        if(!wellNames.isEmpty()){

            float maxWidth = 0f;
            for(String s: wellNames){
                float sWidth = g.stringWidth(s);
                if(sWidth > maxWidth){
                    maxWidth = sWidth;
                }
            }

            maxWidth += 2f;
            ypos = y;

            g.setColor(cp.foreground);
            for(String s: wellNames){
                g.fillRect(x, ypos, maxWidth, 10f, cp.background);
                g.drawString(s, x + 1f , ypos + 5f + g.stringHeightSB()/2f, maxWidth - 2f, 1, true);
                ypos += 10f;
            }
        }

        // bp.getHeight() is the length of the age axis in this layout, the same limit drawHorzWell
        // clamps to.
        g.setStroke(0.4f);
        g.drawRect(x, y, bp.getHeight(), ypos - y);

        return ypos - y;
    }

    //colWidth is fixed for now at 10.0
    private static float drawHorzWell(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Well well, EnvScheme scheme, int interpID, float height) throws SBException, SQLException {

        float colWidth = 10.0f;
        WellInterp interp = well.getInterp(interpID);

        if(interp == null || interp.getLOC() == null){
            return 0f;
        }

        well.loadInterp(interp);

        if(interp.getEnvs() == null || interp.getEnvs().isEmpty() || interp.getEnvScheme() != scheme){
            return 0f;
        }

        for(IGDIntervalEnv env: interp.getEnvs()){

            double topDepth = well.getDepth(env.getTopSample(), cp.correctDepths, cp.correctCuttings);
            double baseDepth = well.getDepth(env.getBaseSample(), cp.correctDepths, cp.correctCuttings);
            double topAge = interp.getLOC().getAge(topDepth, false);
            double baseAge = interp.getLOC().getAge(baseDepth, false);
            
            // Open-interval overlap test: the environment is drawn only if its age range reaches
            // inside bp's min..max.
            if(baseAge > bp.getMin() && topAge < bp.getMax()){
                //draw it

                float x1 = getXPos((float)topAge, bp);
                float x2 = getXPos((float)baseAge, bp);

                // Ages may map to x in either order depending on axis direction, so the ends are
                // swapped so that x1 <= x2 before clamping.
                if(x1 > x2){
                    float temp = x1;
                    x1 = x2;
                    x2 = temp;
                }

                // Clamps to the axis, so a range from -5 to 12 on a 10-long axis is drawn from 0
                // to 10.
                x1 = (x1 < 0f) ? 0f : x1;
                x2 = (x2 > bp.getHeight()) ? bp.getHeight() : x2;

                g.setColor(scheme.getColour((bp.getAgeLeftToRight()) ? env.getUp() : env.getLp()));
                g.fillRect(x + x1, y, (x2-x1)/2f, colWidth/2f, g.getColor());

                g.setColor(scheme.getColour((bp.getAgeLeftToRight()) ? env.getLp() : env.getUp()));
                g.fillRect(x + x1 + (x2 - x1)/2f, y, (x2-x1)/2f, colWidth/2f, g.getColor());

                g.setColor(scheme.getColour((bp.getAgeLeftToRight()) ? env.getUd() : env.getLd()));
                g.fillRect(x + x1, y + colWidth/2f, (x2-x1)/2f, colWidth/2f, g.getColor());

                g.setColor(scheme.getColour((bp.getAgeLeftToRight()) ? env.getLd() : env.getUd()));
                g.fillRect(x + x1 + (x2 - x1)/2f, y + colWidth/2f, (x2-x1)/2f, colWidth/2f, g.getColor());

            }
        }
        
        g.setColor(cp.foreground);
        g.drawRect(x, y, height, colWidth);
         
        return colWidth;
    }

    /**
     * Without a well, builds one placeholder comment spanning template samples 0 to 3 that tells
     * the user where comments are entered; this needs at least four template samples. With a well,
     * it draws the interpretation's intcoms of type 5. The column layout is handed to
     * PanelIntcoms.drawCommentColumn with fixed settings: small font, no text shrinking, depths
     * shown, and the comments column width.
     */
    private void drawComments(SBGraphics g, float x, float topY, BlockProperties bp, ChartProperties cp) {

        Iterator it;
        if(block.getWell() == null){
            List<Intcom.Builder> list = new LinkedList<Intcom.Builder>();
            Intcom.Builder builder = new Intcom.Builder(getDb(), 5, block.getTemplateSamples().get(0).getDepth());
            builder.baseDepth(block.getTemplateSamples().get(3).getDepth());
            builder.comments("You can enter comments for " + IGDInterval.getIGDName(5) + " in the Samples & Interpretations module.");
            list.add(builder);
            it = list.iterator();
        } else {
            it = block.getInterp().getIntcoms(5).iterator();
        }
        
        PanelIntcomsProperties ip = new PanelIntcomsProperties(null);
        ip.fontSize = ChartProperties.FontSize.SMALL;
        ip.shrinkText = false;
        ip.showDepths = true;
        ip.panelWidth = p.commentsCol.width();

        PanelIntcoms.drawCommentColumn(it, g, block, cp, bp, ip, x, topY);
    }

    /**
     * Appends " : " and the scheme name when one is known.
     */
    @Override
    protected String getCaption(){
        String string = "Palaeo\\environments";
        if(!getSchemeName().isEmpty()){
            string += " : " + getSchemeName();
        }
        return string;
    }

    /**
     * Prefers the scheme fixed in the properties. Otherwise it looks up the scheme of the first
     * drawn environment. Returns an empty string when neither is available or the lookup fails
     * with an SQLException, which is printed.
     */
    String getSchemeName(){
        String string = "";
        if(p.scheme != null){
            string = p.scheme.toString();
        } else if(block.getWell() != null && drawEnvs != null && !drawEnvs.isEmpty()){
            try {
                string += getDb().getEnvScheme(drawEnvs.getFirst().env.getSchID());
            } catch (SQLException sql){
                sql.printStackTrace();
            }
        }
        return string;
    }

    /**
     * Null when the block has no header for this interpretation or its ID is not positive.
     */
    @Override
    protected String getSubCaption(){
        InterpHdr hdr = block.getVersion(getInterpID(block));
        return (hdr != null && hdr.getInterpID() > 0) ? hdr.toString() : null;
    }

    /**
     * Template blocks report comments so that the placeholder comment column is shown.
     */
    private boolean hasComments(){
        if(block.getWell() == null){
            return true;
        }
        return !block.getInterp().getIntcoms(5).isEmpty();
    }

    /**
     * Counts the used classes up to and including classNo, giving the 1-based column of classNo
     * among the visible ones. Example: classes {T,F,T,T} and classNo 2 give 2, while the unused
     * classNo 1 gives 1. Throws SBException when classNo is beyond the array. Callers subtract 1
     * to get a 0-based column, or subtract one columnWidth to get a left edge.
     */
    private int usedClassIndex(int classNo) throws SBException {
        int nUsed = 0;
        for(int i=0; i<classes.length; i++){
            if(classes[i]){
                nUsed++;
            }
            if(i == classNo){
                return nUsed; //1-based position among the used classes
            }
        }
        throw new SBException("classNo " + classNo + " not found");
    }

    /**
     * Needs bathymetry data and at least nine class flags. Positions are computed directly as
     * value times columnWidth plus half a column, so a value of 2 with columnWidth 10 lands at
     * x+25. For each depth inside the section and strictly inside the block, it draws a green
     * bavg–bath segment, a cyan link to the previous point, and three dots. It also draws a marker
     * whose distance from the right edge grows with 8 minus bno.
     */
    private void drawIPSBathy(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {

        if(ipsBathy == null || ipsBathy.get().isEmpty()){
            return;
        }

        if(this.classes == null || this.classes.length < 9){
            return;
        }

        float xLastBath = 0;
        float yLastBath = 0;
        final float SYMBOL_SIZE = 1f;

        for(IPSBathy.IPSBathyDepth bathy: ipsBathy.get()){

            // For a section, depths on or outside its min and max are skipped without breaking the
            // cyan connecting line.
            if(bp != block.getProp() && (bathy.getDepth() <= bp.getMin() || bathy.getDepth() >= bp.getMax())){
                continue;
            }

            // A point outside the block, or with bath at or below 0.0029, resets the previous
            // position to 0, so the next drawn point starts a new connected run.
            if(bathy.getDepth() >= block.getBaseDepth() || bathy.getDepth() <= block.getTopDepth() || bathy.getBath() <= 0.0029f){
                xLastBath = 0;
                yLastBath = 0;
                continue;
            }
            
            float yBath = y + block.scaleDepth((float)bathy.getDepth()) + getPanelHeaderHeight(cp, mode);
            float xBavg = x + (float)bathy.getBavg()*p.columnWidth + p.columnWidth/2;
            float xBath = x + (float)bathy.getBath()*p.columnWidth + p.columnWidth/2;
            float xPlot = x + bathy.getBlw()*p.columnWidth + p.columnWidth/2;
            float xBno;

            g.setColor(Color.green);
            g.drawLine(xBavg, yBath, xBath, yBath);

            //connect with line to previously plotted depth
            if(xLastBath > 0.0029f){
                g.setColor(Color.cyan);
                g.setStroke(0.3f);
                g.drawLine(xLastBath, yLastBath, xBath, yBath);
            }
            g.setColor(Color.green);
            g.fillEllipse(xBavg - SYMBOL_SIZE/2 , yBath - SYMBOL_SIZE/2, SYMBOL_SIZE, SYMBOL_SIZE, Color.green);
            g.setColor(Color.cyan);
            g.fillEllipse(xBath - SYMBOL_SIZE/2 , yBath - SYMBOL_SIZE/2, SYMBOL_SIZE, SYMBOL_SIZE, Color.cyan);
            g.setColor(Color.black);
            g.fillEllipse(xPlot - SYMBOL_SIZE/2 , yBath - SYMBOL_SIZE/2, SYMBOL_SIZE, SYMBOL_SIZE, Color.black);

            xLastBath = xBath;
            yLastBath = yBath;

            //mark the bno value towards the right edge of the panel
            if(bathy.getBno() >= 8){
                g.setColor(Color.green);
                xBno = x + getWidth(bp);
            } else {
                g.setColor(Color.red);
                xBno = (float) (x + getWidth(bp) - (double)p.columnWidth*(8-bathy.getBno())/8);
            }
            g.fillRect(xBno - p.columnWidth/8f, yBath - 0.3f, 0.6f, 0.6f);
        }
    }

    /**
     * Draws each analysis as a horizontal line across the visible columns from its start class to
     * its end class. The left end is x plus one columnWidth for every used class before start. The
     * length is the number of used classes from start to end inclusive. Example: classes
     * {T,F,T,T}, start 0, end 2 and columnWidth 10 give a line from x to x+20.
     */
    private void drawAnalyses(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {

        if(drawEnvAnalys == null || drawEnvAnalys.isEmpty()){
            return;
        }

        g.setStroke(p.analyWidth);
        g.setColor(p.analyColour);

        for(DrawEnvAnalysis analy: this.drawEnvAnalys){

            // Inclusive bounds: analyses exactly on a section edge are drawn in that section.
            if(bp != block.getProp() && (analy.depth < bp.getMin() || analy.depth > bp.getMax())){
                continue;
            }

            float startPoint = x;
            //find start point
            int nUsed = 0;
            for(int i=0; i<classes.length; i++){
                if(i == analy.start){
                    startPoint += nUsed*p.columnWidth;
                    break;
                }
                if(classes[i]){
                    nUsed++;
                }
            }

            float span = 0;
            //finidng range of columns
            for(int i=analy.start; i<=analy.end; i++){
                if(classes[i])
                {
                    span += 1f;
                }
            }

            g.drawLine(startPoint, analy.ypos + y + getPanelHeaderHeight(cp, mode), startPoint + span*p.columnWidth, analy.ypos + y + getPanelHeaderHeight(cp, mode));
        }
    }

    /**
     * In unstacked mode, each environment becomes a quadrilateral. Its top edge runs from the up
     * offset to the ud offset at the top y, and its bottom edge from the ld offset back to the lp
     * offset at the base y. The union of all shapes becomes the clip, and every column is then
     * filled with its class colour, so colour appears only inside the shapes. The clip is cleared
     * before the outlines and qualifier bars are drawn. In stacked mode each environment fills the
     * single column with the colour of its up class.
     */
    private void drawIntervals(SBGraphics g, float x, float ypos, ChartProperties cp, BlockProperties bp, Chart.Mode mode) throws SBException, SQLException {

        if(drawEnvs == null){
            return; //well data not loaded
        }

        if(!p.stackColumns){
            //one column for each class
            LinkedList<GeneralPath> paths = new LinkedList<>();
            GeneralPath clip = new GeneralPath();

            for(DrawEnv env: drawEnvs){

                // Skips environments wholly outside the section; when bp is the block's own
                // properties, all are drawn.
                if(bp != block.getProp() && (env.baseDepth <= bp.getMin() || env.topDepth >= bp.getMax())){
                    continue; //out of range
                }

                float upx = x + env.xpos[0];
                float udx = x + env.xpos[1];
                float ldx = x + env.xpos[2];
                float lpx = x + env.xpos[3];
                float uy = ypos + env.yposTop;
                float ly = ypos + env.yposBase;

                GeneralPath path = SBGraphics.createGeneralPath(upx, uy);
                SBGraphics.appendLine(path, udx, uy);
                SBGraphics.appendLine(path, ldx, ly);
                SBGraphics.appendLine(path, lpx, ly);
                path.closePath();
                paths.add(path);

                clip.append(path, false);
            }

            // The clip must be set before the column fills and cleared afterwards; otherwise the
            // fills would cover whole columns or the outlines would be clipped.
            g.setClip(clip);

            float ytop = (bp == block.getProp()) ? ypos : ypos + block.scaleDepth((bp.getNormal()) ? bp.getMin() : bp.getMax());
            float xPos = x;
            for (int i = 0; i < titles.length; i++) {
                g.setColor(colours[i]);
                g.fillRect(xPos, ytop, p.columnWidth, bp.getHeight());
                xPos += p.columnWidth;
            }

            g.setClip(null);

            g.setColor(cp.foreground);
            g.setStroke(0.2f);
            for (GeneralPath gp : paths) {
                g.drawShape(gp);
            }

            // Qualifier bars are a third of a column wide, centred in the qualifier's column, and
            // span the full interval height.
            for(DrawEnv env: drawEnvs){
                if(env.env == null || !p.drawQualifiers || env.env.getQual() <= 0){
                    continue;
                }
                float y = ypos + env.yposTop;
                float h = ypos + env.yposBase - y;
                float w = p.columnWidth/3;

                // Converts the 1-based qualifier class to a 0-based visible column. Example:
                // classes {T,F,T,T} and qualifier 3 give usedClassIndex(2)=2, so column 1.
                int classNo = ((p.drawAllClasses) ? env.env.getQual() : usedClassIndex(env.env.getQual() - 1))- 1;
                float xpos = x + classNo*p.columnWidth + p.columnWidth/2 - w/2;
                if(colours[classNo] == null){
                    System.out.println("Colour null in env qualifier in panelEnv.drawIntervals");
                } else {
                    g.fillRect(xpos, y, w, h, colours[classNo]);
                }
            }

        } else {

            //single stacked column
            int col = 0;

            g.setColor(cp.foreground);
            g.setStroke(0.2f);

            for(DrawEnv env: drawEnvs){
                Color fillColour;

                if(env.env != null){
                    assert (env.env.getUp() - 1) >= 0;
                    // The up class chooses the colour, mapped to a visible column the same way as
                    // the qualifier above.
                    fillColour = colours[((p.drawAllClasses) ? env.env.getUp() : usedClassIndex(env.env.getUp() - 1)) - 1];
                } else {
                    // Template environments have no class, so they take successive template
                    // colours and wrap back to the first after the last.
                    fillColour = templColours[col++];
                    if(col >= templColours.length){
                        col = 0;
                    }
                }

                float uy = ypos + env.yposTop;
                float ly = ypos + env.yposBase;

                g.fillRect(x, uy, p.columnWidth, ly - uy, fillColour);
            }

        }
    }

    //sets scheme colours etc
    @Override
    public void setData(ChartProperties cp, double[][] sections) throws SBException, SQLException {

        drawEnvs = new LinkedList<>();

        if(block.getWell() == null){
            //display something helpfull on empty wells
            setTemplateData();
            return;
        }

        if(!block.getWell().hasInterpLoaded(getInterpID())){
            return;
        }

        // Without a scheme in the properties, the first environment in the interpretation's list
        // fixes the scheme, even one lying outside the block; environments of other schemes are
        // then skipped.
        Integer schemeID = (p.scheme != null) ? p.scheme.getID() : null;

        for(IGDIntervalEnv env: block.getWell().getInterp(getInterpID()).getEnvs()){
            
            if((p.scheme != null && env.getSchID() != p.scheme.getID()) || (schemeID != null &&  env.getSchID() != schemeID)){
                continue;
            }

            double topSampleDepth = block.getWell().getDepth(env.getTopSample(), cp.correctDepths, cp.correctCuttings);
            double baseSampleDepth = block.getWell().getDepth(env.getBaseSample(), cp.correctDepths, cp.correctCuttings);

            // Keeps environments that overlap the block within a 0.0029 tolerance, clamps their
            // depths to the block, and scales them to y.
            if(baseSampleDepth + 0.0029f >= block.getTopDepth() && topSampleDepth - 0.0029f <= block.getBaseDepth()){
                
                double topDepth = Math.max(topSampleDepth, block.getTopDepth());
                double baseDepth = Math.min(baseSampleDepth, block.getBaseDepth());
                
                float uy = block.scaleDepth((float)topDepth);
                float ly = block.scaleDepth((float)baseDepth);
                
                // Example: uy=100 and ly=100.5 differ by less than 1.5. If neither edge is at a
                // block boundary, they become 99.25 and 101.25. Edges lying on the block top or
                // base are not moved, so the widened interval stays inside the block.
                if(Math.abs(uy-ly) < SMALL_HEIGHT){
                    if((float)topDepth > block.getTopDepth()){
                        uy -= SMALL_HEIGHT/2f;
                    }
                    if((float)baseDepth < block.getBaseDepth()){
                        ly += SMALL_HEIGHT/2f;
                    }
                }
                    
                // The record keeps the unclamped sample depths but the clamped y positions.
                drawEnvs.add(new DrawEnv(env, topSampleDepth, baseSampleDepth, uy, ly));
            }
            if(schemeID == null){
                schemeID = env.getSchID(); //getting the first?
            }
        }

        // For each sample, takes the smallest proximal and largest distal value among analyses
        // that pass the analyst filter, match the scheme and have both values positive. The first
        // such analysis fixes the scheme if none is set yet. Values are stored minus one, so they
        // serve directly as indices into classes.
        this.drawEnvAnalys = null;
        if(p.drawAnalyses){
            drawEnvAnalys = new LinkedList<>();
            for(Sample sample: block.getWell().getSamples()){

                Integer min = null;
                Integer max = null;
                for(Smpdtl smpdtl: sample.getAnalyses()){
                    if(p.useAnalyst(smpdtl.getHeader().getAnalyst()) && (schemeID == null || smpdtl.getHeader().getEnvSchID() == schemeID) && smpdtl.getProximal() > 0 && smpdtl.getDistal() > 0){
                        if(min == null || min > smpdtl.getProximal()){
                            min = smpdtl.getProximal();
                        }
                        if(max == null || max < smpdtl.getDistal()){
                            max = smpdtl.getDistal();
                        }
                        if(schemeID == null){
                            schemeID = smpdtl.getHeader().getEnvSchID();
                        }
                    }
                }
                if(min != null && max != null){
                    double depth = block.getWell().getDepth(sample, cp.correctDepths, cp.correctCuttings);
                    float ypos = block.scaleDepth((float)depth);
                    drawEnvAnalys.add(new DrawEnvAnalysis(depth, ypos, min-1, max-1)); // looking up assumes origin is 0, not 1
                }
            }

            // An empty list becomes null, so hasData and getDataBound treat it as no analyses.
            if(drawEnvAnalys.isEmpty()){
                drawEnvAnalys = null;
            }
        }

        //setting column data
        EnvScheme scheme = (schemeID == null) ? null : getDb().getEnvScheme(schemeID);
        // Without a scheme there is one grey "No scheme" column and no class flags, which makes
        // drawIPSBathy return early.
        if(scheme == null){
            assert drawEnvs.isEmpty();
            titles = new String[]{"No scheme"};
            colours = new Color[]{Color.GRAY};
            classes = null;
            return;
        } else {
            this.classes = new boolean[scheme.getNClasses()];

            boolean includeAllClasses = p.drawAllClasses;
            // Marks the classes actually used: the four corner classes of each environment in the
            // scheme, the qualifier when shown, and the start and end classes of each analysis.
            // Classes lying only between an analysis's start and end stay unmarked.
            if(!p.drawAllClasses){

                for(IGDIntervalEnv env: block.getWell().getInterp(getInterpID()).getEnvs()){
                    
                    if(env.getSchID() != schemeID){
                        continue;
                    }

                    classes[env.getUp()-1] = true;
                    classes[env.getLp()-1] = true;
                    classes[env.getUd()-1] = true;
                    classes[env.getLd()-1] = true;

                    if(p.drawQualifiers && env.getQual() > 0){
                        classes[env.getQual()-1] = true;
                    }
                }

                //add classes for analyses too
                if(this.drawEnvAnalys != null){
                    for(DrawEnvAnalysis da: this.drawEnvAnalys){
                        classes[da.start] = true;
                        classes[da.end] = true;
                    }
                }
            }

            // If nothing was marked, every class is shown, so the panel never ends up with zero
            // columns.
            if(areAllClassesHidden()){
                includeAllClasses = true;
            }

            if(includeAllClasses){
                for(int i=0; i<classes.length; i++){
                    classes[i] = true;
                }
            }

            // Titles and colours follow class order and use the scheme's 1-based class numbers
            // (i+1).
            LinkedList<String> titlesList = new LinkedList<>();
            LinkedList<Color> coloursList = new LinkedList<>();
            for(int i=0; i<classes.length; i++){
                if(classes[i]){
                    titlesList.add(scheme.getTerm(i+1));
                    coloursList.add(scheme.getColour(i+1));
                }
            }
            this.titles = titlesList.toArray(new String[titlesList.size()]);
            this.colours = coloursList.toArray(new Color[coloursList.size()]);
            
            //setting environmnet x positions \ scheme column number (depends on number of used \totall columns)
            for(DrawEnv env: drawEnvs){
                if(!p.stackColumns){
                    env.xpos[0] = (p.drawAllClasses) ? (env.env.getUp())*p.columnWidth - p.columnWidth: (usedClassIndex(env.env.getUp()-1))*p.columnWidth - p.columnWidth;
                    env.xpos[1] = (p.drawAllClasses) ? (env.env.getUd())*p.columnWidth: (usedClassIndex(env.env.getUd()-1))*p.columnWidth;
                    env.xpos[2] = (p.drawAllClasses) ? (env.env.getLd())*p.columnWidth: (usedClassIndex(env.env.getLd()-1))*p.columnWidth;
                    env.xpos[3] = (p.drawAllClasses) ? (env.env.getLp())*p.columnWidth - p.columnWidth: (usedClassIndex(env.env.getLp()-1))*p.columnWidth - p.columnWidth;
                } else {
                    env.xpos[0] = 0f;
                    env.xpos[1] = p.columnWidth;
                    env.xpos[2] = p.columnWidth;
                    env.xpos[3] = 0f;
                }
            }
        }

        //deal with well sections
        if(sections != null){
            final int YPOS = 0;
            final int DDEPTH = 1;

            LinkedList<DrawEnv> modList = new LinkedList<>();

            for(int j=1; j<sections.length; j++){

                if(Math.abs(sections[j-1][1] - sections[j][1]) < 1e-3){
                    continue;
                }

                for(DrawEnv dEnv: drawEnvs){
                    if(dEnv.baseDepth < sections[j-1][DDEPTH] || dEnv.topDepth > sections[j][DDEPTH]){
                        //skip lines entirely above/below this section
                        continue;
                    }
                    // An environment wholly inside the section is reused as is, except that an
                    // edge within 0.01 of a section boundary snaps to that boundary's y.
                    if(dEnv.topDepth >= sections[j-1][DDEPTH] && dEnv.baseDepth <= sections[j][DDEPTH]){
                        //line inside already correct section
                        if(Math.abs(dEnv.topDepth - sections[j-1][DDEPTH]) < 0.01){
                            dEnv.yposTop = (float)sections[j-1][YPOS];
                        }
                        if(Math.abs(dEnv.baseDepth - sections[j][DDEPTH]) < 0.01){
                            dEnv.yposBase = (float)sections[j][YPOS];
                        }
                        modList.add(dEnv);
                    } else if(dEnv.topDepth < sections[j-1][DDEPTH] && dEnv.baseDepth > sections[j][DDEPTH]){
                        //line spaning all of this section
                        modList.add(new DrawEnv(dEnv, sections[j-1][DDEPTH], sections[j][DDEPTH], (float)sections[j-1][YPOS], (float)sections[j][YPOS]));
                    } else if(dEnv.baseDepth > sections[j][DDEPTH]){
                        //line under this section
                        modList.add(new DrawEnv(dEnv, dEnv.topDepth, sections[j][DDEPTH], dEnv.yposTop, (float)sections[j][YPOS]));
                    } else {
                        //line above this section
                        modList.add(new DrawEnv(dEnv, sections[j-1][DDEPTH], dEnv.baseDepth, (float)sections[j-1][YPOS], dEnv.yposBase));
                    }
                }
            }

            // Environments that overlap no section are dropped by this replacement.
            drawEnvs = modList;
        }

        if(this.p.drawIPSBathy) {
            this.ipsBathy = block.getWell().getIPSBathy();
        }
    }
    
    /**
     * Also true for a zero-length class array.
     */
    private boolean areAllClassesHidden(){
        boolean allHidden = true;
        for(int i=0; i<classes.length; i++){
            if(classes[i]){
                allHidden = false;
                break;
            }
        }
        return allHidden;
    }

    /**
     * Four sample classes and colours shown on blocks without a well.
     */
    private final static String[] templTitles = {"Class 1", "Class 2", "Class 3", "Class 4"};
    private final static Color[] templColours = {new Color(255,242,89), new Color(254,191,16), new Color(235,137,33), new Color(204,51,51)};
    //template column data
    private void setTemplateData(){
        classes = new boolean[]{true, true, true, p.drawAllClasses};

        LinkedList<String> titlesList = new LinkedList<>();
        LinkedList<Color> coloursList = new LinkedList<>();
        for(int i=0; i< classes.length; i++){
            if(classes[i]){
                titlesList.add(templTitles[i]);
                coloursList.add(templColours[i]);
            }
        }
        this.titles = titlesList.toArray(new String[titlesList.size()]);
        this.colours = coloursList.toArray(new Color[coloursList.size()]);
        
        LinkedList<Sample> templateSamples =  block.getTemplateSamples();
        
        drawEnvs.add(new DrawEnv((IGDIntervalEnv) null, templateSamples.get(0).getDepth(), templateSamples.get(2).getDepth(), block.scaleDepth((float)templateSamples.get(0).getDepth()), block.scaleDepth((float)templateSamples.get(2).getDepth())));
        drawEnvs.add(new DrawEnv((IGDIntervalEnv) null, templateSamples.get(2).getDepth(), templateSamples.get(3).getDepth(), block.scaleDepth((float)templateSamples.get(2).getDepth()), block.scaleDepth((float)templateSamples.get(3).getDepth())));
        int[] zone1 = {1, 2, 2, 1};
        int[] zone2 = {1, 2, 3, 2};
        int[][] zones = {zone1, zone2};

        for(int i=0; i<zones.length; i++){
            DrawEnv env = drawEnvs.get(i);
            if(!p.stackColumns){
                env.xpos[0] = zones[i][0]*p.columnWidth - p.columnWidth;
                env.xpos[1] = zones[i][1]*p.columnWidth;
                env.xpos[2] = zones[i][2]*p.columnWidth;
                env.xpos[3] = zones[i][3]*p.columnWidth - p.columnWidth;
            } else {
                env.xpos[0] = 0f;
                env.xpos[1] = p.columnWidth;
                env.xpos[2] = p.columnWidth;
                env.xpos[3] = 0f;
            }
        }

        //analyses
        if(p.drawAnalyses){
            drawEnvAnalys = new LinkedList<DrawEnvAnalysis>();
            drawEnvAnalys.add(new DrawEnvAnalysis(templateSamples.get(1).getDepth(), block.scaleDepth((float)templateSamples.get(1).getDepth()), 0 , 1));
        } else {
            drawEnvAnalys = null;
        }
    }


    /**
     * Returns the width of this panel in device independent units
     * (with respect to contents of bp)
     * <p>
     * Note that this is the width of the contents of the panel which may
     * be smaller than the height requested by BlockProperties.
     */
    @Override
    public float getWidth(BlockProperties bp){
        float width = 0f;

        if(p.commentsCol.show() && hasComments()){
            width += p.commentsCol.width();
        }
        
        if(p.stackColumns){ // == SINGLE
            return width + p.columnWidth;
        }
        if(titles == null){
            return width + p.columnWidth;
        }
        return width + p.columnWidth * titles.length;
    }

    /**
     * Returns the environment under y, or a "Bnd: " string naming its top or base sample when the
     * depth is within the bracket of that boundary; the top is checked first. Template blocks
     * return null before any env.env could be null. Example: zoom 2 gives a bracket of 1.25. In a
     * section, only an environment whose depth range holds the depth matches.
     */
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
 
        if(drawEnvs.isEmpty() || this.block.getWell() == null){
            return null;
        }
        float depth = block.getDepth(y, bp);
        
        //bracket allows some tolerance
        float BRACKET = 2.5f/zoom;

        Iterator<DrawEnv> it = drawEnvs.iterator();
        while(it.hasNext()){
            
            DrawEnv env = it.next();
            float toppos = (bp.getNormal()) ? env.yposTop : env.yposBase;
            float basepos = (bp.getNormal()) ? env.yposBase : env.yposTop; 
            
            if(y  > toppos - BRACKET && y < basepos + BRACKET){
                if(bp != block.getProp() && (depth > env.baseDepth || depth < env.topDepth)){
                    continue;
                }
                if(env.topDepth - BRACKET< depth && env.topDepth + BRACKET> depth){
                    return "Bnd: " + env.env.getTopSample();
                } else if(env.baseDepth - BRACKET< depth && env.baseDepth + BRACKET> depth){
                    return "Bnd: " + env.env.getBaseSample();
                } else {
                    return env.env;
                }
            }
        }
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        Object o = getObject(x, y, cp, bp, zoom);
        return (o != null) ? o.toString() : null;
    }

    @Override
    public String toString() {
        String string = "Palaeoenvironments";
        String interpString = getInterpString();
        string += (interpString != null) ? " : " + interpString : "";
        return string;
    }

    /**
     * Uses the block's loaded interpretation when there is a well and the database otherwise. A
     * failure is printed and gives null.
     */
    String getInterpString(){
        String interpString = null;
        try {
            if(block.getWell() != null){
                interpString =  "" + block.getWell().getInterp(getInterpID(block));
            } else {
                interpString =  "" + getDb().getInterp(getInterpID());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return interpString;
    }

    /** returns sample nearest one to the y position */
    public Sample getBoundarySample(float y, float zoom) {

        float depth = block.getDepth(y);
        float depthBracket = block.getDepth(y + 2.5f/zoom) - depth;

        for(DrawEnv env: drawEnvs){

            if(Math.abs(env.topDepth - depth) < depthBracket){
                return env.env.getTopSample();
            } else if (Math.abs(env.baseDepth - depth) < depthBracket){
                return env.env.getBaseSample();
            }
        }
        return null;
    }
    
    /** returns nearest sample to y position within bounds - if any */
    public Sample getSample(float x, float y, float zoom, ChartProperties cp) {
        float depth = block.getDepth(y);
        try {
            return block.getWell().getSampleNearest(depth, 2.5f/zoom, cp.correctDepths, cp.correctCuttings);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    @Override
    public PanelEnvProperties getProperties() {
        return p;
    }
    
    /**
     * Returns 0 when there are no environments, or when they are template environments without a
     * real env.
     */
    private int getSchemeID(){
        return (drawEnvs == null || drawEnvs.isEmpty() || drawEnvs.getFirst().env == null) ? 0: drawEnvs.getFirst().env.getSchID();
    }

    public int getInterpID(){
        return getInterpID(this.block);
    }

    @Override
    public ChartBlock getBlock(){
        return block;
    }

    /**
     * Reports data before setData has run (drawEnvs null), and afterwards when there are any
     * environments or analyses.
     */
    @Override
    public boolean hasData(BlockProperties bp){
        return (drawEnvs == null || !drawEnvs.isEmpty() || drawEnvAnalys != null);
    }

    @Override
    public void setProperties(PanelProperties pp) {
        if(!(pp instanceof PanelEnvProperties)){
            throw new IllegalArgumentException("Wrong properties type for PanelEnv: " + pp);
        }
        this.p = (PanelEnvProperties) pp;
    }

    /**
     * Notifications from other observables go to the superclass. For the block's own
     * interpretation, only a changed environment or the Integer 5 mark the data as changed. A
     * notification from a different interpretation unsubscribes the panel.
     */
    @Override
    public void update(Observable o, Object arg) {
        if(!(o instanceof WellInterp)){
            super.update(o, arg);
            return;
        }
        if(((WellInterp)o).getHeader().getInterpID() == block.getInterpID()){
            if(arg instanceof IGDIntervalEnv || (arg instanceof Integer && ((Integer)arg) == 5)){
                setDataChanged(); 
                notifyListeners();
            }
        } else {
            ((WellInterp) o).deleteWeakObserver(this);
        }
    }
    
    /**
     * Takes the first environment's top or the last one's base, and the first or last analysis
     * depth, and keeps the smaller for the upper bound or the larger for the lower bound. The list
     * order stands in for depth order. Null when neither list has data.
     */
    @Override
    public Float getDataBound(boolean upper){
        if(drawEnvs == null && drawEnvAnalys == null){
            return null;
        }
        
        Double bound = null;
        
        if(drawEnvs != null && !drawEnvs.isEmpty()){
            double val = (upper) ? drawEnvs.get(0).topDepth : drawEnvs.get(drawEnvs.size()-1).baseDepth;
            if(bound == null || (upper && val < bound) || (!upper && val > bound)){
                bound = val;
            }
        }
        
        if(drawEnvAnalys != null){
            double val = (upper) ? drawEnvAnalys.get(0).depth : drawEnvAnalys.get(drawEnvAnalys.size()-1).depth;
            if(bound == null || (upper && val < bound) || (!upper && val > bound)){
                bound = val;
            }
        }
        
        return (bound != null) ? bound.floatValue() : null;
    }

    /**
     * One drawable interval. env is null for template entries. The depths are sample depths, and
     * the y positions are block-relative and updated when sections are snapped. xpos holds the up,
     * ud, ld and lp offsets: top-left, top-right, bottom-right and bottom-left.
     */
    private static class DrawEnv {
        final IGDIntervalEnv env;
        final double topDepth;
        final double baseDepth;
        float yposTop;
        float yposBase;
        final float[] xpos;

        DrawEnv(IGDIntervalEnv env, double topDepth, double baseDepth, float yposTop, float yposBase) {
            this.env = env;
            this.topDepth = topDepth;
            this.baseDepth = baseDepth;
            this.yposTop = yposTop;
            this.yposBase = yposBase;
            this.xpos = new float[4];
        }

        /**
         * Copies the parent's x offsets into a new array, so clipped copies made for sections do
         * not share positions with the original.
         */
        DrawEnv(DrawEnv dEnv, double topDepth, double baseDepth, float yposTop, float yposBase) {
            this.env = dEnv.env;
            this.xpos = Arrays.copyOf(dEnv.xpos, 4);
            this.topDepth = topDepth;
            this.baseDepth = baseDepth;
            this.yposTop = yposTop;
            this.yposBase = yposBase;
        }
    }

    /**
     * start and end are 0-based class indices, the stored proximal and distal values minus one.
     */
    private static class DrawEnvAnalysis {
        final double depth;
        final float ypos;
        final int start, end;

        DrawEnvAnalysis(double corrDepth, float ypos, int start, int end){
            this.depth = corrDepth;
            this.ypos = ypos;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Copies the drawn environments and matching analyses into the workspace well and records
     * their data types in dataTypes. The scheme of the last drawn environment filters the
     * analyses; if there is none, the first matching analysis fixes it. Needs a well, and the
     * workspace well must be a WsWell.
     */
    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
        
        WsWell wsWell = (WsWell) ws.getWell(block.getWell().getWellID());

        Integer schemeID = null;

        if(drawEnvs != null){
            List<IGDIntervalEnv> wsEnvs = new ArrayList<IGDIntervalEnv>();
            for(DrawEnv o: drawEnvs){
                wsEnvs.add(o.env);
                schemeID = o.env.getSchID();
            }

            // The interpretation is filled into the workspace first, and the environments are then
            // filled into the returned workspace interpretation.
            if(!wsEnvs.isEmpty()){
                //fetch interpretation
                dataTypes.add(15);
                wsWell.getAddInterp(ws.fillInterp(this.getDb().getInterp(getInterpID(this.block)))).fillEnvs(wsWell, wsEnvs, true);
            }
        }

        if(drawEnvAnalys != null){

            List<Smpdtl> toFill = new LinkedList<>();
            for(Sample sample: block.getWell().getSamples()){
                for(Smpdtl smpdtl: sample.getAnalyses()){
                    if(p.useAnalyst(smpdtl.getHeader().getAnalyst()) && (schemeID == null || smpdtl.getHeader().getEnvSchID() == schemeID) && smpdtl.getProximal() > 0 && smpdtl.getDistal() > 0){
                        schemeID = smpdtl.getHeader().getEnvSchID();
                        toFill.add(smpdtl);
                        dataTypes.add(SBdb.getDType(smpdtl.getDiscipline()));
                    }
                }
            }

            // Analyses are filled only when at least one matched.
            if(!toFill.isEmpty()){
                wsWell.fillAnalyses(toFill, false);
            }
        }
    }
}
