/*
 * Assembles workbook data for a list of wells under one interpretation id. buildWorkbookData lines
 * up a fixed sequence of sheet writers (comment sheets for three disciplines, interval comments,
 * events and SQ picks, then interval-zone sheets for chronostratigraphy, biozones and
 * lithostratigraphy, each either as one combined sheet or split per hierarchy level according to
 * the three separate flags) and has buildWorksheetData fill each one. A sheet is added to the book
 * only when some well carrying the interpretation has data for that writer, so sheet order follows
 * the writer list with empty sheets dropped. The flags are read only inside buildWorkbookData, so
 * they must be set before it runs.
 */
package rensaza.io;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rensaza.io.igdxlsworkbook.IGDWorksheetWriterBiocom;
import rensaza.io.igdxlsworkbook.IGDWorksheetWriterEvents;
import rensaza.io.igdxlsworkbook.IGDWorksheetWriterIntcom;
import rensaza.io.igdxlsworkbook.IGDWorksheetWriterIntervalZone;
import rensaza.io.igdxlsworkbook.IGDWorksheetWriterSQPick;
import rensaza.io.igdxlsworkbook.IXLSWorksheetWriter;
import rensaza.io.igdxlsworkbook.SampleFormatter;
import rensaza.userconnect.ISBSession;
import rensaza.userconnect.SbugsSession;

import model2_1.Well;
import model2_1.WellInterp;
import model2_1.api.Discipline;

import util.gridwriter.GridBook;
import util.gridwriter.GridSheet;

public class IGDXLSWorkbookBuilder {

    /**
     * Handed to every interval-zone writer; the one-argument constructor fills it from
     * SbugsSession.getSession().
     */
    private final ISBSession session;
    private boolean separateChronostrat = false;
    private boolean separateBiozone = false;
    /**
     * Lithostratigraphy is split into Group, Formation, Member and Bed sheets by default, while
     * chronostratigraphy and biozones start out as single combined sheets.
     */
    private boolean separateLithostrat = true;
    private final SampleFormatter sampleFormatter;

    public IGDXLSWorkbookBuilder(SampleFormatter sampleFormatter) {
        this(sampleFormatter, SbugsSession.getSession());
    }

    public IGDXLSWorkbookBuilder(SampleFormatter sampleFormatter, ISBSession session) {
        this.session = session;
        this.sampleFormatter = sampleFormatter;
    }

