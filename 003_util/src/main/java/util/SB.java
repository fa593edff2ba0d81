package util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.JTextComponent;
import javax.swing.event.InternalFrameEvent;

/**
 * Shared static helpers: SQL literals, number and depth formatting, key filters for text fields,
 * window placement, XML text and the encoding of stored preference secrets.
 */
public class SB {

    /** Date format for dates shown and typed in the program. */
    public static final SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");

    /** Offset between cascaded internal frames. */
    private static final int CASCADE_STEP = 24;

    private SB() {
    }

    // ---------------------------------------------------------------- SQL literals

    /**
     * The string as an SQL literal, quotes doubled; null gives NULL.
     */
    public static String DBString(String s) {
        // "O'Brien" becomes 'O''Brien'.
        return s == null ? "NULL" : "'" + s.replace("'", "''") + "'";
    }

    public static String DBChar(char c) {
        // The quote is doubled inside the literal.
        return c == '\'' ? "''''" : "'" + c + "'";
    }

    /**
     * Reads a decimal column; with useString the value is read as text and converted (for drivers
     * that return decimals inexactly). A null or blank value gives null.
     */
    public static BigDecimal getBigDecimal(ResultSet rs, String column, boolean useString) throws SQLException {
        if (!useString) {
            return rs.getBigDecimal(column);
        }
        String s = rs.getString(column);
        // Text that is not a number throws NumberFormatException.
        return s == null || s.trim().isEmpty() ? null : new BigDecimal(s.trim());
    }

    // ---------------------------------------------------------------- numbers

    /**
     * Rounds half up to the given number of decimal places.
     */
    public static double round(double value, int places) {
        // NaN and infinities are returned as they are, because BigDecimal cannot hold them.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // valueOf uses the shortest decimal form of the double, so 2.675 rounds to 2.68. Negative
        // places round to tens and above: (1234, -2) gives 1200.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static double roundToSignificantFigures(double value, int figures) {
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // magnitude is the number of digits before the point. For 123.4 it is 3, so 2 figures
        // gives round(123.4, -1) = 120; for 0.0456 it is -1, so 2 figures gives 0.046.
        int magnitude = (int) Math.ceil(Math.log10(Math.abs(value)));
        return round(value, figures - magnitude);
    }

    /**
     * The value with exactly the given decimals, '.' as separator and no grouping, e.g. 2.5 with
     * 2 decimals gives "2.50".
     */
    public static String floatString(double value, int decimals) {
        // US symbols keep '.' as the separator in every default locale. The pattern "0" keeps at
        // least one integer digit and adds no grouping, so 0.5 gives "0.5".
        DecimalFormat f = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        f.setMinimumFractionDigits(decimals);
        f.setMaximumFractionDigits(decimals);
        // DecimalFormat would otherwise round HALF_EVEN.
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f.format(value);
    }

    /**
     * A depth stored in metres, shown in the given units.
     */
    public static String getDepthString(double depth, char units, int decimals) {
        // 3.048 m in 'F' with 1 decimal gives "10.0".
        return floatString(DepthUtils.convFromM(depth, units), decimals);
    }

    /**
     * As above, shown as an elevation for outcrop sections.
     */
    public static String getDepthString(double depth, char units, int decimals, char sectionType) {
        return floatString(DepthUtils.convFromM(depth, units, sectionType), decimals);
    }

    /**
     * An age in Ma in the given format, to two decimals.
     */
    public static float getAgeFloat(double ageMa, AgeFormat format) {
        // Rounding is done in double before narrowing to float.
        return (float) round(ageMa * format.getMultiplier(), 2);
    }

    /**
     * Throws when the ranges [top1, base1] and [top2, base2] overlap by more than an end point.
     */
    public static void checkOverlap(int top1, int base1, int top2, int base2) throws SBException {
        // Shared end points pass: 0-10 and 10-20 do not throw.
        if (top1 < base2 && top2 < base1) {
            throw new SBException("Interval " + top1 + "-" + base1 + " overlaps " + top2 + "-" + base2);
        }
    }

