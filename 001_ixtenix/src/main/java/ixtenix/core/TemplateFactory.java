package ixtenix.core;

import java.sql.SQLException;
import java.util.List;

import ixtenix.panel.SBPanel;

import model2_1.Audit;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;

/**
 *
 * Central location for creation of block template parents and children.
 */
public class TemplateFactory {

    private TemplateFactory() {} // not to be instantiated

    public static BlockTemplate newBlockTemplate(ChartManager manager, BlockType type, String descr, String comments, int projID) {
        return new BlockTemplateParent(manager, 0, type, descr, comments, projID, null, 0);
    }

    /** creates a template parent from stored results */
    static BlockTemplate newBlockTemplateFromResults(ChartManager manager, int ID, BlockType type, String descr, String comments, int projID, Audit audit, int acm) {
        return new BlockTemplateParent(manager, ID, type, descr, comments, projID, audit, acm);
    }

    /** creates a template child if both parent and well IDs are set, otherwise a template parent */
    static BlockTemplate newBlockTemplateFromResults(ChartManager manager, int ID, BlockType type, String descr, String comments, int projID, Audit audit, int acm, int parentID, int wellID) {
        // Both IDs must be positive to build a child; a zero or negative in either falls back to a
        // parent.
        if (wellID > 0 && parentID > 0) {
            return new BlockTemplateChild(manager, ID, type, descr, comments, projID, audit,  acm,  parentID,  wellID);
        } else {
            return newBlockTemplateFromResults(manager, ID, type, descr, comments, projID,audit, acm);
        }
    }

    /** copy this database template to the workspace
     * @param wsCM workspace ChartManager (destination for newly created template)
     * @param dbTemplateToCopy the database template to copy
     */
    static BlockTemplate newBlockTemplateForWorkspace(ChartManager wsCM, BlockTemplate dbTemplateToCopy) {
        //database template parent to workspace template parent, keeping the same ID
        return new BlockTemplateParent(wsCM, dbTemplateToCopy.getID(),
                dbTemplateToCopy.getType(), dbTemplateToCopy.getName(),
                dbTemplateToCopy.getComments(), 0, dbTemplateToCopy.getAuditCopy(), 0);
    }

    /** copy this workspace template to the database
     *
     * @param dbCM database ChartManager (destination for newly inserted template
     * @param wsCM workspace ChartManager (source for newly inserted template)
     * @param wsTemplateToCopy the workspace parent template to be copied
     * @param dbProjID the project ID within the database
     * @throws SQLException if any database error
     * @throws SBException if any CHART error
     */
    static BlockTemplate newBlockTemplateForDatabase(ChartManager dbCM, ChartManager wsCM,
                    BlockTemplate wsTemplateToCopy, int dbProjID) throws SQLException, SBException {
        //need to check for duplicate name here  for database insertion purposes
        String dbTemplateName =  wsTemplateToCopy.getName();
        int i = 1;
        // Appends " (1)", " (2)" and so on to the workspace name until the database accepts it for
        // this type and project, so "Core" may become "Core (2)".
        while (!dbCM.checkNewTemplateName(dbTemplateName,
                wsTemplateToCopy.getType(), dbProjID)) {
            dbTemplateName = wsTemplateToCopy.getName() + " (" + i++ + ")";
        }
        // ID 0 and the new audit, built from both databases, give a fresh database parent rather
        // than a copy keeping the workspace ID.
        return new BlockTemplateParent(dbCM, 0, wsTemplateToCopy.getType(),
                dbTemplateName, wsTemplateToCopy.getComments(), dbProjID,
                new Audit(dbCM.sbdb, wsCM.sbdb, wsTemplateToCopy.getAuditCopy()), 0);

    }

	/** creates child template from the chart's single block
	 * @param chart chart holding the block
	 * @return child template to plot on WellBlock
	 * @throws SQLException if database error
	 * @throws SBException if CHART error
	 * @throws SBPermissionException if user lacks permission
	 */
	public static ChartTemplateBase createChildTemplate(Chart chart, ChartManager chartManager, int wellID) throws SQLException, SBException, SBPermissionException {
		ChartBlock block = chart.getBlockSingle();
		return createChildTemplate(block, chartManager, wellID);
	}

