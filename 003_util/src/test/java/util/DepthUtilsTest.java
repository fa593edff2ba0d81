/*
 * Checks conversions between metres and feet, where 304.8 m is 1000 ft, with unit characters of
 * either case. Outcrop depths are negated and well depths are not. Also covers depth strings
 * written and parsed, and that every depth unit is found again from its character and from taking
 * its alternative unit twice.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DepthUtilsTest {

    @Test
    public void convertsBetweenMetresAndDisplayUnits() throws SBException {
        assertEquals(1000.0, DepthUtils.convFromM(304.8, 'F'), 1e-9);
        assertEquals(304.8, DepthUtils.convToM(1000.0, 'f'), 1e-9);
        assertEquals(12.5, DepthUtils.convFromM(12.5, 'M'), 0);
        // outcrop depths are stored negated and shown as elevations
        assertEquals(-1000.0, DepthUtils.convFromM(304.8, 'F', 'O'), 1e-9);
        assertEquals(304.8, DepthUtils.convToM(-1000.0, 'F', 'O'), 1e-9);
        assertEquals(304.8, DepthUtils.convToM(1000.0, 'F', 'W'), 1e-9);
        // 1000 m shown in feet to two decimals is 1000 / 0.3048 = 3280.84.
        assertEquals("3280.84", SB.getDepthString(1000, 'F', 2));
        // Surrounding spaces are accepted, and 1000 ft parses to 304.8 m.
        assertEquals(304.8, DepthUtils.parseDepthString(" 1000 ", 'F'), 1e-9);
    }

    @Test
    public void unitsReadBackFromTheirWrittenForm() {
        for (DepthUnits u : DepthUnits.values()) {
            assertSame(u, DepthUnits.getUnits(u.toString().charAt(0)));
            assertSame(u, DepthUnits.getUnits(DepthUnits.getAltUnits(DepthUnits.getAltUnits(u)).getChar()));
        }
        assertSame(DepthUnits.F, DepthUnits.getAltUnits(DepthUnits.M));
        assertEquals("ft", DepthUnits.getUnits('f').getAbr());
    }

    @Test(expected = SBException.class)
    public void badDepthStringIsRefused() throws SBException {
        // A number string with a letter inside is refused with SBException rather than read in
        // part.
        DepthUtils.parseDepthString("12a4", 'M');
    }
}
