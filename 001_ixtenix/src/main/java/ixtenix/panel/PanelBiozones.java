package ixtenix.panel;

import java.sql.SQLException;
import java.util.List;
import java.util.Observable;
import java.util.logging.Logger;

import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.WellBlock;

import model2_1.IGDColMap;
import model2_1.IGDInterval;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.WellInterp;

import util.SBException;

/**
 * Panel that displays the tops (or labels?) for a set of biozones.
 */
public class PanelBiozones extends PanelZones {

    private static final Logger LOGGER = Logger.getLogger(PanelBiozones.class.getName());
    /**
     * A value of 0 or less means no fixed scheme (multi scheme), in which case zones are chosen by
     * discipline instead.
     */
    private int schID;
    //    Int ID of panelOcc's scheme. If that scheme's ID changes, the panel should update
    private int panelOccSchID;
    private boolean propertiesMultiScheme;
    public static final int SCHEME_CHANGE = 0;
    public static final int MULTISCHEME_CHANGE = 1;
    public static final int DISC_CHANGE = 2;

    public PanelBiozones(PanelTemplate template, PanelOcc occ, WellBlock block, int schID) throws SQLException, SBException {
        super(template, occ, block);
        //Just checking the scheme isn't being changed by mistake.
        if (occ != null && occ.getSchID() > 0) {
            // A panel occurrence that is bound to a scheme must bind this panel to the same
            // scheme.
            assert (occ.getSchID() == schID);
        }
        this.panelOccSchID = getPanelOcc().getSchID();
        this.schID = schID;
        // Kept so that update() can tell when the template's multiScheme flag actually changes.
        propertiesMultiScheme = getProperties().multiScheme;
    }

