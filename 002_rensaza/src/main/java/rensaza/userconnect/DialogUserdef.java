/*
 * A Swing dialog for adding or editing a person record (Userdef) and its privilege bit mask in the
 * SBdb database. The constructors build the form, then init() fills it from the edited user or
 * picks a default role for a new one. The radio-button handlers set the role description and which
 * fields are enabled. On OK, getPriv() turns the selected role and checkboxes into a mask, and the
 * OK handler checks the logged-in user's own rights. It then adds or updates the record, may also
 * update a web user register, and commits or rolls back.
 */
package rensaza.userconnect;

import com.stratadata.wjsbugs.user.InvalidUserDetails_Exception;
import com.stratadata.wjsbugs.user.UserAlreadyExists_Exception;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.xml.ws.soap.SOAPFaultException;

import rensaza.FrameRensaza;
import rensaza.SBDialog;

import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Userdef;
import model2_1.api.Discipline;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * The user field is null while adding and is set by db.addUser on a successful OK, so callers read
 * the result through getUser() after the dialog closes.
 */
public class DialogUserdef extends SBDialog {

	// user generated code
	private static final int USRNAMLEN = 40;
	/**
	 * Maximum length of the system (login) name field, enforced per keystroke by
	 * jTextFieldSysNameKeyTyped.
	 */
	private static final int LOGLEN = 35;
	/**
	 * Maximum password length, enforced per keystroke by jPasswordFieldKeyTyped.
	 */
	private static final int PASSLEN = 9;
	/**
	 * Role descriptions are HTML so that the `<br>` tags wrap them inside the fixed-width
	 * jLabelPriv; each radio handler shows one of them.
	 */
	private static final String readOnlyText = "<html>Can only read unrestricted data and save preferences</html>";
	private static final String userText = "<html>Full use of the system " + "<br>but cannot add, edit or "
			+ "<br>delete other user identities." + "<br>May be restricted from some data, and cannot"
			+ "<br>assign restrictions</html>";
	private static final String keyUserText = "<html>As <strong>user</strong>, but can assign " + "restrictions on data"
			+ "<br>to which they have access</html>";
	private static final String superUserText = "<html>Full use of the system " + "<br>and can add, edit or delete"
			+ "<br>other user identities," + "<br>and change system-wide settings</html>";
	private static final String nonUserText = "<html>Known analyst but not " + "<br>user of this system (use "
			+ "<br>for imported data)</html>";
	// end user generated code
	private final DefaultComboBoxModel modelDiscipline = new DefaultComboBoxModel(Discipline.values());
	private static final Logger LOGGER = Logger.getLogger(DialogUserdef.class.getName());
	private Userdef user;
	/**
	 * Last mask computed by getPriv(); 0 means non-user, and the OK handler treats any value above
	 * 0 as a login-capable role.
	 */
	private int priv = 0;
	/**
	 * Session database; db.getUser() is the logged-in user, whose 0x40 bit decides whether
	 * super-user-only controls and actions are allowed.
	 */
	private final SBdb db;


	/**
	 * <p>
	 * Add or edit constructor.
	 *
	 * @param parent the parent of the dialog
	 * @param modal true if the dialog is to be modal
	 * @param sbdb the SBDatabase
	 * @param user the user to edit,
	 */
	public DialogUserdef(JDialog parent, boolean modal, SBdb sbdb,
			Userdef user)  {
		// Parent must not be null, because its location is read to offset this dialog 25 pixels
		// down and right.
		super(parent, modal);
		this.user = user;
		db = sbdb;
		setLocation(parent.getLocation().x + 25, parent.getLocation().y + 25);
    // initComponents() must run before init(), because init() reads and sets the components that
    // it creates.
    initComponents();
    init();
	}

	/**
	 * <p>
	 * Add as non-user
	 *
	 * @param parent the parent of the dialog
	 * @param modal true if the dialog is to be modal
	 * @param abr the abr column in userdef
	 * @param sbdb the SBDatabase
	 * @param userName the name field in the userdef table
	 * @param discID default discipline
	 */
	public DialogUserdef(JDialog parent, boolean modal, SBdb sbdb,
			String abr, String userName, Discipline discID)  {
		// The user field stays null here, so init() takes the "adding" path and the OK handler
		// calls db.addUser.
		super(parent, modal);
		db = sbdb;
		setLocation(parent.getLocation().x + 25, parent.getLocation().y + 25);
    initComponents();

		// The abbreviation is cut to 5 characters to match the limit that jTextFieldIDKeyTyped
		// enforces on typing; for example "ABCDEFG" becomes "ABCDE".
		if (abr == null) {
			abr = "";
		} else if (abr.length() > 5) {
			abr = abr.substring(0, 5);
		}
		// The ID is set before init() on purpose: a super user adding with a non-empty ID gets
		// Non-user preselected rather than User.
		jTextFieldID.setText(abr);
    init();
		// An empty or null name falls back to the abbreviation, so the required full-name field is
		// never blank when the dialog opens.
		if (userName == null || userName.isEmpty()) {
			userName = abr;
		}
		jTextFieldName.setText(userName);
		jTextFieldSysName.setText("");
		// A null discipline leaves the combo on its default selection.
		if (discID != null) {
			jComboBoxDiscipline.setSelectedItem(discID);
		}
	}


