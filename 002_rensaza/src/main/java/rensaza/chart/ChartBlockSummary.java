/*
 * Wraps one ChartBlock with the ChartProperties used to template its caption, and offers the
 * fields shown in a list row: block type, target, caption, template, project, version and icons.
 * The target is a well or project name picked by block type. The project name and version are
 * fetched from the session database on every call, and a SQL failure there is logged rather than
 * thrown.
 */
package rensaza.chart;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import ixtenix.core.BlockType;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;

import rensaza.IconFactory;
import rensaza.userconnect.SbugsSession;

import model2_1.InterpHdr;

/**
 * Provides a row of headed summary/abstract information about a ChartBlock.
 */
public class ChartBlockSummary {
    
    private static final Logger LOGGER = Logger.getLogger(ChartBlockSummary.class.getName());
    
    /**
     * The block whose details every getter reads.
     */
    private final ChartBlock block;

    /**
     * Used only to fill in the templated caption.
     */
    private final ChartProperties cp;
    
    /** Constructs a ChartBlockSummary representing the given Block. */
    public ChartBlockSummary(ChartBlock block, ChartProperties cp) {
        this.block = block;
        this.cp = cp;
    }
    
    public BlockType getType() {
      return block.getBlockType();
    }
    
    public String getTarget() {
        // Stays empty when the type is neither WELL nor PROJECT or the matching object is null.
        String target = "";
        if (getType() == BlockType.WELL) {
            if (block.getWell() != null) {
                target = block.getWell().getWellName();
            }
        } else if (getType() == BlockType.PROJECT) {
            if (block.getProject() != null) {
                target = block.getProject().getName();
            }
        }
        return target;
    }
    
    public String getCaption() {
      return block.getTemplatedCaption(cp);
    }
    
    public String getTemplateName() {
        return this.block.getTemplate().getName();
    }
    
    public boolean isGlobalProject()  {
        // A template project id of 0 marks the template as global.
        return this.block.getTemplate().getProjID() == 0;
    }
    
    public String getProjectName() {
        // Global templates skip the database lookup. If the lookup fails, the error message
        // becomes the project name.
        String projectName = "Global";
        if (!isGlobalProject()) {
            try {
                projectName = SbugsSession.getDb().getProject(this.block.getTemplate().getProjID()).getName();
            } catch (SQLException ex) {
                LOGGER.log(Level.SEVERE, "Error while retriving project name for project id: "+
                        this.block.getTemplate().getProjID(), ex);
                projectName = ex.getMessage();
            }
        }
        return projectName;
    }
    
    public String getVersion() {
        // Remains "?" when the interpretation lookup throws SQLException.
        String version = "?";
        try {
            InterpHdr hdr = SbugsSession.getDb().getInterp(this.block.getInterpID());
            version = hdr.toString();
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return version;
    }
    
    public ChartBlock getBlock() {
        return this.block;
    }
    
    Icon getTypeIcon() {
        // The icon comes from the block type.
        return getType().getIcon();
    }
    
    Icon getProjectIcon() {
        // The project icon is chosen by the global flag; unless the template is global, the
        // project icon file is used.
        String name = "panelProjectUnlocked.png";
        if (isGlobalProject()) name = "panelGlobalUnlocked.png";
        return IconFactory.getIcon(name);
    }
    
}
