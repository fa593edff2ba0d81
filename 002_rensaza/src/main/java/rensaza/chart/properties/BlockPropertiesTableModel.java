/*
 * Shows one chart block's properties as a two-column Swing table model. Column 0 holds row names
 * and, on linkable rows, link toggles; column 1 holds values with per-row renderers and editors.
 * Rows form three bands: seven fixed rows, then three rows (min, max, scale) per scale section
 * plus one add-section row, then five rows per alternative scale type the block carries. setBlock
 * must run first, because every method but getRowCount reads the block unchecked, and it works out
 * the link flags by comparing the block with the selected chart's other blocks. A linked edit goes
 * through a chart-wide setter; an unlinked edit changes only the block.
 */
package rensaza.chart.properties;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import ixtenix.core.BlockProperties;
import ixtenix.core.BlockProperties.ScaleType;
import ixtenix.core.BlockType;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartTemplate;
import ixtenix.core.WellBlock;

import rensaza.FrameChart;
import rensaza.FrameRensaza;
import rensaza.table.ButtonRenderer;
import rensaza.table.CaptionEditor;
import rensaza.table.ChartBlockWellEditor;
import rensaza.table.CheckBoxEditor;
import rensaza.table.CheckBoxRenderer;
import rensaza.table.ComboRenderer;
import rensaza.table.EnumEditor;
import rensaza.table.FloatEditor;
import rensaza.table.InterpEditor;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;
import rensaza.table.ScaleEditor;
import rensaza.table.ScaleTypeEditor;
import rensaza.table.StandardRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.Project;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellHeader;
import model2_1.WellInterp;

import util.DepthUnits;
import util.DepthUtils;
import util.InvalidFieldException;
import util.SBException;
import util.exception.StackError;

/**
 * TableModel for ChartBlock properties.
 */
public class BlockPropertiesTableModel extends PropertiesTableModel {
    
    /**
     * Writes a CONFIG-level trace of each scale-type change made in setValueAt.
     */
    private static final Logger LOGGER = Logger.getLogger(BlockPropertiesTableModel.class.getName());
    
    // The following indices are for the properties fixed:    
    private static final int ROW_TITLE = 0;
    private static final int ROW_WELL= 1;
    private static final int ROW_INTERP = 2;
    private static final int ROW_CAPTION = 3;
    private static final int ROW_UNITS = 4;
    private static final int ROW_SCALETYPE = 5;
    private static final int ROW_SCALETITLE = 6;
    /**
     * ROW_MIN, ROW_MAX and ROW_SCALE are the first scale section's rows. Each later section
     * repeats the trio N_SCALE_ROWS rows further on, and getRowName maps every scale row back onto
     * these three to pick its label. With two sections, rows 10, 11 and 12 are the second
     * section's min, max and scale.
     */
    private static final int ROW_MIN = 7;
    private static final int ROW_MAX = 8;
    private static final int ROW_SCALE = 9;
    /**
     * Equals ROW_MIN, so the scale band starts right after ROW_SCALETITLE; getnScaleRows adds the
     * add-section row on top of the three rows per section.
     */
    private static final int N_ROWS = 7; // Does not include scale rows
    
    private static final int N_SCALE_ROWS = 3;
    
    // The following indices are for altProp properties, for each alternative scale type:

    private static final int N_ALT_ROWS = 5;
    private static final int ROW_SCALE_MIN = 0;
    private static final int ROW_SCALE_MAX = 1;
    private static final int ROW_SCALE_SCALE = 2;
    
    /**
     * Offsets inside each five-row block that an alternative scale type adds after the scale band.
     * isTitleRow, getCellRenderer and getCellEditor subtract N_ALT_ROWS repeatedly to land a row
     * on one of these offsets.
     */
    private static final int ALT_ROW_TITLE = 0;
    private static final int ALT_ROW_MIN = 1;
    private static final int ALT_ROW_MAX = 2;
    private static final int ALT_ROW_SCALE = 3;
    private static final int ALT_ROW_AGELTR = 4;
    
    /**
     * Owner of every dialog, and the source of the selected chart when it is a FrameChart; with
     * any other frame no chart is found and links do not apply.
     */
    private final Frame parent;
    /**
     * Null until setBlock is first called with a non-null block, and setBlock never sets it back
     * to null.
     */
    private ChartBlock block;
    
    /**
     * Field initializers run after super(sbdb) returns and before this body, so interpEditor
     * already exists here. The well and caption editors are built here because they need parent.
     * The version editor is barred from null, while the well editor's null setting is revisited
     * for each block in setBlock.
     */
    public BlockPropertiesTableModel(Frame parent, SBdb sbdb) {
        super(sbdb);
        this.parent = parent;
        interpEditor.allowNullValue(false);
        wellEditor = new ChartBlockWellEditor(this.parent, sbdb);
        captionEditor = new CaptionEditor(this.parent);
    }
    
