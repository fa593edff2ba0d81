/*
 * Swing dialog that collects a project, a chart template and an output folder, then runs
 * ChartGenerator on a background SwingWorker to write one PDF per well and reports how many were
 * created, updated or failed. The choices live in static fields, so they survive closing and
 * reopening the dialog within one run of the program. The project ID, template ID and folder path
 * are also saved through Lastval, so the init methods can restore them in a later session.
 * Generate checks the three choices, asks for confirmation, configures the generator and disables
 * the controls until the worker's done method restores them.
 */
package rensaza.chartgen;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;

import ixtenix.core.BlockType;
import ixtenix.core.ChartProperties;
import ixtenix.core.ChartPropertiesFactory;
import ixtenix.core.ChartTemplateBase;

import rensaza.DialogChartTemplates;
import rensaza.FrameRensaza;
import rensaza.chart.DialogChartFont;
import rensaza.userconnect.SbugsSession;

import model2_1.Lastval;
import model2_1.Project;

import org.apache.commons.lang3.StringUtils;

import util.exception.StackError;

/**
 * Select project.
 * Automate creation (or replacement) of all charts for a project.
 *
 */
public class DialogChartGen extends JDialog {

    /**
     * Holds Project objects from loadProjectCombo plus a "<select>" string at index 0, so the
     * selected item is not always a Project; Generate tests it with instanceof before using it.
     */
    private final DefaultComboBoxModel projectModel = new DefaultComboBoxModel();
    /**
     * Created on the first Generate of this dialog instance and reused afterwards; its path,
     * template, project and properties are set again before each run.
     */
    private ChartGenerator chartGenerator;
    /**
     * Static, so it blocks a second concurrent run even from a newly built dialog instance; it is
     * non-null only between execute and the end of done.
     */
    private static SwingWorker workerTask;

    // Persistent storage of dialog state:
    private static ChartTemplateBase template;
    /**
     * The chosen output folder; initFolder restores a saved path only if it still exists on disk.
     */
    private static File folder;
    /**
     * Restored from the saved ID by initProject and reassigned from the combo box on each
     * Generate.
     */
    private static Project project; // only need persist the project ID.
    /**
     * Created lazily by the Chart properties button and edited in place by DialogChartFont; unlike
     * the other three choices it is not saved to Lastval, so it lasts only while the program runs.
     */
    private static ChartProperties chartProperties;

    // Keys for the Lastval table, for persisting values from one invocation
    // of the dialog to the next:
    private static final String LASTVAL_KEY_TEMPLATE = "CHTGENTMPL";
    private static final String LASTVAL_KEY_PROJECT = "CHTGENPROJ";
    private static final String LASTVAL_KEY_FOLDER = "CHTGENDIR";

    private static final Logger LOGGER = Logger.getLogger(DialogChartGen.class.getName());
    /**
     * The single live dialog, handed out by getInstance and reset to null by the Close button.
     */
    private static DialogChartGen instance;

    /**
     * Returns the existing dialog if there is one, otherwise builds one; the parent frame matters
     * only when a new dialog is built.
     */
    public static DialogChartGen getInstance(Frame parent) {
        if (instance == null) {
            instance = new DialogChartGen(parent);
        }
        return instance;
    }

    private DialogChartGen(Frame parent) {
        // false makes the dialog non-modal, so the main window stays usable while charts are
        // generated.
        super(parent, false);
        initComponents();
        // init must follow initComponents because it fills and selects the combo box and text
        // fields created there.
        init();
    }

    private void init() {
        setTitle("Chart Generator");
        try {
            // The model is filled first and the placeholder is then inserted at index 0, so
            // initProject can fall back to selecting it.
            SbugsSession.getDb().loadProjectCombo(projectModel, false);
            jComboBoxProject.insertItemAt("<select>", 0);
        } catch (SQLException ex) {
            FrameRensaza.showStackError("Error loading projects", ex, SbugsSession.getDb());
        }
        // Each init step reads Lastval only while its static field is still null, so a value
        // chosen earlier in this session wins over the stored one.
        initProject();
        initTemplate();
        initFolder();
    }

