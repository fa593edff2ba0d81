/*
 * Checks that a workspace written as XML reads back into a fresh workspace with the same content,
 * and that bad documents either throw or only warn. write turns a workspace into a string and
 * closes its root element. root pulls that element's name from the output. read parses a string
 * with SAXBuilder and collects the warnings. The round-trip test builds a well from DEX text plus
 * hand-added items, writes it, reads it into a second workspace, checks the fields, then writes
 * again and compares the two files.
 */
package model2_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom2.input.SAXBuilder;
import org.junit.Test;

import util.SBException;

/** The workspace file's XML: a workspace written by SBdb.writeXML and read back by parseXMLDocument. */
public class WorkspaceXMLTest {

    private static String write(SBdb ws, Set<Integer> types, SBdb db) throws Exception {
        StringWriter out = new StringWriter();
        // try-with-resources closes the BufferedWriter before out is read, so its buffer is
        // flushed into the StringWriter.
        try (BufferedWriter w = new BufferedWriter(out)) {
            ws.writeXML(w, types, db, new ArrayList<>(), false);
        }
        // Without this appended end tag the string is not well-formed XML, and SAXBuilder in read
        // would reject it.
        return out + "</" + root(out.toString()) + ">\n"; // closed by ChartManager.writeXML after the templates
    }

    /** The name of the root element that writeXML opens. */
    private static String root(String xml) {
        // (?s) lets .* run across newlines, so the whole text is replaced by the first element
        // name after the XML declaration: "<?xml version=\"1.0\"?>\n<Foo a=\"1\">..." gives "Foo".
        // If there is no declaration, nothing matches and the text comes back unchanged.
        return xml.replaceFirst("(?s)^<\\?xml[^>]*>\\s*<(\\w+).*", "$1");
    }

    private static List<SBException> read(SBdb ws, String xml, Set<Integer> types) throws Exception {
        List<SBException> warnings = new ArrayList<>();
        // Problems that parsing can get past are added to warnings; a document it can't read
        // throws SBException, as malformedDocuments expects.
        ws.parseXMLDocument(new SAXBuilder().build(new StringReader(xml)), types, null, "test.sbg", 0, warnings);
        return warnings;
    }

