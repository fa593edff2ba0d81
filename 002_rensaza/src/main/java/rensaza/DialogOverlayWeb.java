/*
 * Collects the choices for serving an overlay. At construction it finds this computer's address
 * and loads the last port used. Start then copies the port, text size and sound choice into fields
 * that the caller reads. Only the port is stored in the database, so the text size and sound
 * choice go back to 16 and off each time. Cancel or closing leaves isOk false.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.SQLException;
import java.util.Collections;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import model2_1.Lastval;
import model2_1.Overlay;
import model2_1.SBdb;

/**
 * Settings of the overlay web server, which serves an overlay to a browser (e.g. on a tablet): the
 * port (kept in LASTVAL "OVLWEBPORT"), the text size of the page and whether counts make a sound.
 * After OK isOk is set and myIp holds the address the server is reached at (this computer's
 * network address, or its loopback address when it has none).
 */
public class DialogOverlayWeb extends SBDialog {

    /**
     * Port used when none was stored, or when reading the stored one fails.
     */
    static final int DEFAULT_PORT = 8080;
    /**
     * The caller should read this and the three fields below only when isOk is true; until Start
     * they hold 0 and false.
     */
    boolean isOk = false;
    int portNo;
    int textSize;
    boolean useSounds;
    /**
     * Computed once as the dialog is built, before the constructor body uses it in the address
     * label.
     */
    final String myIp = networkAddress();
    private final SBdb db;
    /**
     * The spinner offers ports from 1024 to 65535 only.
     */
    private final JSpinner jSpinnerPort = new JSpinner(new SpinnerNumberModel(DEFAULT_PORT, 1024, 65535, 1));
    private final JSpinner jSpinnerTextSize = new JSpinner(new SpinnerNumberModel(16, 6, 72, 1));
    private final JCheckBox jCheckBoxSounds = new JCheckBox("Play a sound for each count");

    public DialogOverlayWeb(Frame parent, boolean modal, SBdb db, Overlay overlay) {
        super(parent, modal);
        this.db = db;
        setTitle("Overlay Web Server : " + overlay);
        try {
            // The stored value is clamped into the spinner's range because setting a spinner value
            // does not check its bounds: a stored 80 shows as 1024. If the read fails, the error
            // is shown and the spinner keeps 8080.
            jSpinnerPort.setValue(Math.min(65535, Math.max(1024, Lastval.getInt(db, "OVLWEBPORT", DEFAULT_PORT))));
        } catch (SQLException e) {
            FrameRensaza.showStackError("SQL Error", e, db);
        }
        // The label shows the address without the port.
        JLabel jLabelAddress = new JLabel("Address: http://" + myIp);
        JLabel jLabelPort = new JLabel("Port:");
        JLabel jLabelTextSize = new JLabel("Text size:");
        JButton jButtonOK = new JButton("Start");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(evt -> start());
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelAddress)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelPort)
                                .addComponent(jLabelTextSize))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jSpinnerPort)
                                .addComponent(jSpinnerTextSize)))
                .addComponent(jCheckBoxSounds)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabelAddress)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelPort)
                        .addComponent(jSpinnerPort))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTextSize)
                        .addComponent(jSpinnerTextSize))
                .addComponent(jCheckBoxSounds)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    private void start() {
        portNo = (Integer) jSpinnerPort.getValue();
        textSize = (Integer) jSpinnerTextSize.getValue();
        useSounds = jCheckBoxSounds.isSelected();
        try {
            // The port is saved and committed before the caller starts the server; a failure here
            // is reported but does not stop the start, since isOk is still set below.
            Lastval.putInt(db, "OVLWEBPORT", portNo);
            db.commit();
        } catch (SQLException e) {
            FrameRensaza.showStackError("SQL Error", e, db);
        }
        isOk = true;
        setOK();
    }

    /** This computer's first IPv4 address that is not a loopback one, as a tablet reaches it. */
    private static String networkAddress() {
        try {
            // Interfaces and their addresses are taken in the order the system lists them and the
            // first match wins, so a computer with several networks may show any one of them.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // no network: the loopback address below
        }
        // Reached when no non-loopback IPv4 address exists or the interfaces cannot be listed; the
        // page is then reachable only from this computer.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