	/**
	 * In add mode a non-super user can only create non-users, so every other role is disabled.
	 * Edit mode loads the stored values and selects the role from the stored bits. It then
	 * restricts role changes when a non-super user edits themselves or edits a non-user.
	 */
	private void init() {
		if (user == null) {							// adding
			setTitle("Person : Add");
			// The mask is 0 or 0x40, so "<= 0" simply means the logged-in user lacks the super
			// bit.
			if ((db.getUser().getPriv() & 0x40) <= 0) { // not super
				jRadioButtonSuperUser.setEnabled(false);
				jRadioButtonKeyUser.setEnabled(false);
				jRadioButtonUser.setEnabled(false);
				jRadioButtonReadOnly.setEnabled(false);
				jRadioButtonNonUser.setSelected(true);
				// Handlers are called directly with null, because setSelected does not fire action
				// events; the call sets the description and enabled fields for the chosen role.
				jRadioButtonNonUserActionPerformed(null);
			} else if (!jTextFieldID.getText().isEmpty()) {
				jRadioButtonNonUser.setSelected(true);
				jRadioButtonNonUserActionPerformed(null);
			} else {
				jRadioButtonUser.setSelected(true);
				jRadioButtonUserActionPerformed(null);
			}
		} else {									// editing
			// self is true when the logged-in user is editing their own record; some role radios
			// are then locked so they cannot change their own level.
			boolean self = (user.getUsrID() == db.getUserID());
			boolean superuser = (db.getUser().getPriv() & 0x40) > 0;
			setTitle("Person : Edit");
			jTextFieldName.setText(user.getName());
			jTextFieldSysName.setText(user.getSysName());
			jTextFieldID.setText(user.getAbr());
			jTextFieldChartColour.setBackground(user.getColour());
			// The stored password is loaded into the field; the OK handler uppercases whatever is
			// there before saving.
			jPasswordField.setText(user.getPwd());
			jComboBoxDiscipline.setSelectedItem(user.getDiscipline());
			// Bits are tested in order 0x40, 0x400, 2, 1, because the higher roles' masks also
			// contain the lower bits. For example, a key user's 1027 (0x403) has bit 2 set and
			// would otherwise be read as a plain User.
			if ((user.getPriv() & 0x40) > 0) {
				jRadioButtonSuperUser.setSelected(true);
				jRadioButtonSuperUserActionPerformed(null);
				// A super user editing themselves cannot pick a lower role, which stops them
				// removing their own super rights.
				if (self) {
					jRadioButtonUser.setEnabled(false);
					jRadioButtonNonUser.setEnabled(false);
					jRadioButtonKeyUser.setEnabled(false);
					jRadioButtonReadOnly.setEnabled(false);
				}
			} else if ((user.getPriv() & 0x400) > 0) {
				if (!superuser && self) {
					jRadioButtonSuperUser.setEnabled(false);
					jRadioButtonNonUser.setEnabled(false);
					jRadioButtonUser.setEnabled(false);
					jRadioButtonReadOnly.setEnabled(false);
					// A self-editing non-super user whose record has the discipline-only bit (4)
					// cannot change the discipline combo.
					if ((user.getPriv() & 4) > 0) {
						jComboBoxDiscipline.setEnabled(false);
					}
				}
				jRadioButtonKeyUser.setSelected(true);
				jRadioButtonKeyUserActionPerformed(null);
				// Only a super user may change the discipline-only and export checkboxes; this
				// undoes the enabling done by the handler call just above.
				if (!superuser) {
					jCheckBoxDiscOnly.setEnabled(false);
					jCheckBoxExport.setEnabled(false);
				}
			} else if ((user.getPriv() & 2) > 0) {
				if (!superuser && self) {
					jRadioButtonSuperUser.setEnabled(false);
					jRadioButtonNonUser.setEnabled(false);
					jRadioButtonKeyUser.setEnabled(false);
					jRadioButtonReadOnly.setEnabled(false);
					if ((user.getPriv() & 4) > 0) {
						jComboBoxDiscipline.setEnabled(false);
					}
				}
				jRadioButtonUser.setSelected(true);
				jRadioButtonUserActionPerformed(null);
				if (!superuser) {
					jCheckBoxDiscOnly.setEnabled(false);
					jCheckBoxExport.setEnabled(false);
				}
			} else if ((user.getPriv() & 1) > 0) {
				if (!superuser && self) {
					jRadioButtonSuperUser.setEnabled(false);
					jRadioButtonUser.setEnabled(false);
					jRadioButtonNonUser.setEnabled(false);
					jRadioButtonKeyUser.setEnabled(false);
				}
				jRadioButtonReadOnly.setSelected(true);
				jRadioButtonReadOnlyActionPerformed(null);
				if (!superuser) {
					jCheckBoxDiscOnly.setEnabled(false);
					jCheckBoxExport.setEnabled(false);
				}
			} else {
				// The stored mask has none of bits 0x40, 0x400, 2 or 1, so this person is a
				// non-user; only a super user may promote them.
				if (!superuser) {
					jRadioButtonUser.setEnabled(false);
					jRadioButtonSuperUser.setEnabled(false);
					jRadioButtonKeyUser.setEnabled(false);
					jRadioButtonReadOnly.setEnabled(false);
				}
				jRadioButtonNonUser.setSelected(true);
				jRadioButtonNonUserActionPerformed(null);
			}
			// Edit mode only: if the session cannot write, OK is disabled and its tooltip gives
			// the reason.
			if (!SBRestrictable.canWrite(db)) {
				jButtonOK.setEnabled(false);
				jButtonOK.setToolTipText(SBRestrictable.getDeniedReason(false));
			}
			// Runs after the handlers, because they only set enabled states; setPriv sets the
			// checkbox selections from the stored mask.
			setPriv();
		}
		getRootPane().setDefaultButton(jButtonOK);
	}

