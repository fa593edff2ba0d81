/*
 * Opens help pages and blog posts in the system browser, with the help source kept in the shared
 * static helpRoot. initHelp restores helpRoot from the stored "help_path" preference and reports
 * which source applied. setHelpLocation changes helpRoot on request and saves or removes that
 * preference. openHelp appends a page name to helpRoot and opens the result. Until one of the
 * first two runs, helpRoot is the web help address.
 */
package rensaza.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import rensaza.userconnect.RegistryPreferencesGetter;

import org.apache.commons.lang3.StringUtils;

import util.exception.StackError;

public class HelpUtils {

    public static enum HelpLocation {

        IE, FF, LOCAL, WEB

    }
    private static final String WWW_HELP_PATH = "http://www.vendor.example/product/v2.1/help/";

    private static final String WWW_BLOG_PATH = "http://www.vendor.example/blog/index.php/";

    private HelpUtils() {
    }

    /**
     * Page names are appended to this root directly; each value set in setHelpLocation already
     * ends with a separator.
     */
    private static String helpRoot = WWW_HELP_PATH; //default
    private static final String blogRoot = "http://www.vendor.example/blog/index.php";

    public static void openHelp(String page) {
        try {
            if (helpRoot.startsWith("file:///")) {
                String file = helpRoot.substring("file:///".length()) + page;
                if (!(new File(file).exists())) {
                    JOptionPane.showMessageDialog(null, "Help page '" + file + "' does not exist.", "StrataBugs Help", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                Desktop.getDesktop().browse(new File(file).toURI());
                return;
            } else if (helpRoot.startsWith("http://127.0.0.1:8082/resource/jar:file:/")) {
                //IE jar
            } else if (helpRoot.startsWith("jar:file:/")) {
                //FF jar
                Runtime.getRuntime().exec("\"C:\\Program Files\\Mozilla firefox\\firefox.exe\"  \"" + helpRoot + page + " \"");
                return;
            }
            // Every route except the local and jar cases ends here, including the loopback
            // "resource" root, which falls through to the browser.
            URL url = new URL(helpRoot + page);
            Desktop.getDesktop().browse(url.toURI());
        } catch (UnsupportedOperationException | IOException | URISyntaxException ex) {
            // Desktop.browse throws UnsupportedOperationException where the platform has no browse
            // action; each failure is shown to the user and the method returns normally.
            StackError.showStackError(ex.getMessage(), ex);
        }
    }

    /**
     * The blog path already ends with a slash, so the permalink is appended with nothing in
     * between.
     */
    public static void openBlog(String permalink) {
        try {
            URL url = new URL(WWW_BLOG_PATH + permalink);
            Desktop.getDesktop().browse(url.toURI());
        } catch (UnsupportedOperationException | IOException | URISyntaxException e) {
            StackError.showStackError("Error opening blog post", e);
        }
    }

    public static HelpLocation initHelp() {
        String userHelpPath = RegistryPreferencesGetter.getHelpPathPreference();
        if (!StringUtils.isEmpty(userHelpPath)) {
            if (userHelpPath.startsWith("http://")) {
                //IE userHelpPath e.g. http://127.0.0.1:8082/resource/jar:file:/.../rensaza_help.zip!/help/
                helpRoot = userHelpPath;
                return HelpLocation.IE;
            } else if (userHelpPath.startsWith("jar:file:")) {
                //FF userHelpPath e.g. jar:file:///...\\jsbugs_help.zip!\\help/
                helpRoot = userHelpPath;
                return HelpLocation.FF;
            } else {
                //Local userHelpPath e.g. file:///C:\datawells\StrataBugs Beta\help
                String filePath = userHelpPath.substring("file:///".length());
                if (new File(filePath).exists()) {
                    helpRoot = userHelpPath;
                    return HelpLocation.LOCAL;
                } else {
                    //user-defined path not found - fall back to WEB
                    RegistryPreferencesGetter.getPreferences().remove("help_path");
                }
            }
        }
        return HelpLocation.WEB;
    }

    /**
     * Every case rewrites helpRoot, except a cancelled LOCAL chooser, which leaves both helpRoot
     * and the preference as they were.
     */
    public static void setHelpLocation(HelpLocation location) {

        switch (location) {
            case WEB:
                helpRoot = WWW_HELP_PATH;
                System.out.println("Help location URL set to: " + helpRoot);
                //remove specified help path
                RegistryPreferencesGetter.getPreferences().remove("help_path");
                break;
            case LOCAL:
                JFileChooser fc = new JFileChooser();
                File file = new File(".");
                fc.setCurrentDirectory(file);
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fc.setDialogTitle("Select folder containing html help files");
                fc.setApproveButtonText("Select");
                if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                    helpRoot = "file:///" + fc.getSelectedFile().getPath() + File.separatorChar;
                    System.out.println("Help location URL set to: " + helpRoot);
                    //save specified help path
                    RegistryPreferencesGetter.putHelpPathPreference(helpRoot);
                }
                break;
            case FF:
                File ffFile = new File("").getAbsoluteFile();
                helpRoot = "jar:file:///" + ffFile.getPath().replace(File.separatorChar, '/') + "/rensaza_help.zip!/help/";
                System.out.println("Help location URL set to: " + helpRoot);
                //store helpRoot
                RegistryPreferencesGetter.putHelpPathPreference(helpRoot);
                break;
            case IE:
                File ieFile = new File("").getAbsoluteFile();
                helpRoot = "http://127.0.0.1:8082/resource/jar:file:/" + ieFile.getPath().replace(File.separatorChar, '/') + "/rensaza_help.zip!/help/";
                System.out.println("Help location URL set to: " + helpRoot);
                //store helpRoot
                RegistryPreferencesGetter.putHelpPathPreference(helpRoot);
                break;
        }
    }

}