    private void initProject() {
        // First the persistent storage:
        if (project == null) {
            try {
                int projID = Lastval.getInt(SbugsSession.getDb(), LASTVAL_KEY_PROJECT);
                // Only a positive stored ID is looked up; any other value, or an ID with no
                // matching project, leaves project null and the placeholder selected.
                if (projID > 0) {
                    Project proj = SbugsSession.getDb().getProject(projID);
                    if (proj != null) {
                        project = proj;
                        jComboBoxProject.setSelectedItem(project);
                    }
                }
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error loading project pref", sql);
            }
        }

        // Now transfer the static variable value to the interface component:
        if (project != null) {
            jComboBoxProject.setSelectedItem(project);
        } else {
            // No project known, so the "<select>" placeholder is shown, which Generate rejects.
            jComboBoxProject.setSelectedIndex(0);
        }
    }

    /**
     * Initialise the template from the template ID in persistent storage,
     * looking it up first as a block template, otherwise as a chart template.
     */
    private void initTemplate() {
        // First the persistent storage:
        if (template == null) {
            try {
                // Try to load just the template ID from persistent storage:
                int templID = Lastval.getInt(SbugsSession.getDb(), LASTVAL_KEY_TEMPLATE);
                if (templID > 0) {
                    // Block and chart templates share one stored key, so the ID is tried as a
                    // block template first and as a chart template only when that lookup gives
                    // null; an ID found in both resolves to the block template.
                    template = SbugsSession.getSession().getChartManager().getBlockTemplate(templID);
                    if (template == null) {
                        template = SbugsSession.getSession().getChartManager().getChartTemplate(templID);
                    }
                }
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error loading project pref", sql);
            }
        }
        // Now transfer the static variable value to the interface component:
        if (template != null) {
            // The text field only shows the name; Generate uses the static template itself.
            jTextFieldTemplate.setText(template.getName());
        }
    }

