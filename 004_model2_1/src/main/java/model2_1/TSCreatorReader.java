package model2_1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import util.SBException;

/**
 * Reads a TSCreator datapack (tab separated text, or the first .txt in a jar datapack): columns
 * start with a line "name TAB type ...", their data lines start with a tab. Block columns (one line
 * a block: name, base age; the first line gives the top of the first block) make schemes, grouped under their parent column (type ':', whose
 * fields after the type name its children); event columns (sub-headed LAD, FAD or EVENTS; lines
 * name, age) make event lists for composite standards; point columns (lines age, value) make age
 * curves. Other columns are left out.
 */
public class TSCreatorReader {

    private final SBdb ws;
    private final List<TSCScheme> schemes = new ArrayList<>();
    private final List<TSCEventList> eventLists = new ArrayList<>();
    private final List<TSCCurve> curves = new ArrayList<>();

    public TSCreatorReader(SBdb ws, String fileName) throws IOException {
        this.ws = ws;
        if (fileName.toLowerCase().endsWith(".jar")) {
            try (ZipFile zip = new ZipFile(fileName)) {
                // Only the first .txt entry in the archive is read; any others are ignored.
                ZipEntry txt = zip.stream().filter(e -> e.getName().toLowerCase().endsWith(".txt")).findFirst()
                        .orElseThrow(() -> new IOException("No datapack text file in " + fileName));
                // The jar text is read as UTF-8 and a plain file as ISO-8859-1. read closes the
                // reader before the zip file is closed.
                read(new InputStreamReader(zip.getInputStream(txt), StandardCharsets.UTF_8));
            }
        } else {
            read(Files.newBufferedReader(Paths.get(fileName), StandardCharsets.ISO_8859_1));
        }
    }

    private void read(Reader reader) throws IOException {
        Map<String, List<String>> parents = new LinkedHashMap<>();
        Map<String, TSCBlockBase> blocks = new LinkedHashMap<>();
        TSCColumn column = null;
        SBEvent.EventType eventType = SBEvent.EventType.SINGLE;
        int lineNo = 0;
        try (BufferedReader in = new BufferedReader(reader)) {
            String line;
            while ((line = in.readLine()) != null) {
                lineNo++;
                // The -1 limit keeps trailing empty fields, so the field count includes them.
                String[] f = line.split("\t", -1);
                String sub = line.trim().toUpperCase();
                // A blank line ends the column, and data lines after it are ignored until the next
                // header.
                if (line.trim().isEmpty()) {
                    column = null;
                } else if (column instanceof TSCEventList && (sub.equals("LAD") || sub.equals("FAD") || sub.equals("EVENTS"))) {
                    eventType = sub.equals("LAD") ? SBEvent.EventType.TOP : sub.equals("FAD") ? SBEvent.EventType.BASE
                            : SBEvent.EventType.SINGLE;
                } else if (!f[0].isEmpty()) {
                    String type = f.length > 1 ? f[1].trim().toLowerCase() : "";
                    column = null;
                    if (type.equals(":")) {
                        List<String> children = new ArrayList<>();
                        for (int i = 2; i < f.length; i++) {
                            if (!f[i].trim().isEmpty()) {
                                children.add(f[i].trim());
                            }
                        }
                        // A parent name given twice keeps only its last list of children.
                        parents.put(f[0].trim(), children);
                    } else if (type.equals("block")) {
                        column = new TSCBlockBase(f[0].trim());
                        // Block columns with the same name: only the last one is kept.
                        blocks.put(f[0].trim(), (TSCBlockBase) column);
                    } else if (type.equals("event")) {
                        column = new TSCEventList(f[0].trim());
                        eventLists.add((TSCEventList) column);
                        eventType = SBEvent.EventType.SINGLE;
                    } else if (type.equals("point")) {
                        column = new TSCCurve(f[0].trim());
                        curves.add((TSCCurve) column);
                    }
                } else if (column != null && f.length >= 3) {
                    // Block and event lines are tab, name, age; point lines are tab, age, value.
                    // For example, "\tK10\t66.0" gives name K10 at age 66.0.
                    Double a = GenericReader.num(f[column instanceof TSCCurve ? 1 : 2]);
                    Double v = GenericReader.num(f[2]);
                    // Anything that is not a number stops the whole read, and the message gives
                    // the line number.
                    if (a == null || (column instanceof TSCCurve && (v == null || GenericReader.num(f[1]) == null))) {
                        throw new IOException("Line " + lineNo + ": no age in '" + line.trim() + "'");
                    }
                    if (column instanceof TSCBlockBase) {
                        ((TSCBlockBase) column).add(f[1].trim(), a);
                    } else if (column instanceof TSCEventList) {
                        ((TSCEventList) column).events.add(new TSCEvent(f[1].trim(), eventType, a));
                    } else {
                        ((TSCCurve) column).curve.add(new double[]{GenericReader.num(f[1]), v});
                    }
                }
            }
        }
        // Schemes are built after the whole file is read, so a parent may list children defined
        // before or after it. Each block is taken out of the map, so it goes only to the first
        // parent naming it.
        for (Map.Entry<String, List<String>> p : parents.entrySet()) {
            TSCScheme scheme = new TSCScheme(p.getKey());
            for (String child : p.getValue()) {
                if (blocks.containsKey(child)) {
                    scheme.blocks.add(blocks.remove(child));
                }
            }
            // A parent with no block children makes no scheme.
            if (!scheme.blocks.isEmpty()) {
                schemes.add(scheme);
            }
        }
        // Block columns no parent claimed each become a scheme of their own, listed after the
        // parents' schemes.
        for (TSCBlockBase b : blocks.values()) {
            TSCScheme scheme = new TSCScheme(b.name);
            scheme.blocks.add(b);
            schemes.add(scheme);
        }
    }