	/**
	 * Sets the radio and checkbox selections from user.getPriv(), testing bits in the same order
	 * as init(). Selecting a radio here does not call its handler, so the handlers' enabled states
	 * from init() remain. Export starts checked (see initComponents), so it is unchecked only when
	 * the 0x4000 bit is set.
	 */
	private void setPriv() {
		if ((user.getPriv() & 0x40) > 0) {
			jRadioButtonSuperUser.setSelected(true);
		} else if ((user.getPriv() & 0x400) > 0) {
			jRadioButtonKeyUser.setSelected(true);
		} else if ((user.getPriv() & 2) > 0) {
			jRadioButtonUser.setSelected(true);
			if ((user.getPriv() & 4) > 0) {
				jCheckBoxDiscOnly.setSelected(true);
			}
			if ((user.getPriv() & 0x4000) > 0) {
				jCheckBoxExport.setSelected(false);
			}
		} else if ((user.getPriv() & 1) > 0) {
			jRadioButtonReadOnly.setSelected(true);
			if ((user.getPriv() & 0x4000) > 0) {
				jCheckBoxExport.setSelected(false);
			}
		} else {
			jRadioButtonNonUser.setSelected(true);
		}
	}

	/**
	 * Builds the mask from the form. Super user = 1091 (0x443) and key user = 1027 (0x403), both
	 * fixed, so their checkboxes are ignored. User = 3 plus 4 for discipline-only and 0x4000 when
	 * export is unchecked. Read only = 1 plus 0x4000 when export is unchecked. Non-user = 0.
	 * Example: User with discipline-only checked and export unchecked gives 3 | 4 | 0x4000 =
	 * 16391.
	 */
	private int getPriv() {
		// The shared field is reset so that a Non-user selection (no branch taken) yields 0 rather
		// than a previous value.
		priv = 0;
		if (jRadioButtonSuperUser.isSelected()) {
			priv = 1091;
		} else if (jRadioButtonUser.isSelected()) {
			priv = 3;
			if (jCheckBoxDiscOnly.isSelected()) {
				priv |= 4;
			}
			if (!jCheckBoxExport.isSelected()) {
				priv |= 0x4000;
			}
		} else if (jRadioButtonKeyUser.isSelected()) {
			priv = 1027;
		} else if (jRadioButtonReadOnly.isSelected()) {
			priv = 1;
			if (!jCheckBoxExport.isSelected()) {
				priv |= 0x4000;
			}
		}
		// The CONFIG-level log lines only report how Userdef interprets the new mask; they have no
		// effect on the result.
		LOGGER.log(Level.CONFIG, "PRIVILEGES FOR USER: {0}", user);
		LOGGER.log(Level.CONFIG, "    Can read data : {0}", Userdef.canReadData(priv));
		LOGGER.log(Level.CONFIG, "    Standard User : {0}", Userdef.isStandardUser(priv));
		LOGGER.log(Level.CONFIG, "    Key User : {0}", Userdef.isKeyUser(priv));
		LOGGER.log(Level.CONFIG, "    Super User : {0}", Userdef.isSuperUser(priv));
		LOGGER.log(Level.CONFIG, "    Discipline restricted : {0}", Userdef.isDisciplineRestricted(priv));
		LOGGER.log(Level.CONFIG, "    Disallow export data : {0}", !Userdef.canExportData(priv));

		return priv;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

		// Creates every component before any layout refers to it; the role radios are added to
		// buttonGroupPriv below so only one can be selected.
		buttonGroupPriv = new ButtonGroup();
		jPanelName = new JPanel();
		jLabel1 = new JLabel();
		jTextFieldName = new JTextField();
		jTextFieldID = new JTextField();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jComboBoxDiscipline = new JComboBox();
		jPasswordField = new JPasswordField();
		jLabel5 = new JLabel();
		jButtonColour = new JButton();
		jLabel6 = new JLabel();
		jTextFieldChartColour = new JTextField();
		jCheckBoxDiscOnly = new JCheckBox();
		jCheckBoxExport = new JCheckBox();
		jPanelUserDetails = new JPanel();
		jLabel4 = new JLabel();
		jTextFieldSysName = new JTextField();
		jButtonCancel = new JButton();
		jButtonHelp = new JButton();
		jButtonOK = new JButton();
		jPanel1 = new JPanel();
		jRadioButtonUser = new JRadioButton();
		jRadioButtonSuperUser = new JRadioButton();
		jRadioButtonNonUser = new JRadioButton();
		jLabelPriv = new JLabel();
		jRadioButtonKeyUser = new JRadioButton();
		jRadioButtonReadOnly = new JRadioButton();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);

