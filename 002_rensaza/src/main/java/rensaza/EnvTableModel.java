/*
 * Presents a list of palaeoenvironment intervals as an eight-column table, one interval per row,
 * through the shared TableModelSB base class. The caller assigns envs and then calls setupTable,
 * which runs the base init, gives the two sample columns their own renderers, installs a colour
 * renderer and then restores the saved column order. Units for sample depths live here and are
 * pushed into both sample renderers whenever they change. The last three methods return fixed
 * identifier strings that the base class asks for.
 */
package rensaza;

import java.awt.Color;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;

import rensaza.table.SampleRenderer;

import model2_1.EnvScheme;
import model2_1.IGDIntervalEnv;
import model2_1.SBdb;
import model2_1.Sample;

import util.table.ColorRenderer;

public class EnvTableModel extends TableModelSB
{


    /**
     * Starts as 'M'. The renderers created in setupTable take whatever value is current at that
     * moment.
     */
    private char units = 'M';
    List<IGDIntervalEnv> envs = null;

    /**
     * Titles are in model column order. Their count gives getColumnCount, and the COL_ constants
     * below index into this array.
     */
    static String columnTitles[] = new String[]
            {
                "Top Sample",
                "Base Sample",
                "Scheme",
                "Palaeoenvironment",
                "Proximal",
                "Distal",
                "Mod. By",
                "Modified"
            };
    /**
     * Holds one width per title, in the same order as columnTitles.
     */
    private final static int defaultColumnWidths[] = new int[]
            {
                55, //"Top Sample",
                55, //"Base Sample",
                30, //"Scheme",
                100,//"Palaeoenvironment",
                15, //"Proximal",
                15, //"Distal",
                20, //"Mod. By",
                20  //"Modified",

            };
    final static int COL_TOP = 0;
    final static int COL_BASE = 1;
    final static int COL_SCHEME = 2;
    final static int COL_ENV = 3;
    final static int COL_PCOLOUR = 4;
    final static int COL_DCOLOUR = 5;
    final static int COL_MODIFIER = 6;
    final static int COL_MODIFIED = 7;
    private SampleRenderer topSampleRenderer;
    private SampleRenderer bottomSampleRenderer;

    /**
     * Acts only when the units really change. The null checks cover calls made before setupTable
     * has created the renderers.
     */
    @Override
    void setUnits(char units)
    {
        if (this.units != units)
        {
            this.units = units;

            // set units on sample renderer
            if (topSampleRenderer != null)
            {
                topSampleRenderer.setUnits(units);
            }
            if (bottomSampleRenderer != null)
            {
                bottomSampleRenderer.setUnits(units);
            }
        }
    }

    public char getUnits()
    {
        return units;
    }

    @Override
    public int getColumnCount()
    {
        return columnTitles.length;
    }

    @Override
    public Object getValueAt(int row, int col)
    {

        // A null envs list is never reached here, because getRowCount then reports 0 rows and the
        // table asks for no cells.
        IGDIntervalEnv env = envs.get(row);
        switch (col)
        {
            case EnvTableModel.COL_BASE:    // bottom sample
                return env.getBaseSample();

            case EnvTableModel.COL_TOP:  // top sample
                return env.getTopSample();
            case EnvTableModel.COL_SCHEME:
                // An interval with no scheme shows an empty string.
                EnvScheme envScheme = env.getScheme();
                if (envScheme != null)
                {
                    return envScheme.toString();
                }
                return "";
            case EnvTableModel.COL_ENV:
                return env.toString();
            case EnvTableModel.COL_PCOLOUR:    // proximal colour
                return env.getColour();
            case EnvTableModel.COL_DCOLOUR:    // distal colour
                return env.getColourDistal();
            case EnvTableModel.COL_MODIFIER:
                return env.getModifierAbr();
            case EnvTableModel.COL_MODIFIED:
                return env.getModified();
            default:
                return null;
        }

    }

    @Override
    public int getRowCount()
    {
        // A null list reports zero rows, which keeps getValueAt from being called on it.
        if (envs == null
                || envs == null)
        {
            return 0;
        }
        return envs.size();
    }

    @Override
    public Class getColumnClass(int col)
    {
        // Top, base and scheme fall through to the default of Sample.class. Sorters and default
        // renderers choose their behaviour by this class.
        switch (col)
        {
            case COL_ENV:
            case COL_MODIFIER:
                return String.class;
            case COL_PCOLOUR:
            case COL_DCOLOUR:
                return java.awt.Color.class;
            case COL_MODIFIED:
                return java.util.Date.class;
            default:
                return Sample.class;
        }
    }

    @Override
    public void setupTable(JTable jTableEnv, SBdb sbdb)
    {
        // The base init runs first, and the renderers are installed on top of whatever it sets.
        init(jTableEnv, sbdb);

        // add renderers for samples
        topSampleRenderer = new SampleRenderer(units);
        bottomSampleRenderer = new SampleRenderer(units);
        // The renderers are attached by position before restoreColumnOrder runs. Each sample
        // column gets its own renderer, and setUnits updates both.
        jTableEnv.getColumnModel().getColumn(0).setCellRenderer(topSampleRenderer);
        jTableEnv.getColumnModel().getColumn(1).setCellRenderer(bottomSampleRenderer);

        // add render for colour columns to draw in colours
        jTableEnv.setDefaultRenderer(Color.class, new ColorRenderer(true));


        // Runs last, so the renderers already attached move with their columns.
        restoreColumnOrder(jTableEnv);

    }

    @Override
    public String[] getColumnTitles()
    {
        return columnTitles;
    }

    @Override
    public int[] getDefaultColumnWidths()
    {
        return defaultColumnWidths;
    }

    @Override
    public String getPrefString()
    {
        return "TMENVIRONM";
    }

    @Override
    public String getPrefOrderString()
    {
        return "TOENVIRONM";
    }

    @Override
    public final String getAutoResizeString()
    {
        return "TARENVIRO";
    }

}