    /**
     * Null when the frame is not a FrameChart; otherwise whatever that frame reports, which
     * callers still check for null.
     */
    private Chart getSelectedChart() {
        if (parent instanceof FrameChart) {
            return ((FrameChart)parent).getSelectedChart();
        } else {
            return null;
        }
    }
    
    
    /**
     * A null block, or the block already shown, is ignored, so the current link flags survive,
     * including ones the user toggled.
     */
    public void setBlock(ChartBlock block) {
        if (block == null || block == this.block)
            return;
        this.block = block;
        // Only scheme blocks may have their well or project cleared, the same answer allowNull
        // gives for the well row.
        wellEditor.allowNullValue(block.getBlockType() == BlockType.SCHEME);
        

            Chart chart = getSelectedChart();
    
            // Without a chart every link becomes null, so no link state applies and every linked
            // branch in setValueAt falls back to the block alone.
            if (chart == null) {
                link_scale = null;
                link_scaleType = null;
                link_interp = null;
                link_units = null;
                link_well = null;
                link_caption = null;
                return;
            } else {

                // The flags are recomputed only when the chart, the block type or the number of
                // blocks of that type differs from last time. Moving between blocks of one type
                // keeps the flags, while adding a block of that type forces a fresh comparison.
                if (chart != lastLink || block.getBlockType() != lastBlockType || chart.getnBlocks(lastBlockType) != nBlocksOfLastBlockType) {

                    List<ChartBlock> blocks = chart.getBlocks();
                    // When this block is the only one of its type there is nothing to link with,
                    // so every flag becomes null, even the version link that otherwise spans all
                    // block types.
                    boolean oneBlock = chart.getnBlocks(block.getBlockType()) == 1;

                    // Flags start true where a link applies and null where it does not: scale type
                    // and units do not apply to scheme blocks, and the well link applies only to
                    // them. The loop below can only turn true into false.
                    link_scale =oneBlock ? null : true;
                    link_scaleType = oneBlock || block.getBlockType() == BlockType.SCHEME ? null : true;
                    link_interp = (oneBlock ? null : true);
                    link_units = oneBlock || block.getBlockType() == BlockType.SCHEME ? null : true;
                    link_caption = (oneBlock ? null : true);
                    link_well = oneBlock || block.getBlockType() != BlockType.SCHEME ? null : true;

                    if (!oneBlock) {
                        // A flag stays true only if every other block of the same type matches
                        // this one; the version comparison alone also counts blocks of other
                        // types.
                        for (ChartBlock b : blocks) {
                            if (b == block) {
                                continue;
                            }
                            if (b.getBlockType() == block.getBlockType()) {
                                // Scales count as equal when the longest sections differ by less
                                // than 1: 1000 against 1000.5 stays linked, while 1000 against
                                // 1001 does not. link_scale is non-null here because oneBlock is
                                // false, so the unboxing cannot fail.
                                if (link_scale && Math.abs(block.getProp().getScale(block.getProp().getLongestSection()) - b.getProp().getScale(b.getProp().getLongestSection())) >= 1) {
                                    link_scale = false;
                                }
                                if (link_scaleType != null && link_scaleType && block.getProp().getScaleType() != b.getProp().getScaleType()) {
                                    link_scaleType = false;
                                }
                                if (link_units != null && link_units && block.getProp().getUnits() != b.getProp().getUnits()) {
                                    link_units = false;
                                }
                                // Captions differ when exactly one of them is null, or when both
                                // are set but unequal; two null captions match.
                                if (link_caption && ((block.getCaption() == null) ^ (b.getCaption() == null)) || (block.getCaption() != null && !block.getCaption().equals(b.getCaption()))) {
                                    link_caption = false;
                                }
                                if (link_well != null && link_well && !block.getWells().equals(b.getWells())) {
                                    link_well = false;
                                }
                            }
                            // Runs for blocks of every type, so one differing version anywhere in
                            // the chart unlinks the version row.
                            if (link_interp && block.getInterpID() != b.getInterpID()) {
                                link_interp = false;
                            }
                        }
                    }

                    // Stores the key checked at the top of the recomputation.
                    lastLink = chart;
                    lastBlockType = block.getBlockType();
                    nBlocksOfLastBlockType = chart.getnBlocks(lastBlockType);
                }
            }

    }
    
    /**
     * Context the link flags were last computed for: chart, block type and count of blocks of that
     * type.
     */
    private Chart lastLink;
    private BlockType lastBlockType;
    private int nBlocksOfLastBlockType;
    
    
    /**
     * Tri-state per property: true means linked with the chart's other blocks, false means not
     * linked, and null means linking does not apply. All flags start false until setBlock computes
     * them.
     */
    private Boolean link_scale = false;
    private Boolean link_scaleType = false;
    private Boolean link_interp = false;
    private Boolean link_units = false;
    private Boolean link_caption = false;
    private Boolean link_well = false;
    
    /**
     * Tells whether the property in row is linked with the same property of the other blocks
     * in the selected chart.  The return value is null if a link does not apply to the row
     * (for instance when there are no other blocks of the same type in the chart).
     **/
    private Boolean getLink(int row) {
        switch (row) {
            case ROW_WELL:
                return link_well;
            case ROW_INTERP:
                return link_interp;
            case ROW_CAPTION:
                return link_caption;
            case ROW_UNITS:
                return link_units;
            case ROW_SCALETYPE:
                return link_scaleType;
            default:
                // Every unlisted row, including the title rows, goes through the scale-section
                // check. Only the longest section's scale row reports link_scale; every other row
                // gives null.
                Integer section = getScaleRowSection(row);
                return section == null || block.getProp().getLongestSection() != section ?
                        null : link_scale;
        }
    }
    
    /**
     * Gets the block type of which the link (only) applies, or null if the link applies to all
     * blocks, or if there is only one type of block present.
     **/
    private BlockType getLinkBlockType(int row) {
        // The type restriction is reported only when the chart mixes block types; with a single
        // type a link already covers every block.
        if (getSelectedChart() != null && getSelectedChart().hasDifferentBlockTypes()) {
            switch (row) {
                case ROW_CAPTION:
                case ROW_SCALE:
                case ROW_UNITS:
                case ROW_SCALETYPE:
                case ROW_WELL:
                    // A type is reported only while the row is actually linked; the version row
                    // always gives null because its link spans all types.
                    return getLink(row) != null && getLink(row) ? block.getBlockType() : null;
                case ROW_INTERP:
                    return null;
                default:
                    return null;
            }
        } else {
            return null;
        }

    }
    
    /** Gets the scale section corresponding to row, or null if there is none, or if row is not a
     * scale row.
     * @param row The row
     * @return The section index, ie in range 0 to getnScaleSections() - 1
     */
    private Integer getScaleRowSection(int row) {
        // Matches scale rows only, never min or max rows. With two sections, row 9 is offset 2 and
        // (2+1)%3 is 0, giving section 0. Row 12 is offset 5, giving section 1. Row 13 is the
        // add-section row at offset 6, and (6+1)%3 is 1, so it gives null.
        if (row < ROW_MIN)
            return null;
        row -= ROW_MIN;
        // The add-section row sits at offset 3n, and 3n+1 is never a multiple of three, so it is
        // never mistaken for a scale row.
        if (row < getnScaleRows() && (row + 1) % N_SCALE_ROWS == 0) {
            return (row + 1) / N_SCALE_ROWS - 1;
        } else {
            return null;
        }
    }
    
    /**
     * Tells whether row is a block-type-specific property: hence that when the user links it,
     * (s)he is asked whether the property should be set for all other blocks of the same type in
     * the given chart.
     */
    private boolean isRowTypeSpecific(int row) {
        switch (row) {
            case ROW_WELL:
            case ROW_CAPTION:
            case ROW_UNITS:
            case ROW_SCALETYPE:
                return true;
            case ROW_INTERP: // applies to all block types
                return false;
            // Only a section's scale row counts here; min and max rows fall through to false, like
            // the scale title and alternative-scale rows.
            default: // block scale
                if (getScaleRowSection(row) != null)
                    return true;
        }
        return false; // scaletitle, AltProps
    }
    
