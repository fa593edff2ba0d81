/*
 * Keeps one client for the remote user service. The client is created when the class is first
 * loaded, after the proxy settings and authenticator are installed as JVM-wide defaults. If
 * creation fails the client stays null: queryUser then returns at once, lookupUser throws
 * UserServiceNotAvailableException for a non-blank ID, and the current session's web services are
 * switched off. queryUser checks the logged-in user's ID against the remote register, warns when
 * another name holds it, and otherwise offers to register it unless the user opted out. lookupUser
 * and updateUser let other code keep the remote entry in step with a changed local user.
 */
package rensaza.userconnect;

import com.stratadata.wjsbugs.user.InvalidUserDetails_Exception;
import com.stratadata.wjsbugs.user.UserAlreadyExists_Exception;
import com.stratadata.wjsbugs.user.UserNotFound_Exception;
import com.stratadata.wjsbugs.user.UserService;
import com.stratadata.wjsbugs.user.UserService_Service;
import com.stratadata.wjsbugs.user.UserWeb;

import java.awt.Window;
import java.net.Authenticator;
import java.sql.SQLException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPFaultException;

import model2_1.Lastval;
import model2_1.api.User;

import org.apache.commons.lang3.StringUtils;

/**
 * Queries, registers and updates StrataBugs users with the user web
 * service.
 *
 */
public class WebUserUtils {

    /**
     * Null when the client could not be created; it is not reassigned after class initialisation.
     */
    private static UserService USER_SERVICE;

    private static final Logger LOGGER = Logger.getLogger(WebUserUtils.class.getName());

    private static final String MESSAGE_TITLE = "StrataBugs";
    private static final String NEW_USER_MESSAGE = "Your StrataBugs ID is not registered in the online user register. Do you want to claim this ID?";
    /**
     * Lastval key whose value "true" stops the registration prompt.
     */
    private static final String PREF_STRING = "WIKIUSR";

    static {
        LOGGER.config("Initialising user web service client...");
        // Sets the authenticator and proxy system properties for the whole process before the
        // client is created, so its connections use them. Proxy credentials are set only when a
        // proxy user is given.
        Authenticator.setDefault(new WjsbugsAuthenticator());

        ProxySettings proxySettings = RegistryPreferencesGetter.getProxySettings();
        if (proxySettings != null) {
            LOGGER.log(Level.CONFIG, "Using proxy settings for web services: {0}:{1}", new Object[]{proxySettings.getProxyHost(), proxySettings.getProxyPort()});
            System.setProperty("proxySet", "true");
            System.setProperty("https.proxyHost", proxySettings.getProxyHost());
            System.setProperty("https.proxyPort", proxySettings.getProxyPort());
            if (!StringUtils.isBlank(proxySettings.getProxyUser())) {
                System.setProperty("https.proxyUser", proxySettings.getProxyUser());
                System.setProperty("https.proxyPassword", proxySettings.getProxyPassword());
            }
        }

        // A failure is logged and leaves the client null. If a session already exists, its
        // web-service flag is turned off and stored.
        try {
            USER_SERVICE = new UserService_Service().getUserServicePort();
        } catch (WebServiceException e) {
            LOGGER.warning("Failed to make connection with web services.");
            USER_SERVICE = null;
            e.printStackTrace();
            if (SbugsSession.getSession() != null) {
                SbugsSession.getSession().disableWjsbugs();
            }
        }
    }

    private WebUserUtils() {
    }

    /**
     * Package-private; SbugsSession checks it before enabling web services, and the first call
     * runs the static initialiser.
     */
    static boolean hasConnection() {
        return USER_SERVICE != null;
    }

    /**
     * Does nothing without a client or for the built-in SYS/SYSTEM user, and a SOAP fault ends the
     * check with a warning. If the ID exists remotely, a case-insensitive name match is only
     * logged and a mismatch shows a warning. If it does not exist, the user is offered
     * registration.
     */
    public static void queryUser(User user, Window messageParent) {
        if (USER_SERVICE == null) {
            return;
        }
        if ("SYS".equals(user.getAbr()) && "SYSTEM".equals(user.getName())) {
            return;
        }
        UserWeb webUser;
        try {
            webUser = USER_SERVICE.getUser(user.getAbr());
        } catch (SOAPFaultException soapEx) {
            LOGGER.log(Level.WARNING, "Error querying web service - aborting remote user check", soapEx);
            return;
        }
        if (webUser != null) {
            boolean nameMatches = user.getName().equalsIgnoreCase(webUser.getName());
            if (nameMatches) {
                LOGGER.log(Level.INFO, "Confirmed web user: {0}", user.getName());
                return;
            }

            JPanel messagePanel = new JPanel();
            messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.PAGE_AXIS));
            messagePanel.add(new JLabel("This StrataBugs ID has been claimed by a different user."));
            messagePanel.add(new JLabel("You may wish to change your ID so that it is unique."));
            messagePanel.add(Box.createVerticalStrut(10));
            messagePanel.add(new JLabel("StrataBugs ID: " + user.getAbr()));
            messagePanel.add(new JLabel("Name: " + webUser.getName()));

