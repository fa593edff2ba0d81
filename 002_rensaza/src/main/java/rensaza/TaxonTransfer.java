/*
 * Carries a drag-and-drop selection of taxa, genera, events or composite-event builders as local
 * objects within the same JVM. The constructor picks the offered flavours from the class of the
 * first list element and reduces the list to a set of taxon specIDs, expanding each Genus into all
 * its taxa through the database. getTransferData rebuilds Taxon or Genus objects from those IDs
 * when the drop happens; the event flavours return the original list after checking each element's
 * type; and the component flavour returns the drag source.
 */
package rensaza;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComponent;

import model2_1.CompositeStandardEvent;
import model2_1.Genus;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Taxon;

public class TaxonTransfer implements Transferable {
    /**
     * Raw list kept as given; only the two event flavours hand it back.
     */
    private final List list;
    /**
     * A set, so a taxon reached both directly and through its genus is stored once; taxa rebuilt
     * from it do not keep the selection order.
     */
    private final HashSet<Integer> specIDs;

    /** transient data, only used on source side */
    private final JComponent sourceComponent;

    /** the data flavours this transferable understands */
    private DataFlavor transferFlavours[];

    private final SBdb sbdb;

    public TaxonTransfer(List objects, JComponent sourceComponent, SBdb sbdb) {
        this.list = objects;
        this.sourceComponent = sourceComponent;
        try {
            // Only the first element decides the flavours, so a mixed list is offered with the
            // flavours of its first element's type. A genus selection is offered both as genera
            // and as taxa.
            if (!this.list.isEmpty() && list.get(0) instanceof Genus) {
                transferFlavours = new DataFlavor[]{
                        new DataFlavor(
                                DataFlavor.javaJVMLocalObjectMimeType + ";class=model2_1.Genus"),
                        new DataFlavor(
                                DataFlavor.javaJVMLocalObjectMimeType + ";class=model2_1.Taxon")
                };
            } else if (!this.list.isEmpty() && list.get(0) instanceof SBEvent) {
                // Events are also offered as taxa, through the specIDs of their taxa.
                transferFlavours = new DataFlavor[] {
                        new DataFlavor(
                                DataFlavor.javaJVMLocalObjectMimeType + ";class=model2_1.Taxon"),
                        new DataFlavor(
                                DataFlavor.javaJVMLocalObjectMimeType + ";class=model2_1.SBEvent"),
                };
            } else if (!this.list.isEmpty() && list.get(0) instanceof CompositeStandardEvent.Builder) {
                // Builders are offered as taxa, as events and as themselves.
                transferFlavours = new DataFlavor[] {
                        new DataFlavor(
                                DataFlavor.javaJVMLocalObjectMimeType + ";class=model2_1.Taxon"),
                        new DataFlavor(
                                DataFlavor.javaJVMLocalObjectMimeType + ";class=model2_1.SBEvent"),
                        new DataFlavor(
                                DataFlavor.javaJVMLocalObjectMimeType + ";class=model2_1.CompositeStandardEvent$Builder"),
                };
            } else if (!this.list.isEmpty() && list.get(0) instanceof Taxon) {
                transferFlavours = new DataFlavor[]{
                        new DataFlavor(
                                DataFlavor.javaJVMLocalObjectMimeType + ";class=model2_1.Taxon")
                };
            } else {
                // An empty list, or one starting with another type, advertises no flavours.
                System.out.println("Unexpected transfer flavour");
                transferFlavours = new DataFlavor[]{};
            }
        } catch (ClassNotFoundException e) {
            // The DataFlavor constructor throws ClassNotFoundException when a named class cannot
            // be loaded; the transfer then advertises no flavours.
            System.out.println("Error setting up data flavor array in SBPanelTemplate");
            transferFlavours = new DataFlavor[]{};
        }

        this.sbdb = sbdb;

        //Probably easiest just to store the specIDs - i.e. task of transferring
        //data is down to the receiving component (which has to check the flavour)
        specIDs = new HashSet<>();
        // Events or builders without a taxon add nothing; if the database lookup fails for a
        // genus, the error is printed and that genus adds no IDs.
        for (Object o : objects) {
            if (o instanceof Taxon) specIDs.add(((Taxon)o).getSpecID());
            else if (o instanceof SBEvent) {
                SBEvent event = (SBEvent) o;
                if (event.getTaxon() != null) specIDs.add(event.getTaxon().getSpecID());
            } else if (o instanceof CompositeStandardEvent.Builder) {
                CompositeStandardEvent.Builder event = (CompositeStandardEvent.Builder) o;
                if (event.getEvent() != null && event.getEvent().getTaxon() != null)
                    specIDs.add(event.getEvent().getTaxon().getSpecID());
            } else if (o instanceof Genus) {
                try {
                    for (Taxon taxon : sbdb.getTaxa(((Genus)o).getGenID())) {
                        specIDs.add(taxon.getSpecID());
                    }
                } catch (SQLException sql) {
                    sql.printStackTrace();
                }
            }
        }
    }

    public JComponent getSource() {
        return sourceComponent;
    }

    /**
     * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
     */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // A clone is returned so callers cannot change the stored array.
        return transferFlavours.clone();
    }

    /**
     * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
     */
    @Override
    public boolean isDataFlavorSupported(DataFlavor isThisSupported) {
        // DataFlavor.equals compares the MIME type and the representation class, so only flavours
        // built from the same strings match.
        for (DataFlavor transferFlavour : transferFlavours) {
            if (transferFlavour.equals(isThisSupported)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param flavor
     * @return
     * @throws UnsupportedFlavorException
     * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
     */
    @Override
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException {

        // Checked first and answered from the stored source, without consulting the advertised
        // flavours.
        if (flavor.equals(TaxonTransferHandler.componentFlavour)) {
            return sourceComponent;
        } else {

            try {
            if (flavor.equals(TaxonTransferHandler.taxonFlavour)) {
                List<Taxon> taxa = new ArrayList<>();
                // Each ID is fetched from sbdb at drop time; one SQLException makes the whole
                // transfer return null.
                for (int specID : specIDs) {
                    taxa.add(sbdb.getTaxon(specID));
                }
                return taxa;
            } else if (flavor.equals(TaxonTransferHandler.genusFlavour)) {

                    // Collects the genus of each stored taxon; the set drops repeats as
                    // Genus.equals decides, so several taxa of one genus give one entry.
                    HashSet<Genus> genera = new HashSet<Genus>();
                    for (int specID : specIDs) {
                        genera.add(sbdb.getTaxon(specID).getGenus());
                    }
                    return genera;
            } else if (flavor.equals(TaxonTransferHandler.eventFlavour)) {
                // Every element must be an SBEvent, or the flavour is refused; the stored list
                // itself is returned.
                for (Object o : list) {
                    if (!(o instanceof SBEvent)) throw new UnsupportedFlavorException(flavor);
                }
                return list;
            } else if (flavor.equals(TaxonTransferHandler.cmpStdEventFlavour)) {
                // The same check for builders, so a list of plain events passes the event flavour
                // but fails this one.
                for (Object o : list) {
                    if (!(o instanceof CompositeStandardEvent.Builder)) throw new UnsupportedFlavorException(flavor);
                }
                return list;
            } else {
                // Any other flavour is refused with UnsupportedFlavorException.
                throw new UnsupportedFlavorException(flavor);
            }
            } catch (SQLException sql) {
                sql.printStackTrace();
                return null;
            }

        }
    }

}