    @Override
    public String toString() {
        String string = IGDInterval.getIGDName(getIGDType());
        String interpString = getInterpString();
        string += interpString != null ? " : " + interpString : "";
        try {
            String schemeString;
            if (schID > 0) {
                IGDScheme scheme = getDb().getIGDScheme(schID);
                schemeString = scheme != null ? getDb().getIGDScheme(schID).getName() : "Hidden Scheme";
            } else {
                schemeString = getProperties().getDisc().getAbr(true);
            }
            string += " : " + schemeString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    @Override
    List<IGDIntervalZone> getIGDList() throws SBException, SQLException {
        WellInterp wellInterp = getBlock().getWell().getInterp(getInterpID(getBlock()));
        if (wellInterp == null) {
            throw new SBException("Well interp null in PanelBiozones");
        }
        return wellInterp.getBiozones(schID, getProperties().getDisc());
    }

    @Override
    List<IGDIntervalZone> getIGDList(int column) throws SBException, SQLException {
        WellInterp wellInterp = getBlock().getWell().getInterp(getInterpID(getBlock()));
        if (wellInterp == null) {
            throw new SBException("Well interp null in PanelZones");
        }
        /*
         colmap used to define minhier-maxhier range so only substages 
         within column are checked. 
         */
        IGDColMap colmap;
        SBPanel underplotPanel = getUnderplotPanel();
        // When underplotted on another biozone panel, that panel's colmap is used so the columns
        // line up. The zones themselves still come from this panel's interp.
        if (underplotPanel != null && PanelType.isBiozonePanel(underplotPanel.getPanelType())) {
            //underplotPanel same type, use colmap of that panel
            WellInterp underplotWellInterp = getBlock().getWell().getInterp(underplotPanel.getInterpID(getBlock()));
            colmap = underplotWellInterp.getColMap(getBlock().getWellID(), getIGDType());
        } else {
            colmap = wellInterp.getColMap(getBlock().getWell().getWellID(), getIGDType());
        }
        if (colmap != null) {
            return wellInterp.getBiozones(schID, getProperties().getDisc(), colmap.getMinhier(column),
                    colmap.getMaxhier(column));
        }
        throw new SBException("Colmap is null in PanelBiozones");
    }

    @Override
    IGDColMap getColMap() throws SBException, SQLException {
        SBPanel underplotPanel = getUnderplotPanel();
        if (underplotPanel != null && PanelType.isBiozonePanel(underplotPanel.getPanelType())) {
            //underplotPanel same type, use colmap of that panel
            WellInterp underplotWellInterp = getBlock().getWell().getInterp(underplotPanel.getInterpID(getBlock()));
            return underplotWellInterp.getColMap(getBlock().getWellID(), getIGDType());
        }
        return getBlock().getWell().getInterp(getInterpID(getBlock())).
                getColMap(getBlock().getWell().getWellID(), getIGDType());
    }

    @Override
    protected String getDefaultPanelCaption() throws SQLException {
        //add scheme ID in title
        return getPanelTitle();
    }

    String getPanelTitle() throws SQLException {
        String schemeString;
        if (schID > 0) {
            //fixed scheme
            IGDScheme scheme = getDb().getIGDScheme(schID);
            schemeString = scheme != null ? getDb().getIGDScheme(schID).getName() : "Hidden Scheme";
        } else {
            //multi scheme
            //get discipline abbreviation
            schemeString = getProperties().getDisc().getAbr(true);
        }
        return "Biozones: " + schemeString;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof WellInterp
                && ((WellInterp) o).getHeader().getInterpID() == getInterpID(getBlock())) {
            //change in data for current interp
            //IGD type 4: biozone
            if (arg instanceof IGDIntervalZone
                    && ((IGDIntervalZone) arg).getIGDType() == 4) {
                IGDIntervalZone zone = (IGDIntervalZone) arg;
                // Fixed scheme: react only to zones of this scheme. Multi scheme: react to zones
                // whose scheme discipline matches the panel's discipline.
                if (schID > 0) {
                    //fixed scheme
                    if (zone.getSchID() == schID) {
                        setDataChanged();
                    }
                } else {
                    //multischeme
                    try {
                        IGDScheme scheme = getDb().getIGDScheme(zone.getSchID());
                        if (scheme != null && scheme.getDiscipline()
                                == getProperties().getDisc()) {
                            setDataChanged();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // Listeners are notified for every biozone change in this interp, even when the
                // data-changed flag was not set.
                notifyListeners();
                return;
            }
        } else if (o == getPanelOcc()) {
//        if multischeme, set panelOcc schid to match chart panels
//        if not multiScheme, then should only be connected to one scheme with this panel
            System.out.println("Detected change in PanelOcc");
            PanelOcc panelOcc = getPanelOcc();
            //i.e was called by a change in PanelOcc
            if (getProperties().multiScheme) {
                //multi scheme
                if (this.schID != panelOcc.getSchID()) {
                    //update panel with new scheme, but don't broadcast change
                    this.schID = panelOcc.getSchID();
                    setPropertyChanged();
                }
            } else {
                //single scheme
                if (this.schID != panelOcc.getSchID()) {
                    //scheme has been updated in panelOcc
                    if (panelOccSchID <= 0 || panelOcc.getSchID() <= 0) {
                        //scheme has been unlinked or linked
                        //update which panels target the occurrence panel
                        getBlock().checkBiozonePanels(this, SCHEME_CHANGE);
                        return;
                    } else {
                        //scheme ID changed but not 0
                        schID = panelOcc.getSchID();
                        panelOccSchID = panelOcc.getSchID();
                    }
                }
            }
        } else if (o instanceof PanelTemplate && arg == getProperties()) {
            if (getProperties().multiScheme != propertiesMultiScheme) {
//                multischeme status has been changed
                LOGGER.config("Detected change in multischeme");
                // The block re-checks only when the occurrence panel is not fixed to a scheme. The
                // stored flag is updated in every case so the change is not handled twice.
                if (getPanelOcc().getSchID() == 0) {
//                    if occ panels not fixed to a scheme...
                    if (getProperties().multiScheme) {
//                        panel has just been set to multiple schemes
                        schID = 0;
                    }
                    getBlock().checkBiozonePanels(this, MULTISCHEME_CHANGE);
                }
                propertiesMultiScheme = getProperties().multiScheme;
                return;
            }
        }
        super.update(o, arg);
    }

    @Override
    public int getSchID() {
        //if not multischeme, schID will have been set by panelOcc
        //if multischeme, should be a 0 (retrieval handled by subclass)
        return schID;
    }

    void updateSchID() {
//        updates to match panelOccs
        if (schID != getPanelOcc().getSchID()) {
            schID = getPanelOcc().getSchID();
            setPropertyChanged();
            notifyListeners();
        }
    }
}