    /**
     * Null-safe equality.
     */
    public static boolean equal(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    /**
     * Equal text with equal attributes over the same runs.
     */
    public static boolean equal(AttributedString s1, AttributedString s2) {
        // Two nulls are equal; a single null is not.
        if (s1 == null || s2 == null) {
            return s1 == s2;
        }
        AttributedCharacterIterator i1 = s1.getIterator();
        AttributedCharacterIterator i2 = s2.getIterator();
        // The lengths are compared first, so the loop below only needs to watch the first iterator
        // for DONE.
        if (i1.getEndIndex() - i1.getBeginIndex() != i2.getEndIndex() - i2.getBeginIndex()) {
            return false;
        }
        for (char c1 = i1.first(), c2 = i2.first(); c1 != AttributedCharacterIterator.DONE; c1 = i1.next(), c2 = i2.next()) {
            // Attributes are compared char by char, so runs split at different places but holding
            // the same attributes still count as equal.
            Map<AttributedCharacterIterator.Attribute, Object> a1 = i1.getAttributes();
            if (c1 != c2 || !a1.equals(i2.getAttributes())) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- text

    /**
     * Characters that can't stand in a file name are replaced by '_'.
     */
    public static String makeFileName(String name) {
        // Trims first: " a/b:c " gives "a_b_c". A null name throws.
        return name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    public static String getXMLIndent(int indent) {
        // An indent of 3 gives three spaces. An indent of 0 or less returns "" directly, since
        // "%0s" or a minus sign would be read as a format flag.
        return indent > 0 ? String.format("%" + indent + "s", "") : "";
    }

    /**
     * Text escaped for an XML element or attribute; null gives "".
     */
    public static String getXMLstring(String s) {
        if (s == null) {
            return "";
        }
        // '&' is replaced first, so the entities added afterwards are not escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Reversibly encodes (encrypt true) or decodes a text with the key, for secrets kept in user
     * preferences. The UTF-8 bytes are combined with the key bytes and a running value, and
     * written as hexadecimal. Encoding null gives ""; decoding null gives null.
     */
    public static String crypt(boolean encrypt, String key, String text) {
        if (text == null) {
            return encrypt ? "" : null;
        }
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] in;
        if (encrypt) {
            in = text.getBytes(StandardCharsets.UTF_8);
        } else {
            in = new byte[text.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
        }
        byte[] out = new byte[in.length];
        // The chain starts at the key length and then carries the previous encoded byte, so each
        // mask depends on all earlier bytes.
        int chain = k.length;
        for (int i = 0; i < in.length; i++) {
            // Key bytes are signed; & 0xFF brings the sum into 0..255, so key byte -61 with chain
            // 200 gives mask 139.
            int mask = (k[i % k.length] + chain) & 0xFF;
            out[i] = (byte) (in[i] ^ mask);
            // Both directions feed the encoded byte into the chain (out when encoding, in when
            // decoding), which is what lets decoding invert encoding.
            chain = (encrypt ? out[i] : in[i]) & 0xFF;
        }
        if (!encrypt) {
            // A wrong key gives garbled text rather than an exception.
            return new String(out, StandardCharsets.UTF_8);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : out) {
            // Each byte becomes two lowercase hex digits, so a 3-byte UTF-8 text gives 6
            // characters.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- key filters

    /**
     * Stops a typed character that would make the text longer than len. Returns true when the
     * key was refused (the caller beeps).
     */
    public static boolean lenField(JTextComponent field, int len, KeyEvent evt) {
        char c = evt.getKeyChar();
        // Control chars such as backspace, delete and enter, and undefined key chars, pass
        // untouched so editing keys keep working.
        if (Character.isISOControl(c) || c == KeyEvent.CHAR_UNDEFINED) {
            return false;
        }
        // Typing over a selection counts as a replacement: with "abcd", "bc" selected and len 3,
        // the result length is 3 and the key is allowed.
        if (resultLength(field) > len) {
            evt.consume();
            return true;
        }
        return false;
    }

    /**
     * As lenField, with letters typed in upper case.
     */
    public static boolean uCaseField(JTextComponent field, int len, KeyEvent evt) {
        // The event's char is changed in place, so the field inserts the upper-case letter.
        evt.setKeyChar(Character.toUpperCase(evt.getKeyChar()));
        return lenField(field, len, evt);
    }

    /**
     * Lets through only what keeps the text a number of at most len characters: digits, one
     * decimal point, and a leading minus sign when negative values are allowed.
     */
    public static boolean floatFieldVal(JTextComponent field, int len, KeyEvent evt, boolean allowNegative) {
        return numberFieldVal(field, len, evt, allowNegative, true);
    }

    /**
     * As floatFieldVal, without a decimal point.
     */
    public static boolean intFieldVal(JTextComponent field, int len, KeyEvent evt, boolean allowNegative) {
        return numberFieldVal(field, len, evt, allowNegative, false);
    }

    private static boolean numberFieldVal(JTextComponent field, int len, KeyEvent evt, boolean allowNegative, boolean decimal) {
        char c = evt.getKeyChar();
        if (Character.isISOControl(c) || c == KeyEvent.CHAR_UNDEFINED) {
            return false;
        }
        String text = field.getText();
        int start = field.getSelectionStart();
        // kept is the text with the selection removed, so typing '.' over a selected '.' is
        // allowed.
        String kept = text.substring(0, start) + text.substring(field.getSelectionEnd());
        boolean ok;
        if (Character.isDigit(c)) {
            ok = true;
        } else if (c == '.') {
            ok = decimal && kept.indexOf('.') < 0;
        } else if (c == '-') {
            // The minus sign is allowed only at position 0 and only once: with "-5" and the caret
            // at 0, a second '-' is refused.
            ok = allowNegative && start == 0 && kept.indexOf('-') < 0;
        } else {
            ok = false;
        }
        // Refused keys are consumed, so the field never inserts them.
        if (!ok || resultLength(field) > len) {
            evt.consume();
            return true;
        }
        return false;
    }

    /**
     * Length of the text once the typed character replaces the selection.
     */
    private static int resultLength(JTextComponent field) {
        return field.getText().length() - (field.getSelectionEnd() - field.getSelectionStart()) + 1;
    }

    public static void initSBDateFormatter(JFormattedTextField field, Date value) {
        // Uses the shared df, so typed dates follow "dd-MMM-yyyy".
        field.setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(df)));
        field.setValue(value);
    }

    // ---------------------------------------------------------------- windows

    public static void setTableHeaderBold(JTable table) {
        Font f = table.getTableHeader().getFont();
        // deriveFont keeps the family and size and changes only the style.
        table.getTableHeader().setFont(f.deriveFont(Font.BOLD));
    }

    /**
     * Centres the dialog on the screen.
     */
    public static void centreDialog(Window dialog) {
        centreWindow(dialog);
    }

    public static void centreWindow(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();
        // Centred on the default screen size. Clamping to 0 keeps the top-left corner of an
        // oversized window on screen.
        window.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
    }

    /**
     * Stacks the open (not iconified) internal frames from the top left, each one step down and
     * right of the last, at two thirds of the desktop size.
     */
    public static void cascade(JDesktopPane desktop) {
        JInternalFrame[] frames = openFrames(desktop);
        int width = desktop.getWidth() * 2 / 3;
        int height = desktop.getHeight() * 2 / 3;
        for (int i = 0; i < frames.length; i++) {
            // Frames are placed from the end of the array, each brought to the front in turn, so
            // frames[0] ends on top at the largest offset.
            JInternalFrame f = frames[frames.length - 1 - i];
            // With 24-pixel steps, the fifth frame (i = 4) sits at (96, 96).
            f.setBounds(i * CASCADE_STEP, i * CASCADE_STEP, width, height);
            f.toFront();
        }
    }

    /**
     * Lays the open (not iconified) internal frames out in a grid that fills the desktop.
     */
    public static void tile(JDesktopPane desktop) {
        JInternalFrame[] frames = openFrames(desktop);
        if (frames.length == 0) {
            return;
        }
        // 5 frames give 3 columns and 2 rows, leaving one cell empty. Integer division can leave a
        // few unused pixels at the right and bottom.
        int cols = (int) Math.ceil(Math.sqrt(frames.length));
        int rows = (int) Math.ceil((double) frames.length / cols);
        int w = desktop.getWidth() / cols;
        int h = desktop.getHeight() / rows;
        for (int i = 0; i < frames.length; i++) {
            frames[i].setBounds((i % cols) * w, (i / cols) * h, w, h);
        }
    }

    private static JInternalFrame[] openFrames(JDesktopPane desktop) {
        return java.util.Arrays.stream(desktop.getAllFrames())
                .filter(f -> f.isVisible() && !f.isIcon()).toArray(JInternalFrame[]::new);
    }

    /**
     * Keeps the windows menu in step: the activated frame gets a ticked entry (added when it has
     * none), and choosing an entry brings its frame to the front.
     */
    public static void jInternalFrameActivated(InternalFrameEvent evt, JDesktopPane desktop, JMenu menu) {
        JInternalFrame frame = evt.getInternalFrame();
        JCheckBoxMenuItem item = null;
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem m = menu.getItem(i);
            // Only check-box items carrying a frame in their client property are frame entries;
            // other menu items are left alone.
            if (m instanceof JCheckBoxMenuItem && m.getClientProperty(JInternalFrame.class) != null) {
                // Every frame entry is unticked except the activated frame's.
                m.setSelected(m.getClientProperty(JInternalFrame.class) == frame);
                if (m.isSelected()) {
                    item = (JCheckBoxMenuItem) m;
                }
            }
        }
        if (item == null) {
            final JCheckBoxMenuItem newItem = new JCheckBoxMenuItem(frame.getTitle(), true);
            newItem.putClientProperty(JInternalFrame.class, frame);
            newItem.addActionListener(e -> {
                try {
                    if (frame.isIcon()) {
                        // The frame is restored from its icon before selecting. If either step is
                        // vetoed, the entry is unticked.
                        frame.setIcon(false);
                    }
                    frame.setSelected(true);
                } catch (PropertyVetoException ex) {
                    newItem.setSelected(false);
                }
            });
            menu.add(newItem);
        } else {
            // The title is refreshed in case it changed since the entry was made.
            item.setText(frame.getTitle());
        }
    }

    /**
     * Removes the closing frame's entry from the windows menu.
     */
    public static void jInternalFrameClosing(InternalFrameEvent evt, JDesktopPane desktop, JMenu menu) {
        // Walks backward so that removing an item does not shift items not yet checked.
        for (int i = menu.getItemCount() - 1; i >= 0; i--) {
            JMenuItem m = menu.getItem(i);
            // getItem gives null for separators and other non-item components.
            if (m != null && m.getClientProperty(JInternalFrame.class) == evt.getInternalFrame()) {
                menu.remove(i);
            }
        }
    }

    /**
     * Plays the sound resource, loading it into a clip on first use (the clip is returned to be
     * passed in again). Without a playable resource the desktop sound of that name is played, or
     * a beep.
     */
    public static Clip playSound(Component parent, Clip clip, String resource, String desktopSound) {
        try {
            if (clip == null) {
                // The resource path is resolved relative to SB's package unless it starts with
                // '/'.
                InputStream in = SB.class.getResourceAsStream(resource);
                if (in != null) {
                    clip = AudioSystem.getClip();
                    clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(in)));
                }
            }
        } catch (Exception e) {
            // Any failure while loading leaves clip null, so the desktop sound or the beep is used
            // instead.
            clip = null;
        }
        if (clip != null) {
            // Stopping and rewinding first makes a repeated call play from the start even while
            // the clip is still playing.
            clip.stop();
            clip.setFramePosition(0);
            clip.start();
        } else {
            Toolkit tk = parent != null ? parent.getToolkit() : Toolkit.getDefaultToolkit();
            Object sound = tk.getDesktopProperty(desktopSound);
            // Some platforms hold a Runnable under a desktop sound property; anything else falls
            // back to a beep.
            if (sound instanceof Runnable) {
                ((Runnable) sound).run();
            } else {
                tk.beep();
            }
        }
        // A null return means the next call tries to load the resource again.
        return clip;
    }
}
