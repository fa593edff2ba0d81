/*
 * Checks that ages convert between Ma and ka by a factor of 1000 in both directions, for doubles
 * and floats, that MA converts to itself and that null stays null. Also checks that age strings
 * round to the asked decimals and show the unit unless told not to.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AgeFormatTest {

    @Test
    public void agesConvertBetweenMaAndTheChosenFormat() {
        assertEquals(12500.0, AgeUtils.convertFromMa(12.5, AgeFormat.KA), 1e-9);
        assertEquals(12.5, AgeUtils.convertToMa(12500.0, AgeFormat.KA), 1e-9);
        assertEquals(0.25f, AgeUtils.convertToMa(250f, AgeFormat.KA), 1e-6f);
        assertEquals(12.5, AgeUtils.convertFromMa(12.5, AgeFormat.MA), 0);
        assertNull(AgeUtils.convertFromMa((Double) null, AgeFormat.KA));
    }

    @Test
    public void ageStringsShowTheFormatsUnits() {
        assertEquals("12.35 Ma", AgeFormat.MA.toAgeString(12.345, 2));
        // With false the unit is left out: 12.345 Ma is 12345 ka, padded to two decimals.
        assertEquals("12345.00", AgeFormat.KA.toAgeString(12.345, 2, false));
        assertEquals(12345.0f, SB.getAgeFloat(12.345, AgeFormat.KA), 0f);
    }
}
