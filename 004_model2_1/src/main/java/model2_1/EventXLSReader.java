package model2_1;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;

/**
 * Reads events with ages from a workbook (first sheet) for a composite standard. The usual layout
 * has two columns, "tag Event name" and age, with a title row; the tag (the first word, e.g. Top,
 * Base, LAD, FAD) tells the event's type once the tags of tops and bases are set. The Bujak layout
 * has three columns: event name, top age and base age. The events are put in a workspace
 * dictionary for matching, then a composite standard named after the file is made of them at their
 * ages.
 */
public class EventXLSReader {

    private final SBdb ws;
    private final String name;
    private final List<List<String>> rows;
    private String topPrefix, basePrefix;
    /** The events read, with their types and ages, in file order. */
    private final List<CompositeStandardEvent.Builder> events = new ArrayList<>();

    /** Reads the sheet; a file that cannot be read throws IllegalStateException. */
    public EventXLSReader(SBdb ws, File file) throws java.io.IOException, org.apache.poi.openxml4j.exceptions.InvalidFormatException {
        this.ws = ws;
        // Only the last extension is stripped: "Site 4.v2.xlsx" gives "Site 4.v2". A name without
        // a dot is kept whole.
        this.name = file.getName().replaceFirst("\\.[^.]*$", "");
        try {
            rows = GenericReader.readRows(GridReader.getGridReader(file.getPath(), null));
        } catch (GridReaderException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        // Row 0 is dropped only when its second cell is not a number, which marks it as a title
        // row. A sheet that starts with data keeps it. Row numbers in later messages then count
        // data rows.
        if (!rows.isEmpty() && GenericReader.num(GenericReader.text(rows.get(0), 1)) == null) {
            rows.remove(0);
        }
    }

    /** The distinct tags (first words) of the event names; the titles of columns past the second go to ignoredColumns. */
    public List<String> scanPrefixes(List<String> ignoredColumns) {
        LinkedHashSet<String> prefixes = new LinkedHashSet<>();
        for (List<String> row : rows) {
            String ev = GenericReader.text(row, 0);
            // A name without a space has no tag and adds no prefix.
            if (ev.contains(" ")) {
                prefixes.add(ev.substring(0, ev.indexOf(' ')));
            }
            // Cells from the third column on are reported by position ("Column 3"), each title
            // once, and only when some row fills them.
            for (int c = 2; c < row.size(); c++) {
                if (!row.get(c).isEmpty() && !ignoredColumns.contains("Column " + (c + 1))) {
                    ignoredColumns.add("Column " + (c + 1));
                }
            }
        }
        return new ArrayList<>(prefixes);
    }

    /** The tags of tops and of bases (null: none); other names are single events. */
    public void setPrefixes(String top, String base) {
        topPrefix = top;
        basePrefix = base;
    }

    /** Puts the events of the usual layout into the workspace dictionary. */
    public void getEvents(SBdb ws) throws SQLException, SBException {
        // Reading again replaces the events rather than adding to them.
        events.clear();
        for (int r = 0; r < rows.size(); r++) {
            String ev = GenericReader.text(rows.get(r), 0);
            if (ev.isEmpty()) {
                continue;
            }
            // Tags match in any case. A null prefix never matches, so with both prefixes null
            // every event is SINGLE.
            String tag = ev.contains(" ") ? ev.substring(0, ev.indexOf(' ')) : "";
            SBEvent.EventType type = tag.equalsIgnoreCase(topPrefix) ? SBEvent.EventType.TOP
                    : tag.equalsIgnoreCase(basePrefix) ? SBEvent.EventType.BASE : SBEvent.EventType.SINGLE;
            // Tops and bases lose their tag ("Base Abc def" becomes "Abc def"). Single events keep
            // the whole text, tag included.
            String evName = type == SBEvent.EventType.SINGLE ? ev : ev.substring(tag.length()).trim();
            // A missing or non-numeric age throws at that row. Dictionary events added for earlier
            // rows stay in the workspace.
            add(ws, evName, type, GenericReader.num(GenericReader.text(rows.get(r), 1), "age", r));
        }
    }

    /** Puts the events of the Bujak layout into the workspace dictionary: the top and base of each name. */
    public void getBujakEvents(SBdb ws) throws SQLException, SBException {
        events.clear();
        for (int r = 0; r < rows.size(); r++) {
            List<String> row = rows.get(r);
            // Rows with a blank name are skipped. Every other row needs both ages and gives two
            // events, a TOP and a BASE of the same name.
            if (!GenericReader.text(row, 0).isEmpty()) {
                add(ws, GenericReader.text(row, 0), SBEvent.EventType.TOP, GenericReader.num(GenericReader.text(row, 1), "top age", r));
                add(ws, GenericReader.text(row, 0), SBEvent.EventType.BASE, GenericReader.num(GenericReader.text(row, 2), "base age", r));
            }
        }
    }

    private void add(SBdb ws, String evName, SBEvent.EventType type, double age) throws SQLException, SBException {
        SBEvent ev = null;
        // The last case-insensitive match is kept.
        for (SBEvent e : ws.getEvents()) {
            if (e.getName().equalsIgnoreCase(evName)) {
                ev = e;
            }
        }
        try {
            // A new dictionary event is single only for a SINGLE type. An existing one is reused
            // as it is.
            ev = ev != null ? ev : ws.addSBEvent(new SBEvent.Builder().name(evName).isSingle(type == SBEvent.EventType.SINGLE), evName);
        } catch (SBPermissionException e) {
            throw new SBException(e.getMessage(), e);
        }
        events.add(new CompositeStandardEvent.Builder().event(ev).type(type).csu(age));
    }

    /**
     * A workspace composite standard, named after the file, of the events read at their ages; an
     * event that cannot be added (e.g. read twice) goes to exceptions.
     */
    public CompositeStandard getCompositeStandard(List<SBException> exceptions) throws SQLException, SBException {
        return compositeStandard(ws, name, events, exceptions);
    }

    /** A workspace composite standard of events at their ages (CSU = age); events that cannot be added go to exceptions. */
    static CompositeStandard compositeStandard(SBdb ws, String name, List<CompositeStandardEvent.Builder> events,
            List<SBException> exceptions) throws SQLException, SBException {
        List<CompositeStandardEvent.Builder> list = new ArrayList<>();
        // -Double.MAX_VALUE is the lowest finite double. Double.MIN_VALUE would be the smallest
        // positive value, not a floor.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (CompositeStandardEvent.Builder b : events) {
            boolean twice = false;
            for (CompositeStandardEvent.Builder o : list) {
                // Duplicates are the same dictionary event object with the same type. The first
                // one read is kept.
                twice |= o.getEvent() == b.getEvent() && o.getType() == b.getType();
            }
            if (twice) {
                exceptions.add(new SBException("Event " + b.getType() + " " + b.getEvent() + " is read more than once"));
                continue;
            }
            list.add(b);
            min = Math.min(min, b.getCSU());
            max = Math.max(max, b.getCSU());
        }
        // The check follows duplicate removal, so a list that was all duplicates also throws.
        if (list.isEmpty()) {
            throw new SBException("No events to make the composite standard " + name);
        }
        try {
            // The age range of the events is passed twice. For example, ages 12.5, 3.0 and 7.2
            // give min 3.0 and max 12.5.
            return ws.addCompositeStandard(name, min, max, min, max, true, list, null, 0);
        } catch (InvalidFieldException | SBPermissionException e) {
            throw new SBException(e.getMessage(), e);
        }
    }
}
