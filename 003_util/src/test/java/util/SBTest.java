/*
 * Checks SB's helpers: text encryption into lowercase hex that reverses only with the same key,
 * SQL literal quoting, rounding and number formatting, and XML escaping. Also checks colour
 * strings read and written in several forms with and without alpha, and key filters that consume a
 * typed character the field must not take.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import org.junit.Test;

public class SBTest {

    @Test
    public void cryptRoundTripsThroughStorableText() {
        String secret = "p\u00e4ss w0rd'\"";
        String stored = SB.crypt(true, "key", secret);
        assertTrue(stored.matches("[0-9a-f]+"));
        assertFalse(stored.equals(SB.crypt(true, "other key", secret)));
        assertEquals(secret, SB.crypt(false, "key", stored));
        assertFalse(secret.equals(SB.crypt(false, "other key", stored)));
        assertEquals("", SB.crypt(true, "key", null));
        assertNull(SB.crypt(false, "key", null));
    }

    @Test
    public void sqlLiteralsAndNumberFormats() {
        // Single quotes are doubled inside the quoted literal, and null becomes the SQL keyword
        // NULL.
        assertEquals("'O''Neil'", SB.DBString("O'Neil"));
        assertEquals("NULL", SB.DBString(null));
        assertEquals("-2.50", SB.floatString(-2.5, 2));
        // 2.345 rounds to 2.35 at two decimals. To two significant figures, 0.0012345 becomes
        // 0.0012 and 1234.5 becomes 1200.
        assertEquals(2.35, SB.round(2.345, 2), 0);
        assertEquals(0.0012, SB.roundToSignificantFigures(0.0012345, 2), 1e-12);
        assertEquals(1200.0, SB.roundToSignificantFigures(1234.5, 2), 0);
        assertEquals("a &lt;b&gt; &amp; &quot;c&quot;", SB.getXMLstring("a <b> & \"c\""));
    }

    @Test
    public void coloursRoundTripThroughPropertyStrings() {
        java.awt.Color translucent = new java.awt.Color(10, 200, 30, 85);
        // Alpha survives the round trip. An opaque colour is written as six hex digits, and both a
        // #-prefixed hex form and comma-separated RGB are read.
        assertEquals(translucent, ColourUtils.getColour(ColourUtils.getColourString(translucent)));
        assertEquals("ff8000", ColourUtils.getColourString(new java.awt.Color(255, 128, 0)));
        assertEquals(new java.awt.Color(255, 128, 0), ColourUtils.getColour("#FF8000"));
        assertEquals(new java.awt.Color(255, 128, 0), ColourUtils.getColour("255,128,0")); // as the events panel writes
        assertNull(ColourUtils.getColour(ColourUtils.getColourString(null)));
        // translucent black on white shows as grey
        assertEquals(new java.awt.Color(170, 170, 170), ColourUtils.removeAlpha(new java.awt.Color(0, 0, 0, 85)));
    }

    @Test
    public void keyFiltersRefuseWhatBreaksTheField() {
        // The caret is at the end of "-1.5", so each typed character is judged as appended to a
        // four-character text.
        JTextField field = new JTextField("-1.5");
        field.setCaretPosition(4);
        assertTrue(type(field, '.', 8, true));   // second decimal point
        assertTrue(type(field, 'x', 8, true));
        assertFalse(type(field, '7', 8, true));
        // With a length limit of 4 the text is already full, so a fifth character is refused.
        assertTrue(type(field, '7', 4, true));   // too long
        field.setCaretPosition(0);
        assertTrue(type(field, '-', 8, true));   // second minus
        field.setText("");
        assertTrue(type(field, '-', 8, false));  // negative not allowed
        // lenField refuses a letter when the text is at the limit but lets backspace through.
        assertTrue(SB.lenField(new JTextField("abc"), 3, key(new JTextField(), 'd')));
        assertFalse(SB.lenField(new JTextField("abc"), 3, key(new JTextField(), '\b')));
    }

    /**
     * Sends one typed key to floatFieldVal and checks that a refused key is also consumed, so the
     * field never receives it.
     */
    private static boolean type(JTextField field, char c, int len, boolean negative) {
        KeyEvent evt = key(field, c);
        boolean refused = SB.floatFieldVal(field, len, evt, negative);
        assertEquals(refused, evt.isConsumed());
        return refused;
    }

    private static KeyEvent key(JTextField field, char c) {
        // A KEY_TYPED event carries the character, with an undefined key code.
        return new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c);
    }
}
