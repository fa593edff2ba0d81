/*
 * Modal Swing dialog for browsing, adding, removing and captioning the images of one ImageSet, one
 * image at a time. A one-based spinner holds the current position: Next, Previous and
 * setImage(int) set its value, and its change handler saves the pending caption into the shown
 * image, loads the image at that position and refreshes the Previous and Next buttons. The field
 * image holds the shown image and is shared by the caption, copy, paste and delete handlers. New
 * images come from a file chooser or the system clipboard; OK stores the set and commits, while
 * Cancel or closing the window restores removed images before disposing. When the database is not
 * connected or editing is not allowed, init turns off the editing controls and OK.
 */
package rensaza;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.ImageSet;
import model2_1.Lastval;
import model2_1.SBImage;
import model2_1.SBdb;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;
import util.SBException;
import util.SbugsFileFilter;

/**
 * Implements ClipboardOwner so copyImage can register the dialog as owner of the contents it
 * places on the system clipboard.
 */
public class DialogImageSet extends javax.swing.JDialog implements ClipboardOwner {
    
    //current image in the set
    SBImage image = null;        
    /**
     * Its isConnected state decides Workspace mode, and it is committed after added images, on OK,
     * and after caption edits outside Workspace.
     */
    SBdb db;
    /**
     * Null in Add mode until updateWithNewImage creates it for the first added image; set back to
     * null on OK when every image was removed.
     */
    ImageSet imageSet;
    
    //the answer returned from OK
    boolean isOK = false;
    //the model is Workspace, not connected to db
    boolean isWorkspace = false;
    //the user deleted one or more images in the dialog
    boolean imagesDeleted = false;
    /**
     * Limit handed to SB.lenField on each typed caption key; a true result makes the dialog beep.
     */
    static final int CAPTION_LEN = 255;
    
