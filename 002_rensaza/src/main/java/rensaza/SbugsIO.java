package rensaza;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import ixtenix.core.ChartManager;

import model2_1.Lastval;
import model2_1.SBdb;
import model2_1.Userdef;

import org.jdom2.JDOMException;
import org.xml.sax.SAXParseException;

import rensaza.uiutil.FileChooserUtils;
import rensaza.uiutil.FileOverwriteCheck;

import util.SBException;
import util.SBPermissionException;
import util.SbugsFileFilter;

/**
 * The program's files: choosers that start in the folder last used for a LASTVAL key, and the
 * workspace file (.sbg: a zip holding the workspace's XML document, named as the file, and the
 * files it refers to; or the XML document on its own, .xml), written from and read into a
 * workspace (SBdb.writeXML and parseXMLDocument) with its chart templates (ChartManager).
 */
public class SbugsIO {

    /**
     * Static helpers only; no instances.
     */
    private SbugsIO() {
    }

    /**
     * Asks for a file to open, starting in the folder of the path kept under lastvalKey, which keeps
     * the file chosen. A null description shows every file. Null when cancelled.
     */
    public static File chooseFileToOpen(SBdb db, Component parent, String lastvalKey, String description, String... extensions) {
        JFileChooser chooser = new JFileChooser();
        String last = Lastval.tryGetString(db, lastvalKey);
        // The remembered folder is used only when it still exists; otherwise the chooser keeps its
        // default.
        if (last != null && !last.isEmpty() && new File(last).getParentFile() != null && new File(last).getParentFile().exists()) {
            chooser.setCurrentDirectory(new File(last).getParentFile());
        }
        // Without a description, the extensions are ignored and every file is shown.
        if (description != null) {
            SbugsFileFilter filter = new SbugsFileFilter();
            for (String ext : extensions) {
                filter.addExtension(ext);
            }
            filter.setDescription(description);
            chooser.setFileFilter(filter);
        }
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        // The same key serves both platforms.
        remember(db, lastvalKey, lastvalKey, chooser.getSelectedFile());
        return chooser.getSelectedFile();
    }

    /**
     * Asks for a file to write, with a filter for each extension (its description alongside),
     * starting in the folder last used (kept under lastValWin on Windows, else lastValUnx; null:
     * lastValWin) and offering defaultFileName. The chosen filter's extension is added to a name
     * without one; an existing file is replaced only when the user agrees. Null when cancelled.
     */
    public static File chooseFileToWrite(SBdb db, Component parent, String lastValWin, String lastValUnx, String[] extensions,
            String[] descriptions, String defaultFileName) {
        // A null Unix key falls back to the Windows key, so both platforms then share one entry.
        String unx = lastValUnx != null ? lastValUnx : lastValWin;
        FileNameExtensionFilter[] filters = new FileNameExtensionFilter[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            // descriptions must be at least as long as extensions. Example: "Workspace" and "sbg"
            // give "Workspace (*.sbg)".
            filters[i] = new FileNameExtensionFilter(descriptions[i] + " (*." + extensions[i] + ")", extensions[i]);
        }
        File file = FileChooserUtils.saveAsDialogWithFilters(parent, Lastval.tryGetString(db, lastValWin, unx), defaultFileName, filters);
        // Cancelling and declining to overwrite both return null, and then nothing is remembered.
        if (file == null || !FileOverwriteCheck.checkForFileOverwrite(file, parent)) {
            return null;
        }
        remember(db, lastValWin, unx, file);
        return file;
    }

