/*
 * Immutable record of one correlation's settings as placed on a chart: the correlation and well
 * interpretation IDs, visibility, default style, datum and age-confidence options. It can be
 * copied with either ID replaced, compared by value, and written out as an XML element or as an
 * INSERT statement. The visibility, confidence and ranged-interval flags are packed into one prop
 * string for the insert.
 */
package ixtenix.correlation;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;

import model2_1.AgeConfidence;
import model2_1.SBdb;

import util.SB;

/* unattached lightweight class for use in scheme lists
 */
public class CorrTemplateOcc {

    final int corrschID;                    // correlation ID
    final int interpID;                     // well interpretation ID
    final boolean visible;                  // display visible objects only
    final String style;                     // default style (as a properties string)
    final String datumString;               // datum
    /**
     * Written as a plain number in the prop string, and for event correlations turned into an
     * AgeConfidence name through AgeConfidence.getMaxUnconfidence.
     */
    final int maxUnconfidence;
    final boolean correlateRangedIntervals;

    public CorrTemplateOcc(int ID, int interp, boolean visible, String style,
                           String datum, int maxUnconfidence, boolean correlateRangedIntervals) {
        this.corrschID = ID;
        this.interpID = interp;
        this.visible = visible;
        this.style = style;
        this.datumString = datum;
        this.maxUnconfidence = maxUnconfidence;
        this.correlateRangedIntervals = correlateRangedIntervals;
    }

    /**
     * A null argument keeps the current value. For example, copy(5, null) gives corrschID 5 with
     * this interpID and every other setting unchanged.
     */
    public CorrTemplateOcc copy(Integer corrID, Integer interpID) {
        return new CorrTemplateOcc(corrID != null ? corrID : corrschID,
                                   interpID != null ? interpID : this.interpID,
                                   visible, style,
                                   datumString,
                                   maxUnconfidence, correlateRangedIntervals);
    }

    public CorrTemplateOcc copy() {
        return copy(null, null);
    }

    @Override
    public int hashCode() {
        // datumString is left out of the hash. Occurrences that differ only in datum share a hash,
        // and equals still tells them apart.
        int hash = 7;
        hash = 79 * hash + this.corrschID;
        hash = 79 * hash + this.interpID;
        hash = 79 * hash + (this.visible ? 1 : 0);
        hash = 79 * hash + (this.style != null ? this.style.hashCode() : 0);
        hash = 79 * hash + this.maxUnconfidence;
        hash = 79 * hash + (this.correlateRangedIntervals ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Needs an exact class match, so an instance of a subclass never equals an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CorrTemplateOcc other = (CorrTemplateOcc) obj;
        if (this.corrschID != other.corrschID) {
            return false;
        }
        if (this.interpID != other.interpID) {
            return false;
        }
        if (this.visible != other.visible) {
            return false;
        }
        if ((this.style == null) ? (other.style != null)
            : !this.style.equals(other.style)) {
            return false;
        }
        if (this.maxUnconfidence != other.maxUnconfidence) {
            return false;
        }
        if (this.correlateRangedIntervals != other.correlateRangedIntervals) {
            return false;
        }
        // Two null datums count as equal, as two null styles do above.
        return (this.datumString == null) ? (other.datumString == null)
                : this.datumString.equals(other.datumString);
    }

    /**
     *
     * @return the corrParms value to be stored in chtcorrocc.prop
     */
    String getPropString() {
        // Packs the flags as "visible|maxUnconfidence|ranged", with Y or N for each boolean. For
        // example, visible true, 100 and ranged false give "Y|100|N". The char on the left joins
        // the String into text, not an int sum.
        return (visible ? 'Y' : 'N') + "|"
               + this.maxUnconfidence + "|"
               + (correlateRangedIntervals ? 'Y' : 'N');


    }

    public int getCorrschID() {
        return corrschID;
    }

    public int getInterpID() {
        return interpID;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getMaxUnconfidence() {
        return maxUnconfidence;
    }

    public String getDatumString() {
        return datumString;
    }

    public void writeXML(BufferedWriter out, SBdb ws, int indent,
                         CorrelationType type) throws IOException {
        String ind = SB.getXMLIndent(indent);
        // Child elements sit three indent steps deeper than the Correlation element.
        String ind2 = SB.getXMLIndent(indent + 3);
        out.write(ind + "<Correlation CorrelationID=\"" + corrschID + "\">\n");
        // Needs a database lookup to fetch the interpretation's description.
        try {
            out.write(ind2 + "<WellInterpretationID ID=\"" + interpID
                      + "\" Description=\""
                      + ws.getInterp(interpID).getDescription()
                      + "\"/>\n");
        } catch (SQLException sql) {
            // The method declares only IOException, so a SQL failure is rethrown unchecked.
            throw new RuntimeException("Unexpected SQL error", sql);
        }
        out.write(ind2 + "<Properties>" + style + "</Properties>\n");
        out.write(ind2 + "<VisibleOnly>" + visible + "</VisibleOnly>\n");
        // The confidence limit applies only to event correlations, so other types omit this
        // element.
        if (type == CorrelationType.EVENT) {
            out.write(ind2 + "<MinimumConfidence>"
                      + AgeConfidence.getMaxUnconfidence(maxUnconfidence)
                                     .name() + "</MinimumConfidence>\n");
        }
        // A null or empty datum writes no Datum element at all.
        if ((datumString != null) && !datumString.isEmpty()) {
            out.write(ind2 + "<Datum>" + datumString + "</Datum>\n");
        }

        out.write(ind + "</Correlation>\n");
    }

    public String getDbInsertString(SBdb sbdb, int chartID) {
        return "INSERT INTO " + sbdb.DBTableName("CHTCORROCC")
               + " (chart_id,corrsch_id,interp_id,prop,style,datum) "
               + "VALUES ("
               + chartID + ","
               + this.getCorrschID() + ","
               + this.getInterpID() + ","
               + SB.DBString(this.getPropString()) + ","
               + SB.DBString(this.style) + ","
               + ((this.datumString != null) ? SB.DBString(this.datumString) : "NULL")
               + ")";
    }
}