    /**
     * Rows without a flag, such as titles and min or max rows, are ignored, and every scale row
     * sets the one shared link_scale.
     */
    private void setLink(int row, boolean link) {
        switch (row) {
            case ROW_WELL:
                link_well = link;
                break;
            case ROW_INTERP:
                link_interp = link;
                break;
            case ROW_CAPTION:
                link_caption = link;
                break;
            case ROW_UNITS:
                link_units = link;
                break;
            case ROW_SCALETYPE:
                link_scaleType = link;
                break;
            default:
                Integer scaleSection = getScaleRowSection(row);
                if (scaleSection != null) {
                    link_scale = link;
                }                
                break;
        }
    }
    
    /**
     * Calls setLink, and possibly sets the property for all other
     * blocks of the same blockType (if row is a type-specific property).
     */
    private void setLinked(int row, boolean link) {
        // Asking for the state a row already has does nothing. A null current state never matches,
        // so such a row still goes on.
        if (getLink(row) != null && getLink(row) == link)
            return;
        System.out.println("Setting link for " + getRowName(row) + " to " + link);
        // Unlinking needs no dialog and goes straight to setLink; linking first checks the other
        // blocks and may stop there.
        if (link)
        {
            Chart chart = getSelectedChart();
            // With no chart there is nothing to link with, so the flag is left unchanged.
            if (chart == null)
                return;
            List<ChartBlock> blocks = chart.getBlocks();

            for (ChartBlock b: blocks) {

                // Skips this block, and for type-specific rows also blocks of other types; the
                // version row is compared with every block.
                if (b == block || isRowTypeSpecific(row) && b.getBlockType() != block.getBlockType()) {
                    continue;
                }
                boolean ask;
                // ask is true when block b disagrees with this block on the row's property, using
                // the same tests as setBlock.
                switch (row) {
                    case ROW_CAPTION:
                        ask = ((block.getCaption() == null) ^ (b.getCaption() == null)) || (block.getCaption() != null && !block.getCaption().equals(b.getCaption()));
                        break;
                    case ROW_UNITS:
                        ask = block.getProp().getUnits() != b.getProp().getUnits();
                        break;
                    case ROW_SCALETYPE:
                        ask = block.getProp().getScaleType() != b.getProp().getScaleType();
                        break;
                    case ROW_INTERP:
                        ask = block.getInterpID()!= b.getInterpID() ;
                        break;
                    case ROW_WELL:
                        ask = !block.getWells().equals(b.getWells());
                        break;
                    default: // block scale
                        Integer i = getScaleRowSection(row);
                        // Compares this row's section scale with b's longest-section scale, with
                        // the same tolerance of 1 used in setBlock.
                        ask = Math.abs(block.getProp().getScale(i) - b.getProp().getScale(b.getProp().getLongestSection())) >= 1;
                }

                // Only the first disagreeing block raises the question; after a yes, the
                // chart-wide setter updates all blocks and the loop ends.
                if (ask)  {
                    // getRowName pads the scale label with leading spaces, hence the trim. The
                    // value text comes from getValueAt, so the units row reads Ma or msec under
                    // age or time scales.
                    String msg = "Set " + getRowName(row).trim().toLowerCase() + " to " + getValueAt(row, 1) + " in all ";
                    if (isRowTypeSpecific(row))
                        msg += block.getBlockType().getShortDescr();
                    msg += " blocks?";

                    // Closing the dialog gives CLOSED_OPTION, which is handled the same as No.
                    int opt = JOptionPane.showConfirmDialog(parent, msg, "Link Property", JOptionPane.YES_NO_OPTION);
                    if (opt != JOptionPane.YES_OPTION) {
                        // On no, or the dialog closed, the link button is reset and the flag stays
                        // unchanged.
                        linkRenderer.setLinked(false, getLinkBlockType(row));
                        linkEditor.setLinked(false, getLinkBlockType(row));
                        return; // push the link button back up
                    }
                    else {
                        try {
                            // Each branch pushes this block's value through the chart: the version
                            // to the whole chart, everything else to every block of this block's
                            // type, and the scale as this block's longest-section scale.
                            switch (row) {
                                case ROW_CAPTION:
                                    chart.setCaption(block.getBlockType(), block.getCaption());
                                    break;
                                case ROW_UNITS:
                                    chart.setUnits(block.getBlockType(), DepthUnits.getUnits(block.getProp().getUnits()));
                                    break;
                                case ROW_SCALETYPE:
                                    chart.setScaleTypes(block.getBlockType(), block.getProp().getScaleType());
                                    break;
                                case ROW_INTERP:
                                    chart.setInterpID(block.getInterpID());
                                    break;
                                case ROW_WELL:
                                    // A project takes precedence over a well, as in getValueAt for
                                    // the well row.
                                    if (block.getProject() != null)
                                         chart.setProject(block.getBlockType(), block.getProject());
                                     else
                                         chart.setWell(block.getBlockType(), block.getWell());
                                    break;
                                default: // block scale
                                    assert getScaleRowSection(row) != null;
                                    // When assertions are enabled, guards that only a scale row
                                    // reaches this branch.
                                    chart.setScales(block.getBlockType(), block.getProp().getScale(block.getProp().getLongestSection()));
                            }
                            // Leaves the for loop, since the switch above is already closed;
                            // setLink then records the link.
                            break;

                        } catch (InvalidFieldException ife) {
                            // A failed chart update shows a message and returns without setting
                            // the flag, so the row stays unlinked.
                            JOptionPane.showMessageDialog(parent, ife.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
                            return;
                        } catch (SQLException sql) {
                            FrameRensaza.showStackError("SQL Error", sql, sbdb);
                            return;
                        } catch (SBException sbe) {
                            StackError.showStackError("Error", sbe);
                            return;
                        }
                    }
                }
            }

        }
        // Reached when unlinking, when no other block disagreed, or after the chart took the
        // shared value.
        setLink(row, link);
    }
    
    
    @Override
    public int getRowCount() {
        // One section and one alternative scale type give 7 + (1*3 + 1) + 1*5 = 16 rows.
        if (block == null)
            return 0;
        return N_ROWS + getnScaleRows() + block.getProp().nAltProp() * N_ALT_ROWS; 
    }
    
    private int getnScaleRows() {
        // Three rows per section plus the add-section row; with zero sections the band is that
        // single row.
        return block.getProp().getnScaleSections() * N_SCALE_ROWS + 1;
    }
    
    @Override
    public int getColumnCount() {
        return 2;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Column 0 yields the row name for every row.
        if (columnIndex == 0) 
            return getRowName(rowIndex);
        
        // Value column ...
        switch (rowIndex) {
            // Title rows have no value.
            case ROW_TITLE:
            case ROW_SCALETITLE:
                return null;
            case ROW_CAPTION:
                return block.getCaption();
            case ROW_INTERP:
                try {
                    // A database error prints the stack trace and leaves the version empty instead
                    // of failing the table.
                    return sbdb.getInterp(block.getInterpID());
                } catch (SQLException sql) {
                    sql.printStackTrace();
                    return null;
                }
            case ROW_UNITS:
                // Age is always shown in Ma and two-way time in msec, whatever depth units are
                // stored; isCellEditable keeps the units row read-only under age.
                if (block.getProp().getScaleType() == ScaleType.AGE)
                    return "Ma";
                else
                if (block.getProp().getScaleType() == ScaleType.TWT)
                    return "msec";
                else
                    return DepthUnits.getUnits(block.getProp().getUnits());
                
            case ROW_SCALETYPE:
                return block.getProp().getScaleType();
            // The project wins over the well when both are set.
            case ROW_WELL:
                if (block.getProject() != null)
                    return block.getProject();
                return block.getWell();
            default:
                // Every row below ROW_MIN is a case above, so the exception fires only for a
                // negative index.
                if (rowIndex >= ROW_MIN) {
                    rowIndex -= ROW_MIN;
                    if (rowIndex < getnScaleRows()) {
                        
                        // The add-section row shows no value; entering a number there in
                        // setValueAt creates a new section.
                        if (rowIndex == getnScaleRows() - 1)
                            return null; // "<new section...>" row                           
                        
                        // Get section & section row 0 - 2 ...
                        int section = 0;
                        // Splits the offset into section and row within the section, the same as
                        // dividing by three and keeping the remainder. Offset 7 gives section 2,
                        // row 1, which is that section's max.
                        while (rowIndex >= N_SCALE_ROWS) {
                            rowIndex -= N_SCALE_ROWS;
                            ++section;
                        }
                        
                        switch(rowIndex) {
                        case 0:
                        case 1:
                            // Age limits are returned unchanged. Depth and time limits pass
                            // through DepthUtils.convFromM into the block's units, using the
                            // well's section type, or the plain well section type when the block
                            // has no well.
                            float val = rowIndex == 0 ? block.getProp().getMin(section) : block.getProp().getMax(section);
                            switch (block.getProp().getScaleType()) {
                                case AGE:
                                    return val;
                                default:
                                    char sectionType = block.getWell() != null ? block.getWell().getSectionType().getCharType() : WellHeader.SectionType.WELL.getCharType();
                                    return DepthUtils.convFromM(val, block.getProp().getUnits(), sectionType);
                            }
                        case 2:
                            return block.getProp().getScale(section);
                        default:
                            assert false;
                            return null;
                        }
                    } else {
                        rowIndex -= getnScaleRows();
                        // Alternative blocks take five rows each in ScaleType declaration order,
                        // skipping types the block lacks. With one section and two alternative
                        // types, row 19 gives 19-7-4 = 8, which is past the first block, leaving
                        // 3: ALT_ROW_SCALE of the second block.
                        for (ScaleType scaleType: ScaleType.values()) {
                            if (block.getProp().hasAltProp(scaleType)) {

                                if (rowIndex < N_ALT_ROWS) {
                                    BlockProperties altProp = block.getProp().getAltProp(scaleType);
                                    switch(rowIndex) {

                                    case ALT_ROW_TITLE:
                                        return null;
                                    case ALT_ROW_MIN:
                                    case ALT_ROW_MAX:
                                        // use default char type 'W' (metres or feet)
                                        float altVal = rowIndex == ALT_ROW_MIN ? altProp.getMin() : altProp.getMax();
                                        switch (altProp.getScaleType()) {
                                            case AGE:
                                                return altVal;
                                            default:
                                                // Alternative limits always convert with the 'W'
                                                // section type, not the well's own section type.
                                                return DepthUtils.convFromM(altVal, block.getProp().getUnits(), 'W');
                                        }
                                    case ALT_ROW_AGELTR:
                                        return altProp.getAgeLeftToRight();
                                    case ALT_ROW_SCALE:
                                        return altProp.getSingleScale();
                                    default:
                                        assert false;
                                        return null;
                                    }

                                } else {
                                    rowIndex -= N_ALT_ROWS;
                                }
                            }
                        }
                    }
                    // Rows past the last alternative block have no value.
                    return null;
                } else
                    throw new IllegalArgumentException("Unrecognised row index");
                
        }
    }

    @Override
    protected boolean showRow(int row) {
        // A well block without a well hides every row except its title and caption.
        if (block instanceof WellBlock && block.getWell() == null)  {
            // Hide all but title and caption rows ...
            switch (row) {
                case ROW_TITLE:
                case ROW_CAPTION:
                    return true;
                default:
                    return false;
            }
        } else {            
            // The check starts above ROW_MIN. For scale rows the offset turns negative, no
            // alternative block matches, and they stay visible.
            if (row > ROW_MIN) {
                row -= N_ROWS;
                row -= getnScaleRows();
                for (ScaleType scaleType: ScaleType.values()) {
                    if (block.getProp().hasAltProp(scaleType)) {
                        if (row >= N_ALT_ROWS) { // Past this altProp's rows
                            row -= N_ALT_ROWS;
                        } else { // Within this altProp's rows
                            BlockProperties altProp = block.getProp().getAltProp(scaleType);
                            // An alternative block's age-left-to-right row shows only when that
                            // block's scale type is AGE; its other four rows always show.
                            if (row == N_ALT_ROWS - 1)  { // Age left-to-right row
                                return altProp.getScaleType() == ScaleType.AGE;
                            }
                        }
                    }
                }
            }
            return true;
        }
    }

    
    @Override
    public void setValueAt(Object value, int row, int column) {
        // Column 0 edits arrive through LinkAction and setLinked, not through this method.
        if (column != 1)                  
            return; // title name always fixed
        // May be null; each linked branch checks it, so edits then fall back to the block alone.
        Chart chart = getSelectedChart();
        try {
            setValue: switch (row) {
                case ROW_WELL:
                    // A well outside the chart template's project is refused. The return still
                    // passes through the finally clause, so block listeners are notified, but the
                    // frame is not.
                    if (value != null && value instanceof Well) {
                        Well well = (Well)value;
                        Project chartProject = getChartProject();
                        if (chartProject != null && !well.getHeader().isProjectMember(chartProject.getID())) {
                            JOptionPane.showMessageDialog(parent, "Cannot set well: '" + well.getWellName() + "' is not a member of chart project '" + chartProject + "'.", "Set Well", JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                    }
                    // When linked, the chart applies the well or project to all blocks of this
                    // type; otherwise only this block changes. A List value gives its first
                    // element.
                    if (chart != null && link_well != null && link_well) {
                        // A List value supplies its first element. A null value reaches the last
                        // branch and is passed to setWell, which allowNull permits only for scheme
                        // blocks.
                        if (value instanceof Project)
                            chart.setProject(block.getBlockType(), (Project)value);
                        else if (value instanceof List)
                            chart.setWell(block.getBlockType(), (Well)((List<?>)value).get(0));
                        else
                            chart.setWell(block.getBlockType(), (Well)value);
                    } else if (value instanceof Project)
                        block.setProject((Project)value);
                    else if (value instanceof List)
                        block.setWell((Well)((List<?>)value).get(0));
                    else
                        block.setWell((Well)value);
                    break;
                case ROW_CAPTION:
                    // Caption, version and units follow one pattern: when linked with a chart
                    // present the chart-level setter is used, otherwise the block's own setter.
                    if (chart != null && link_caption != null && link_caption) 
                        chart.setCaption(block.getBlockType(), (String)value);
                    else
                        block.setCaption((String)value);
                    break;
                case ROW_INTERP:
                    if (chart != null && link_interp != null && link_interp) 
                        chart.setInterpID((Integer)value);
                    else
                        block.setInterpID((Integer)value);
                    break;
                case ROW_UNITS:
                    if (chart != null && link_units != null && link_units) 
                        chart.setUnits(block.getBlockType(), (DepthUnits)value);
                    else {
                        block.setUnits((DepthUnits) value);
                    }
                    break;
                case ROW_SCALETYPE:
                    // The value is cast straight to ScaleType, so the scale-type editor must
                    // supply one.
                    ScaleType scaleType = (ScaleType)value;
                    LOGGER.log(Level.CONFIG,"Setting scale of {0} to {1}, current range {2} - {3}", new Object[]{
                        block, scaleType, block.getProp().getMin(), block.getProp().getMax()});
                    // These checks only warn about missing age, deviation or time data; they never
                    // stop the change.
                    if (block.getWell() != null) {
                        switch (scaleType) {
                            case AGE:
                                // The depth/age curve of the block's version is loaded before the
                                // code checks whether it exists.
                                WellInterp interp = block.getWell().getInterp(block.getInterpID());
                                if (interp != null) {
                                    interp.loadLOC(block.getWell().getWellID());
                                    if (interp.getLOC() == null)
                                        JOptionPane.showMessageDialog(parent, "WARNING: the current version has no depth/age curve.\nNo data will be plotted.", "Set scale type", JOptionPane.WARNING_MESSAGE);
                                }
                                break;
                            case TVD:
                                if (block.getWell().getTVDlist(false) == null) {
                                    JOptionPane.showMessageDialog(parent, "WARNING: the current well has no deviation survey.\nData will be plotted by MD.", "Set scale type", JOptionPane.WARNING_MESSAGE);
                                }
                                break;
                            case TWT:
                                if (block.getWell().getTWTlist() == null) {
                                    JOptionPane.showMessageDialog(parent, "WARNING: the current well has no Two-way time loaded.\nData will be plotted by MD.", "Set scale type", JOptionPane.WARNING_MESSAGE);
                                }
                                break;
                        } 
                    }
                    if (chart != null && link_scaleType != null && link_scaleType) {
                        // Depth/age curves are loaded for the blocks of this type before an age
                        // scale is applied to them.
                        if (scaleType == ScaleType.AGE) { // Load depth/age curve if necessary
                            chart.loadLOCForBlocks(block.getBlockType());                                
                        }
                        chart.setScaleTypes(block.getBlockType(), scaleType);
                        // When scales are linked too, this block's longest-section scale is pushed
                        // again to every block of the type after the type change.
                        if (link_scale != null && link_scale) {
                            chart.setScales(block.getBlockType(), block.getProp().getScale(block.getProp().getLongestSection()));
                        }
                    } else {
                        // Limits are adjusted for the new type before the block takes the type
                        // itself.
                        block.adjustLimitsForNewScaleType(scaleType);

                        block.setScaleType((ScaleType)value);
                    }
                    break;

                default:
                    // The title rows ROW_TITLE and ROW_SCALETITLE reach this throw; isCellEditable
                    // keeps them from being edited.
                    if (row < ROW_MIN)
                        throw new IllegalArgumentException("Unrecognised row index");
                    row -= ROW_MIN;
                    if (row < getnScaleRows()) {
                        float val;
                        // Editors may return either a Float or an object whose text parses as a
                        // float.
                        if (value instanceof Float)
                            val = (Float)value;
                        else
                            val = Float.parseFloat(value.toString());
                            
                        // A value entered on the add-section row creates a section from it and
                        // refreshes the table, because the row count grows by three.
                        if (row == getnScaleRows() - 1) { // "<new section...>" row
                            block.getProp().addScaleSection(val);
                            fireTableDataChanged();
                            break;
                        }
                        
                        // Recorded so the code below can tell whether the edit changed the number
                        // of sections.
                        int nScaleSections = block.getProp().getnScaleSections();
                        // Get section & section row 0 - 2 ...
                        int section = 0;
                        // Same split as in getValueAt: offset 4 gives section 1, row 1.
                        while (row >= N_SCALE_ROWS) {
                            row -= N_SCALE_ROWS;
                            ++section;
                        }
                        
                        switch(row) {
                        case 0:
                        case 1:
                            switch (block.getProp().getScaleType()) {
                                case AGE:
                                    break;
                                default:
                                    char sectionType = block.getWell() != null ? block.getWell().getSectionType().getCharType() : WellHeader.SectionType.WELL.getCharType();
                                    // Depth and time limits are converted back with the same
                                    // section-type rule getValueAt used; age limits are stored
                                    // unchanged.
                                    val = (float)DepthUtils.convToM(val, block.getProp().getUnits(), sectionType);
                                    break;
                            }
                            switch (row) {
                                case 0: // ROW_MIN
                                    block.setMin(val, section);
                                    break;
                                case 1:
                                    block.setMax(val, section);
                                    break;
                                default:
                                    assert false;
                            }
                            break;
                        case 2:
                            float scale = val;
                            // Only the longest section's scale is linked, so a scale edit on any
                            // other section changes this block alone.
                            if (section == block.getProp().getLongestSection() && chart != null && link_scale != null && link_scale) {
                                chart.setScales(block.getBlockType(), scale);
                            } else {
                                block.setScale(scale, section);
                            }
                            break;
                        default:
                            assert false;
                        }
                            
                        // A limit edit that changed the section count needs a full refresh,
                        // because rows were added or removed.
                        if (nScaleSections != block.getProp().getnScaleSections()) // Number of sections changed: refresh the rows
                            fireTableDataChanged();                        
                        
                    } else { // altProp properties
                        // Finds the alternative block the same way getValueAt does; the labelled
                        // breaks leave the outer switch once a value is set.
                        row -= getnScaleRows();
                        for (ScaleType altScaleType: ScaleType.values()) {
                            if (block.getProp().hasAltProp(altScaleType)) {

                                if (row < N_ALT_ROWS) {
                                    BlockProperties altProp = block.getProp().getAltProp(altScaleType);
                                    switch(row) {

                                    case ALT_ROW_MIN:
                                    case ALT_ROW_MAX:
                                        float altVal = Float.parseFloat(value.toString());
                                        switch (altProp.getScaleType()) {
                                            case AGE:
                                                break;
                                            default:
                                                // Uses the two-argument conversion with no section
                                                // type, which matches the fixed 'W' used when values
                                                // are shown.
                                                altVal =  DepthUtils.convToM(altVal, block.getProp().getUnits());
                                                break;
                                        }
                                        if (row == ALT_ROW_MIN) {
                                            block.setAltMin(altVal, altScaleType);
                                            break setValue;
                                        }
                                        block.setAltMax(altVal, altScaleType);
                                        break setValue;
                                    case ALT_ROW_AGELTR:
                                        block.setAltAgeLTR((Boolean)value, altScaleType);
                                        break setValue;
                                    case ALT_ROW_SCALE:
                                        block.setAltScale(Float.parseFloat(value.toString()), altScaleType);
                                        break setValue;
                                    default:
                                        assert false;
                                    }

                                } else {
                                    row -= N_ALT_ROWS;
                                }

                            }
                        }
                    }
            }                
            
        } catch (InvalidFieldException ife) {
            // An invalid field value shows as a warning dialog.
            JOptionPane.showMessageDialog(parent, ife.getMessage(), "Set value", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException sql) {
            // SQL and SBException errors raised while setting, for example while loading depth/age
            // curves, show one stack-error dialog under that title.
            SbugsExceptionHandler.showStackError("Error loading depth/age curve", sql);
        } finally {
            // Runs on success, on handled errors and on early returns inside the try, so block
            // listeners hear of every attempt.
            block.notifyListeners();
        }
        // Skipped by the early return in the well branch, unlike the listener call.
        if (parent instanceof FrameChart) {
            ((FrameChart)parent).fireChartMightHaveChanged();
        }
    }
    
    /**
     * Scale and alternative rows are first mapped onto ROW_MIN, ROW_MAX or ROW_SCALE, so the
     * switch at the end can label them; rows with their own text return earlier. bp starts as the
     * block's properties and is swapped for an alternative block's, so limit labels follow that
     * block's scale type.
     */
    private String getRowName(int rowIndex) {        

        BlockProperties bp = block.getProp();
        
        if (rowIndex >= ROW_MIN) {
            rowIndex -= ROW_MIN;
            if (rowIndex < getnScaleRows()) {
                if (rowIndex == getnScaleRows() - 1) // new section row
                    return "<new section...>";
                
                // With two sections, row 11 is offset 4, remainder 1, so it is labelled as a max
                // row.
                int scaleRow = rowIndex % N_SCALE_ROWS;
                switch (scaleRow) {
                    case 0: 
                        rowIndex = ROW_MIN;
                        break;
                    case 1: 
                        rowIndex = ROW_MAX;
                        break;
                    case 2: 
                        rowIndex = ROW_SCALE;
                        break;
                }
            } else {
                rowIndex -= getnScaleRows();
                for (ScaleType scaleType: ScaleType.values()) {
                    if (block.getProp().hasAltProp(scaleType)) {
                        if (rowIndex >= N_ALT_ROWS) { // Past this altProp's rows
                            rowIndex -= N_ALT_ROWS;
                        } else { // Within this altProp's rows
                            bp  = block.getProp().getAltProp(scaleType);
                            switch (rowIndex) {
                                case ALT_ROW_TITLE: // 0
                                    // TVD alternative titles carry no suffix; other types show the
                                    // type in parentheses.
                                    return "Horizontal Scale" + (bp.getScaleType() == ScaleType.TVD ? "" : (" (" + bp.getScaleType() + ")"));
                                case ALT_ROW_MIN:
                                    // A TVD alternative block labels its limits as horizontal
                                    // offsets instead of using the depth labels.
                                    if (bp.getScaleType() != ScaleType.TVD)
                                        rowIndex = ROW_MIN;
                                    else 
                                        return "Min horz. offset";
                                    break;
                                case ALT_ROW_MAX:
                                     if (bp.getScaleType() != ScaleType.TVD)
                                        rowIndex = ROW_MAX;
                                    else 
                                        return "Max horz. offset";
                                    break;
                                case ALT_ROW_SCALE:
                                     rowIndex = ROW_SCALE;
                                    break;
                                case ALT_ROW_AGELTR:
                                    return "Age left to right";
                                default:
                                    assert false;
                            }                  
                            break;
                        }
                    }
                }
            }
        }
        switch (rowIndex) {
            case ROW_TITLE:
                // A template with a parent shows the parent's name; if reading that name fails,
                // the template's own name is kept.
                String title = block.getTemplate().getName();
                if (block.getTemplate().getParentID() != null) {
                    try {
                        title = block.getTemplate().getParentName();
                    } catch (SQLException sql) {
                        sql.printStackTrace();
                    }
                } 
                // The chart template's name is appended when there is one, as in "A in B".
                Chart chart = getSelectedChart();
                if (chart != null && chart.getTemplate() != null)
                    title += " in " + chart.getTemplate().getName();
                return title;                
            case ROW_WELL:
                switch (block.getTemplate().getType()) {
                    case PROJECT:
                        return "Project";
                    case WELL:
                        return "Well";
                    case SCHEME:
                        // Scheme blocks are labelled by how many wells they hold: more than one
                        // reads as a project, one as a well, and none as either.
                        int n = block.getWells().size();
                        if (n > 1)
                            return "Project";
                        else if (n == 1)
                            return "Well";
                        else
                            return "Well/Project";
                        
                    default:
                        return "UNKNOWN";
                }
            case ROW_INTERP:
                return "Version";
            case ROW_CAPTION:
                return "Caption";
                
            case ROW_UNITS:
                return "Units";                
            case ROW_SCALETYPE:
                return "Scale type";
                
            case ROW_SCALETITLE:
                // The plural heading is used only when more than one section exists.
                return block.getProp().getnScaleSections() > 1 ? "Scale Sections" : "Scale";
                
            case ROW_MIN:
                switch (bp.getScaleType()) {
                    case AGE:
                        return "Youngest";
                    case TVD:
                        return "Top TVD";
                    case TWT:
                        return "Top TWT";
                    default:
                        return "Top depth";
                }
            case ROW_MAX:
                switch (bp.getScaleType()) {
                    case AGE:
                        return "Oldest";
                    case TVD:
                        return "Base TVD";
                    case TWT:
                        return "Base TWT";
                    default:
                        return "Base depth";
                }

            case ROW_SCALE:
                // setLinked trims these leading spaces for its message.
                return "   Scale";
                
            default:
                throw new IllegalArgumentException("Unrecognised row index");
        }
    }
    
    
    @Override
    public boolean isCellEditable(int row, int col) {
        
        // A chart template the user cannot write makes every cell read-only, and a failed
        // permission check is treated the same way.
        try {
            if (getSelectedChart() != null) {
                ChartTemplate chartTemplate = getSelectedChart().getTemplate();
                if (chartTemplate != null && !chartTemplate.canWrite(sbdb, null))
                    return false;
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            return false;
        }
        
        switch (col) {
        case 1:
            // Title rows never take a value.
            if (isTitleRow(row)) { // title rows
                return false;
            }
            switch (row) {
            case ROW_WELL:
                if (getSelectedChart() == null)
                    return false;
                // A project block in a chart template bound to a project cannot change its
                // project; getCellRenderer shows no button in that case either.
                if (block.getBlockType() == BlockType.PROJECT && getSelectedChart().getTemplate().getProjID() > 0)
                    return false;
                break;
            case ROW_INTERP:
                if (getSelectedChart() == null)
                    return false;
                break;
            case ROW_UNITS:                
                // Age units are fixed to Ma, as getValueAt shows.
                if (block.getProp().getScaleType() == ScaleType.AGE) // Age is always in Ma
                    return false;
                break;
            case ROW_SCALETYPE:
                // A scheme block without a well keeps its scale type fixed.
                if (block.getBlockType() == BlockType.SCHEME && block.getWell() == null)
                    return false;
                break;
            }
            return true;
        default:
            switch (row) {
                // Column 0 cells are editable only where a link toggle exists. The well link is
                // editable only for scheme blocks, the only type setBlock gives a well flag.
                case ROW_WELL: // The relevant link may change (with a dialog) ...
                    // Can only link well or project for chart schemes:
                    return block.getBlockType() == BlockType.SCHEME;
                case ROW_INTERP: // The relevant link may change (with a dialog) ...
                case ROW_CAPTION: // The relevant link may change (with a dialog) ...
                case ROW_UNITS:
                case ROW_SCALETYPE:
                    return true;
            }
        
            // Among scale rows, only the longest section's scale row carries a link toggle.
            Integer section = getScaleRowSection(row);
            return section != null && section == block.getProp().getLongestSection();
        }
    }
    
    
    @Override
    public boolean isTitleRow(int row) {
        switch (row) {
            case ROW_TITLE:
            case ROW_SCALETITLE:
                return true;
        }
        // Scale-band rows give a negative offset and are never titles. Alternative rows reduce in
        // steps of five, so with one section, row 11 (11-7-4 = 0) and row 16 (5, reduced to 0) are
        // the two alternative titles.
        if (row >= ROW_MIN) {
            row -= ROW_MIN;
            row -= getnScaleRows();
            while (row >= N_ALT_ROWS) {
                row -= N_ALT_ROWS;
            }
            return row == 0; // ALT_ROW_TITLE
        }
        return false;
    }
    
    @Override
    public boolean isTitleButtonRow(int row) {
        // No row shows a title button.
        return false;
    }
    
    
    @Override
    protected boolean isTitleInnerRow(int row) {
        // Only the scale heading is an inner title; the block title and the alternative headings
        // are not.
        return row == ROW_SCALETITLE;
    }
    
    @Override
    public boolean allowNull(int row) {
        // Only scheme blocks may clear their well or project. Every other row and block type drops
        // out of the switches to false.
        switch (row) {
            case ROW_WELL:
                
                switch (block.getBlockType()) {
                    case SCHEME:
                        return true;
                }
        }
        return false;
    }
    
    /**
     * One renderer or editor instance of each kind is reconfigured on each lookup, so a returned
     * component carries the settings of the last row asked for.
     */
    private final ComboRenderer comboRenderer = new ComboRenderer();
    private final ButtonRenderer buttonRenderer = new ButtonRenderer();
    private final LinkRenderer linkRenderer = new LinkRenderer();
    private final ButtonRenderer captionRenderer = new ButtonRenderer("<default>");
    private final CheckBoxRenderer booleanRenderer = new CheckBoxRenderer();
    /**
     * Marks the add-section row in column 0.
     */
    private final StandardRenderer newScaleRowRenderer = new StandardRenderer(Color.LIGHT_GRAY);
    
    private final InterpEditor interpEditor = new InterpEditor(sbdb); 
    private final EnumEditor depthUnitsEditor = new EnumEditor(new JComboBox<>(), DepthUnits.class, null);
    private final ScaleTypeEditor scaleTypeEditor = new ScaleTypeEditor(new JComboBox<>());
    private final ChartBlockWellEditor wellEditor;
    private final ScaleEditor scaleEditor = new ScaleEditor(new JComboBox<>());
    
    /**
     * Connects the column-0 link toggle to setLinked. getCellEditor stores the row being edited
     * before it hands out linkEditor, so the action knows which property to link.
     */
    private class
            LinkAction implements ActionListener {// Current row linking with chart override
        private Integer row;
        @Override
        public void actionPerformed(ActionEvent e) {
            // A toggle that fires before any editor lookup has no row to act on.
            if (row == null)
                throw new IllegalStateException("Action performed on null row");
            // The editor's value is the link state requested; setLinked resets the toggle if the
            // user declines.
            setLinked(row, (Boolean)linkEditor.getCellEditorValue());
        }
        void setRow(int row) {this.row = row;}
    };
    private final LinkAction linkAction = new LinkAction();
    /**
     * Declared after linkAction because field initializers run in order and this editor needs the
     * action.
     */
    private final LinkEditor linkEditor = new LinkEditor(linkAction);
    
    private final CaptionEditor captionEditor;
    private final CheckBoxEditor booleanEditor = new CheckBoxEditor();
    /**
     * Editor for the min and max rows of the scale sections.
     */
    private final FloatEditor scaleLimitEditor = new FloatEditor(true);
    
    
    @Override
    protected TableCellRenderer getCellRenderer(int row, int column)  {

        if (column == 1) { 
            switch (row) {
                case ROW_WELL:
                    // A project block in a project-bound chart template gets no button, which
                    // matches the well row being read-only there. The other paths return the same
                    // button, clearable only where allowNull permits.
                    if (block.getBlockType() == BlockType.PROJECT) { 
                        if (getSelectedChart() != null
                                && getSelectedChart().getTemplate().getProjID() > 0) {
                            // Chart template bound to a project
                            return null;
                        } else {
                            buttonRenderer.canClear(allowNull(row));
                            return buttonRenderer; 
                        }
                    }
                    buttonRenderer.canClear(allowNull(row));
                    return buttonRenderer;
                case ROW_INTERP:
                case ROW_UNITS:
                case ROW_SCALETYPE:
                    // Each combo is disabled when its cell cannot be edited, such as units under
                    // an age scale.
                    comboRenderer.setEnabled(isCellEditable(row, column));
                    return comboRenderer;
                case ROW_CAPTION:
                    return captionRenderer;
                case ROW_TITLE:
                case ROW_SCALETITLE:
                    return null;

            }
            if (row >= ROW_MIN) { 
                row -= ROW_MIN;
                if (row < getnScaleRows()) {
                    // Remainder 2 within the scale band marks a section's scale row. Min rows, max
                    // rows and the add-section row at offset 3n use the default renderer.
                    if (row % N_SCALE_ROWS == 2) {
                        comboRenderer.setEnabled(true);
                        return comboRenderer; // scale combo
                    } 
                } else {
                    row -= getnScaleRows();
                    // Alternative rows reduce in steps of five; only the age-left-to-right row
                    // gets a check box.
                    while (row >= N_ALT_ROWS) {
                        row -= N_ALT_ROWS;
                    }
                    if (row == ALT_ROW_AGELTR)
                        // Checkbox for altProp age left to right:
                        return booleanRenderer;
                }
            }
        } else {
            
            switch (row) {

                case ROW_WELL:
                case ROW_INTERP:
                case ROW_CAPTION:
                case ROW_UNITS:
                case ROW_SCALETYPE: {
                        // The shared link renderer is set to this row's link state and type
                        // restriction just before it is returned.
                        linkRenderer.setLinked(getLink(row), getLinkBlockType(row)); 
                        return linkRenderer;
                    }
                default: {
                        // The add-section row is the last row of the scale band.
                        if (row == ROW_MIN + getnScaleRows() - 1) {
                            return newScaleRowRenderer;
                        } else {
                            Integer scaleSection = getScaleRowSection(row);
                            // Only the longest section's scale row shows link_scale; every other
                            // column-0 cell uses the default renderer.
                            if (scaleSection != null && scaleSection == block.getProp().getLongestSection())  {
                                linkRenderer.setLinked(link_scale, getLinkBlockType(row));
                                return linkRenderer;
                            }
                        }
                    }
                break;
            }
        }
        return null;
    }
    
    
    
    @Override
    protected TableCellEditor getCellEditor(int row, int column) { 
        if (column == 1) {                  
            switch (row) {
                
                case ROW_TITLE:
                case ROW_SCALETITLE:
                    return null;
                case ROW_INTERP:
                    return interpEditor;
                case ROW_CAPTION:
                    return captionEditor;
                case ROW_UNITS:
                    return depthUnitsEditor;
                case ROW_SCALETYPE:
                    // The scale-type editor is given the current block before each use.
                    scaleTypeEditor.setScales(block);
                    return scaleTypeEditor;

                case ROW_WELL:
                    // The well editor is set up for the template's block type and the chart
                    // project, if any, before each use.
                    wellEditor.setBlockType(block.getTemplate().getType(), getChartProject());
                    return wellEditor;
            }
            
            if (row >= ROW_MIN) { 
                row -= ROW_MIN;
                if (row < getnScaleRows()) {
                    // Offsets 2, 5, 8 are scale rows, and the editor gets that section's scale,
                    // (offset+1)/3-1, together with the block's scale type. Min rows, max rows and
                    // the add-section row take the float editor.
                    if ((row + 1) % N_SCALE_ROWS == 0) { // 2, 5, 8 ...                  
                        try {
                            scaleEditor.setScale(block.getProp().getScale((row + 1) / N_SCALE_ROWS - 1), sbdb, 
                            block.getProp().getScaleType());
                        } catch (SQLException e) {
                            // A database failure here is printed, and the scale editor is still
                            // returned.
                            e.printStackTrace();
                        }
                        return scaleEditor;
                    } else
                        return scaleLimitEditor;
                } else {
                    // Among alternative rows, only the age-left-to-right row has its own editor;
                    // the others use the default editor.
                    row -= getnScaleRows();
                    while (row >= N_ALT_ROWS) {
                        row -= N_ALT_ROWS;
                    }
                    if (row == ALT_ROW_AGELTR)
                        // Checkbox for altProp age left to right:
                        return booleanEditor;
                }
            }
        } else {
            
            // irow only selects the case. getLink, getLinkBlockType and linkAction receive the
            // real row, so setLinked acts on the actual scale row.
            int irow = row;
            Integer scaleSection = getScaleRowSection(row);
            if (scaleSection != null && scaleSection == block.getProp().getLongestSection())  {
                irow = ROW_SCALE; // map the longest section's scale row to ROW_SCALE
            }
            switch (irow) {
                case ROW_WELL:
                case ROW_INTERP:
                case ROW_CAPTION:
                case ROW_UNITS:
                case ROW_SCALETYPE:
                case ROW_SCALE: {
                        linkEditor.setLinked(getLink(row), getLinkBlockType(row)); 
                        linkAction.setRow(row);
                        return linkEditor;
                    }
            }
        }
        return null;
    }
    
    /**
     * Looks up the project a chart template is bound to through its positive project ID. Any
     * failure is printed and returns null, so callers treat the template as unbound.
     */
    private Project getChartProject() { // May be null
        Project chartProject = null;
        if (getSelectedChart() != null && getSelectedChart().getTemplate().getProjID() > 0) {
            try {
                chartProject = sbdb.getProject(getSelectedChart().getTemplate().getProjID());
            } catch (Exception sql) {
                sql.printStackTrace();
            }
        }
        return chartProject;
    }
}