    private static void remember(SBdb db, String winKey, String unxKey, File file) {
        Lastval.tryPutString(db, winKey, unxKey, file.getPath());
        try {
            // The path is committed so it is kept. A failed commit is only printed; the chosen
            // file is still returned.
            if (db.isConnected()) {
                db.commit();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a workspace file (.sbg or .zip: the XML entry named as the file; else a plain XML
     * document) into the workspace ws; returns the workspace chart manager with the file's templates.
     * Elements that cannot be read are left out and listed in exceptions.
     */
    public static ChartManager parseFile(File file, Component parent, SBdb ws, int projID, Set<Integer> dataTypes,
            List<SBException> exceptions) throws SQLException, IOException, ParseException, SBException {
        String name = file.getName();
        // The extension test ignores case, so ".SBG" counts as a zip.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (!ext.equals("sbg") && !ext.equals("zip")) {
            return parseXMLFile(file, null, parent, ws, projID, dataTypes, exceptions);
        }
        try (ZipFile zip = new ZipFile(file)) {
            String entryName = xmlEntryName(file);
            ZipEntry entry = null;
            List<String> contents = new ArrayList<>();
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
                ZipEntry e = en.nextElement();
                contents.add(e.getName());
                // The first entry matching the expected name, ignoring case, is used. All names
                // are gathered for the error message.
                entry = entry == null && e.getName().equalsIgnoreCase(entryName) ? e : entry;
            }
            if (entry == null) {
                throw new SBException("Zip file does not contain XML entry.\nExpected: " + entryName + "\n\nContents: " + contents);
            }
            // The XML entry is copied to a temporary file for the parser. The zip stays open so
            // parseXMLDocument can read the files it refers to.
            File xml = File.createTempFile("SBUGS", ".xml");
            try (InputStream in = zip.getInputStream(entry)) {
                Files.copy(in, xml.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return parseXMLFile(xml, zip, parent, ws, projID, dataTypes, exceptions);
            } finally {
                // Runs after parsing returns or fails, so the temporary copy never outlives the
                // call.
                xml.delete();
            }
        }
    }

    /**
     * Reads a workspace XML document (from zipFile when not null) into the workspace ws; returns
     * the workspace chart manager with its templates. A file that is no well-formed XML is an
     * SBException.
     */
    public static ChartManager parseXMLFile(File xmlFile, ZipFile zipFile, Component parent, SBdb ws, int projID,
            Set<Integer> dataTypes, List<SBException> exceptions) throws SQLException, SBException, ParseException {
        ChartManager wsCM = new ChartManager(ws);
        try {
            wsCM.parseXMLDocument(SbugsMLdocument.getXmlDocument(xmlFile), dataTypes, zipFile,
                    zipFile != null ? zipFile.getName() : xmlFile.getPath(), projID, exceptions);
        } catch (JDOMException | SAXParseException | IOException e) {
            // Read and XML errors become SBException; SQLException and ParseException pass through
            // unchanged.
            throw new SBException("Cannot read " + xmlFile + ": " + e.getMessage(), e);
        }
        return wsCM;
    }

    /**
     * Writes the workspace ws, made from db, with the data of the data types (null: none) and the
     * templates of wsCM (null: none), as a workspace file: a zip (.sbg) holding the XML document and
     * the files it refers to. Refused when db's user may not export data.
     */
    public static void saveSBGfile(SBdb db, ChartManager wsCM, SBdb ws, File file, Component parent, Set<Integer> dataTypes)
            throws SQLException, SBException, IOException, SBPermissionException {
        // With no user set on db, the export check is skipped.
        if (db.getUser() != null && !Userdef.canExportData(db.getUser().getPriv())) {
            throw new SBPermissionException("You are not allowed to export data.");
        }
        List<File> files = new ArrayList<>();
        File xml = File.createTempFile("SBUGS", ".xml");
        try {
            // The writer is closed before zipping, so the whole document is on disk when it is
            // copied.
            try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(xml.toPath()), StandardCharsets.UTF_8))) {
                // Without wsCM, an empty chart manager for ws is written, so no templates.
                // writeXML adds the files the document refers to into files.
                ChartManager.writeXML(out, db, wsCM != null ? wsCM : new ChartManager(ws), files, dataTypes);
            }
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file.toPath()))) {
                // The XML entry comes first and is named after the target, as parseFile expects:
                // survey.sbg holds survey.xml.
                zip.putNextEntry(new ZipEntry(xmlEntryName(file)));
                Files.copy(xml.toPath(), zip);
                for (File f : files) {
                    // Referred files are stored by bare name. Two with the same name make
                    // putNextEntry throw ZipException.
                    zip.putNextEntry(new ZipEntry(f.getName()));
                    Files.copy(f.toPath(), zip);
                }
            }
        } finally {
            xml.delete();
        }
    }

    /** The name of the XML entry of a workspace zip: the file's name with .xml for its extension. */
    private static String xmlEntryName(File file) {
        String name = file.getName();
        // Only a dot after the first character starts the extension. data.v2.sbg gives
        // data.v2.xml; .sbg gives .sbg.xml.
        return (name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name) + ".xml";
    }
}