    @Test
    public void workspaceRoundTrip() throws Exception {
        SBdb db = TestDb.login();
        SBdb ws = new SBdb(db);
        Set<Integer> types = new HashSet<>();
        new DEXFile(ws, null, TextReadersTest.file("ws.dex", "DEX|1|AB\nSCH|4|NSB\nUNIT|NSB 5|2|10|12\n"
                + "WELL|Alpha|ALPHA|W|F|UK|Forties|Op|9000\nSMP||1000|CU|S1\nOCC|M|AB|FOR|Globigerina bulloides|7||?\n"
                + "EVT|T|Globigerina bulloides||1000|CU\nZONE|4|NSB|NSB 5|2|900|1000\nLITH|900|1000|Sandstone\n").getPath(), types,
                ws.getLithdesc(), 0);
        Well alpha = ws.getWell("ALPHA");
        alpha.getCores().add(new CoredInterval(280, 290, "1", true, new Audit()));
        alpha.getCasing().add(new CasingPoint(250, "9 5/8", new Audit()));
        alpha.getMarkers().add(new SeismicMarker(260, "Top Chalk", java.awt.Color.red));
        alpha.getTVDlist(false).setList(List.of(new TVDepth(0, 0.0), new TVDepth(300, 290.0)), false);
        alpha.getTWTlist().setList(List.of(new TWTDepth(300, 0.4)));
        alpha.getCoreShift().add(0, 285, 1.5f);
        alpha.getInterp(0).addLOCNode(900, 4.5, 0, alpha.getWellID());
        alpha.getInterp(0).addLOCNode(1000, 5.5, 0, alpha.getWellID());
        alpha.getInterp(0).getIGDList(4).get(0).getAudit().createUpdate(db, null, false).doUpdate();
        alpha.getSamples().get(1).setLithology(List.of(new SampleLithologyUnit(ws.getLithdesc().getLithology(1000), 100)));
        alpha.addLithInterval(new LithQualifier.Builder(ws, 950, ws.getLithdesc().getLithology(3010))).doEdits();
        LogDef gr = new LogDef("GR;Gamma ray");
        ws.updateLogDef(gr);
        alpha.addCurve(new Curve(ws, new LogFile(TextReadersTest.file("gr.txt", "DEPT GR\n900 50.5\n1000 70\n")), 'M', gr, 1, null,
                'W', "GR run 1"));
        AbnScheme abn = new AbnScheme(ws, 1, "Counts");
        abn.addClass("R", "Rare", 1, 1);
        ws.getAbnSchemes().add(abn);
        // These types go to writeXML, and after reading, the set that parseXMLDocument fills must
        // equal them.
        types.addAll(Set.of(17, 19, 20, 21, 22, 23, 24, 25, 26, 27));
        alpha.getSamples().get(1).getAnalyses().get(0).setBarren(alpha.getWellID(), true, false);
        String xml = write(ws, types, db);

        SBdb ws2 = new SBdb(db);
        Set<Integer> types2 = new HashSet<>();
        // An empty list prints as "[]", so the round trip must give no warnings.
        assertEquals("[]", read(ws2, xml, types2).toString());
        assertEquals(types, types2);
        Well well = ws2.getWell("ALPHA");
        assertEquals('F', well.getWellUnits());
        assertEquals(2, well.getSamples().size());
        Sample s = well.getSamples().get(1);
        assertEquals("S1", s.getLabel());
        TaxonOcc occ = s.getAnalyses().get(0).getOccurUnsorted().get(0);
        assertEquals(7, occ.getMedium());
        assertTrue(occ.getQuestionable());
        assertTrue(s.getAnalyses().get(0).getBarren());
        Taxon taxon = ws.getTaxa().get(0);
        assertEquals(taxon.getSpecID(), occ.getTaxon().getSpecID());
        WellEvent event = well.getInterp(0).getEvents().get(0);
        assertEquals(taxon.getSpecID(), event.getEvent().getSpecID());
        assertEquals(s, event.getSample());
        IGDIntervalZone zone = well.getInterp(0).getIGDList(4).get(0);
        assertEquals("NSB 5", ws2.getIGDScheme(zone.getSchID()).findUnitBase(zone.getUppZone()).getName());
        // The update made on this zone's audit before writing must survive, so the modifier is
        // still the logged-in user.
        assertEquals(db.getUserID(), zone.getAudit().getModifier());
        // The LOC nodes added earlier are (900, 4.5) and (1000, 5.5); depth 950 lies halfway
        // between them, giving age 5.0.
        assertEquals(5.0, well.getInterp(0).getLOC().getAge(950, false), 1e-9);
        assertEquals("[Sandstone 100%]", s.getLithology().toString());
        assertEquals(70, well.getCurves().getCurves().get(0).getTrace().get(1).getValue(), 1e-9);
        assertEquals("Gamma ray", ws2.getLogDef("GR").getTitle());
        assertEquals("Rare", ws2.getAbnScheme(1, false).getClassName(0));
        assertEquals("Glauconite", well.getLithIntervals().get(1).toString());
        // Written again, the file is the same but for the sample and analysis IDs, new in each workspace.
        String ids = "((Samp|Analy)ID(=\"|>))-?\\d+";
        // The regex keeps the SampID or AnalyID prefix and drops the number after it, including a
        // minus sign. SampID="-3" becomes SampID=", so only those IDs may differ.
        assertEquals(xml.replaceAll(ids, "$1"), write(ws2, types2, db).replaceAll(ids, "$1"));
    }

    @Test
    public void malformedDocuments() throws Exception {
        SBdb ws = new SBdb();
        try {
            // <Workspace> is not the root element that writeXML writes, so reading must throw
            // rather than warn.
            read(ws, "<Workspace/>", new HashSet<>());
            fail();
        } catch (SBException e) {
            assertEquals("Not a workspace file: its root element is <Workspace>", e.getMessage());
        }
        // The root name is taken from what an empty workspace writes, so this test follows
        // whatever name writeXML uses.
        String root = root(write(new SBdb(), new HashSet<>(), null));
        List<SBException> warnings = read(ws, "<" + root + "><Well WellCode=\"A\"><WellHeader><WellCode>A</WellCode>"
                + "<WellName>A</WellName><Td>x</Td></WellHeader></Well><Version InterpID=\"1\"><Descrip>V1</Descrip></Version>"
                + "</" + root + ">", new HashSet<>());
        // The bad Td only adds a warning naming the element and the value; reading goes on, so the
        // Version after the Well is still loaded.
        assertEquals("[util.SBException: <Well WellCode=\"A\">: Invalid td 'x' in <WellHeader>]", warnings.toString());
        assertEquals("V1", ws.getInterp(1).getDescription());
    }
}
