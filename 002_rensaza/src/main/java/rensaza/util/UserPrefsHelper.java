/*
 * Reads and writes per-user settings as strings through Lastval, using the database handle given
 * to the constructor, and converts them to booleans, integers, doubles and Files. Each getter
 * queries Lastval again, since nothing is cached here. Booleans and numbers use one key each. File
 * and folder settings pass a pair of keys together to Lastval. Setters ignore a null File, so a
 * stored path cannot be cleared through this class.
 */
package rensaza.util;

import java.io.File;

import model2_1.Lastval;
import model2_1.SBdb;

import org.apache.commons.lang3.StringUtils;

import util.NumberUtils;

/**
 *
 * User preference helper class
 *
 */
public class UserPrefsHelper {

    private final SBdb sb;

    public UserPrefsHelper(SBdb sb) {
        this.sb = sb;
    }

    //Optional corrections

    public boolean getUseCoreSampleCorrections() {
        String useCoreString = Lastval.tryGetString(sb, "USECORECOR");
        // Boolean.valueOf gives true only for "true" in any letter case; a missing value, null or
        // any other text reads as false. Every boolean getter here follows this rule.
        return Boolean.valueOf(useCoreString);
    }

    public void setUseCoreSampleCorrections(boolean value) {
        Lastval.tryPutString(sb, "USECORECOR", Boolean.toString(value));
    }

    public boolean getUseCuttingSampleCorrections() {
        String useCoreString = Lastval.tryGetString(sb, "USECUTTCOR");
        return Boolean.valueOf(useCoreString);
    }

    public void setUseCuttingSampleCorrections(boolean value) {
        Lastval.tryPutString(sb, "USECUTTCOR", Boolean.toString(value));
    }

    //Show corrections
    public boolean getDisplayCuttingCorrections() {
        String useCoreString = Lastval.tryGetString(sb, "SHOWCUTCOR");
        return Boolean.valueOf(useCoreString);
    }

    public boolean getUseUncorrectedDepths() {
        String useCoreString = Lastval.tryGetString(sb, "USEUNCOR");
        return Boolean.valueOf(useCoreString);
    }

    public void setUseUncorrectedDepths(boolean value) {
        Lastval.tryPutString(sb, "USEUNCOR", Boolean.toString(value));
    }

    public void setDisplayCuttingCorrections(boolean value) {
        Lastval.tryPutString(sb, "SHOWCUTCOR", Boolean.toString(value));
    }
    //Duplicate depths

    public boolean getDuplicateDepths() {
        String useCoreString = Lastval.tryGetString(sb, "DUPLDEPT");
        return Boolean.valueOf(useCoreString);
    }

    public void setDuplicateDepths(boolean value) {
        Lastval.tryPutString(sb, "DUPLDEPT", Boolean.toString(value));
    }

    public File getLastPaleoImportFile() {
        // Blank covers whitespace-only values, which return null just as a missing entry does.
        String path = Lastval.tryGetString(sb, "W_PALIFILE", "U_PALIFILE");
        if (StringUtils.isBlank(path)) {
            return null;
        } else {
            return new File(path);
        }
    }

    public void setLastPaleoImportFile(File value) {
        if (value != null) {
            Lastval.tryPutString(sb, "W_PALIFILE", "U_PALIFILE", value.getPath());
        }
    }

    public File getLastLithologyImportFile() {
        String path = Lastval.tryGetString(sb, "W_LTHIFILE", "U_LTHIFILE");
        if (StringUtils.isBlank(path)) {
            return null;
        } else {
            return new File(path);
        }
    }

    public void setLastLithologyImportFile(File value) {
        if (value != null) {
            Lastval.tryPutString(sb, "W_LTHIFILE", "U_LTHIFILE", value.getPath());
        }
    }