		// "Details" panel: name, ID, password, discipline, the two restriction checkboxes and the
		// chart colour.
		jPanelName.setBorder(BorderFactory.createTitledBorder(null, "Details", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(51, 102, 204))); // NOI18N

		jLabel1.setText("Full name:");

		jTextFieldName.setToolTipText("First name, initials and Family name");
		// Each text field routes typed keys to a handler that caps its length and beeps when a key
		// is refused.
		jTextFieldName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				jTextFieldNameKeyTyped(evt);
			}
		});

		jTextFieldID.setToolTipText("User initials. Needs to be unique within StrataBugs");
		jTextFieldID.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				jTextFieldIDKeyTyped(evt);
			}
		});

		jLabel2.setText("StrataBugs ID:");

		jLabel3.setText("Default discipline:");

		jComboBoxDiscipline.setModel(modelDiscipline);

		jPasswordField.setToolTipText("Only for non-Oracle databases");
		jPasswordField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				jPasswordFieldKeyTyped(evt);
			}
		});

		jLabel5.setText("Password:");

		jButtonColour.setText("...");
		jButtonColour.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonColourActionPerformed(evt);
			}
		});

		jLabel6.setText("Chart colour:");

		// The colour swatch is not editable; its background is the stored colour value, changed
		// only through jButtonColour.
		jTextFieldChartColour.setEditable(false);
		// A new person keeps black unless a colour is picked, since init() only overrides this
		// when editing.
		jTextFieldChartColour.setBackground(new Color(0, 0, 0));
		jTextFieldChartColour.setToolTipText("Colour displayed on multi-analyst sample charts");

		jCheckBoxDiscOnly.setText("Restricted to add/edit data within discipline only");
		jCheckBoxDiscOnly.setHorizontalTextPosition(SwingConstants.LEADING);

		// Export defaults to allowed, so getPriv() adds the 0x4000 bit only when someone unchecks
		// it.
		jCheckBoxExport.setSelected(true);
		jCheckBoxExport.setText("Can export data");

		GroupLayout jPanelNameLayout = new GroupLayout(jPanelName);
		jPanelName.setLayout(jPanelNameLayout);
		jPanelNameLayout.setHorizontalGroup(
			jPanelNameLayout.createParallelGroup(GroupLayout.LEADING)
			.add(jPanelNameLayout.createSequentialGroup()
				.addContainerGap()
				.add(jPanelNameLayout.createParallelGroup(GroupLayout.LEADING)
					.add(jPanelNameLayout.createSequentialGroup()
						.add(13, 13, 13)
						.add(jPanelNameLayout.createParallelGroup(GroupLayout.TRAILING)
							.add(jLabel2)
							.add(jLabel1))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jPanelNameLayout.createParallelGroup(GroupLayout.LEADING)
							.add(2, jTextFieldName)
							.add(jTextFieldID, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)))
					.add(jPanelNameLayout.createSequentialGroup()
						.add(jLabel3)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jComboBoxDiscipline, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.add(jCheckBoxDiscOnly, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(jPanelNameLayout.createSequentialGroup()
						.add(jPanelNameLayout.createParallelGroup(GroupLayout.LEADING)
							.add(jCheckBoxExport)
							.add(jPanelNameLayout.createSequentialGroup()
								.add(34, 34, 34)
								.add(jLabel5)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jPasswordField, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE))
							.add(jPanelNameLayout.createParallelGroup(GroupLayout.LEADING)
								.add(jPanelNameLayout.createSequentialGroup()
									.add(jLabel6)
									.add(71, 71, 71))
								.add(2, jPanelNameLayout.createSequentialGroup()
									.add(jTextFieldChartColour, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(jButtonColour, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))))
						.add(0, 0, Short.MAX_VALUE)))
				.addContainerGap())
		);
		jPanelNameLayout.setVerticalGroup(
			jPanelNameLayout.createParallelGroup(GroupLayout.LEADING)
			.add(jPanelNameLayout.createSequentialGroup()
				.add(jPanelNameLayout.createParallelGroup(GroupLayout.BASELINE)
					.add(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jLabel1))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanelNameLayout.createParallelGroup(GroupLayout.BASELINE)
					.add(jTextFieldID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jLabel2))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanelNameLayout.createParallelGroup(GroupLayout.BASELINE)
					.add(jPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jLabel5))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanelNameLayout.createParallelGroup(GroupLayout.BASELINE)
					.add(jComboBoxDiscipline, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jLabel3))
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jCheckBoxDiscOnly)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jCheckBoxExport)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanelNameLayout.createParallelGroup(GroupLayout.BASELINE)
					.add(jButtonColour)
					.add(jLabel6)
					.add(jTextFieldChartColour, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// "Database login" panel holding only the optional system name.
		jPanelUserDetails.setBorder(BorderFactory.createTitledBorder(null, "Database login", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(51, 102, 204))); // NOI18N

		jLabel4.setText("System name (optional):");

		jTextFieldSysName.setToolTipText("Leave blank if a separate user ID is not required for database login.");
		jTextFieldSysName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				jTextFieldSysNameKeyTyped(evt);
			}
		});

		GroupLayout jPanelUserDetailsLayout = new GroupLayout(jPanelUserDetails);
		jPanelUserDetails.setLayout(jPanelUserDetailsLayout);
		jPanelUserDetailsLayout.setHorizontalGroup(
			jPanelUserDetailsLayout.createParallelGroup(GroupLayout.LEADING)
			.add(jPanelUserDetailsLayout.createSequentialGroup()
				.addContainerGap()
				.add(jPanelUserDetailsLayout.createParallelGroup(GroupLayout.LEADING)
					.add(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(2, jTextFieldSysName))
				.addContainerGap())
		);
		jPanelUserDetailsLayout.setVerticalGroup(
			jPanelUserDetailsLayout.createParallelGroup(GroupLayout.LEADING)
			.add(jPanelUserDetailsLayout.createSequentialGroup()
				.addContainerGap()
				.add(jLabel4)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jTextFieldSysName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Privileges", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(51, 102, 204))); // NOI18N

		buttonGroupPriv.add(jRadioButtonUser);
		jRadioButtonUser.setText("User");
		jRadioButtonUser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonUserActionPerformed(evt);
			}
		});

		buttonGroupPriv.add(jRadioButtonSuperUser);
		jRadioButtonSuperUser.setText("Super user");
		jRadioButtonSuperUser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonSuperUserActionPerformed(evt);
			}
		});

		buttonGroupPriv.add(jRadioButtonNonUser);
		jRadioButtonNonUser.setText("Non-user");
		jRadioButtonNonUser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonNonUserActionPerformed(evt);
			}
		});

		jLabelPriv.setForeground(new Color(51, 102, 204));
		// The placeholder text is always replaced, because every path through init() calls one of
		// the radio handlers.
		jLabelPriv.setText("jLabel7");

		buttonGroupPriv.add(jRadioButtonKeyUser);
		jRadioButtonKeyUser.setText("Key user");
		jRadioButtonKeyUser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonKeyUserActionPerformed(evt);
			}
		});

		buttonGroupPriv.add(jRadioButtonReadOnly);
		jRadioButtonReadOnly.setText("Read only");
		jRadioButtonReadOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonReadOnlyActionPerformed(evt);
			}
		});

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
			.add(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
					.add(jRadioButtonNonUser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(jRadioButtonReadOnly, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(jRadioButtonKeyUser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(jRadioButtonUser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(jRadioButtonSuperUser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(jLabelPriv, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);
		// All five role radios get the same width, and the same height below, so they line up as
		// one column.
		jPanel1Layout.linkSize(new Component[] {jRadioButtonKeyUser, jRadioButtonNonUser, jRadioButtonReadOnly, jRadioButtonSuperUser, jRadioButtonUser}, GroupLayout.HORIZONTAL);

		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
			.add(jPanel1Layout.createSequentialGroup()
				.add(3, 3, 3)
				.add(jRadioButtonSuperUser)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jRadioButtonKeyUser)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jRadioButtonUser)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jRadioButtonReadOnly)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jRadioButtonNonUser)
				.add(0, 0, Short.MAX_VALUE))
			.add(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.add(jLabelPriv, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		jPanel1Layout.linkSize(new Component[] {jRadioButtonKeyUser, jRadioButtonNonUser, jRadioButtonReadOnly, jRadioButtonSuperUser, jRadioButtonUser}, GroupLayout.VERTICAL);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(jPanelUserDetails, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(layout.createSequentialGroup()
						.add(layout.createParallelGroup(GroupLayout.TRAILING, false)
							.add(1, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(1, jPanelName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.add(0, 0, Short.MAX_VALUE))
					.add(2, layout.createSequentialGroup()
						.add(0, 0, Short.MAX_VALUE)
						.add(jButtonOK)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jButtonHelp)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jButtonCancel)))
				.addContainerGap())
		);
		// OK, Help and Cancel share one width.
		layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(2, layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanelName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanelUserDetails, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jButtonCancel)
					.add(jButtonHelp)
					.add(jButtonOK))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// pack() sizes the dialog to the layout; together with setResizable(false) this fixes the
		// dialog size.
		pack();
	}// </editor-fold>//GEN-END:initComponents

private void jButtonColourActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonColourActionPerformed
	// showDialog returns null when the chooser is cancelled, so the current colour is kept in that
	// case.
	final Color colour = JColorChooser.showDialog(this, "Colour : Select",
			jTextFieldChartColour.getBackground());
	if (colour != null) {
		jTextFieldChartColour.setBackground(colour);
	}
}//GEN-LAST:event_jButtonColourActionPerformed