    private void initFolder() {
        if (folder == null) {
            try {
                String path = Lastval.getString(SbugsSession.getDb(), LASTVAL_KEY_FOLDER);
                if (!StringUtils.isBlank(path)) {
                    File file = new File(path);
                    // A stored folder that no longer exists is ignored, which leaves the field
                    // blank so Generate asks for a location.
                    if (file.exists()) {
                        folder = file;
                    }
                }
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error loading project pref", sql);
            }
        }
        // Transfer the static value to the interface component.
        if (folder != null) {
            jTextFieldFile.setText(folder.getAbsolutePath());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code.
     * The content of this method is always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds and lays out the controls; each action listener only forwards to one of the
        // handler methods further down.
        jLabel1 = new javax.swing.JLabel();
        jComboBoxProject = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();
        jButtonTemplate = new javax.swing.JButton();
        jTextFieldTemplate = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jTextFieldFile = new javax.swing.JTextField();
        jButtonFile = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jButtonGenerate = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();
        jButtonChartProperties = new javax.swing.JButton();

        // Closing from the window frame disposes the dialog without running
        // jButtonCloseActionPerformed, so instance still points at it afterwards.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setText("Project:");

        jComboBoxProject.setModel(projectModel);

        jLabel2.setText("Template:");

        jButtonTemplate.setText("...");
        jButtonTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonTemplateActionPerformed(evt);
            }
        });

        // The template and location fields are read-only; they change only through their "..."
        // buttons.
        jTextFieldTemplate.setEditable(false);
        jTextFieldTemplate.setBackground(new java.awt.Color(255, 255, 204));

        jLabel3.setText("Location:");

        jTextFieldFile.setEditable(false);
        jTextFieldFile.setBackground(new java.awt.Color(255, 255, 204));

        jButtonFile.setText("...");
        jButtonFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonFileActionPerformed(evt);
            }
        });

        jButtonGenerate.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jButtonGenerate.setText("Generate");
        jButtonGenerate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonGenerateActionPerformed(evt);
            }
        });

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonChartProperties.setText("Chart properties...");
        jButtonChartProperties.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChartPropertiesActionPerformed(evt);
            }
        });

        // Horizontally there is a right-aligned label column, then a column whose combo box and
        // text fields stretch, with the two "..." buttons beside the fields; below the separator,
        // Chart properties sits on the left and a stretchable gap pushes Generate and Close to the
        // right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel3)
                            .addComponent(jLabel2)
                            .addComponent(jLabel1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxProject, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jTextFieldTemplate)
                                    .addComponent(jTextFieldFile))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jButtonTemplate, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jButtonFile, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)))))
                    .addComponent(jSeparator1)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonChartProperties)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 142, Short.MAX_VALUE)
                        .addComponent(jButtonGenerate)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClose)))
                .addContainerGap())
        );
        // Vertically there are three baseline-aligned rows for project, template and location,
        // then the separator and the button row, with spare height going to the bottom gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jComboBoxProject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jTextFieldTemplate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonTemplate))
                .addGap(7, 7, 7)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jTextFieldFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonFile))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonGenerate)
                    .addComponent(jButtonClose)
                    .addComponent(jButtonChartProperties))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        // Clearing instance makes the next getInstance build a new dialog, which picks up the
        // static choices again.
        instance = null;
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jButtonGenerateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonGenerateActionPerformed
        // A run is still in progress; this button is also disabled during a run, so the check
        // matters mainly for a second dialog instance.
        if(workerTask != null) {
            return;
        }
        Object pItem = jComboBoxProject.getSelectedItem();
        // Only a real Project counts, and the placeholder string means no project. The ID is saved
        // before the template and folder checks, so it is remembered even if Generate stops at a
        // later warning.
        if (pItem instanceof Project) {
            project = (Project) pItem;
            try {
                Lastval.putInt(SbugsSession.getDb(), LASTVAL_KEY_PROJECT, project.getID());
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error storing project pref", sql);
            }
        } else {
            project = null;
        }
        if (project == null) {
            JOptionPane.showMessageDialog(this, "You must select a project.",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        if (template == null) {
            JOptionPane.showMessageDialog(this, "You must select a template.",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (folder == null) {
            JOptionPane.showMessageDialog(this, "You must select a file location.",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
       
        int opt = JOptionPane.showConfirmDialog(this,
                "This process may take a long time. Existing chart files may be overwritten.\nAre you sure you want to continue?",
                getTitle(), JOptionPane.YES_NO_OPTION);
        if (opt != JOptionPane.YES_OPTION) {
            return;
        }

        if (chartGenerator == null) {
            // urlTemplate is null, so the generator writes PDFs only and never updates CHART_URL.
            // If the folder path contains "<", ChartGenerator treats it as a file name template;
            // otherwise each well's PDF goes straight into the folder under a name made from its
            // well code.
            chartGenerator = new ChartGenerator(
                    SbugsSession.getSession().getChartManager(),
                    SbugsSession.getDb(),
                    folder.getAbsolutePath(),
                    null);
        } else {
            chartGenerator.setFilePath(folder.getAbsolutePath());
        }
        // setTemplate throws on null, which the check above rules out; chartProperties may be
        // null, and then block-template charts are not given extra properties.
        chartGenerator.setTemplate(template);
        chartGenerator.setProject(project);
        chartGenerator.setChartProperties(chartProperties);
        
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Disables every control, Close included, until done runs on the event thread.
        enableButtons(false);
        workerTask = new SwingWorker<Exception, Void>() {
            ChartGenerationResult result;
            @Override
            public Exception doInBackground() throws Exception {
                try {
                    result = chartGenerator.generateCharts();
                    return null;
                } catch (Exception ex) {
                    return ex;
                } 
            }
            @Override
            protected void done() {
                try {
                    LOGGER.info("Chart generation task complete.");
                    Exception ex = get(); // Gets the value returned from doInBackground().
                    if (ex != null) {
                        LOGGER.log(Level.SEVERE, "Chart generation task threw exception.", ex);
                        StackError.showStackError("Exception from chart generator: " + ex.getMessage(), ex);
                    } else { // OK!
                        // Builds one line per count with simple plurals: 3 created, 0 updated and
                        // 1 error gives "3 new chart PDFs created.", "No charts updated." and "1
                        // chart PDF was not created due to error."; the error line is left out
                        // when the error count is zero.
                        String msg = "Chart generation complete. ";
                        if (result.getnCreated() > 0) {
                            msg += "\n" + result.getnCreated() + " new chart PDF"
                                    + ((result.getnCreated() > 1) ? "s" : "") + " created.";
                        } else {
                            msg += "\nNo new charts created. ";
                        }
                        if (result.getnUpdated() > 0) {
                            msg += "\n" + result.getnUpdated() + " chart PDF"
                                    + ((result.getnUpdated() > 1) ? "s" : "") + " updated.";
                        } else {
                            msg += "\nNo charts updated. ";
                        }
                        if (result.getnErrors() > 0) {
                            msg += "\n" + result.getnErrors() + " chart PDF"
                                    + ((result.getnErrors() > 1) ? "s were" : " was")
                                    + " not created due to error.";
                        }
                        JOptionPane.showMessageDialog(DialogChartGen.this, msg, getTitle(),
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (ExecutionException ex) {
                    // Reached only when doInBackground ended with a Throwable that is not an
                    // Exception, since those are returned instead.
                    FrameRensaza.showStackError("Error generating charts", ex, SbugsSession.getDb());
                } catch (InterruptedException e) {
                    LOGGER.log(Level.WARNING, "Chart generation task interrupted", e);
                } finally {
                    // Runs on every outcome, so a failed or interrupted run still clears the
                    // guard, re-enables the controls and restores the cursor.
                    workerTask = null;
                    enableButtons(true);
                    setCursor(Cursor.getDefaultCursor());
                }
            }
        };
        workerTask.execute();
    }//GEN-LAST:event_jButtonGenerateActionPerformed

    private void enableButtons(boolean enable){
            jButtonGenerate.setEnabled(enable);
            jButtonClose.setEnabled(enable);
            jButtonFile.setEnabled(enable);
            jButtonTemplate.setEnabled(enable);
            jComboBoxProject.setEnabled(enable);
            jButtonChartProperties.setEnabled(enable);
    }

    private void jButtonTemplateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonTemplateActionPerformed
        // Opens the template picker modally for well templates, so setVisible below blocks until
        // it is closed.
        DialogChartTemplates dialog = new DialogChartTemplates(this, true,
                SbugsSession.getDb(),
                SbugsSession.getSession().getChartManager(),
                BlockType.WELL, Boolean.FALSE, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // A null selection keeps the previous template; otherwise the first selected entry becomes
        // the template and its ID is saved under the shared template key.
        if (dialog.selection != null) {
            template = dialog.selection.get(0);
            try {
                Lastval.putInt(SbugsSession.getDb(), LASTVAL_KEY_TEMPLATE, template.getID());
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error storing template pref", sql);
            }
        }
        jTextFieldTemplate.setText((template != null) ? template.getName() : "");
    }//GEN-LAST:event_jButtonTemplateActionPerformed

    private void jButtonFileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonFileActionPerformed
        JFileChooser fileChooser = new JFileChooser();
        // Only directories can be chosen; any status other than approve leaves the folder and its
        // saved path unchanged.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int status = fileChooser.showOpenDialog(this);
        if (status == JFileChooser.APPROVE_OPTION) {
            folder = fileChooser.getSelectedFile();
            try {
                Lastval.putString(SbugsSession.getDb(), LASTVAL_KEY_FOLDER, folder.getAbsolutePath());
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error storing file location pref", sql);
            }
            jTextFieldFile.setText(folder.getAbsolutePath());
        }
    }//GEN-LAST:event_jButtonFileActionPerformed

    private void jButtonChartPropertiesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonChartPropertiesActionPerformed
        // Created once and then reused, so edits made in DialogChartFont build on each other and
        // are passed to the generator on the next Generate.
        if (chartProperties == null) {
            chartProperties = ChartPropertiesFactory.newInstance(SbugsSession.getDb());
        }
        DialogChartFont dialog = new DialogChartFont(this, true,
                chartProperties, SbugsSession.getDb());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }//GEN-LAST:event_jButtonChartPropertiesActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonChartProperties;
    private JButton jButtonClose;
    private JButton jButtonFile;
    private JButton jButtonGenerate;
    private JButton jButtonTemplate;
    /**
     * Typed for String items although its model also holds Project objects; the code reads the
     * selection as a plain Object.
     */
    private JComboBox<String> jComboBoxProject;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JSeparator jSeparator1;
    private JTextField jTextFieldFile;
    private JTextField jTextFieldTemplate;
    // End of variables declaration//GEN-END:variables
}