    public Integer getLastCompositeStandardIDSelected() {
        String lastId = Lastval.tryGetString(sb, "LAST_CSID");
        if (StringUtils.isEmpty(lastId)) {
            return null;
        } else {
            // Only null or empty is screened here; a value such as " " or "abc" reaches
            // Integer.valueOf and throws NumberFormatException, while a stored "42" returns 42.
            return Integer.valueOf(lastId);
        }
    }

    public void setLastCompositeStandardIDSelected(int value) {
        Lastval.tryPutString(sb, "LAST_CSID", Integer.toString(value));
    }

    //Node snap settings
    public double getLastNodeSnapAgeRange(double defaultValue) {
        String lastValue = Lastval.tryGetString(sb, "L_NDESNPA");
        return getDoubleValueFromString(lastValue, defaultValue);
    }

    public void setLastNodeSnapAgeRange(double value) {
        Lastval.tryPutString(sb, "L_NDESNPA", Double.toString(value));
    }

    public double getLastNodeSnapDepthRange(double defaultValue) {
        String lastValue = Lastval.tryGetString(sb, "L_NDESNPD");
        return getDoubleValueFromString(lastValue, defaultValue);
    }

    public void setLastNodeSnapDepthRange(double value) {
        Lastval.tryPutString(sb, "L_NDESNPD", Double.toString(value));
    }

    /**
     * Falls back to defaultValue when the string is null or empty, or when tryParseDouble gives
     * null; e.g. an empty entry with default 0.5 returns 0.5, while "2.0" returns 2.0.
     */
    private double getDoubleValueFromString(String stringValue, double defaultValue) {
        Double value = null;
        if (!StringUtils.isEmpty(stringValue)) {
            value = NumberUtils.tryParseDouble(stringValue);
        }
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    //Export folder
    public File getLastExportFolder() {
        File f = getFile("WINEXPFOL", "UNXEXPFOL");
        if (f != null) {
            // A path that no longer exists reads as null; the other file getters do not check
            // existence.
            if (!f.exists()) {
                return null;
            }
            if (!f.isDirectory()) {
                // A stored file path becomes its folder, e.g. "C:\out\report.csv" gives "C:\out".
                // Making it absolute first means a bare "report.csv" yields the working directory
                // rather than a null parent.
                f = f.getAbsoluteFile().getParentFile();
            }
        }
        return f;
    }

    //IGD-XLS workbook file
    public File getLastIGDXLSWorkbookFile() {
        return getFile("WINIGDWBF", "UNXIGDWBF");
    }

    public void setLastIGDXLSWorkbookFile(File value) {
        setFile(value, "WINIGDWBF", "UNXIGDWBF");
    }

    //CSV line summary file
    public File getLastInterpSummaryFile() {
        return getFile("WINCSVFILE", "UNXCSVFILE");
    }

    public void setLastInterpSummaryFile(File value) {
        setFile(value, "WINCSVFILE", "UNXCSVFILE");
    }

    //Organiser report file
    public File getLastOrganiserReportFile() {
        return getFile("WINORPFILE", "UNXORPFILE");
    }

    public void setLastOrganiserReportFile(File value) {
        setFile(value, "WINORPFILE", "UNXORPFILE");
    }

    public File getLastSampleDetailsFile() {
        return getFile("WINSPDFILE", "UNXSPDFILE");
    }

    public void setLastSampleDetailsFile(File value) {
        setFile(value, "WINSPDFILE", "UNXSPDFILE");
    }

    public void setLastExportFolder(File value) {
        setFile(value, "WINEXPFOL", "UNXEXPFOL");
    }

    /**
     * Shared by the paired-key file setters; a null value leaves the stored entry untouched.
     */
    private void setFile(File value, String win, String unix) {
        if (value != null) {
            Lastval.tryPutString(sb, win, unix, value.getPath());
        }
    }

    /**
     * Returns null for a missing or blank entry, and otherwise a File for the stored path without
     * checking that it exists.
     */
    private File getFile(String win, String unix) {
        String path = Lastval.tryGetString(sb, win, unix);
        if (StringUtils.isBlank(path)) {
            return null;
        } else {
            return new File(path);
        }
    }
}
