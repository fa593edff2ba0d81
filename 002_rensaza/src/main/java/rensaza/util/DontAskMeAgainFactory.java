package rensaza.util;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rensaza.userconnect.RegistryPreferencesGetter;

/**
 * Yes/No questions with a "Don't ask me again" box. An answer given with the box ticked is stored
 * under the question's key (a user preference) and returned from then on without asking, but
 * only for the answers the caller allows to be remembered.
 */
public class DontAskMeAgainFactory {

    /** Prefix of the preference keys; the child nodes of the preferences are the connections. */
    private static final String PREF_PREFIX = "dontask_";

    /**
     * Only static use; no instances.
     */
    private DontAskMeAgainFactory() {
    }

    public static int getConfirmOption(String key, Component parent, String message, String title, int[] rememberedOptions) {
        java.util.prefs.Preferences pref = RegistryPreferencesGetter.getPreferences();
        // Integer.MIN_VALUE marks that no answer is stored. No JOptionPane option has that value.
        int stored = pref.getInt(PREF_PREFIX + key, Integer.MIN_VALUE);
        if (stored != Integer.MIN_VALUE) {
            return stored;
        }
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(new JLabel(message));
        JCheckBox check = new JCheckBox("Don't ask me again");
        panel.add(check);
        int opt = JOptionPane.showConfirmDialog(parent, panel, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Only answers in rememberedOptions are stored. With {YES_OPTION}, a ticked No is asked
        // again next time. Closing the dialog gives CLOSED_OPTION, which is stored only if listed.
        if (check.isSelected()) {
            for (int remembered : rememberedOptions) {
                if (remembered == opt) {
                    pref.putInt(PREF_PREFIX + key, opt);
                }
            }
        }
        return opt;
    }
}