            JOptionPane.showMessageDialog(messageParent, messagePanel, MESSAGE_TITLE, JOptionPane.WARNING_MESSAGE);
            return;
        }

        boolean silent;
        try {
            // Boolean.valueOf is true only for "true", ignoring case, so an empty or any other
            // stored value keeps the prompt coming.
            silent = Boolean.valueOf(Lastval.getString(SbugsSession.getDb(), PREF_STRING));
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        if (silent) {
            return;
        }

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(new JLabel(NEW_USER_MESSAGE));
        JCheckBox prefCheck = new JCheckBox("Don't ask me again");
        panel.add(prefCheck);
        int opt = JOptionPane.showConfirmDialog(messageParent, panel, MESSAGE_TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (opt == JOptionPane.YES_OPTION) {
            // Registration needs the user to confirm details in DialogWebUser; cancelling that
            // dialog ends without a message.
            DialogWebUser dialogWebUser = new DialogWebUser(messageParent, true, user);
            dialogWebUser.setLocationRelativeTo(messageParent);
            dialogWebUser.setVisible(true);
            if (!dialogWebUser.isOK()) {
                return;
            }

            // Default text, used when postUser returns false; unexpected exceptions add their
            // message to it.
            String resultMessage = "There was an error submitting your request.";
            try {
                if (postUser(user, dialogWebUser.getUrl())) {
                    resultMessage = "Success! Username " + user.getAbr() + " was registered.";
                }
            } catch (UserAlreadyExists_Exception | InvalidUserDetails_Exception e) {
                e.printStackTrace();
                resultMessage = "Your username could not be added: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                resultMessage += " " + e.getMessage();
            }

            JOptionPane.showMessageDialog(messageParent, resultMessage, MESSAGE_TITLE, JOptionPane.INFORMATION_MESSAGE);
        } else if (opt == JOptionPane.NO_OPTION && prefCheck.isSelected()) {
            try {
                Lastval.putString(SbugsSession.getDb(), PREF_STRING, "true");
                SbugsSession.getDb().commit();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Sends name, ID, website and the name of the discipline enum constant, so the user's
     * discipline must be non-null.
     */
    private static boolean postUser(User user, String website) throws UserAlreadyExists_Exception, InvalidUserDetails_Exception {
        return USER_SERVICE.addUserWithDetails(user.getName(), user.getAbr(), website, user.getDiscipline().name());
    }

    /**
     * Trims the ID and returns null for a null or blank one before checking the client, so blank
     * input never throws. Otherwise the ID is upper-cased with UK rules before the lookup, so "
     * ab1 " becomes "AB1".
     */
    public static User lookupUser(String abr) throws UserServiceNotAvailableException {
        abr = StringUtils.stripToNull(abr);
        if (abr == null) {
            return null;
        }
        if (!hasConnection()) {
            throw new UserServiceNotAvailableException();
        }
        return USER_SERVICE.getUser(abr.toUpperCase(Locale.UK));
    }

    /**
     * Changes the remote entry only when originalAbr is registered to originalName, ignoring case,
     * so an ID held by someone else is left alone. The website is sent as null. A not-found reply
     * after a successful lookup is rethrown as IllegalStateException.
     */
    public static void updateUser(User user, String originalAbr, String originalName) throws UserAlreadyExists_Exception, InvalidUserDetails_Exception, UserServiceNotAvailableException {
        User webUser = lookupUser(originalAbr);
        if (webUser == null) {
            return;
        }
        if (!webUser.getName().equalsIgnoreCase(originalName)) {
            return;
        }
        try {
            USER_SERVICE.updateUser(originalAbr, user.getAbr(), user.getName(), null, user.getDiscipline().name());
            LOGGER.config("Web user update successful.");
        } catch (UserNotFound_Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