/**
 * The checks run in order (ID, name, discipline, login details, caller's rights, duplicate ID) and
 * each failure returns early with the dialog still open. Only a successful commit calls setOK().
 * SQL and SBException failures roll back; a RuntimeException only shows the error.
 */
private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
	// The ID is trimmed before the empty check; "  " counts as empty.
	final String usrID = jTextFieldID.getText().trim();
	if (usrID.length() == 0) {
		javax.swing.JOptionPane.showMessageDialog(this, "Enter a user ID",
				getTitle(), javax.swing.JOptionPane.WARNING_MESSAGE);
		jTextFieldID.requestFocusInWindow();
		return;
	}
	// Only an empty string is rejected; unlike the ID, the name is not trimmed.
	final String name = jTextFieldName.getText();
	if (name.length() == 0) {
		javax.swing.JOptionPane.showMessageDialog(this, "Enter full name",
				getTitle(), javax.swing.JOptionPane.WARNING_MESSAGE);
		jTextFieldName.requestFocusInWindow();
		return;
	}
	final Discipline disc = (Discipline) jComboBoxDiscipline.getSelectedItem();
	if (disc == null) {
		javax.swing.JOptionPane.showMessageDialog(this, "Select a default discipline",
				getTitle(), javax.swing.JOptionPane.WARNING_MESSAGE);
		return;
	}
	// Computed before the password check, because only login-capable roles (priv > 0) need a
	// password or system name.
	priv = getPriv();
	final Color colour = jTextFieldChartColour.getBackground();
	final String sysName = jTextFieldSysName.getText();
	// The characters are copied into a String one at a time and then uppercased, so the stored
	// password is always upper case.
	final char[] pass = jPasswordField.getPassword();
	String pwd = "";
	for (int i = 0; i < pass.length; i++) {
		pwd += pass[i];
	}
	pwd = pwd.toUpperCase();
	// A non-user (priv 0) may have neither a password nor a system name; any other role needs at
	// least one of them.
	if (priv > 0 && sysName.length() == 0 && pwd.length() == 0) {
		javax.swing.JOptionPane.showMessageDialog(this,
				"Enter a password or system name",
				getTitle(),
				javax.swing.JOptionPane.WARNING_MESSAGE);
		jPasswordField.requestFocusInWindow();
		return;
	}

	try {
		// Extra rules for a caller without the super bit: the first branch covers adding, or
		// editing someone else; the else-if covers editing themselves.
		if ((db.getUser().getPriv() & 0x40) == 0) {
			if ((user != null && user.getUsrID() != db.getUserID()) || user == null) {
				// Only non-users may be touched. The check fails if the new mask is above 0, or if
				// the edited record already has a role.
				if (priv > 0 || user != null && user.getPriv() > 0) {
					javax.swing.JOptionPane.showMessageDialog(this,
							"You are not a super user: you can only add or edit details of non-users.",
							getTitle(),
							javax.swing.JOptionPane.ERROR_MESSAGE);
					return;
				}
			} else if (user != null
					&& user.getUsrID() == db.getUserID()
					&& (user.getPriv() & 4) > 0
					&& (priv & 4) == 0) {
				// A self-editing non-super user cannot clear their own discipline-only bit; the
				// checkbox is reselected to show the stored state.
				javax.swing.JOptionPane.showMessageDialog(this,
						"You are not a super user: you cannot reset your discipline restriction.",
						getTitle(),
						javax.swing.JOptionPane.ERROR_MESSAGE);
				jCheckBoxDiscOnly.setSelected(true);
				return;
			}
			// Outside the if/else, but it matches only a self-edit: a non-super user cannot lift
			// their own export restriction (bit 0x4000).
			if (user != null
					&& user.getUsrID() == db.getUserID()
					&& (user.getPriv() & 0x4000) > 0
					&& (priv & 0x4000) == 0) {
				javax.swing.JOptionPane.showMessageDialog(this,
						"You are not a super user: you cannot reset your export restriction.",
						getTitle(),
						javax.swing.JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		if (user == null) {
			// The duplicate check covers adding only: any existing record with the ID, user or
			// non-user, blocks the add.
			if (db.getUser(usrID) != null) {
				javax.swing.JOptionPane.showMessageDialog(this,
						"A user or analyst with ID: " + usrID + " already exists.",
						getTitle(),
						javax.swing.JOptionPane.ERROR_MESSAGE);
				return;
			}
			user = db.addUser(usrID, name, sysName, disc, colour, pwd, priv);
		} else {
			// The old abbreviation and name are captured before update() replaces them; the web
			// register lookup uses them to find the existing entry.
			final String originalAbr = user.getAbr();
			final String originalName = user.getName();
			user.update(usrID, name, sysName, disc, colour, pwd, priv);
			// The web register is updated only for login-capable roles, and only when the session
			// has the web service enabled.
			if (priv > 0 && SbugsSession.getSession().useWjsbugs()) {

				try {
				WebUserUtils.updateUser(user, originalAbr, originalName);
				} catch (UserAlreadyExists_Exception ex) {
					int opt = javax.swing.JOptionPane.showConfirmDialog(this,
							"User register could not be updated:\nA user or analyst with ID: " + usrID
									+ " already exists.\nContinue and change StrataBugs ID anyway?",
							getTitle(),
							JOptionPane.YES_NO_OPTION
					);
					// JOptionPane.OK_OPTION and YES_OPTION are both 0, so "Yes" continues to the
					// commit and "No" returns before committing.
					if (opt != JOptionPane.OK_OPTION) {
						return;
					}
				} catch (InvalidUserDetails_Exception ex) {
					int opt = javax.swing.JOptionPane.showConfirmDialog(this,
							"User register could not be updated because the new details were not valid:\n"
							+ ex.getMessage() + "\nContinue and change details anyway?",
							getTitle(),
							JOptionPane.YES_NO_OPTION
					);
					if (opt != JOptionPane.OK_OPTION) {
						return;
					}
				} catch (UserServiceNotAvailableException notAvailableException) {
					javax.swing.JOptionPane.showMessageDialog(this, notAvailableException.getMessage(), "Web Services Not Available", JOptionPane.ERROR_MESSAGE);
					// If the service cannot be reached, it is turned off for the session and the
					// local change is still committed.
					SbugsSession.getSession().disableWjsbugs();
				} catch (SOAPFaultException ex) {
					ex.printStackTrace();

					String message = ex.getMessage();
					// The text from "while invoking" onward is dropped from the SOAP fault message
					// before it is shown.
					if (message.contains("while invoking")) {
						message = message.substring(0, message.indexOf("while invoking"));
					}
					javax.swing.JOptionPane.showMessageDialog(this, "There was an error updating the online user register: " + message, "Web User Update", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		// The database change is committed only after all checks and the optional web update;
		// setOK() then marks the dialog as accepted.
		db.commit();
		setOK();
	} catch (SQLException sql) {
		// Database and application errors roll back the uncommitted add or update before the error
		// is shown.
		db.doRollback();
		FrameRensaza.showStackError("SQL Error", sql, db);
	} catch (SBException sbe) {
		db.doRollback();
		StackError.showStackError("Error", sbe);
	} catch (RuntimeException re) {
		// Runtime errors are shown without a rollback.
		StackError.showStackError("", re);
	}
}//GEN-LAST:event_jButtonOKActionPerformed

private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
	dispose();
}//GEN-LAST:event_jButtonCancelActionPerformed

private void jPasswordFieldKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jPasswordFieldKeyTyped
	// The shared helper decides whether the key would exceed the limit; a true result only adds a
	// beep here.
	if (SB.lenField(jPasswordField, PASSLEN, evt)) {
		getToolkit().beep();
	}
}//GEN-LAST:event_jPasswordFieldKeyTyped

private void jTextFieldSysNameKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldSysNameKeyTyped
	// The system name uses the upper-case variant of the helper, with the LOGLEN limit.
	if (SB.uCaseField(jTextFieldSysName, LOGLEN, evt)) {
		getToolkit().beep();
	}
}//GEN-LAST:event_jTextFieldSysNameKeyTyped

private void jTextFieldIDKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldIDKeyTyped
	// The ID limit of 5 is written inline; it matches the truncation in the non-user constructor.
	if (SB.uCaseField(jTextFieldID, 5, evt)) {
		getToolkit().beep();
	}
}//GEN-LAST:event_jTextFieldIDKeyTyped

private void jTextFieldNameKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldNameKeyTyped
	if (SB.lenField(jTextFieldName, USRNAMLEN, evt)) {
		getToolkit().beep();
	}
}//GEN-LAST:event_jTextFieldNameKeyTyped

private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
	// Opens the help page for this dialog through the main frame.
	FrameRensaza.openHelp("dialoguserdef.html");
}//GEN-LAST:event_jButtonHelpActionPerformed