    /** Creates new form DialogImageSet */
    public DialogImageSet(javax.swing.JDialog parent, boolean modal, SBdb db, ImageSet imageSet, boolean allowEdit)
            throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        // isWorkspace must be set before init runs, because init reads it to skip size restoring
        // and to disable editing.
        if (!db.isConnected()) {// Workspace
            isWorkspace = true;
        }
        this.imageSet = imageSet;            
        // initComponents must run first because init configures the components it creates.
        initComponents();
        init(allowEdit);
    }
    
    /**
     * Same setup as the constructor above, differing only in the owner window type.
     */
    public DialogImageSet(javax.swing.JFrame parent, boolean modal, SBdb db, ImageSet imageSet, boolean allowEdit)
            throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        if (!db.isConnected()) {// Workspace
            isWorkspace = true;
        }
        this.imageSet = imageSet;            
        initComponents();
        init(allowEdit);
    }
    
    private void init(boolean allowEdit) throws SQLException, SBException {
        if (!isWorkspace) {// resize window to last known size unless first invocation
            // The OK handler stores the size under DIS-W and DIS-H; it is restored only when
            // either value exceeds the 420 by 480 minimum, otherwise the packed layout size is
            // kept.
            int dialogWidth = Lastval.getInt(db, "DIS-W");
            int dialogHeight = Lastval.getInt(db, "DIS-H");
            if (dialogWidth > getMinimumSize().width || dialogHeight > getMinimumSize().height) {
                setSize(dialogWidth, dialogHeight);
            }
        }
        // Pasting needs a connected database that stores images, so the button starts disabled
        // otherwise; the popup menu item is rechecked each time the menu opens.
        jButtonPasteImage.setEnabled(areImagesStoredInDB());
        
        //////////////////////////////////////////////////
        // bind copy and paste keys
        jMenuItemPasteImage.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));        
        // Bound WHEN_IN_FOCUSED_WINDOW so the shortcut reaches the label's action even though the
        // label itself never needs focus.
        jLabelImage.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_V, 
                InputEvent.CTRL_DOWN_MASK), "paste image");
        jLabelImage.getActionMap().put("paste image", 
                new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                                // The key binding bypasses the disabled state of the buttons, so
                                // it repeats their conditions; an enabled Select button stands for
                                // edit permission.
                                if (jButtonSelectImage.isEnabled() && areImagesStoredInDB()) {
                                    pasteSetImage();
                                }
                        }
                });        
        
        jMenuItemCopyImage.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));        
        jLabelImage.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_C, 
                InputEvent.CTRL_DOWN_MASK), "copy image");
        jLabelImage.getActionMap().put("copy image", 
                new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                                // Copy stays available in read-only mode; copyImage does nothing
                                // when no image is shown.
                                copyImage();
                        }
                });        
        //////////////////////////////////////////////////
        
        jButtonPrevious.setEnabled(false);
        // Both navigation buttons start disabled; the spinner handler run by setImage(0) then sets
        // their real state.
        jButtonNext.setEnabled(false);
        
        if (imageSet != null) {
            //set the first image in the image set, if any
            if (imageSet.getSize() > 0) {
                // setImage(0) loads the first image and its caption through the spinner handler.
                setImage(0);
                if (imageSet.getSize() > 1) {//engage the spinner
                    jButtonNext.setEnabled(true);
                }
            } else {
                // An empty but non-null set keeps the spinner disabled until updateWithNewImage
                // enables it after the first insert.
                jSpinnerImage.setEnabled(false); //disable the spinner only if there are no images in set
            }
            jLabelNimages.setText("of " + imageSet.getSize());
            // An unreferenced set is browse-only: unlike the read-only case below, OK stays
            // enabled and the caption is made non-editable rather than disabled.
            if (imageSet.isUnreferenced()) {
                //disable if the model's in unreferenced list (no experiments or models)
                jButtonSelectImage.setEnabled(false);
                jButtonDeleteImage.setEnabled(false);
                jButtonPasteImage.setEnabled(false);
                jTextAreaCaption.setEditable(false);
            }

        } else {//imageSet is null
            // Add mode with no set: the count label stays blank until the first image creates the
            // set.
            jLabelNimages.setText("");
            jSpinnerImage.setEnabled(false); //disable the spinner if there are no images in set
        }
        
        //set the dialog title
        if (imageSet != null) {
            setTitle("Image Set : Edit");
        } else {
            setTitle("Image Set : Add");
        }
        
        //disable the buttons if readonly or Workspace
        if (isWorkspace || !allowEdit) {
            // Read-only: with OK disabled the dialog can only close through Cancel or the window,
            // and both run the cancel handler.
            jButtonSelectImage.setEnabled(false);
            jButtonDeleteImage.setEnabled(false);
            jButtonPasteImage.setEnabled(false);
            jTextAreaCaption.setEnabled(false);
            jMenuItemSelectImage.setEnabled(false);
            jButtonOK.setEnabled(false);
            getRootPane().setDefaultButton(jButtonCancel); // act on Cancel as a close
        } else {
            getRootPane().setDefaultButton(jButtonOK);
        }
    }
    
    //sets current image to the nth ImageSet position and updates UI
    final void setImage(int index) throws SQLException, SBException {
        // Index past the end: an unreferenced or Workspace set cannot grow, so nothing changes;
        // otherwise the index is clamped to the first free slot, e.g. size 3 and index 5 becomes
        // index 3, spinner value 4.
        if (index >= imageSet.getSize()) {
            if (imageSet.isUnreferenced() || isWorkspace) {// index out of bounds
                return;
            } else {// normal index if adding to an existing image set
                index = imageSet.getSize(); // point to the next available index
            }
        }
        if (imageSet != null) {
            jSpinnerImage.setValue(index + 1); //spinner one-based
            // The explicit handler call is needed because the spinner fires no change event when
            // the value does not change, as with index 0 on a new dialog whose spinner already
            // holds 1.
            jSpinnerImageStateChanged(null);
        }        
    }

    //finds the last-used image FQN directory. If FQN or parent dir doesn't exist, returns "."
    private File findLastImageDirectory() {
        File setDir;
        try {
            // The stored value is the full path of the last chosen file; its parent directory is
            // used only when it exists, else the current directory.
            setDir = new File(Lastval.getString(db, "WINIMG", "UNXIMG"));
            System.out.println("Last image file name selected: " + setDir.getAbsolutePath());
            System.out.println("File parent: " + setDir.getParent());
            if ((setDir.getParent() != null) && (setDir.getParentFile().exists())) {
                setDir = new File(setDir.getParent());
                System.out.println("Image file exists: " + setDir.exists());
            } else {
                setDir =  new File("."); 
            }
        } catch (SQLException ex) {
            // A database error is logged and falls back to the current directory rather than
            // blocking the chooser.
            System.out.println("Error getting last image file name");
            ex.printStackTrace();
            setDir =  new File("."); 
        }
        return setDir;
    }       
    
    // opens a file chooser dialog and adds each selected image to the set
    private void selectSetImage() {
        javax.swing.JFileChooser jFileChooser = new javax.swing.JFileChooser();
        jFileChooser.setCurrentDirectory(findLastImageDirectory());
        SbugsFileFilter filter = new SbugsFileFilter();
        filter.addExtension("jpg");
        filter.addExtension("tif");
        jFileChooser.setFileFilter(filter);
        // Each selected file is inserted at the spinner position, then the spinner steps forward
        // for the next file; with the spinner at 2 and three files they go to positions 2, 3 and
        // 4.
        jFileChooser.setMultiSelectionEnabled(true);
        int option = jFileChooser.showOpenDialog(this);
        if (option == JFileChooser.APPROVE_OPTION) {
            // Use selected image
            File [] files = jFileChooser.getSelectedFiles();

            int nImage = 0;
            
            for (; nImage < files.length; nImage++) {
                String fileName = files[nImage].getPath();
                try {
                    //ensure last image caption is set, this
                    //image has not been created yet
                    getImageCaption();
                    image = new SBImage(db, new File(fileName), false, false);
                    //save file name for later
                    Lastval.putString(db, "WINIMG", "UNXIMG", fileName);
                    System.out.println("Put image string back to database: " + fileName);
                    db.commit();
                } 
                catch (SQLException | SBException | IOException | RuntimeException ex) {
                    SbugsExceptionHandler.showStackError(ex, this);
                    // A failed file also skips the spinner step below, so the next file is tried
                    // at the same position.
                    continue;
                }
                // Skipped when the file could not be turned into an image, so the previous
                // image is not inserted again.
                updateWithNewImage();
                if (nImage + 1 < files.length) { // increment only if more files left
                    // Stepping the spinner fires its handler, which saves the caption and loads
                    // whatever the set holds at the new position until the next file replaces
                    // image.
                    int imageNumber = Integer.parseInt(jSpinnerImage.getValue().toString());
                    jSpinnerImage.setValue(++imageNumber);
                }
            }
        }
    }

    /**
     * Turns the clipboard image into a new SBImage and inserts it at the current spinner position
     * via updateWithNewImage.
     */
    private void pasteSetImage() {
        if (!doesClipboardHaveImage()) {
            return;// important to bail as nothing was added
        }
        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
        // get the clipboard contents
        Transferable t = c.getContents(this);
        if (t != null) {
            try {
                // The content is read as a java.awt.Image; if the image flavor is gone between the
                // check above and this read, the exception ends in the warning below.
                Image i = (Image) t.getTransferData(DataFlavor.imageFlavor);
                image = new SBImage(db, i);
            } catch (UnsupportedFlavorException | IOException e) {
                javax.swing.JOptionPane.showMessageDialog(this, e.getMessage(),
                        getTitle(), javax.swing.JOptionPane.WARNING_MESSAGE);
                e.printStackTrace();
                return;
            }
            // Skipped after a failed read, so the previous image is not inserted again.
            updateWithNewImage();                    
        }
    }
    
    /**
     * Common method that updated UI and ImageSet from the current image
     */
    private void updateWithNewImage() {
        try {
            setImage(); // update the current image
            int imageNumber = Integer.parseInt(jSpinnerImage.getValue().toString());
            // Add mode starts with no set; the first added image creates it against the same
            // database.
            if (imageSet == null) {
                imageSet = new ImageSet(db);                        
            }
            // The one-based spinner value is passed as the insert position, and the returned index
            // is made one-based so it can be compared with the spinner.
            int i = imageSet.insert(imageNumber, image)+1; //advance one-based
            //update UI if the returned index different from current spinner value
            if (i != imageNumber) {
                jSpinnerImage.setValue(i);
            }
            jLabelNimages.setText("of " + imageSet.getSize());
            //pasting first image, need this line
            db.commit();
            // Re-enables the spinner, which init disables for an empty or missing set.
            jSpinnerImage.setEnabled(true);
        } catch (SQLException | SBException | IOException | RuntimeException ex) {
            // Errors are shown in a dialog and the method returns normally, so the file loop in
            // selectSetImage goes on with the next file.
            SbugsExceptionHandler.showStackError(ex, this);
        }        
    }
    
    // returns true if the clipboard contents offer the image flavor
    private boolean doesClipboardHaveImage() {
        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
        // get the clipboard contents
        Transferable t = c.getContents(this);
        if (t == null) {
            return false;
            }
        // Only the advertised flavors are checked here; the data itself is read later by
        // pasteSetImage.
        return Arrays.asList(t.getTransferDataFlavors()).contains(
                DataFlavor.imageFlavor);
    }
    
    private boolean areImagesStoredInDB() {
        boolean imagesStored = false;
        // Returns false for a null or disconnected database, so Workspace mode never offers paste;
        // otherwise the database's storeImage setting decides.
        if ((db != null) && (db.isConnected())) {
            imagesStored = db.storeImage();
        }
        return imagesStored;        
    }
    
    // pops up proper menu items depending on the fact that 1) we're within a
    // popup trigger event, 2) whether clipboard has an image and 3) whether
    // the db is set to store images
    private void toggleImageContext(MouseEvent evt) {
        // Called on both press and release because platforms differ in which of the two events
        // reports the popup trigger.
        if (evt.isPopupTrigger()) {
            // Paste is re-evaluated each time the menu opens since the clipboard can change
            // between popups; Select keeps the state set by init.
            jMenuItemPasteImage.setEnabled(doesClipboardHaveImage() && areImagesStoredInDB() && jButtonSelectImage.isEnabled());
            jPopupMenuImageContext.show(evt.getComponent(), evt.getX(), evt.getY());
        }                                   
    }    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jButton1 = new JButton();
        jButton2 = new JButton();
        jPopupMenuImageContext = new JPopupMenu();
        jMenuItemSelectImage = new JMenuItem();
        jMenuItemPasteImage = new JMenuItem();
        jMenuItemCopyImage = new JMenuItem();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jButtonSelectImage = new JButton();
        jLabelImage = new JLabel();
        jButtonDeleteImage = new JButton();
        jSpinnerImage = new JSpinner();
        jLabelNimages = new JLabel();
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTextAreaCaption = new JTextArea();
        jLabel2 = new JLabel();
        jSeparator1 = new JSeparator();
        jButtonPasteImage = new JButton();
        jButtonNext = new JButton();
        jButtonPrevious = new JButton();

        jButton1.setText("jButton1");

        jButton2.setText("jButton2");

        jMenuItemSelectImage.setText("Select Image ...");
        jMenuItemSelectImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSelectImageActionPerformed(evt);
            }
        });

        jPopupMenuImageContext.add(jMenuItemSelectImage);

        jMenuItemPasteImage.setText("Paste Image ...");
        jMenuItemPasteImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemPasteImageActionPerformed(evt);
            }
        });

        jPopupMenuImageContext.add(jMenuItemPasteImage);

        jMenuItemCopyImage.setText("Copy image");
        jMenuItemCopyImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCopyImageActionPerformed(evt);
            }
        });

        jPopupMenuImageContext.add(jMenuItemCopyImage);

        // DISPOSE_ON_CLOSE alone would skip the cancel cleanup, so the closing listener below runs
        // the Cancel handler, which disposes the dialog.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The same minimum is compared against the saved size in init and in the OK handler.
        setMinimumSize(new Dimension(420, 480));
        // Makes the dialog modal whatever modal flag the constructor received.
        setModal(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        // Each resize rescales the current image to the label's new bounds.
        addComponentListener(new ComponentAdapter(){
            public void componentResized(ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonSelectImage.setText("Select...");
        jButtonSelectImage.setToolTipText("Select an image from file");
        jButtonSelectImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectImageActionPerformed(evt);
            }
        });

        jLabelImage.setBackground(new java.awt.Color(255, 255, 255));
        jLabelImage.setText("jLabel9");
        jLabelImage.setBorder(new MatteBorder(null));
        // Preferred size only sets the initial layout; setImage scales to the label's actual
        // bounds.
        jLabelImage.setPreferredSize(new Dimension(360, 160));
        jLabelImage.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                jLabelImageMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                jLabelImageMouseReleased(evt);
            }
        });

        jButtonDeleteImage.setText("Remove");
        jButtonDeleteImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteImageActionPerformed(evt);
            }
        });

        // Starts at 1 with arrow steps bounded to 1..50; values are one-based positions, turned
        // into zero-based set indexes by subtracting 1.
        jSpinnerImage.setModel(new SpinnerNumberModel(1, 1, 50, 1));
        jSpinnerImage.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSpinnerImageStateChanged(evt);
            }
        });

        jLabelNimages.setFont(new Font("Tahoma", 1, 11));
        jLabelNimages.setText("of n");

        jLabel1.setText("Caption:");

        jTextAreaCaption.setColumns(20);
        jTextAreaCaption.setFont(new Font("Tahoma", 0, 13));
        jTextAreaCaption.setLineWrap(true);
        jTextAreaCaption.setWrapStyleWord(true);
        jTextAreaCaption.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextAreaCaptionKeyTyped(evt);
            }
        });

        jScrollPane1.setViewportView(jTextAreaCaption);

        jLabel2.setText("Image");

        jButtonPasteImage.setText("Paste ...");
        jButtonPasteImage.setToolTipText("Paste an image from clipboard");
        jButtonPasteImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonPasteImageActionPerformed(evt);
            }
        });

        jButtonNext.setText("Next");
        jButtonNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonNextActionPerformed(evt);
            }
        });

        jButtonPrevious.setText("Previous");
        jButtonPrevious.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonPreviousActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the image, separator and caption stretch with the dialog, OK and Cancel sit
        // at the right, and Previous and Next are pushed to opposite edges by a flexible gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, jScrollPane1)
                    .add(jSeparator1)
                    .add(jLabelImage, GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(jButtonOK, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(jButtonPrevious)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonNext))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel1)
                            .add(layout.createSequentialGroup()
                                .add(jLabel2)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jSpinnerImage, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabelNimages, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(jButtonDeleteImage)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jButtonSelectImage)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jButtonPasteImage)))
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically only the image label grows (default 321, unbounded maximum); the caption
        // scroll pane keeps a fixed height of 76.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabelImage, GroupLayout.DEFAULT_SIZE, 321, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonNext)
                    .add(jButtonPrevious))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .add(1, 1, 1)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jButtonDeleteImage)
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel2)
                        .add(jSpinnerImage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jLabelNimages)
                        .add(jButtonSelectImage)
                        .add(jButtonPasteImage)))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonOK))
                .addContainerGap())
        );
        // pack sizes the dialog from preferred sizes before init may resize it to the saved size.
        pack();
    }

    private void jButtonSelectImageActionPerformed(ActionEvent evt) {
        selectSetImage();
    }
        
        
    private void jButtonDeleteImageActionPerformed(ActionEvent evt) {
        if (image == null) {
            JOptionPane.showMessageDialog(this, 
                    "No image to delete",getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        try {
            int imageNumber = Integer.parseInt(jSpinnerImage.getValue().toString());
            // Position n on the spinner is removed at index n-1; getImage then reads whatever the
            // set now holds at that index.
            imageSet.removeImage(imageNumber-1);
            image = imageSet.getImage(imageNumber-1);
            if (image == null && imageSet.getSize() > 0) { // went beyond last img, set to last 
                // Example: with three images, removing number 3 leaves no image at index 2, so the
                // spinner moves to 2 and index 1 is shown.
                imageNumber = imageSet.getSize();
                jSpinnerImage.setValue(imageNumber);
                image = imageSet.getImage(imageNumber - 1);
            }
            jLabelNimages.setText("of " + imageSet.getSize());
            // An empty set disables the spinner; removals become permanent only when OK is
            // confirmed, and Cancel restores them.
            if (imageSet.getSize() == 0) {
                jSpinnerImage.setEnabled(false);
            }
            // With a null image setImage shows the placeholder text and clears the caption.
            setImage();
            
        } catch (SQLException | SBException | IOException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
}

    private void jSpinnerImageStateChanged(ChangeEvent evt) {
        System.out.println("spinner state changed");
        int imageNumber = Integer.parseInt(jSpinnerImage.getValue().toString());
        try {
            // spinner is (1-based) but the ImageSet index isn't;
            // this is for the UI only
            getImageCaption(); // caption from last image set
            // The caption must be saved before image is reassigned, otherwise the edited text
            // would be lost or compared against the next image.
            image = imageSet.getImage(imageNumber - 1);
            setImage();
            // update the disabled status of the next and previous buttons
            if (imageNumber > 1) {
                // Previous is enabled for any position above 1, and Next only while the set holds
                // more images than the current position; e.g. size 3 at position 3 disables Next.
                jButtonPrevious.setEnabled(true);
            } else {
                jButtonPrevious.setEnabled(false); 
            }
            if (imageSet.getSize() > imageNumber) {//more images after this one
                jButtonNext.setEnabled(true);
            } else {
                jButtonNext.setEnabled(false);
            }
        } catch (Exception e) {
            // Failures are shown as a warning instead of being thrown out of the Swing listener.
            JOptionPane.showMessageDialog(this, e.getMessage(),
                        getTitle(), JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        }
    }
    
    private void formComponentResized(ComponentEvent evt) {
        // The label is shrunk only when it is wider than the dialog, using fixed margins for
        // borders and controls; e.g. a 500 by 600 dialog gives a 470 by 400 label.
        if (jLabelImage.getWidth() > getWidth()) {
            int width = getWidth() - 30;   // adjust for borders
            int height = getHeight() - 200;  // adjust for button panel
            jLabelImage.setIcon(null); // reset the bounds
            jLabelImage.setSize(width, height);
        }
        
        try {
            getImageCaption(); //update caption whenever window resizes
            setImage();    // redraw the image at the new size
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(),
                        getTitle(), JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        }
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {// cancel button
        if (imageSet != null) {
            // Removals made in the dialog are undone first; isOK stays false, so the caller sees
            // the dialog as cancelled.
            if (imageSet.hasDeletedImages()) {
                imageSet.restoreDeletedImages();
            }
            imageSet.clearImages();// ensure we don't store "new" images
        }        
        dispose();
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {
        if (imageSet == null) { // "Add" mode with no image added
            dispose();
            return;
        }
        if (imageSet.isUnreferenced()) { // no explicit caption capture
            dispose();
        }
        // Removed images are deleted only after confirmation; answering No returns with the dialog
        // still open and nothing stored.
        if (imageSet.hasDeletedImages()) {
            if (JOptionPane.showConfirmDialog(this, 
                    "Permanently delete removed images?", "Delete images", 
                    JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION) {
                //user responded NO to deleting the image, so bail
                return;
            }
            // Lets the caller learn that images were permanently removed.
            imagesDeleted = true;
        }
        
        // store any/all changes in the model
        try {
            getImageCaption(); // getting caption here 
            // The caption is saved first so the text still being edited is part of the store.
            imageSet.store();
            if (imageSet.getSize() == 0) { // all images deleted
                imageSet = null;// return null imageSet so model can mark the field
            } else {
                imageSet.clearImages();
            }
            // Saved under the same condition init uses to restore it, so a dialog left at its
            // minimum size records nothing.
            int width = this.getWidth();
            int height = this.getHeight();
            //if not the first invocation, they must be greater than min
            if (width > getMinimumSize().width || height > getMinimumSize().height) {
                Lastval.putInt(db, "DIS-W", width);
                Lastval.putInt(db, "DIS-H", height);
            }
            // One commit covers the store and the saved size; isOK is set only after it succeeds.
            db.commit();
            isOK = true;
            dispose();
        } 
        catch (SQLException | SBException | IOException | RuntimeException ex) {
            // On failure the dialog stays open with isOK false; the error is shown without this
            // dialog as parent.
            SbugsExceptionHandler.showStackError(ex);
        }
    }

    private void jTextAreaCaptionKeyTyped(KeyEvent evt) {
        // SB.lenField gets the caption area, the limit and the key event; a true result only
        // triggers a beep here.
        if (SB.lenField(jTextAreaCaption, CAPTION_LEN, evt)) {
            getToolkit().beep();
        }
    }
    
    private void formWindowClosing(WindowEvent evt) {
        //override the dispose on close for Cancel
        jButtonCancelActionPerformed(null);
    }

    private void jLabelImageMousePressed(MouseEvent evt) {
        toggleImageContext(evt);
    }

    private void jLabelImageMouseReleased(MouseEvent evt) {
        toggleImageContext(evt);
    }    

    private void jMenuItemSelectImageActionPerformed(ActionEvent evt) {
        selectSetImage();
    }

    private void jMenuItemPasteImageActionPerformed(ActionEvent evt) {
        pasteSetImage();
    }

    private void jButtonPasteImageActionPerformed(ActionEvent evt) {
        // These messages are informational only; pasteSetImage still runs and itself returns early
        // when the clipboard has no image.
        if (!doesClipboardHaveImage()) {
            JOptionPane.showMessageDialog(this,
                    "No image found on the clipboard.\n", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        if (!areImagesStoredInDB()) {
            JOptionPane.showMessageDialog(this,
                    "Can't proceed with paste as the database isn't set to store images. .\n", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);                    
        }
        pasteSetImage();
    }    
    

    private void jButtonNextActionPerformed(ActionEvent evt) {//next image
        int imageNumber = Integer.parseInt(jSpinnerImage.getValue().toString());
        imageNumber++; // spinner is one-based
        try {
            getImageCaption(); // capture the caption for the last image
            // The local image only checks that the next position holds an image; the field is
            // replaced by the spinner handler that setValue triggers.
            SBImage image = imageSet.getImage(imageNumber - 1); // imageSet is zero-based
            if (image != null) {
                jSpinnerImage.setValue(Integer.valueOf(imageNumber));
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        }
    }

    private void jButtonPreviousActionPerformed(ActionEvent evt) {//previous image
        int imageNumber = Integer.parseInt(jSpinnerImage.getValue().toString());
        if (imageNumber < 2) { //spinner value 2 sets image index at 1
            return;
        }
        imageNumber--; // spinner is one-based
        try {
            getImageCaption(); // capture the caption for the last image
            // Same pattern as Next: the spinner handler, not this method, replaces the shown
            // image.
            SBImage image = imageSet.getImage(imageNumber - 1); // imageSet is zero-based
            if (image != null) {
                jSpinnerImage.setValue(Integer.valueOf(imageNumber));
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        }
    }

    private void jMenuItemCopyImageActionPerformed(ActionEvent evt) {
        copyImage();
    }
    
    private void copyImage() {
        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Nothing is copied when no image is shown; since the dialog registers as owner,
        // lostOwnership is called when other contents replace the copied image.
        if (this.image != null) {
            try {
                //create the trans object and store in the clipboard
                TransferableImage trans = new TransferableImage(image.getImage().getImage());
                c.setContents(trans, this);
            } catch (Exception e) {
                    JOptionPane.showMessageDialog(this, e.getMessage(),
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void lostOwnership(Clipboard clip, Transferable trans) {
       // Only logs; no state depends on clipboard ownership.
       System.out.println("Lost Clipboard Ownership");
    }    

    // scales and attaches the current image to the jLabel
    // and shows its caption.
    private void setImage() throws SQLException, SBException, IOException {
        if (image != null) {
            jLabelImage.setText(null);
            // Scales to the label's current bounds, so the result follows the last layout or
            // resize; the caption area is overwritten with the image's stored caption.
            Rectangle bounds = jLabelImage.getBounds();
            ImageIcon icon = image.getImage(bounds.width, bounds.height, false); //false=regular scaling
            jLabelImage.setIcon(icon);
            jTextAreaCaption.setText(image.getCaption());
        } else {// no image
            // The placeholder text takes the icon's place, centered in the label.
            jLabelImage.setIcon(null);
            jLabelImage.setText("Press Select... to add an image here");
            jLabelImage.setHorizontalAlignment(JLabel.CENTER);            
            jLabelImage.setVerticalAlignment(JLabel.CENTER);
            jTextAreaCaption.setText(null); // clear caption area
        }
    }

    private void getImageCaption() throws SQLException, SBException {
        // Writes only when the text area differs from the stored caption, so the frequent calls on
        // navigation and resize change nothing when the caption is unchanged.
        if (image != null &&
            !jTextAreaCaption.getText().equals(image.getCaption())) {
            // capture the caption from the current image into the db/mem model
            // followed by a commit
            try {
                image.setCaption(jTextAreaCaption.getText());
                // Workspace has no connected database to commit; the caption change stays in the
                // model.
                if (!isWorkspace) {
                    db.commit();
                }
            } 
            catch (SQLException sqle) {
                // SQL errors are shown and swallowed so navigation continues; an SBException from
                // setCaption propagates to the caller.
                SbugsExceptionHandler.showStackError(sqle, this);
            }
        }
    }     

    private JButton jButton1;
    private JButton jButton2;
    private JButton jButtonCancel;
    private JButton jButtonDeleteImage;
    private JButton jButtonNext;
    private JButton jButtonOK;
    private JButton jButtonPasteImage;
    private JButton jButtonPrevious;
    private JButton jButtonSelectImage;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabelImage;
    private JLabel jLabelNimages;
    private JMenuItem jMenuItemCopyImage;
    private JMenuItem jMenuItemPasteImage;
    private JMenuItem jMenuItemSelectImage;
    private JPopupMenu jPopupMenuImageContext;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSpinner jSpinnerImage;
    private JTextArea jTextAreaCaption;

}
