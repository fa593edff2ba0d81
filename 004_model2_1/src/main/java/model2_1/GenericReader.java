package model2_1;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model2_1.api.Discipline;

import util.DepthUtils;
import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;

/**
 * Base of the file readers of the organiser: each reads a file of its own layout into a workspace
 * (an SBdb that is not connected) as workspace wells with their samples, analyses, occurrences and
 * interpretation data, for the organiser to match with the database and store. The data types read
 * (SBdb.dTypeNames) are added to the set the organiser passes in. Depths are kept in the file's
 * units, which become the units of the wells the file makes.
 */
public abstract class GenericReader {

    /** Category mnemonics made for taxa whose file names no category: one per discipline. */
    private static final String DEFAULT_CATEGORY = "%s-IMP";

    protected final SBdb ws;
    protected final String fileName;
    protected final Set<Integer> dataTypes;
    protected char units;
    /** Semi-quantitative or qualifier tags ignored in favour of numerical data. */
    public final HashSet<String> rejects = new HashSet<>();

    protected GenericReader(SBdb ws, String fileName, Set<Integer> dataTypes, char units) {
        this.ws = ws;
        this.fileName = fileName;
        // A null set is replaced by a private one, so the data types added are then not seen by
        // the caller.
        this.dataTypes = dataTypes == null ? new HashSet<>() : dataTypes;
        // Any unit other than 'F' or 'f' is taken as metres.
        this.units = Character.toUpperCase(units) == 'F' ? 'F' : 'M';
    }

    /** Reads into a workspace the BugWare dictionary last opened in the organiser (Lastval WINBUGWDIC). */
    public static void ReadBugWareDictionary(SBdb ws, SBdb db) throws SBPermissionException, SBException, SQLException, IOException {
        String path = Lastval.getString(db, "WINBUGWDIC");
        if (path == null || path.isEmpty()) {
            throw new SBException("No BugWare dictionary has been opened");
        }
        ws.parseBugWareDictionary(new File(path));
    }

    // ---------------------------------------------------------------- cells