/**
 * Each role handler shows that role's description and sets which inputs apply. User enables both
 * checkboxes; Read only enables only export. Super, Key and Non-user disable both, since getPriv
 * ignores the checkboxes for those roles.
 */
private void jRadioButtonUserActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonUserActionPerformed
	jLabelPriv.setText(userText);
	jTextFieldSysName.setEnabled(true);
	jPasswordField.setEnabled(true);
	jCheckBoxDiscOnly.setEnabled(true);
	jCheckBoxExport.setEnabled(true);
}//GEN-LAST:event_jRadioButtonUserActionPerformed

private void jRadioButtonSuperUserActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonSuperUserActionPerformed
	jLabelPriv.setText(superUserText);
	jTextFieldSysName.setEnabled(true);
	jPasswordField.setEnabled(true);
	jCheckBoxDiscOnly.setEnabled(false);
	jCheckBoxExport.setEnabled(false);
}//GEN-LAST:event_jRadioButtonSuperUserActionPerformed

private void jRadioButtonNonUserActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonNonUserActionPerformed
	jLabelPriv.setText(nonUserText);
	// A non-user has no login, so the system name and password fields are disabled; getPriv gives
	// 0, and the OK handler then skips the login-details check.
	jTextFieldSysName.setEnabled(false);
	jPasswordField.setEnabled(false);
	jCheckBoxDiscOnly.setEnabled(false);
	jCheckBoxExport.setEnabled(false);
}//GEN-LAST:event_jRadioButtonNonUserActionPerformed

private void jRadioButtonKeyUserActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonKeyUserActionPerformed
	jLabelPriv.setText(keyUserText);
	jTextFieldSysName.setEnabled(true);
	jPasswordField.setEnabled(true);
	jCheckBoxDiscOnly.setEnabled(false);
	jCheckBoxExport.setEnabled(false);
}//GEN-LAST:event_jRadioButtonKeyUserActionPerformed

private void jRadioButtonReadOnlyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonReadOnlyActionPerformed
	jLabelPriv.setText(readOnlyText);
	jTextFieldSysName.setEnabled(true);
	jPasswordField.setEnabled(true);
	jCheckBoxDiscOnly.setEnabled(false);
	jCheckBoxExport.setEnabled(true);
}//GEN-LAST:event_jRadioButtonReadOnlyActionPerformed

	/**
	 * Get the user.
	 *
	 * @return the user
	 */
	public Userdef getUser() {
		// Null after the add-mode dialog is cancelled; after a successful add it is the record
		// returned by db.addUser.
		return user;
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroupPriv;
    private JButton jButtonCancel;
    private JButton jButtonColour;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxDiscOnly;
    private JCheckBox jCheckBoxExport;
    private JComboBox jComboBoxDiscipline;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabelPriv;
    private JPanel jPanel1;
    private JPanel jPanelName;
    private JPanel jPanelUserDetails;
    private JPasswordField jPasswordField;
    private JRadioButton jRadioButtonKeyUser;
    private JRadioButton jRadioButtonNonUser;
    private JRadioButton jRadioButtonReadOnly;
    private JRadioButton jRadioButtonSuperUser;
    private JRadioButton jRadioButtonUser;
    private JTextField jTextFieldChartColour;
    private JTextField jTextFieldID;
    private JTextField jTextFieldName;
    private JTextField jTextFieldSysName;
    // End of variables declaration//GEN-END:variables
}
