/*
 * Swing drag-and-drop handler for the taxon, genus, event, group, overlay, picklist and occurrence
 * views. createTransferable packs the selected objects of a list, table, overlay or chart into a
 * TaxonTransfer. canImport decides, by target component type, which flavours are accepted and may
 * change the drop action. importData then hands the collection to the target's own add or import
 * method. Image files dropped on an occurrence table become images of the selected occurrence.
 * After a move out of an SBList, exportDone deletes the moved rows using the indices that
 * createTransferable saved, and trims the source group to match.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.activation.MimetypesFileTypeMap;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListDataListener;
import javax.swing.table.TableModel;

import rensaza.overlay.OverlayJPanel;
import rensaza.util.DontAskMeAgainFactory;

import model2_1.CompositeStandardEvent;
import model2_1.Genus;
import model2_1.ImageSet;
import model2_1.Overlay;
import model2_1.SBEvent;
import model2_1.SBImage;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.TxGroup;

import util.SBException;
import util.SBPermissionException;

/**
 * Transfer Handler for Taxon panels.
 * <p> Accepts Taxon transfers and Collection transfers from JComponents (lists of Taxon)
 */
public class TaxonTransferHandler extends TransferHandler
        {
        
        /**
         * Each flavour uses the JVM-local object reference MIME type, so transfers carry live
         * object references within this JVM; the class parameter sets the representation class
         * that getTransferData returns.
         */
        static final String taxonMimeType =
                "application/x-java-jvm-local-objectref;class=model2_1.Taxon";
        static final String genusMimeType =
                "application/x-java-jvm-local-objectref;class=model2_1.Genus";
        static final String eventMimeType =
                "application/x-java-jvm-local-objectref;class=model2_1.SBEvent";
        // source JComponent (label, List)
        static final String componentMimeType =
                "application/x-java-jvm-local-objectref;class=javax.swing.JComponent";
        /**
         * The $Builder suffix is the binary name of the nested Builder class, which is the form
         * class loading expects.
         */
        static final String cmpStdEventMimeType =
                "application/x-java-jvm-local-objectref;class=model2_1.CompositeStandardEvent$Builder";
        
        /**
         * Maps file name extensions to a content type; canImport and importData use it to tell
         * image files from other dropped files.
         */
        static final MimetypesFileTypeMap mtftp = new MimetypesFileTypeMap();
        
       	static
       		{
       		// The first token is the type and the rest are extensions, so every listed extension
       		// maps to the type string "image", which the equals checks compare against; unlisted
       		// files get the map's default type.
       		mtftp.addMimeTypes("image tif TIF tiff TIFF jpg JPG jpeg JPEG");
			}
       
        
        /**
         * Built once in the static block below and shared by all handler instances.
         */
        static final DataFlavor taxonFlavour, genusFlavour, eventFlavour, componentFlavour, cmpStdEventFlavour;
        
        /**
         * The DataFlavor constructor loads the class named in the MIME type, so a missing class
         * fails here; rethrowing as IllegalStateException stops the handler class from
         * initialising at all.
         */
        static
                {
                try
                        {
                        taxonFlavour = new DataFlavor(taxonMimeType);
                        genusFlavour = new DataFlavor(genusMimeType);
                        eventFlavour = new DataFlavor(eventMimeType);
                        componentFlavour = new DataFlavor(componentMimeType);
                        cmpStdEventFlavour = new DataFlavor(cmpStdEventMimeType);
                        }
                catch (ClassNotFoundException e)
                        {
                        assert false;
                        throw new IllegalStateException("Error initialising taxon transfer handler: " + e.getMessage());
                        }
                }
        
        /**
         * sbdb receives the commits and rollbacks of every drop and is passed to error dialogs;
         * group may be null.
         */
        public TaxonTransferHandler(SBdb sbdb, TxGroup group)
                {
                sourceGroup = group;
                this.sbdb = sbdb;
                }
        
        private final SBdb sbdb;
        /**
         * Set when a drop lands on an overlay so that exportDone returns early and leaves the
         * source list alone.
         */
        private boolean overlayDrop = false; // kludge
        /**
         * Drop point from the previous canImport call on an overlay; paired with the current
         * point, it bounds the cell range marked while dragging.
         */
        private Point lastDropPoint = null;
        /**
         * Group whose membership exportDone brings into line with the source list after a move;
         * when null, only the list rows are removed.
         */
        final TxGroup sourceGroup;
        /**
         * Selected list indices or table view rows recorded by createTransferable; exportDone
         * deletes these rows after a move and then resets the field to null.
         */
        private int[] indices = null; // indices into source list model
        
        /**
         * Decides by target type whether a drop is accepted. As side effects it may change the
         * drop action and update the overlay drop highlight. importData calls it again before
         * importing.
         */
        @Override
        public boolean canImport(TransferSupport info)
                {

        		Component target = info.getComponent();

                // File drops are accepted only when at least one file maps to "image". An
                // occurrence table then accepts at once, while any other target goes on to the
                // component check below.
                for (DataFlavor flavor : info.getDataFlavors())
                        {
                		if (flavor.equals(DataFlavor.javaFileListFlavor))
                			{
                			
                			if (info.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                				{
                				// Reading the data while still dragging can raise
                				// InvalidDnDOperationException; that case is treated as
                				// acceptable, and the check is repeated at drop time when
                				// importData calls canImport.
                				try
                					{
                					Iterable<?> list = (Iterable<?>)info.getTransferable().
                							getTransferData(DataFlavor.javaFileListFlavor);
                					Iterator<?> files = list.iterator();
                					boolean hasImage = false;
                					while (files.hasNext())
                						{
                						File file = (File)files.next();
                						String mimetype = mtftp.getContentType(file);
                						if (mimetype.equals("image"))
                							{
                							hasImage = true;
                							break;
                							}
                						
                						}
                					// A file list with no image file, for example only text
                					// documents, rejects the whole drop.
                					if (!hasImage) return false;

                					}
								catch (InvalidDnDOperationException dnde)
									{
									System.out.println("Ignoring DnD exception");
									return true;
									}
       							catch (UnsupportedFlavorException | IOException e)
                					{
       								e.printStackTrace();
       								return false;
                					}
                    			}
								// Only a table backed by TableModelOccurence takes image files
								// directly; for other targets a drop without componentFlavour is
								// refused just below.
								if (target instanceof JTable && ((JTable)target).getModel() 
										instanceof TableModelOccurence)
									return true;
                			}
                        }

                JComponent source;

                // Every transfer built by createTransferable carries its source component under
                // componentFlavour; a transfer without it is rejected here, and the component is
                // later compared with the target.
                try
                        {
                        source = (JComponent)info.getTransferable().getTransferData(componentFlavour);
                        }
                catch (UnsupportedFlavorException | IOException e)
                        {
                        System.out.println("target: "+target);
                        e.printStackTrace();
                        return false;
                        }
                
                // A composite-standard frame accepts single events or composite-standard builders,
                // and only when they come from another component.
                if (target instanceof InternalFrameCmpStd)
                        {
                        return (
                                source != target &&
                                        (info.isDataFlavorSupported(eventFlavour) ||
                                                 info.isDataFlavorSupported(cmpStdEventFlavour))
                                );
                        }
                else if (target instanceof InternalFrameGroup)
                        {
                        // only accept different targets, since the frameCopyTaxa drop in its own
                        // list doesn't need to do anything
                        assert info.getDropAction() == DnDConstants.ACTION_COPY || info.getDropAction() == DnDConstants.ACTION_MOVE;
                        // A move is turned into a copy unless the source is an SBList with
                        // supportTransferMove set, so other sources keep their rows.
                        if (info.getDropAction() == DnDConstants.ACTION_MOVE)
                    		if ((!(source instanceof SBList)) || 
                    				!((SBList)source).supportTransferMove)
								info.setDropAction(DnDConstants.ACTION_COPY);

                        InternalFrameGroup groupFrame = (InternalFrameGroup)target;
                        // Because && binds before ||, the result is true for a taxon transfer from
                        // a list the frame does not hold, or for any genus transfer.
                        return (
                                !groupFrame.hasList(source) &&
                                        info.isDataFlavorSupported(taxonFlavour) || info.isDataFlavorSupported(genusFlavour)
                                );
                        }
                else if (target instanceof OverlayJPanel)
                        {
                        // An overlay offered no taxa falls out of this branch to the final false.
                        if (info.isDataFlavorSupported(taxonFlavour))
                        	{
                        	
                        	OverlayJPanel ojp = (OverlayJPanel)target;
                        	
                        	// Overlays in count mode refuse all drops.
                        	if (ojp.isCountMode()) return(false); 
                        	
                        	    boolean overlayMove = false;
                        	    
                                // Dragging within the same overlay moves occurrences, while taxa
                                // from another component are copied into cells.
                                if (target == source) 
                                	{
                                    info.setDropAction(DnDConstants.ACTION_MOVE);
                                    overlayMove = true;
                                	}
                                else
									info.setDropAction(DnDConstants.ACTION_COPY);
                                
                                if (overlayMove)
                                	{
                                	// lastDropPoint is set to the current point before the call,
                                	// so the move range receives the same point for both of its
                                	// ends.
                                	lastDropPoint = info.getDropLocation().getDropPoint();
                                	boolean canDrop = false;
                                	try 
                                		{
                                		// setCellMoveDropRange decides whether the move fits;
                                		// after an SQL error canDrop stays false and the move is
                                		// refused.
                                		canDrop = ojp.setCellMoveDropRange(lastDropPoint, 
                                							info.getDropLocation().getDropPoint());
									} catch (SQLException sql)
										{
										sql.printStackTrace();
										}
                                	return(canDrop);
                                	}

            					try
            						{
				                    // For copies the marked range runs from the previous drag
				                    // point to the current one and is sized by the number of taxa
				                    // carried, so three taxa ask for three cells.
				                    int nTaxa = ((Collection<Taxon>)info.getTransferable().getTransferData(taxonFlavour)).size();
				                    ojp.setCellDropRange(lastDropPoint, info.getDropLocation().getDropPoint(), nTaxa);
            						} 
            					catch (UnsupportedFlavorException | IOException | SQLException sql)
            						{
            						// A failure here only loses the highlight; the copy is still
            						// accepted.
            						sql.printStackTrace();
            						}
                                
                                // Stored for the next canImport call, which uses it as the start
                                // of the range.
                                lastDropPoint = info.getDropLocation().getDropPoint();
                                return (true);

                        	}
                        }
                else if (target instanceof InternalFrameTaxa || target instanceof InternalFrameCmpStd ||
                		target instanceof JPanelPicklist || target instanceof InternalFrameGenera )
                        {
                        // A drop back onto its own source is refused. From another component, copy
                        // is chosen when the source offers both copy and move, and only the taxon
                        // flavour is accepted.
                        if (source != target)
                        	{
                        	
                        	if (info.getSourceDropActions()==DnDConstants.ACTION_COPY_OR_MOVE)
								info.setDropAction(DnDConstants.ACTION_COPY);
                        	if(!info.isDataFlavorSupported(taxonFlavour))
                        		System.out.println("flav not supported");
                            return (
                                    info.isDataFlavorSupported(taxonFlavour)
                                    );
                        	}
                        else
                        	return(false);
                        }
                else if (target.getDropTarget() != null)
                        {
                        // Any other component that has a drop target accepts taxa; importData acts
                        // on it only if it is one of the component types it handles.
                        return info.isDataFlavorSupported(taxonFlavour);
                        }
                
                // Reached by overlays offered no taxa and by components with no drop target.
                return false;
                }

        /**
         * Handles only real drops, never paste. A refused re-check beeps. The boolean tells Swing
         * whether the drop succeeded, and Swing passes exportDone the drop action only on success,
         * otherwise NONE.
         */
        @Override
        public boolean importData(TransferSupport info)
                {
                if (!info.isDrop())
                        return false;
                
                if (!canImport(info))
                        {
                        info.getComponent().getToolkit().beep();
                        return false;
                        }

                Component target = info.getComponent();

                try
                        {
                        if (target instanceof InternalFrameGroup)
                                {
                                // set up support excluding group taxa
                                InternalFrameGroup groupFrame = (InternalFrameGroup)target;
                                TxGroup group = groupFrame.getGroup();
                                String plural, singular;
                                Collection list;
                                // Genera take precedence over taxa when both flavours are offered;
                                // the singular and plural words only feed the dialog text.
                                if (info.isDataFlavorSupported(genusFlavour))
                                 	{
                                	plural = "genera";
                                	singular = "genus";
									Collection<Genus> genera = (Collection<Genus>) info.getTransferable().
											getTransferData(genusFlavour);
									list = genera;
                                 	}
                               else
                            	{
                       			plural = "taxa";
                       			singular = "taxon";
                            	Collection<Taxon> taxa = (Collection<Taxon>) info.getTransferable().
                            			getTransferData(taxonFlavour);
                            	list = taxa;
                            	}
                                // Counted before removeMembers, which runs on the transferred
                                // collection; the checks below treat what remains as the entries
                                // not yet in the group.
                                int sizeBefore = list.size();
                                try
                                        {
                                        group.removeMembers(list);
                                        }
                                catch (SQLException sql)
                                        {
                                        FrameRensaza.showStackError("SQL Error", sql, sbdb);
                                        return (false);
                                        }
                                
                                // When every selected item is already a member, nothing is left,
                                // so the user is told and the drop fails.
                                if (list.isEmpty())
                                        {
                                        JOptionPane.showMessageDialog(groupFrame,
                                                "All selected " + plural + " are already in this group",
                                                "Copy " + plural,
                                                JOptionPane.INFORMATION_MESSAGE);
                                        return false;
                                        }
                                
                                // For example, a copy of three taxa reads "Do you want to COPY
                                // these 3 taxa into this group?", and a single genus reads "this
                                // genus".
                                String msg = "<html>" +
                                        "Do you want to " +
                                        ((info.getDropAction() == DnDConstants.ACTION_COPY) ? "COPY" : "MOVE") +
                                        ((list.size() == 1) ? " this " + singular : " these " + list.size() + " " + plural) +
                                        " into this group?";
                                
                                // With 5 selected and 2 already members, 3 remain and the text
                                // adds "(only 3 new taxa out of selected 5 to be added"; a move
                                // also notes that the rest leave only the source group.
                                if (list.size() < sizeBefore)
                                        {
                                        msg += "<br>(only " + ((list.size() > 1) ? list.size() + " new taxa " : "one new taxon ") +
                                                "out of selected " + sizeBefore + " to be added";
                                        if (info.getDropAction() == DnDConstants.ACTION_MOVE)
                                                msg += ", remainder removed from source group only" +
                                                        ")";
                                        }
                                msg += ".<html>";
                                
                                // The remembered-answer key includes the drop action, so copy
                                // (ACTION_COPY, 1) and move (ACTION_MOVE, 2) are kept apart as
                                // TAXON_GROUP_1 and TAXON_GROUP_2.
                                int opt = DontAskMeAgainFactory.getConfirmOption(
                                        "TAXON_GROUP_" + info.getDropAction(),
                                        groupFrame.frameTaxa,
                                        msg,
                                        "Confirm drop action",
                                        new int[] {JOptionPane.YES_OPTION});
                                
                                if (opt != JOptionPane.YES_OPTION)
                                        return false;
                                
                                // copy into the list
                                try
                                        {
                                        // The items are added, then committed. A permission
                                        // refusal only shows a warning, and an SQL error rolls
                                        // back. Success returns true, so a move can end in
                                        // exportDone removing the rows from the source list.
                                        if (info.isDataFlavorSupported(genusFlavour))
	                                		group.addGenera((Collection<Genus>)list);
	                                	else
                                        group.addTaxa((Collection<Taxon>)list);
                                        sbdb.commit();
                                        return true;
                                        }
                                catch (SBPermissionException pe)
                                        {
                                        JOptionPane.showMessageDialog(target, pe.getMessage(), "Drop", JOptionPane.WARNING_MESSAGE);
                                        return false;
                                        }
                                catch (SQLException sql)
                                        {
                                        sbdb.doRollback();
                                        FrameRensaza.showStackError("SQL Error", sql, sbdb);
                                        return false;
                                        }
                                
                                }
                        else if (target instanceof OverlayJPanel)
                                {
                                OverlayJPanel overlayPanel = (OverlayJPanel)target;
                                Overlay overlay = overlayPanel.getOverlay();
                                // Set before any overlay work, so exportDone skips list cleanup
                                // even when the overlay drop fails.
                                overlayDrop = true;
                                if (overlay != null)
                                	{
                                	try
                                		{
	                                	JComponent source = (JComponent)info.getTransferable().getTransferData(componentFlavour);
                                        // When the overlay is its own source, its selected
                                        // occurrences move to the drop point; the selection is
                                        // then cleared and selectedCell is set to -1 for no cell.
                                        if (source == overlayPanel)
	                                		{
	                                		// moving occurrences
	                                		overlayPanel.moveSelectedTaxa(info.getDropLocation().getDropPoint());
	                                		overlay.clearSelection();
	                                		overlayPanel.selectedCell = -1;
	                                		}
                                		else
                                			// dropping taxa from elsewhere onto the overlay
                                			overlayPanel.fillSpecies(info.getDropLocation().getDropPoint(),
                                				(Collection<Taxon>)info.getTransferable().getTransferData(taxonFlavour));
	                                	// Observers are notified after both the move and the fill
	                                	// paths.
	                                	overlay.notifyObservers();
	                                	return(true);
                                		} 
                                	catch (SQLException | SBException e)
										{
										e.printStackTrace();
                                		return(false);                                  	
										}
                            		}
                                // With no overlay loaded there is nothing to fill, so the drop
                                // fails.
                                return(false);
                                }
                        else if (target instanceof InternalFrameTaxa)
                                {
                                ((InternalFrameTaxa)target).addTaxa((Collection<Taxon>)info.getTransferable().getTransferData(taxonFlavour));
                                }
                        else if (target instanceof InternalFrameGenera)
                                {
                                ((InternalFrameGenera)target).addGenera((Collection<Genus>)info.getTransferable().getTransferData(genusFlavour));
                                }
                        else if (target instanceof InternalFrameCmpStd)
                                {
                                InternalFrameCmpStd cmpStdFrame = (InternalFrameCmpStd)target;
                                // Composite-standard builders are preferred, then events, then
                                // taxa; only the taxa path returns its own result, and the other
                                // two end in the final false.
                                if (info.isDataFlavorSupported(cmpStdEventFlavour))
                                        {
                                        cmpStdFrame.importCmpStdEvents((Collection<CompositeStandardEvent.Builder>)
                                                info.getTransferable().getTransferData(cmpStdEventFlavour));
                                        }
                                else if (info.isDataFlavorSupported(eventFlavour))
                                        {
                                        cmpStdFrame.importEvents((Collection<SBEvent>)
                                                info.getTransferable().getTransferData(eventFlavour));
                                        }
                                else
                                        {
                                        return cmpStdFrame.importTaxa((Collection<Taxon>)
                                                info.getTransferable().getTransferData(taxonFlavour));
                                        }
                                }
                        else if (target instanceof JPanelPicklist)
                                {
                                ((JPanelPicklist)target).setTaxa((Collection<Taxon>)
                                        info.getTransferable().getTransferData(taxonFlavour));
                                // The picklist always reports success once setTaxa returns.
                                return true;
                                }
                        else if (target instanceof JTable)
                        	{
                        	// Only occurrence tables take image files here; other tables fail the
                        	// drop.
                        	if (!(((JTable)target).getModel() instanceof TableModelOccurence))
                        		return(false);
                        	TableModelOccurence occModel = (TableModelOccurence)((JTable)target).getModel();
                        	// Images go to the currently selected row, not the row under the drop
                        	// point. The view row is converted to a model row because sorting can
                        	// reorder rows, and -1 for no selection is passed on unchanged.
                        	int row = ((JTable)target).getSelectedRow();
                        	Object obj = occModel.getOcc(row < 0 ? row : ((JTable)target).convertRowIndexToModel(row));
                        	// Only taxon occurrences can receive images.
                        	if (!(obj instanceof TaxonOcc))
                        		return(false);
                        	TaxonOcc occ = (TaxonOcc)obj;
                        	if (info.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                        		{
                            	
            					Iterable<?> list = (Iterable<?>)info.getTransferable().
            								getTransferData(DataFlavor.javaFileListFlavor);
            					
            					// The user confirms first; any answer other than yes, including
            					// closing the dialog, fails the drop.
            					int opt = JOptionPane.showConfirmDialog(((JTable)target).getTopLevelAncestor(), 
            							"Add images to this occurrence?", "Import Images", JOptionPane.YES_NO_OPTION);
            					
            					if (opt != JOptionPane.YES_OPTION)
            						return(false);

            					Iterator<?> files = list.iterator();
		            					try
		            					{
		            					// A wait cursor covers the import, and the finally block
		            					// restores the default cursor even when the import fails.
		            					SwingUtilities.getRootPane(target).setCursor(
		            							Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		            					ImageSet imageSet = occ.getImageSet();
		            					// New images are appended after the existing ones: in a
		            					// set of 2, the first dropped image goes to position 2 and
		            					// the next to 3. Files not typed "image" are skipped.
		            					int nImage = imageSet.getSize();
		            					while (files.hasNext())
		            						{
		            						File file = (File)files.next();
		            						String mimetype = mtftp.getContentType(file);
		            						if (mimetype.equals("image"))
		            							{
		            							SBImage image = new SBImage(sbdb, file, true, sbdb.storeImage());
		            							imageSet.insert(nImage++, image);
		            							}
		            						
		            						}
		            					
	                					// The image set is saved against the table model's well,
	                					// analysis and sample IDs before the commit.
	                					occ.updateImageSet( 
	                							occModel.well.getWellID(),
	                							occModel.smpdtl.getAnalyID(),
	                							occModel.smpdtl.getSample().getSampID());
	                					sbdb.commit();
	                					imageSet.clearImages();
		            					}
		            				catch (SQLException | SBException sql)
		            					{
		            					// On an SQL or application error the work is rolled back
		            					// and shown, yet the drop still reports success.
		            					sbdb.doRollback();
		            					FrameRensaza.showStackError("SQL Error", sql, sbdb);
		            					return(true);
		            					}
		            				finally
		            					{
		            					SwingUtilities.getRootPane(target).setCursor(
		            							Cursor.getDefaultCursor());
		            					}
		            				
                        		return(true);
                        		}
                        	return(false);
                        	}
                        else if (target instanceof TaxonDropTarget)
                                {
                                // accept Taxon here and drop it into the search box
                                ((TaxonDropTarget)target).acceptTransfer(info.getTransferable());
                                }
                        }
                catch (UnsupportedFlavorException | IOException e)
                        {
                        // Flavour or I/O errors are printed, and the drop falls through to
                        // failure.
                        e.printStackTrace();
                        }

                // Reached after the taxa frame, genera frame, event and composite-builder imports,
                // the TaxonDropTarget hand-off and any caught error, so these drops report failure
                // and the source sees no completed move.
                return(false);
        }
        
        /**
         * Runs on the drag source after the drop ends. It does nothing after an overlay drop;
         * otherwise only a move out of a component whose class is exactly SBList removes rows.
         */
        @Override
        protected void exportDone(JComponent c, Transferable data, int action)
                {
                if (overlayDrop)
                	return;
                
                if ((c.getClass() == SBList.class) && (action == MOVE))
                        {
                        try
                                {
                                JList source = (JList)c;
                                DefaultListModel listModel = (DefaultListModel)source.getModel();
                                // Removing from the highest index down keeps the lower indices
                                // valid: for indices [1, 3], row 3 goes first, then row 1.
                                for (int i = indices.length - 1; i >= 0; i--)
                                        listModel.remove(indices[i]);
                                // Only the first registered listener is told of the change, and it
                                // is passed a null event.
                                ListDataListener[] ldl = listModel.getListDataListeners();
                                if (ldl.length > 0)
                                        ldl[0].contentsChanged(null);
                                // Cleared so the next export cannot reuse stale indices.
                                indices = null;
                                
                                // Group sync: taxa still in the group but no longer in the list
                                // are the moved ones. For a group {A, B, C} whose list now holds
                                // {A, C}, B is deleted from the group and the change is committed.
                                if (sourceGroup != null)
                                        {
                                        LinkedList<Taxon> groupTaxa = new LinkedList<Taxon>(sourceGroup.getDatabase().getTxGroupTaxa(sourceGroup));
                                        LinkedList<Taxon> listTaxa = new LinkedList<Taxon>();
                                        Enumeration<TaxonListMember> en = listModel.elements();
                                        while (en.hasMoreElements())
                                                {
                                                TaxonListMember member = en.nextElement();
                                                listTaxa.add((Taxon)member.object);
                                                }
                                        groupTaxa.removeAll(listTaxa);
                                        sourceGroup.deleteTaxa(groupTaxa);
                                        sourceGroup.getDatabase().commit();
                                        }
                                }
                        catch (SQLException ex)
                                {
                                JOptionPane.showMessageDialog(null,
                                        "SQL Exception in deleting cleanup: " + ex.toString(),
                                        "Transfer Handler",
                                        JOptionPane.ERROR_MESSAGE);
                                System.out.println("SQL Exception in deleting cleanup: " + ex.getMessage());
                                ex.printStackTrace();
                                }
                        catch (Exception e)
                                {
                                // Any other failure, such as a list model that is not a
                                // DefaultListModel, is reported the same way and leaves the list
                                // as far as it got.
                                JOptionPane.showMessageDialog(null,
                                        "Exception getting source for cleanup: " + e.toString(),
                                        "Transfer Handler",
                                        JOptionPane.ERROR_MESSAGE);
                                System.out.println("Exception getting source for cleanup: " + e.getMessage());
                                e.printStackTrace();
                                }
                        }

                }
        
        /**
         * Builds the transferred collection from the source component's selection and records the
         * selected indices for exportDone. Component types not handled here produce an empty
         * collection.
         */
        @Override
        protected Transferable createTransferable(JComponent c)
                {
                ArrayList<Object> alist = new ArrayList<Object>();
                if (c instanceof JList)
                        {
                        JList list = (JList)c;
                        indices = list.getSelectedIndices();
                        
                        // List entries may be Taxon objects or TaxonListMember wrappers, which are
                        // unwrapped; any other value is left out.
                        for (Object obj : list.getSelectedValuesList())
                                {
                                if (obj instanceof Taxon)
                                        {
                                        alist.add(obj);
                                        }
                                else if (obj instanceof TaxonListMember)
                                        alist.add(((TaxonListMember)obj).object);
                                }
                        }
                else if (c instanceof JTable)
                        {
                        JTable table = (JTable)c;
                        // View rows are stored as they are, and each is converted to a model index
                        // when read, because sorting or filtering makes the two differ.
                        indices = table.getSelectedRows();
                        TableModel model = ((JTable)c).getModel();
                        
                        if (model instanceof TaxonTableModel)
                                {
                                TaxonTableModel taxaModel = (TaxonTableModel)model;
                                for (int i : indices)
                                        alist.add(taxaModel.taxa.get(table.convertRowIndexToModel(i)));
                                }
                        else if (model instanceof TableModelCmpStd)
                                {
                                // return events
                                TableModelCmpStd stdModel = (TableModelCmpStd)model;
                                // Several rows can hold the same builder, so a HashSet keeps one
                                // of each; the selection order is not kept.
                                HashSet<CompositeStandardEvent.Builder> evSet = new HashSet<CompositeStandardEvent.Builder>();
                                for (int i : indices)
                                        evSet.add(stdModel.cmpStd.get(table.convertRowIndexToModel(i)));
                                alist.addAll(evSet);
                                }
                        else if (model instanceof SBEventsTableModel)
                                {
                                SBEventsTableModel evModel = (SBEventsTableModel)model;
                                for (int i : indices)
                                        alist.add(evModel.getEvents().get(table.convertRowIndexToModel(i)));
                                }
                        else if (model instanceof TableModelOccurence)
                                {
                                // add the taxa of the selected occurrences
                                TableModelOccurence occModel = (TableModelOccurence)model;
                                for (int i : indices)
                                        {
                                        // An occurrence missing for a row is logged and skipped,
                                        // so the collection can be shorter than the selection.
                                        TaxonOcc occ = occModel.smpdtl.getOccur(table.convertRowIndexToModel(i));
                                        if (occ != null)
                                                alist.add(occ.getTaxon());
                                        else
                                                System.out.println("Occurrence null in TaxonTransferHandler for index: " + i +
                                                        ", model index: " + table.convertRowIndexToModel(i));
                                        }
                                }
                        else if (model instanceof GenusTableModel)
                                {
                                // add genera
                                GenusTableModel genusModel = (GenusTableModel)model;
                                for (int i : indices)
                                        {
                                        alist.add(genusModel.getGenus(table.convertRowIndexToModel(i)));
                                        }
                                }
                        else if (model instanceof EventsTableModel)
                        	{
                        	EventsTableModel eventsModel = (EventsTableModel)model;
                        	// Several rows can map to the same event, so the set keeps each event
                        	// once.
                        	HashSet<SBEvent> events = new HashSet<SBEvent>();
                        	
                        	for (int i: indices)
                        		events.add(eventsModel.events.get(table.convertRowIndexToModel(i)).getEvent());
                        	
                            alist.addAll(events);
                        	}
                        }
                else if (c instanceof OverlayJPanel)
                        {
                        OverlayJPanel overlayPanel = (OverlayJPanel)c;
                        
                        // Count-mode overlays export nothing. Otherwise the cells are scanned row
                        // by row, and each selected cell holding a taxon adds it, so a taxon in
                        // two selected cells appears twice.
                        if (!overlayPanel.isCountMode())
	                        try
	                                {
	                                Overlay overlay = overlayPanel.getOverlay();
	                                for (int row = 0; row < overlay.getRows(); row++)
	                                        for (int col = 0; col < overlay.getCols(); col++)
	                                                if (overlay.getSelection(row, col) && overlay.getTaxon(row, col) != null)
								                        {
							                            alist.add(overlay.getTaxon(row, col));
							                            }
								                    }
	                        catch (SQLException sql)
	                                {
	                                // After an SQL error the error is shown, and the taxa
	                                // collected so far are still exported.
	                                FrameRensaza.showStackError("SQL Error", sql, sbdb);
	                                }
                        }
                else if (c instanceof InternalFrameChart)
                	{
                        // Chart components export the taxon the drag started on, if there is one.
                        InternalFrameChart cjpr = (InternalFrameChart)c;
                        if (cjpr.getTxDragOrigin() != null)
                        	alist.add(cjpr.getTxDragOrigin());
                	}
                else if (c instanceof JPanelCharts)
                	{
                	JPanelCharts jpc = (JPanelCharts)c;
                	if (jpc.getTxDragOrigin() != null)
                    	alist.add(jpc.getTxDragOrigin());
                	}
                
                // The component is passed along so canImport can read it back through
                // componentFlavour and compare it with the drop target.
                return new TaxonTransfer(alist, c, sbdb);
                }

		/**
		 * Clipboard export is overridden to do nothing, so cut and copy leave the clipboard
		 * unchanged.
		 */
		@Override
		public void exportToClipboard(JComponent comp, Clipboard clip,
				final int action) throws IllegalStateException
			{
			; 
			}
		
		/**
		 * The class test is exact: a plain JTable offers copy only, while JTable subclasses, lists
		 * and every other component offer copy or move.
		 */
		@Override
		public int getSourceActions(JComponent c)
			{
			// tables are only copied into other lists, lists can be moved or copied
			if (c.getClass() == JTable.class)
				return DnDConstants.ACTION_COPY;
			else return DnDConstants.ACTION_COPY_OR_MOVE;
			}
		
        }