    /** A number read from a cell, or null when blank or not a number. */
    protected static Double num(String cell) {
        if (cell == null || cell.trim().isEmpty()) {
            return null;
        }
        try {
            // A decimal comma is accepted: "3,5" reads as 3.5. "1,234.5" becomes "1.234.5" and
            // reads as null. Double.valueOf also accepts "NaN" and "Infinity".
            return Double.valueOf(cell.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A number read from a cell that must hold one; the message names the row and column. */
    protected static double num(String cell, String what, int row) throws SBException {
        Double d = num(cell);
        if (d == null) {
            // The row index is 0-based, so the message adds 1.
            throw new SBException("Invalid " + what + " '" + (cell == null ? "" : cell) + "' on row " + (row + 1));
        }
        return d;
    }

    protected static String text(List<String> row, int col) {
        // Never returns null: a null row, a null cell or a column out of range all give "".
        return col < 0 || row == null || col >= row.size() || row.get(col) == null ? "" : row.get(col).trim();
    }

    /** Every row of a grid (text file, or a workbook's sheet), as trimmed cells. */
    protected static List<List<String>> readRows(GridReader gr) throws GridReaderException {
        List<List<String>> rows = new ArrayList<>();
        try {
            while (gr.nextRow()) {
                // Rows keep only the cells the reader returns, so they can differ in length.
                // text() checks bounds for this reason.
                List<String> row = new ArrayList<>();
                String cell;
                while ((cell = gr.getNextCell(false)) != null) {
                    row.add(cell.trim());
                }
                rows.add(row);
            }
        } finally {
            // The reader is closed even when reading fails.
            gr.close();
        }
        return rows;
    }

    /** Every row of a workbook's sheet (null: the first), or of a text file; a file that cannot be read gives IOException. */
    static List<List<String>> readSheet(String path, String sheet) throws IOException {
        try {
            return readRows(GridReader.getGridReader(path, sheet));
        } catch (GridReaderException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** The sheet names of a workbook; a file that cannot be read gives IOException. */
    static List<String> sheets(File file) throws IOException {
        try {
            return util.gridreader.XLSUtils.readWorksheetNames(file);
        } catch (GridReaderException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** The column whose title (any case) is one of the names, or -1. */
    protected static int column(List<String> titles, String... names) {
        for (int i = 0; i < titles.size(); i++) {
            for (String name : names) {
                // Columns are tried left to right, and the first title matching any of the names
                // wins.
                if (titles.get(i).trim().equalsIgnoreCase(name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- wells and samples

    /**
     * The workspace well of this name (or well code), or a new one read from this file, of the
     * section type ('W' well, 'O' outcrop) and the reader's units.
     */
    protected WsWell well(String name, char type) throws SQLException, SBException {
        return well(name, null, type);
    }

    /** As well(name, type), a new well taking the code given (null: made from the name). */
    protected WsWell well(String name, String code, char type) throws SQLException, SBException {
        if (name == null || name.trim().isEmpty()) {
            throw new SBException("No well name in " + fileName);
        }
        name = name.trim();
        java.util.Iterator<Well> it = ws.getWellIterator();
        while (it.hasNext()) {
            Well w = it.next();
            // Both name and code are matched, so a name equal to another well's code returns that
            // well.
            if (w.getWellName().equalsIgnoreCase(name) || w.getWellCode().equalsIgnoreCase(name)) {
                return (WsWell) w;
            }
        }
        // Type 0 is added only when a new well is made.
        dataTypes.add(0);
        // A blank code is replaced by one made from the name.
        return new WsWell(ws, fileName, new WellHeader(name, code == null || code.trim().isEmpty() ? Well.makeCode(name) : code.trim(),
                type, units));
    }

    /** A depth in the reader's units as held: in metres, negated for an outcrop. */
    protected double toM(double depth, Well well) {
        return DepthUtils.convToM(depth, units, well.getType());
    }

    /**
     * The well's sample of these depths (in the reader's units) and type, added when it is not
     * there yet; null without depths.
     */
    protected Sample sample(Well well, Double top, Double base, SampleType type, String label) throws SQLException, SBException {
        if (top == null && base == null) {
            return null;
        }
        // Depths are converted before the lookup, so matching is done on stored metres.
        top = top == null ? null : toM(top, well);
        base = base == null ? null : toM(base, well);
        // A null type defaults to CU.
        type = type == null ? SampleType.CU : type;
        Sample s = well.getSample(top, base, type);
        if (s == null) {
            try {
                s = Sample.insert(ws, well.getWellID(), well.getType(),
                        new Sample.Builder().topDepth(top).baseDepth(base).type(type).label(label == null || label.isEmpty() ? null : label));
            } catch (InvalidFieldException e) {
                throw new SBException(e.getMessage(), e);
            }
            well.getSamples().add(s);
            // The list is re-sorted in natural order after the append, so later scans such as at()
            // see the samples in order.
            well.getSamples().sort(null);
            // Type 1 is added only for a new sample.
            dataTypes.add(1);
        }
        return s;
    }

    /** The well's sample at a depth (in the reader's units), of any type; else a new log sample there. */
    protected Sample at(Well well, double depth) throws SQLException, SBException {
        double d = toM(depth, well);
        for (Sample s : well.getSamples()) {
            // This matches on depth alone, within DepthUtils.TOLERANCE. The first sample in list
            // order wins, whatever its type.
            if (Math.abs(s.getDepth() - d) < DepthUtils.TOLERANCE) {
                return s;
            }
        }
        // The depth passes through in the reader's units, because sample() converts it. Passing d
        // would convert it twice.
        return sample(well, null, depth, SampleType.LOG, null);
    }

    /** A sample at one depth: its top or base depth as sample tops are used or not. */
    protected Sample sample(Well well, double depth, SampleType type, boolean useTops) throws SQLException, SBException {
        // Only one of top and base is set. The other stays null.
        return useTops ? sample(well, depth, null, type, null) : sample(well, null, depth, type, null);
    }

    // ---------------------------------------------------------------- analyses and taxa

    /** The analyst of this abbreviation in the workspace, added when missing. */
    protected String analyst(String abr, String name, Discipline disc) throws SQLException, SBException {
        // A blank abbreviation becomes "IMPORT".
        abr = abr == null || abr.trim().isEmpty() ? "IMPORT" : abr.trim();
        if (ws.getUser(abr) == null) {
            // A missing name defaults to the abbreviation.
            ws.addUser(abr, name == null || name.isEmpty() ? abr : name, "", disc, Color.black, null, 0);
        }
        return abr;
    }

    /** The analysis of a sample by an analyst in a discipline, added (with its header) when missing. */
    protected Smpdtl analysis(WsWell well, Sample s, String analyst, Discipline disc) throws SQLException, SBException {
        return analysis(well, s, analyst, disc, "");
    }

    /** As analysis(well, s, analyst, disc), with notes for a new analysis. */
    protected Smpdtl analysis(WsWell well, Sample s, String analyst, Discipline disc, String notes) throws SQLException, SBException {
        AnalystHeader hdr = null;
        for (AnalystHeader h : well.getAnalystHeaders()) {
            // The last header matching analyst (any case) and discipline is kept.
            if (h.getAnalyst().equalsIgnoreCase(analyst) && h.getDiscID() == disc.getChar()) {
                hdr = h;
            }
        }
        if (hdr == null) {
            hdr = AnalystHeader.insert(well, analyst, disc.getChar(), 1, null, null, null, null, "", 0, 0, null);
            well.getAnalystHeaders().add(hdr);
        }
        Smpdtl dtl = s.getAnalysis(hdr.getAnalyID());
        if (dtl == null) {
            dtl = s.addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.ANALYSED, notes, new File(fileName).getName(), null,
                    0, 0, 0, 0, 0, 0, 0);
        }
        // The discipline's data type is added even when the analysis was already there.
        dataTypes.add(SBdb.getDType(disc));
        return dtl;
    }

    /**
     * The workspace taxon of a name "Genus [(Subgenus)] species [subspecies]" in a category (the
     * discipline's import category when null or blank), added with its genus when missing.
     */
    protected Taxon taxon(String catMnem, Discipline disc, String name) throws SQLException, SBException {
        String[] words = name.trim().replaceAll("\\s+", " ").split(" ");
        String genus = Genus.toGenusCase(words[0]);
        String subGenus = "";
        int i = 1;
        // A subgenus is read only from a parenthesised second word. "Abc (Def) ghi jkl" gives
        // subgenus Def, species ghi and subspecies jkl.
        if (i < words.length && words[i].startsWith("(") && words[i].endsWith(")")) {
            subGenus = words[i].substring(1, words[i].length() - 1);
            i++;
        }
        String species = i < words.length ? words[i++] : "";
        StringBuilder subSpecies = new StringBuilder();
        while (i < words.length) {
            // All words after the species form the subspecies, joined by single spaces.
            subSpecies.append(subSpecies.length() > 0 ? " " : "").append(words[i++]);
        }
        Category cat = category(catMnem, disc);
        Taxon[] found = ws.lookupSpecies(cat.getMnem(), genus, subGenus, species, subSpecies.toString(), null, null, null, null,
                null, null, null, null);
        if (found != null) {
            // The first match is used.
            return found[0];
        }
        Genus.Builder gb = new Genus.Builder().category(cat).genusName(genus).subGenus(subGenus);
        Genus[] genera = ws.lookupGenus(gb);
        // An existing genus of the same category and subgenus is reused.
        Genus g = genera != null ? genera[0] : ws.addGenus(gb);
        try {
            return ws.addTaxon(new Taxon.Builder().genus(g).species(species).subSpecies(subSpecies.toString()));
        } catch (SBPermissionException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    private Category category(String mnem, Discipline disc) throws SQLException {
        if (mnem == null || mnem.trim().isEmpty()) {
            // The discipline's abbreviation is upper-cased into the pattern: "xy" gives "XY-IMP".
            mnem = String.format(DEFAULT_CATEGORY, disc.getAbr(false).toUpperCase());
        }
        Category cat = ws.getCategory(mnem.trim());
        // A new category takes the mnemonic as its name too.
        return cat != null ? cat : ws.addCategory(mnem.trim(), disc, mnem.trim(), disc.getColour());
    }

    /**
     * Records the cell of a taxon in an analysis: a count ("12"), a count with a tag ("12R", the
     * tag kept in rejects), or a semi-quantitative abundance ("R", "C", ...); '?' marks a
     * questionable identification. Blank cells and zero counts record nothing.
     */
    protected TaxonOcc occurrence(Well well, Smpdtl dtl, Taxon taxon, String cell, boolean ignoreSemiQuant) throws SQLException, SBException {
        if (cell == null || cell.trim().isEmpty()) {
            return null;
        }
        String v = cell.trim();
        boolean questionable = v.contains("?");
        // A '?' anywhere marks the cell and is then removed: "12?" is a questionable count of 12.
        v = v.replace("?", "").trim();
        // This matches digits, an optional ".0…" fraction and any tag. "12.0 R" gives count 12
        // with tag "R". "12.5" gives count 12 with tag ".5".
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\d+)(\\.0+)?\\s*(.*)$").matcher(v);
        TaxonOcc.Builder b = new TaxonOcc.Builder(ws, taxon, false, questionable, 0);
        if (m.matches()) {
            // A run of digits beyond int range throws NumberFormatException.
            int count = Integer.parseInt(m.group(1));
            if (!m.group(3).isEmpty()) {
                // The tag is recorded even when the count is zero.
                rejects.add(m.group(3));
            }
            if (count == 0) {
                return null;
            }
            b.count(count);
        } else if (ignoreSemiQuant || v.isEmpty()) {
            return null;
        } else {
            b.subjAbund(v);
        }
        // An occurrence of the taxon with the same flag already in the analysis is kept. null is
        // returned as if nothing were recorded.
        if (dtl.getFss(taxon, false, questionable ? '?' : 'P', 0) != null) {
            return null;
        }
        dtl.insertOccurrence(b, well.getWellID());
        // The occurrence is looked up again to return the stored one.
        return dtl.getFss(taxon, false, questionable ? '?' : 'P', 0);
    }

    // ---------------------------------------------------------------- interpretations

    /** Interpretation version 0 of the workspace, added when missing. */
    protected InterpHdr interp0() throws SQLException, SBException {
        InterpHdr hdr = ws.getInterp(0);
        if (hdr == null) {
            try {
                hdr = ws.addInterp("Default", 0);
            } catch (InvalidFieldException e) {
                throw new SBException(e.getMessage(), e);
            }
        }
        return hdr;
    }

    /** The workspace dictionary event of a name, added when missing (with its taxon when the name is one). */
    protected SBEvent dictEvent(String name) throws SQLException, SBException {
        for (SBEvent e : ws.getEvents()) {
            // The name is trimmed before matching. A null name throws.
            if (e.getName().equalsIgnoreCase(name.trim())) {
                return e;
            }
        }
        try {
            return ws.addSBEvent(new SBEvent.Builder().name(name.trim()), name.trim());
        } catch (SBPermissionException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    /** Adds an event of a well at a sample to a version; an event already there is kept. */
    protected WellEvent event(Well well, InterpHdr hdr, String name, SBEvent.EventType type, Sample s) throws SQLException, SBException {
        SBEvent ev = dictEvent(name);
        WellInterp interp = well.getAddInterp(hdr);
        for (WellEvent e : interp.getEvents()) {
            // Matching is by dictionary event object and type. An existing event keeps its sample
            // even when s differs.
            if (e.getEvent() == ev && e.getTypeObj() == type) {
                return e;
            }
        }
        // Type 16 is added only for a new event.
        dataTypes.add(16);
        try {
            return interp.addEvent(well, new WellEvent.Builder(ev, type, s));
        } catch (InvalidFieldException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    /** The workspace scheme of an IGD type and name, added when missing. */
    protected IGDScheme scheme(int igdType, String name, Discipline disc) throws SQLException {
        for (IGDScheme s : ws.getIGDSchemes(igdType)) {
            if (s.getName().equalsIgnoreCase(name.trim())) {
                return s;
            }
        }
        // Only IGD type 10 gets a sequence type (DEPOSITIONAL).
        IGDScheme s = new IGDScheme(ws, igdType, name.trim(), disc, igdType == 10 ? IGDScheme.SequenceType.DEPOSITIONAL : null, 0);
        s.storeDetails(); // gives the workspace scheme its own ID
        ws.addIGDScheme(s);
        return s;
    }

    /** A builder of a unit of the scheme's kind. */
    static IGDUnitBase.Builder unitBuilder(IGDScheme scheme, String name, int hier, Double uAge, Double lAge) {
        // For IGD type 2 the ages are not used.
        if (scheme.getIGDType() == 2) {
            return new LithostratUnit.Builder(scheme.getDatabase()).name(name).hier(hier);
        }
        IGDUnit.Builder b = new IGDUnit.Builder(scheme.getDatabase());
        b.name(name).hier(hier);
        // An age is set only when both ages are given.
        if (uAge != null && lAge != null) {
            b.age(uAge, lAge);
        }
        return b;
    }

    /** The scheme's unit of a name, added when missing. */
    protected IGDUnitBase unit(IGDScheme scheme, String name, int hier, Double uAge, Double lAge) throws SQLException, SBException {
        // An existing unit is returned as it is. The hier and ages given here are then not
        // applied.
        IGDUnitBase u = scheme.findUnitBase(name.trim());
        if (u == null) {
            try {
                u = scheme.addUnit(unitBuilder(scheme, name.trim(), hier, uAge, lAge));
            } catch (InvalidFieldException e) {
                throw new SBException(e.getMessage(), e);
            }
        }
        return u;
    }

    /** Adds a zone of a unit between two depths (log samples) of a well to a version. */
    protected IGDIntervalZone zone(Well well, InterpHdr hdr, IGDScheme scheme, String unitName, int hier, double top, double base)
            throws SQLException, SBException {
        IGDUnitBase u = unit(scheme, unitName, hier, null, null);
        // The smaller depth as given is the top sample, so top and base may come in either order.
        Sample t = at(well, Math.min(top, base));
        Sample b = at(well, Math.max(top, base));
        dataTypes.add(IGDInterval.igdType2dType(scheme.getIGDType()));
        try {
            // The upper and lower zone are the same unit.
            return well.getAddInterp(hdr).addZone(well, new IGDIntervalZone.Builder(ws, scheme.getIGDType(), t, b, u.getHier(),
                    scheme.getID()).uppZone(u.getUnitID()).lowZone(u.getUnitID()));
        } catch (InvalidFieldException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    /** Adds a biostratigraphic comment of a discipline at a sample (down to a base sample, or null) to a version. */
    protected Biocom biocom(Well well, InterpHdr hdr, Discipline disc, String analyst, Sample s, Sample base, String text)
            throws SQLException, SBException {
        dataTypes.add(SBdb.getBSint(disc));
        try {
            // The source is the file name without its directory.
            return well.getAddInterp(hdr).addBiocom(new Biocom.Builder(ws, disc, ws.getUserID(analyst), s, text)
                    .baseSample(base).source(new File(fileName).getName()), well.getWellID()).getBiocom();
        } catch (InvalidFieldException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    /** The workspace copy of an environment scheme (linked to it), added when missing. */
    protected EnvScheme envScheme(EnvScheme scheme) throws SQLException, SBException {
        // A scheme already in the workspace is returned as it is.
        if (scheme.getDatabase() == ws) {
            return scheme;
        }
        for (EnvScheme s : ws.getEnvSchemes()) {
            // The link is compared by identity.
            if (s.getLink() == scheme) {
                return s;
            }
        }
        EnvScheme s = EnvScheme.createCopy(scheme, ws);
        try {
            ws.addEnvScheme(s);
        } catch (SBPermissionException e) {
            throw new SBException(e.getMessage(), e);
        }
        s.setLink(scheme);
        return s;
    }

    /**
     * Adds a palaeoenvironment interval of a version between two depths (log samples): the
     * environment is a term of the scheme, or a range "proximal term - distal term".
     */
    protected IGDIntervalEnv environment(Well well, InterpHdr hdr, EnvScheme scheme, String env, double top, double base,
            String comments) throws SQLException, SBException {
        return environment(well, hdr, scheme, env, at(well, Math.min(top, base)),
                at(well, Math.max(top, base)), comments);
    }

    /** As environment(well, hdr, scheme, env, top, base, comments), between two samples. */
    protected IGDIntervalEnv environment(Well well, InterpHdr hdr, EnvScheme scheme, String env, Sample top, Sample base,
            String comments) throws SQLException, SBException {
        // Only a hyphen with spaces around it splits the range: "Inner shelf - Outer shelf" gives
        // two terms, while "Inner-shelf" stays one. With limit 2, any further " - " stays in the
        // second term.
        String[] terms = env.split("\\s+-\\s+", 2);
        int p = scheme.getIndex(terms[0].trim());
        int d = terms.length > 1 ? scheme.getIndex(terms[1].trim()) : p;
        // An index of 0 means the term is not in the scheme.
        if (p == 0 || d == 0) {
            throw new SBException("'" + env + "' is not a term of the environment scheme " + scheme);
        }
        dataTypes.add(15);
        // A single term gives p equal to d.
        return well.getAddInterp(hdr).addEnv(top, base, scheme.getID(), new int[]{p, d, p, d}, 0, comments);
    }

    /**
     * Adds the events of grid rows from the row after the titles on: well name, depth, event name
     * and, when the type column is given (else -1), its type (T, B, S; tops otherwise), all into
     * version 0.
     */
    protected void events(List<List<String>> rows, int wellCol, int depthCol, int nameCol, int typeCol)
            throws SQLException, SBException {
        if (wellCol < 0 || depthCol < 0 || nameCol < 0) {
            throw new SBException("The well, depth and event columns are not all in " + fileName);
        }
        InterpHdr hdr = interp0();
        // Row 0 holds the titles. r + 1 in messages is the grid row when the rows come whole from
        // readRows.
        for (int r = 1; r < rows.size(); r++) {
            List<String> row = rows.get(r);
            if (text(row, nameCol).isEmpty()) {
                continue;
            }
            // Without a type column every event is a top. A type that parseType cannot read gives
            // null and throws below.
            SBEvent.EventType type = typeCol < 0 ? SBEvent.EventType.TOP : SBEvent.EventType.parseType(text(row, typeCol));
            if (type == null) {
                throw new SBException("Invalid event type '" + text(row, typeCol) + "' on row " + (r + 1));
            }
            WsWell well = well(text(row, wellCol), 'W');
            // A missing or non-numeric depth throws at this row. Events of earlier rows stay
            // added.
            event(well, hdr, text(row, nameCol), type, at(well, num(text(row, depthCol), "depth", r)));
        }
    }
}