	/**
	 * creates child template on chart block
	 * @param block parent block (used for holidng childTemplate and block properties
	 * @param wellID well ID
	 * @return child template to plot on WellBlock
	 * @throws SQLException if database error
	 * @throws SBException if CHART error
	 * @throws SBPermissionException if user lacks permission
	 */
	public static ChartTemplateBase createChildTemplate(ChartBlock block, ChartManager chartManager, int wellID) throws SQLException, SBException, SBPermissionException {
		BlockTemplate template = block.getTemplate();

		//Check for template class completeness
		if (template.getType() != BlockType.WELL) {
			throw new IllegalStateException("Cannot create child template for block type " + template.getTypeString().toLowerCase());
		} else if (template.getParentID() != null)  {
			throw new IllegalStateException("Cannot create child of child template");
		}
		// A block with fewer panels than its template means the template's panel list changed
		// after the block was built.
		if (block.getPanels().size() < template.getPanels().size()) {
			throw new IllegalStateException("Template: id=" + template.getID() + " has modified panel list");
		}

		//create child block template
		BlockTemplateParent parent = (BlockTemplateParent) template;
		// Each parent holds at most one child per well.
		if (parent.getChild(wellID) != null) {
			throw new IllegalStateException("Child template already exists for well");
		}
		// The child first copies every parent panel occurrence, so its list lines up index by
		// index with the parent's before local changes replace entries.
		BlockTemplateChild child = new BlockTemplateChild(chartManager,
						0, BlockType.WELL, parent.getName() + "(id:" + wellID + ")" ,
						null, parent.getProjID(), null, 0,
						parent.getID(), wellID);
		for (PanelOcc parentPo : parent.getPanels()) {
			child.addPanel(new PanelOcc(parentPo.panelID, parentPo.getInterpID(),
							parentPo.getCaption(), parentPo.getSubCaption(),
							parentPo.getCapOrient(), parentPo.getSchID()));
		}

		List<SBPanel> panels = block.getPanels();
		int iTemplatePanelOccs = 0;
		int skipPanel = 0;
		// Block panels can outnumber template occurrences because one template panel may split
		// into several biozone panels; iTemplatePanelOccs advances only once per template panel.
		for (int i = 0; i < panels.size(); i++) {
				SBPanel panel = panels.get(i); //origtemplatepanel
				PanelTemplate newChildPanelTemplate = null;
				if (skipPanel > 0) { //account for split panels
					skipPanel--;
				} else {
					if (block instanceof WellBlock) {
						PanelOcc po = panel.getPanelOcc();
						try {
							// A count of 3 sets skipPanel to 2, so the next two block panels are
							// skipped as parts of this one. If the query fails, the error is
							// passed to the caller.
							int nPanelsPerTemplatePanel = ((WellBlock) block).getBiozonePanelCount(panel.getTemplate(), po);
							skipPanel = nPanelsPerTemplatePanel - 1;
						} catch (SQLException sqle) {
							sqle.printStackTrace();
							throw sqle;
						}
					}

					//Compare the panel props of the original and new panel.
					if (!panel.getTemplate().getProperties().equals(panel.getProperties())) {
						String descr = "Local to " + child.getType().getShortDescr() + " block template [" + child.getName() + "]";
						newChildPanelTemplate = chartManager.addPanelTemplate(panel.getPanelType(), descr, null, child.getProjID(), panel.getProperties(), null, false);
					}

					// An occurrence is replaced only when a new panel template was made or the
					// block's occurrence differs from the copied one.
					if (newChildPanelTemplate != null || !panel.getPanelOcc().equals(child.getPanels().get(iTemplatePanelOccs))) {
						PanelOcc po = panel.getPanelOcc();
						PanelOcc newChildPanelOcc = new PanelOcc(newChildPanelTemplate != null ? newChildPanelTemplate.getID() : panel.getTemplateID(),
							po.getInterpID(), po.getCaption(), po.getSubCaption(), po.getCapOrient(),
							po.getSchID());
						child.replacePanelAt(iTemplatePanelOccs, newChildPanelOcc);

					}
					iTemplatePanelOccs++;
				}
		}
		// The child is stored before it is linked to the parent and announced, so listeners only
		// see a stored template.
		try {
			child.store(chartManager.sbdb);
		} catch (InvalidFieldException ife) {
			throw new IllegalStateException(ife);
		}
		parent.addChild(child);
		chartManager.fireTemplateAdded(child);
		return child;
	}
}