    /** Everything read: the schemes, event lists and curves. */
    public List<TSCColumn> getLists() {
        List<TSCColumn> list = new ArrayList<>(schemes);
        list.addAll(eventLists);
        list.addAll(curves);
        return list;
    }

    public List<TSCScheme> getSchemes() {
        return schemes;
    }

    public List<TSCEventList> getEventLists() {
        return eventLists;
    }

    public List<TSCCurve> getCurves() {
        return curves;
    }

    /** A column of the datapack, shown by its name. */
    public abstract static class TSCColumn {

        final String name;

        TSCColumn(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A block column: blocks with their ages, read as units of one hierarchy level of a scheme (0: not used). */
    public static class TSCBlockBase extends TSCColumn {

        private int hier;
        /** Blocks as name, top age, base age; the first line only gives the top of the first block. */
        final List<Object[]> blocks = new ArrayList<>();
        private Double top;

        TSCBlockBase(String name) {
            super(name);
        }

        void add(String block, double age) {
            // The first line only sets a top, and its name is dropped. Each block is named by the
            // line giving its base. For example, (X,0), (A,2.5), (B,5) give [A,0,2.5] and
            // [B,2.5,5].
            if (top != null) {
                blocks.add(new Object[]{block, top, age});
            }
            top = age;
        }

        public int getHier() {
            return hier;
        }

        public void setHier(int hier) {
            this.hier = hier;
        }
    }

    /** Block columns making one scheme; its IGD type is set before the scheme is made. */
    public class TSCScheme extends TSCColumn {

        final List<TSCBlockBase> blocks = new ArrayList<>();
        private int igdType;

        TSCScheme(String name) {
            super(name);
        }

        public int getBlockCount() {
            return blocks.size();
        }

        public TSCBlockBase getBlock(int i) {
            return blocks.get(i);
        }

        public int getIGDType() {
            return igdType;
        }

        public void setIGDType(int igdType) {
            this.igdType = igdType;
        }

        /**
         * A workspace scheme of the IGD type (not added to the workspace) holding the blocks of the
         * columns given a hierarchy level as units of that level; a name already used is kept once.
         */
        public IGDScheme getScheme(SBdb ws) throws SQLException, SBException, util.InvalidFieldException {
            // IGD type 10 is the sequence stratigraphic type, the only one given a depositional
            // sequence type.
            IGDScheme scheme = new IGDScheme(ws, igdType, name, null, igdType == 10 ? IGDScheme.SequenceType.DEPOSITIONAL : null, 0);
            scheme.storeDetails(); // gives the workspace scheme its own ID
            for (TSCBlockBase b : blocks) {
                for (Object[] block : b.blocks) {
                    // A block is skipped when its column has no level, the IGD type is unset, its
                    // name is blank, or the name is already a unit. The first occurrence of a name
                    // wins.
                    if (b.hier > 0 && igdType > 0 && !((String) block[0]).isEmpty() && scheme.findUnitBase((String) block[0]) == null) {
                        scheme.addUnit(GenericReader.unitBuilder(scheme, (String) block[0], b.hier, (Double) block[1], (Double) block[2]));
                    }
                }
            }
            return scheme;
        }
    }

    static class TSCEvent {

        String name;
        final SBEvent.EventType type;
        final double age;

        TSCEvent(String name, SBEvent.EventType type, double age) {
            this.name = name;
            this.type = type;
            this.age = age;
        }
    }

    /** An event column: events with their types and ages. */
    public class TSCEventList extends TSCColumn {

        final List<TSCEvent> events = new ArrayList<>();
        private final List<CompositeStandardEvent.Builder> builders = new ArrayList<>();

        TSCEventList(String name) {
            super(name);
        }

        /** Whether names hold TSCreator mark-up: text between '*'s or in '[ ]'. */
        public boolean needsFilter() {
            for (TSCEvent e : events) {
                if (e.name.contains("*") || e.name.contains("[")) {
                    return true;
                }
            }
            return false;
        }

        /** Takes the text between '*'s and in '[ ]' out of the names. */
        public void filterNames() {
            for (TSCEvent e : events) {
                // For example, "*x* Foo [bar]  Baz" becomes "Foo Baz". A lone '*' or '[' is left
                // in place.
                e.name = e.name.replaceAll("\\*[^*]*\\*", "").replaceAll("\\[[^\\]]*\\]", "").replaceAll("\\s+", " ").trim();
            }
        }

        public void removeBlankEvents() {
            events.removeIf(e -> e.name.trim().isEmpty());
        }

        /** Puts the events into the workspace dictionary, for matching. */
        public void getEvents(SBdb ws) throws SQLException, SBException {
            // Clearing keeps a repeated call from adding the events twice.
            builders.clear();
            GenericReader reader = new GenericReader(ws, name, null, 'M') {
            };
            for (TSCEvent e : events) {
                // Dictionary lookups go through the reader, made only for that purpose and named
                // after the column.
                builders.add(new CompositeStandardEvent.Builder().event(reader.dictEvent(e.name)).type(e.type).csu(e.age));
            }
        }

        /** A workspace composite standard of the events at their ages; events that cannot be added go to exceptions. */
        public CompositeStandard getCompositeStandard(List<SBException> exceptions) throws SQLException, SBException {
            // This uses the builders made by getEvents; without that call it has no events.
            return EventXLSReader.compositeStandard(ws, name, builders, exceptions);
        }
    }

    /** A point column: values by age. */
    public static class TSCCurve extends TSCColumn {

        /**
         * Each point is {age, value}.
         */
        final List<double[]> curve = new ArrayList<>();

        TSCCurve(String name) {
            super(name);
        }

        /** An age curve of the points, titled with the column name, for a scheme and in the units given. */
        public AgeCurve getAgeCurve(SBdb db, int schID, String units) {
            AgeCurve c = new AgeCurve(db, 0, name, units, schID);
            for (double[] p : curve) {
                c.addPoint(p[0], p[1]);
            }
            return c;
        }
    }
}
