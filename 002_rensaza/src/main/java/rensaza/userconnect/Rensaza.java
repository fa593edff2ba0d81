/*
 * Starts the desktop application. It reads command-line flags, adjusts the Swing look and feel and
 * the default fonts, and then schedules the main window on the event dispatch thread. All
 * UIManager changes happen in main before invokeLater, so the frame that startFrame builds later
 * picks them up. Errors while setting the look and feel are printed, and startup carries on with
 * whatever look is in place.
 */
package rensaza.userconnect;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import rensaza.FrameRensaza;

import util.SB;
import util.exception.SqlCache;

public class Rensaza {
    
    /**
     * Set by the -Debug flag. When true, startFrame also skips the legacy merge sort switch.
     */
    public static boolean DEBUG = false;
    
    public static String APP_VERSION = "v2.1.1-14";
    
    private static void startFrame() {
        System.out.println("Running against Java version: " + System.getProperty("java.version"));
        // On Java 1.7 runtimes, and outside debug mode, this sets the property that asks Arrays to
        // use the older merge sort. It is set here, before the licence, session and frame are
        // created.
        if (System.getProperty("java.version").startsWith("1.7") && !DEBUG) {
            System.out.println("Setting legacyMergeSort");
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        }
        // The licence comes first because getRlmLicence exits the process on any failure, so
        // neither a session nor a frame is ever created without a licence.
        SbugsLicense.initLicense();
        SbugsSession.startSession(false);


        FrameRensaza frame = new FrameRensaza();
        SB.centreWindow(frame);
        frame.setVisible(true);
    }

public static void main(String[] args) {
        try {
            // Error output is redirected to standard out unless -useSystemErr is given. Flags are
            // matched ignoring case, and unknown arguments are ignored.
            boolean redirectErr = true;
            for(String arg : args) {
                if(arg.equalsIgnoreCase("-showSql")) {
                    SqlCache.setShowSql(true);
                }
                else if(arg.equalsIgnoreCase("-useSystemErr")) {
                    redirectErr = false;
                }
                else if(arg.equalsIgnoreCase("-Debug")) {
                    Rensaza.DEBUG = true;
                }
            }
            if(redirectErr) {
                System.out.println("Redirecting error stream to out");
                System.setErr(System.out);
            }
            try {
                String look = UIManager.getSystemLookAndFeelClassName();
                // This applies only when the system look and feel is the Windows one. The four
                // option pane icons are read from the look and feel in place before the switch, so
                // they can be put back afterwards.
                if(look.contains("Windows")) {
                    String[] iconOps = {"OptionPane.errorIcon", "OptionPane.informationIcon", "OptionPane.warningIcon", "OptionPane.questionIcon"};
                    int i = 0;
                    ImageIcon[] icon = new ImageIcon[iconOps.length];
                    for(String key : iconOps) {
                        icon[i++] = (ImageIcon)UIManager.get(key);
                    }
                    System.out.println("Setting look and feel to: " + look);
                    UIManager.setLookAndFeel(look);
                    Font font = ((Font)UIManager.get("Label.font"));
                   
                    // Fonts are resized only when the label font is not 11pt and the stored
                    // preference allows it; the preference defaults to true when unset. For
                    // example, a 12pt label font is derived down to 11pt and applied to every
                    // component type listed.
                    if (font.getSize()!=11){
                         System.out.println("Detected non 11pt font");
                         if(RegistryPreferencesGetter.getGuiResizePreference(true)) {
                             System.out.println("Setting resize GUI font to 11pt");
                             Font newFont = font.deriveFont(11.0F);
                             UIManager.put("Label.font", newFont);
                             UIManager.put("Button.font", newFont);
                             UIManager.put("List.font", newFont);
                             UIManager.put("ComboBox.font", newFont);
                             UIManager.put("RadioButton.font", newFont);
                             UIManager.put("CheckBox.font", newFont);
                             UIManager.put("Spinner.font", newFont);
                             UIManager.put("TextField.font", newFont);
                             UIManager.put("Table.font", newFont);
                             UIManager.put("TitledBorder.font", newFont);
                             UIManager.put("Tree.font", newFont);
                             UIManager.put("TextPane.font", newFont);
                             // The index restarts at zero so each captured icon goes back under
                             // the same key it was read from. This happens only in the resize
                             // branch.
                             i = 0;
                             for(String key : iconOps) {
                                 UIManager.put(key, icon[i++]);
                             }
                         }
                    }
                }
            } 
            catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
                System.out.println("Exception setting look & feel: " + e.getMessage());
                e.printStackTrace();
            }
            
            System.out.println("OS: " + System.getProperty("os.name"));
            // On Mac the fonts are forced to 11pt whatever the resize preference says, and menus
            // move to the screen menu bar.
            if(System.getProperty("os.name").startsWith("Mac")) {
                System.out.println("Using LAF: " + UIManager.getLookAndFeel().getName() + " (" +UIManager.getLookAndFeel().getDescription() + ")");
                System.setProperty("apple.laf.useScreenMenuBar", "true");
                System.setProperty("com.apple.mrj.application.apple.menu.about.name", "StrataBugs");
                Font font = ((Font)UIManager.get("Label.font"));
                float fontSize = 11; 
                UIManager.put("Label.font", font.deriveFont(fontSize));
                UIManager.put("Button.font", font.deriveFont(fontSize));
                UIManager.put("List.font", font.deriveFont(fontSize));
                UIManager.put("ComboBox.font", font.deriveFont(fontSize));
                UIManager.put("RadioButton.font", font.deriveFont(fontSize));
                UIManager.put("TextField.font", font.deriveFont(fontSize));
                UIManager.put("Table.font", font.deriveFont(fontSize));
                UIManager.put("TableHeader.font", font.deriveFont(fontSize));
                UIManager.put("TitledBorder.font", font.deriveFont(fontSize));
                UIManager.put("Tree.font", font.deriveFont(fontSize));
                UIManager.put("TextPane.font", font.deriveFont(fontSize));
            }
            else {
                // On other systems, text areas take the label font so they match labels.
                UIManager.put("TextArea.font", ((Font)UIManager.get("Label.font")));
            }
            UIManager.put("TitledBorder.titleColor", new Color(51, 102, 204));
            // The logging format prints the timestamp, logger name, level, message and any
            // throwable.
            System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tc] [%3$s] %4$s: %5$s%6$s%n");
            
            // Creating the frame is deferred to the event dispatch thread, after all the UI
            // defaults above are in place.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    startFrame();
                }
            });
        }
        catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
            e.printStackTrace();
        }
    }   
    
}