    public GridBook buildWorkbookData(List<Well> wells, int interpretationId) throws Exception {

        GridBook book = new GridBook();

        List<IXLSWorksheetWriter> wsw = new ArrayList<>();
        wsw.add(new IGDWorksheetWriterBiocom("Micro Comments", Discipline.MICRO, sampleFormatter));
        wsw.add(new IGDWorksheetWriterBiocom("Nanno Comments", Discipline.NANNO, sampleFormatter));
        wsw.add(new IGDWorksheetWriterBiocom("Paly Comments", Discipline.PALY, sampleFormatter));
        wsw.add(new IGDWorksheetWriterIntcom());
        wsw.add(new IGDWorksheetWriterEvents(sampleFormatter));
        wsw.add(new IGDWorksheetWriterSQPick(sampleFormatter));

        if (this.separateChronostrat) {
            // All chronostratigraphy sheets share the same integer argument; setHierFilter narrows
            // each sheet to one hierarchy level, counting from 1 for Eon to 8 for Sub Age, so the
            // Epoch sheet keeps level 5 only.
            wsw.add(new IGDWorksheetWriterIntervalZone("Eon", 3, sampleFormatter, session).setHierFilter(1));
            wsw.add(new IGDWorksheetWriterIntervalZone("Era", 3, sampleFormatter, session).setHierFilter(2));
            wsw.add(new IGDWorksheetWriterIntervalZone("Period", 3, sampleFormatter, session).setHierFilter(3));
            wsw.add(new IGDWorksheetWriterIntervalZone("Sub Period", 3, sampleFormatter, session).setHierFilter(4));
            wsw.add(new IGDWorksheetWriterIntervalZone("Epoch", 3, sampleFormatter, session).setHierFilter(5));
            wsw.add(new IGDWorksheetWriterIntervalZone("Sub Epoch", 3, sampleFormatter, session).setHierFilter(6));
            wsw.add(new IGDWorksheetWriterIntervalZone("Age", 3, sampleFormatter, session).setHierFilter(7));
            wsw.add(new IGDWorksheetWriterIntervalZone("Sub Age", 3, sampleFormatter, session).setHierFilter(8));
        } else {
            wsw.add(new IGDWorksheetWriterIntervalZone("Chronostratigraphy", 3, sampleFormatter, session));
        }

        if (this.separateBiozone) {
            // Biozone sheets also turn on setIncludeDiscipline, unlike the chronostratigraphy and
            // lithostratigraphy sheets.
            wsw.add(new IGDWorksheetWriterIntervalZone("Super Zone", 4, sampleFormatter, session).setHierFilter(1).setIncludeDiscipline(true));
            wsw.add(new IGDWorksheetWriterIntervalZone("Zone", 4, sampleFormatter, session).setHierFilter(2).setIncludeDiscipline(true));
            wsw.add(new IGDWorksheetWriterIntervalZone("Sub Zone", 4, sampleFormatter, session).setHierFilter(3).setIncludeDiscipline(true));
        } else {
            wsw.add(new IGDWorksheetWriterIntervalZone("Biozone", 4, sampleFormatter, session).setIncludeDiscipline(true));
        }

        if (this.separateLithostrat) {
            wsw.add(new IGDWorksheetWriterIntervalZone("Group", 2, sampleFormatter, session).setHierFilter(1));
            wsw.add(new IGDWorksheetWriterIntervalZone("Formation", 2, sampleFormatter, session).setHierFilter(2));
            wsw.add(new IGDWorksheetWriterIntervalZone("Member", 2, sampleFormatter, session).setHierFilter(3));
            wsw.add(new IGDWorksheetWriterIntervalZone("Bed", 2, sampleFormatter, session).setHierFilter(4));
        } else {
            wsw.add(new IGDWorksheetWriterIntervalZone("Lithostratigraphy", 2, sampleFormatter, session));
        }

        // Writers run in list order, so this loop fixes the sheet order in the book; a null sheet
        // means no well had data and no sheet is added.
        for (IXLSWorksheetWriter writer : wsw) {
            GridSheet sheet = buildWorksheetData(writer, wells, interpretationId);
            if (sheet != null)
                book.addSheet(writer.getName(), sheet);
        }

        return book;
    }

    /**
     * Wells without the interpretation are skipped. The sheet and its header are created only when
     * the first well reports data through hasDataToWrite. Once the sheet exists, writeData is
     * called for every later well that has the interpretation, without asking hasDataToWrite
     * again. Returns null when no well ever reported data.
     */
    GridSheet buildWorksheetData(IXLSWorksheetWriter writer, List<Well> wells, int interpretationId) throws Exception {

        GridSheet gs = null;

        for (Well w : wells) {
            if (!doesWellHaveInterp(w, interpretationId))
                continue;

            WellInterp interp = w.getInterp(interpretationId);

            // Earlier wells that had no data are not revisited; for example, if the first of three
            // wells has none, rows come from the second and third only.
            if (gs == null && writer.hasDataToWrite(w, interp)) {
                gs = new GridSheet();
                writer.writeHeader(gs);
            }

            if (gs != null)
                writer.writeData(gs, w, interp);
        }

        if (gs != null)
            return gs;

        return null;
    }

    /**
     * Scans the well's interpretations linearly for a matching id, so getInterp is called only for
     * wells known to hold that interpretation.
     */
    private boolean doesWellHaveInterp(Well w, int interpretationId) {
        Iterator<WellInterp> iterator = w.getInterpIterator();
        while (iterator.hasNext()) {
            WellInterp wi = iterator.next();
            if (wi.getInterpId() == interpretationId) {
                return true;
            }
        }

        return false;
    }

    public boolean getSeparateChronostrat() {
        return separateChronostrat;
    }

    public void setSeparateChronostrat(boolean separateChronostrat) {
        this.separateChronostrat = separateChronostrat;
    }

    public boolean getSeparateBiozone() {
        return separateBiozone;
    }

    public void setSeparateBiozone(boolean separateBiozone) {
        this.separateBiozone = separateBiozone;
    }

    public boolean getSeparateLithostrat() {
        return separateLithostrat;
    }

    public void setSeparateLithostrat(boolean separateLithostrat) {
        this.separateLithostrat = separateLithostrat;
    }
}
