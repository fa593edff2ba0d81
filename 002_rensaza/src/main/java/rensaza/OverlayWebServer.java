/*
 * Runs a small single-client HTTP server on its own thread so that a browser can drive data entry
 * for an overlay grid of taxa against the sample shown in the well panel. The run loop accepts one
 * connection at a time and passes it to the request handler. An empty path returns the full page:
 * a header resource, the grid, the controls and the sample contents. A GET for a numbered .jpg
 * returns that taxon's image, and POST paths either toggle shared state or go to the control-click
 * and cell-click handlers. The control flags, the abundance class, the pending count and the
 * delete flag persist across requests, so earlier posts shape how a later cell click is applied.
 */
package rensaza;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.Clip;
import javax.swing.undo.UndoableEditSupport;

import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.AbnScheme;
import model2_1.Overlay;
import model2_1.SBdb;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;

import util.SB;
import util.SBException;
import util.exception.StackError;

public class OverlayWebServer extends Thread {

    /**
     * Port passed to the ServerSocket in run; a failure to bind ends the thread.
     */
    private int port;
    /**
     * Set to the address of the first client that connects; after that, a request from any other
     * address gets a 403 reply.
     */
    private String clientString = null; // null means no connections previously made      
    FrameSamples parent;
    JPanelWell wellPanel;
    Overlay overlay;
    SBdb sbdb;
    /**
     * While true, every request except a page load gets only a refresh notice; serving the page
     * resets it to false.
     */
    boolean needsRefresh = false;
    int tableTextSize;
    boolean useSounds;
    /**
     * Parallel to controlOption and indexed by MKR, CV, RW, QUESTION and OUTSIDECOUNT, so the
     * label order must match those constants.
     */
    String[] controlLabels = {"Marker", "Caved", "Reworked", "Questionable", "OutsideCount"};
    /**
     * On/off state of each control, flipped by a POST of the label name and read on each cell
     * click.
     */
    boolean[] controlOption = {false, false, false, false, false};
    /**
     * Abundance class applied to new occurrences; a non-null value also stops a click from
     * incrementing an existing entry.
     */
    String subjAbund = null;
    final int MKR = 0;
    final int CV = 1;
    final int RW = 2;
    final int QUESTION = 3;
    final int OUTSIDECOUNT = 4;
    ServerSocket serversocket = null;
    /**
     * Count posted from the numeric field, used by the next cell click and then reset to 0.
     */
    int counts = 0;
    private Clip soundClip;
    private boolean deleteEntry = false;
    /**
     * Records that the outside-count alert has been sent for the current sample, so the alert text
     * appears only once; moving to another sample clears it.
     */
    private boolean sampleTotalMessage = false;
    private boolean showImages = false;
    private boolean showTotals = false;
    /**
     * Receives the edits made by cell clicks that increment or insert occurrences, for
     * registration by the owner through getUndoSupport.
     */
    private UndoableEditSupport undoSupport = new UndoableEditSupport();

    public OverlayWebServer(int listen_port, int tableTextSize, boolean useSounds, SBdb sbdb, FrameSamples parent, JPanelWell wellPanel, Overlay overlay) {
        this.port = listen_port;              // open socket and wait for a connection
        this.tableTextSize = tableTextSize;
        this.useSounds = useSounds;
        this.sbdb = sbdb;
        this.overlay = overlay;
        this.parent = parent;
        this.wellPanel = wellPanel;
        // The thread starts as the last step of construction, so every field it reads is assigned
        // before run can begin.
        start();
    }

    private void log(String message) {
        System.out.print(message);
    }

    void setWellPanel(JPanelWell jpanelWell) {
        wellPanel = jpanelWell;
    }

    /**
     * Closing the socket makes the blocking accept in run throw a SocketException, which ends the
     * server loop.
     */
    public void close() {
        if (serversocket != null) {
            try {
                log("\nClosing server socket...");
                serversocket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        Socket connectionsocket = null;
        BufferedReader input;
        DataOutputStream output;
        // A bind failure, for example a port already in use, is logged and the thread returns
        // without serving.
        try {   // set up the server and wait for connections
            log("Trying to bind to localhost on port " + Integer.toString(port) + "...");
            serversocket = new ServerSocket(port);
        } catch (Exception e) {
            log("\nFatal Error:" + e.getMessage());
            e.printStackTrace();
            return;
        }
        log("OK!\n");
        // now, we're in the web server loop       
        while (true) {
            try {
                log("\nWaiting for accept..");
                // Only one connection is handled at a time, and each one is closed after a single
                // request because the header sends Connection: close.
                connectionsocket = serversocket.accept(); // Connection obtained
                InetAddress client = connectionsocket.getInetAddress();
                // The first accepted client fixes clientString for the life of the server.
                if (clientString == null) {
                    clientString = client.getHostAddress();
                }
                log("\nConnected to server.");
                input = new BufferedReader(new InputStreamReader(connectionsocket.getInputStream()));
                output = new DataOutputStream(connectionsocket.getOutputStream());
                boolean rejectRequest = false;
                if (!clientString.equalsIgnoreCase(client.getHostAddress())) {
                    log("\nWARNING: Rejecting client request from device: " + client.getHostName());
                    rejectRequest = true;
                }
                http_handler(input, output, rejectRequest);
            } catch (SocketException se) {
                log("\nSocket closed - exiting read loop");
                return;
            } catch (Exception e) {
                log("\nError:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the request line, picks the method, extracts the path and dispatches it. Replies are
     * written straight to the socket stream and closed.
     */
    private void http_handler(BufferedReader input, DataOutputStream output, boolean rejectRequest) {
        // 0 stands for HEAD or any unrecognised method, 1 for GET and 2 for POST.
        int method = 0;
        String buf = new String();
        try {
            if (rejectRequest) {
                try {
                    output.writeBytes(construct_http_header(403, 0));
                    output.close();
                    return;
                } catch (Exception e) {
                    log("error: " + e.getMessage());
                }
            }
            if (input != null) {
                String line = input.readLine();
                String str = line;
                log("\nRequest received is: " + str);
                // A client that closes without sending a line gets no reply.
                if (str == null) {
                    return;
                }
                if (line.startsWith("GET")) {
                    method = 1; // GET
                }
                if (line.startsWith("HEAD")) {
                    method = 0; // HEAD
                }
                if (line.startsWith("POST")) {
                    method = 2; // POST
                }
                /* HEAD and unknown methods are not supported */
                if (method == 0) {
                    try {
                        output.writeBytes(construct_http_header(501, 0));
                        output.close();
                        return;
                    } catch (Exception e) {
                        log("\nerror: " + e.getMessage());
                    }
                }
                /* split HTTP request by white space */
                int start = 0, end = 0;
                // Finds the first and second spaces of the request line; the path lies between
                // them.
                for (int pos = 0; pos < str.length(); pos++) { // work out what is being asked
                    if (str.charAt(pos) == ' ' && start != 0) {
                        end = pos;
                        break;
                    } else if (str.charAt(pos) == ' ' && start == 0) {
                        start = pos;
                    }
                }
                // The +2 skips the space and the leading slash. For "POST /r2c3 HTTP/1.1", start
                // is 4 and end is 10, which gives "r2c3"; for "GET / HTTP/1.1", start and end are
                // 3 and 5, which gives an empty path.
                buf = str.substring(start + 2, end);
            }
        } catch (Exception e) {
            log("\nException in httphandler: " + e.toString());
            e.printStackTrace();
        }
        try {

            /* an empty request path serves the overlay page */
            if (buf == null || buf.isEmpty() || buf.equals("?")) {
                // File type 4 falls to the text/html default of construct_http_header.
                output.writeBytes(construct_http_header(200, 4));
                final InputStream overlayHeaderFile = getClass().getResourceAsStream("/resources/html/OverlayHeader.html");
                int value;
                // Copies the header resource byte by byte, then the generated body follows in the
                // same response.
                while ((value = overlayHeaderFile.read()) != -1) {
                    output.write(value);
                }
                overlayHeaderFile.close();
                writeOverlayHTML(output);
                output.writeBytes("</html>");
                // A fresh page reflects current state, so the refresh notice is no longer needed.
                needsRefresh = false;
                output.close();
                return;
            }

            log("\nClient requested:" + buf + "\n");
            if (!needsRefresh) {
                switch (method) {
                    case 1: // GET
                        /* 
                         * the GET request is sent when downloading an image.
                         */
                        if (buf.endsWith(".jpg")) {
                            // The path must be "<specID>.jpg" to match the background URLs written
                            // for the grid cells, for example "1234.jpg" parses to 1234.
                            int specID = Integer.parseInt(buf.substring(0, buf.indexOf('.')));
                            Taxon taxon = sbdb.getTaxon(specID);
                            if (taxon != null) {
                                log("Writing image");
                                // Type 2 puts an image/gif content type on the response, followed
                                // by the image written at 35 by 35.
                                output.writeBytes(construct_http_header(200, 2));
                                taxon.getImageType().getImage(0).writeImage(35, 35, output);
                                log("Written image");
                            }
                        }
                        break;
                    case 2: // POST
                        log("\nWriting post request to server");
                        // Every POST gets a 200 text/html header before the path is examined, so
                        // each branch below only writes a body.
                        output.writeBytes(construct_http_header(200, 5));
                        log("\nWritten header");
                        if (buf.equals("NextSmpdtl")) {
                            log("\nNext sample requested");
                            if (wellPanel != null) {
                                try {
                                    // true steps forward and false steps back; clearing
                                    // sampleTotalMessage lets the outside-count alert show again
                                    // for the new sample.
                                    wellPanel.nextOcc(true);
                                    sampleTotalMessage = false;
                                    output.writeBytes("OK");
                                } catch (SBException ex) {
                                    output.writeBytes(ex.getMessage());
                                }
                            }
                            break;
                        } else if (buf.equals("PreviousSmpdtl")) {
                            log("\nPrevious sample requested");
                            if (wellPanel != null) {
                                try {
                                    wellPanel.nextOcc(false);
                                    sampleTotalMessage = false;
                                    output.writeBytes("OK");
                                } catch (SBException ex) {
                                    output.writeBytes(ex.getMessage());
                                }
                            }
                            break;
                        } else if (buf.equals("DeleteEntry")) {
                            // Arms a one-shot delete: the next cell click removes the matched
                            // occurrence instead of adding to it.
                            deleteEntry = true;
                            break;
                        } else if (buf.equals("ToggleImages")) {
                            showImages = !showImages;
                            break;
                        } else if (buf.equals("ToggleTotals")) {
                            showTotals = !showTotals;
                            break;
                        } else if (buf.startsWith("ABN-")) {
                            boolean wasAbn = false;
                            // In numeric mode no abundance dropdown exists, so an abundance post
                            // means the page is stale.
                            if (parent.isNumeric()){
                                output.writeBytes("Press refresh");
                                break;
                            }
                            final AbnScheme abnScheme = parent.getAbnScheme();
                            if (abnScheme != null) {
                                for (int i = 0; i < abnScheme.getNClasses(); i++) {
                                    // A path matches only when the text after "ABN-" equals a
                                    // scheme entry exactly; an unmatched path falls through to the
                                    // control and count checks below.
                                    if (buf.equals("ABN-" + abnScheme.getEntry(i))) {
                                        this.subjAbund = abnScheme.getEntry(i);
                                        wasAbn = true;
                                        break;
                                    }
                                }
                            }
                            if (wasAbn) {
                                break;
                            }
                        }

                        boolean wasControl = false;
                        // A path equal to a control label flips that control, and the reply
                        // replaces the label cell on the page.
                        for (int i = 0; i < this.controlLabels.length; i++) {
                            if (buf.equals(this.controlLabels[i])) {
                                output.writeBytes(processControlClick(buf, i));
                                wasControl = true;
                                break;
                            }

                        }
                        if (wasControl) {
                            break;
                        }

                        try {
                            // A numeric path, such as "5" from the count field, is stored as the
                            // count for the next cell click, and its reply body is empty.
                            counts = Integer.parseInt(buf);
                        } catch (NumberFormatException e) {
                            // Anything else is taken as a cell id such as "r2c3", but only if a
                            // sample is selected.
                            if (wellPanel != null && wellPanel.getSmpdtl() != null) {
                                output.writeBytes(processCellClick(buf));
                                log("\nWritten cell content");
                            }
                        }
                    default:
                        break;
                }
            } else {
                log("\nREFRESH REQUIRED");
                output.writeBytes(construct_http_header(200, 5));
                output.writeBytes("<font color=\"red\">REFRESH PAGE</font>");
            }
            output.close();
        } catch (Exception e) {
            StackError.showStackError(e.toString(), e);
            log("\nError in request body: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Builds the status line and headers. Codes outside the listed cases leave the reason phrase
     * empty, and file types above 3 get text/html.
     */
    private String construct_http_header(int return_code, int file_type) {
        String s = "HTTP/1.1 ";
        switch (return_code) {
            case 200:
                s = s + "200 OK";
                break;
            case 400:
                s = s + "400 Bad Request";
                break;
            case 403:
                s = s + "403 Connection rejected. There is already a connection to this overlay server.";
                break;
            case 404:
                s = s + "404 Not Found";
                break;
            case 500:
                s = s + "500 Internal Server Error";
                break;
            case 501:
                s = s + "501 Not Implemented";
                break;
            default:
                break;
        }
        s = s + "\r\n"; // other header fields,
        s = s + "Access-Control-Allow-Origin: *\r\n";
        s = s + "Cache-Control: no-cache\r\n";
        // Each socket serves one request, so the client is told not to reuse it.
        s = s + "Connection: close\r\n"; // we can't handle persistent connections
        s = s + "Server: StrataBugsOverlay v0\r\n"; // server name

        switch (file_type) {
            case (0):
                break;
            case (1):
                s = s + "Content-Type: image/jpeg\r\n";
                break;
            case (2):
                s = s + "Content-Type: image/gif\r\n";
                break;
            case (3):
                s = s + "Content-Type: application/x-zip-compressed\r\n";
                break;
            default:
                s = s + "Content-Type: text/html\r\n";
                break;
        }
        // The blank line ends the headers; anything written afterwards is the body.
        s = s + "\r\n"; // this marks the end of the httpheader
        return s;
    }

    /**
     * Writes everything after the header resource. It adds the jQuery click bindings, closes
     * script and head, and then writes the grid, the entry controls and the contents of the
     * current sample.
     */
    private void writeOverlayHTML(DataOutputStream output) throws IOException, SQLException, SBException {
//
//        JQuery scripts
        output.writeBytes("$(document).ready(function(){");
        for (int i = 0; i < this.controlLabels.length; i++) {
            // Each control cell posts its own label as the path and puts the reply into the cell
            // with the same id, so the HTML ids must equal the labels.
            String strg = "$('#" + controlLabels[i] + "').click(function() {$.post('" + controlLabels[i] + "', function(data) {$('#" + controlLabels[i] + "').html(data);});})\n";
            output.writeBytes(strg);
        }
        
        output.writeBytes("\n});");
        output.writeBytes("</script>");
        output.writeBytes("</head><body>");
//
//        Table of location names/species to click
        output.writeBytes("<h3>" + this.overlay.getName() + "</h3>");
        output.writeBytes("<table>");
        for (int row = 0; row < this.overlay.getRows(); row++) {
            output.writeBytes("<tr>");
            for (int col = 0; col < this.overlay.getCols(); col++) {
                output.writeBytes("<td");
                // A spec ID of 0 or less marks an empty overlay position, which gets a plain empty
                // cell.
                if (this.overlay.getSpecID(row, col) > 0) {
                    // The "r<row>c<col>" id is the path the page posts on a click, and
                    // processCellClick parses it back into row and column.
                    String id = "r" + row + "c" + col;
                    

                   
                    // IMAGES!
                    if (showImages && this.overlay.getTaxon(row, col).hasTypeImage()) {
                        // The background URL is "<specID>.jpg", which the GET branch of
                        // http_handler serves.
                        output.writeBytes(" style=\"background:url('"+this.overlay.getTaxon(row, col).getSpecID()+".jpg') no-repeat;\"");
                    }
                    output.writeBytes(" class=\"taxon-button\" id='" + id + "'>" + this.getCellContents(this.overlay.getTaxon(row, col)));
                } else {
                    output.writeBytes(">");
                }
                output.writeBytes("</td>");
            }
            output.writeBytes("</tr>");
        }
        output.writeBytes("</table>");
//
//        Counts/abundance/Delete entry/Control fields
        if (parent.isNumeric()) {
            output.writeBytes("<br><form>Add count :<input type='number' id='countsField' onchange='counts()' onclick=\"this.value='';\"></form>");
        } else {
            output.writeBytes("<br>Abundance :<select id='semiQuant' onchange='semiQuant()'> ");
            AbnScheme abnScheme = parent.getAbnScheme();
            if (abnScheme != null) {
                // Each page load resets the current abundance to the scheme's first entry, which
                // matches the dropdown's initial selection.
                this.subjAbund = abnScheme.getEntry(0);
                for (int i = 0; i < abnScheme.getNClasses(); i++) {
                    output.writeBytes("<option value=\"ABN-" + abnScheme.getEntry(i) + "\">" + abnScheme.getClassName(i) + "</option>");
                }
            }
            output.writeBytes("</select>");
        }
        output.writeBytes("<button onclick='deleteEntry()'>Delete Entry</button><br>");
        writeControlBarTable(output);
        output.writeBytes("<button onclick='refresh()'>Refresh</button>");
        output.writeBytes("<button onclick='next(\"PreviousSmpdtl\")'>Previous Sample</button>");
        output.writeBytes("<button onclick='next(\"NextSmpdtl\")'>Next Sample</button>");
        output.writeBytes("<br><button onclick='toggleImages()'>Toggle Images</button>");
        output.writeBytes("<button onclick='toggleTotals()'>Toggle Totals</button>");

//
//        Write sample contents
        if (wellPanel.getWell() != null) {
            output.writeBytes("<title>StrataBugs Input: " + wellPanel.getWell().getWellName());
            if (wellPanel.getSmpdtl() != null) {
                output.writeBytes(", " + wellPanel.getSmpdtl().getSample().toString());
            }
            output.writeBytes("</title>");
            if (wellPanel.getSmpdtl() != null) {
                output.writeBytes("<h3>Sample contents: " + wellPanel.getWell().getWellName() + " " + wellPanel.getSmpdtl().getSample().toString() + " " + wellPanel.getSmpdtl().getAnalyst() + "</h3><br>");
                if (wellPanel.getSmpdtl().getBarren()) {
                    output.writeBytes("<h3>Barren</h3><br>");
                } else {
                    output.writeBytes("<table>");
                    // Rows are listed in genus order, and each row adds to a per-category total.
                    List<TaxonOcc> occs = wellPanel.getSmpdtl().getOccurSorted(Smpdtl.SortOrder.SORT_GENUS);
                    HashMap<String, Integer> totalLabels = new HashMap<>();
                    AbnScheme scheme = null;
                    try {
                        // A failure to load the scheme is reported, and totals then use only
                        // explicit counts.
                        scheme = sbdb.getAbnScheme(wellPanel.getSmpdtl().getHeader().getAbnSchID(), false);
                    } catch (SQLException sql) {
                        SbugsExceptionHandler.showStackError("Error setting total labels", sql);
                    }
                    for (TaxonOcc occ : occs) {
                        output.writeBytes("<tr>");
                        output.writeBytes("<td>" + occ.getTaxon().getCatMnem() + "</td>");
                        output.writeBytes("<td>" + occ.getTaxon().toString(false, false) + "</td>");
                        output.writeBytes("<td>" + occ.toAbnString() + "</td>");
                        output.writeBytes("</tr>");
                        // When the parent's option is on, caved or reworked occurrences are listed
                        // but left out of the totals.
                        if (parent.getTotExRwCv() && (occ.getCaved() || occ.getReworked())) {
                            continue;
                        }
                        // get totals for category
                        {
                            String mnem = occ.getTaxon().getCatMnem();
                            int count = occ.getTotalCount();
                            // An occurrence with no count is given the count that its abundance
                            // class maps to in the scheme; one that still counts 0 adds no entry.
                            if (count == 0 && scheme != null) {
                                count += scheme.getCount(occ.getSubAbund());
                            }
                            if (count > 0) {
                                // The HashMap sums counts per category mnemonic. For example,
                                // counts 3 and 4 under one mnemonic give 7, and the categories
                                // come out in HashMap order.
                                if (totalLabels.get(mnem) != null) {
                                    count += totalLabels.get(mnem);
                                }
                                totalLabels.put(mnem, count);
                            }
                        }
                    }
                    output.writeBytes("</table>");
                    //  write category totals                
                    output.writeBytes("<h4>Category Totals (excl. Cv & Rw)</h4><br>");
                    output.writeBytes("<table>");
                    for (Map.Entry<String, Integer> entry : totalLabels.entrySet()) {
                        output.writeBytes("<tr>");
                        output.writeBytes("<td>" + entry.getKey() + "</td>");
                        output.writeBytes("<td>" + entry.getValue() + "</td>");
                        output.writeBytes("</tr>");
                    }
                    output.writeBytes("</table>");
                }

            }
        }
        output.writeBytes("</body>");

    }

    /**
     * Flips one control and returns its label in bold, red when on and black when off, matching
     * the colours of writeControlBarTable.
     */
    private String processControlClick(String buf, int i) {
        log("\nIn process control click: request is: " + buf);
        if (controlOption[i]) {
            controlOption[i] = false;
        } else {
            controlOption[i] = true;
        }
        return "<font color='" + (controlOption[i] ? "red" : "black") + "'><b>" + buf + "</b></font>";
    }

    /**
     * Applies a click on cell "r<row>c<col>" to the current sample. It deletes, increments or
     * inserts an occurrence, then commits and returns the cell's new HTML.
     */
    private String processCellClick(String request) {
        try {
            // For "r12c3", the row is the text between 'r' and 'c', giving 12, and the column is
            // the text after 'c', giving 3.
            int row = Integer.parseInt(request.substring(1, request.indexOf('c')));
            int col = Integer.parseInt(request.substring(request.indexOf('c') + 1));
            System.out.println("\nRow: " + row + " Column: " + col);
            Taxon taxon = this.overlay.getTaxon(row, col);
            Smpdtl smpdtl = this.wellPanel.getSmpdtl();
            // The total is taken before any change and is compared with the picklist totaliser
            // below.
            final int total = smpdtl.getTotalCount();
            // Looks up an existing occurrence of this taxon that has the current reworked flag and
            // a qualifier of '?' when Questionable is on or 'P' otherwise; getCellContents uses
            // the same key.
            TaxonOcc occ = smpdtl.getFss(taxon, this.controlOption[this.RW], this.controlOption[this.QUESTION] ? '?' : 'P',
                    0);
            // A delete click on a taxon with no matching occurrence just clears the flag and shows
            // the cell unchanged.
            if (deleteEntry) {
                if (occ == null) {
                    deleteEntry = false;
                    return getCellContents(taxon);
                }
                smpdtl.deleteOcc(wellPanel.getWell().getWellID(), occ);
            } else {
                final int totaliser = this.parent.getPicklistTotaliser();
                if (parent.isNumeric()) {
                    // An active outside-count control or a reached totaliser forces a count of 0;
                    // otherwise an unset count defaults to 1. For example, with a totaliser of 300
                    // and a total of 300, counts becomes 0.
                    if (this.controlOption[OUTSIDECOUNT] || (totaliser > 0 && total >= totaliser)) {
                        counts = 0; // don't add a growing amount of counts
                    } else if (counts == 0) {
                        counts = 1;
                    }
                }
                // Increments apply only when no abundance class is set, which holds in numeric
                // mode while subjAbund is still null.
                if (occ != null && subjAbund == null) { //semi-quant and presence/absence scans are supposed to edit not increment existing entries
                    // Once the total reaches the totaliser, the click beeps and changes nothing.
                    // The first such click returns an alert line and later ones return only the
                    // cell.
                    if (totaliser > 0 && total >= totaliser) {
                        parent.getToolkit().beep();
                        if (sampleTotalMessage) {
                            return getCellContents(taxon);
                        }
                        sampleTotalMessage = true;
                        log("Sending outside count alert");
                        return getCellContents(taxon) + "<br><font strong color=\"red\">Outside count reached</font>";
                    }
                    // The increment edit is posted to undoSupport before the commit that follows.
                    undoSupport.postEdit(smpdtl.incrementOcc(wellPanel.getWell().getWellID(), wellPanel.getSmpdtl().getSample().getSampID(), occ, 2, counts, true));
                } else {
                    if (occ != null) {// existing entry is left unchanged
                        return getCellContents(taxon);
                    } else {
                        // A new occurrence takes the reworked, questionable, caved and marker
                        // flags from the controls, the pending count and the current abundance
                        // class.
                        TaxonOcc.Builder builder = new TaxonOcc.Builder(this.sbdb, taxon, this.controlOption[RW], this.controlOption[QUESTION],
                                0);
                        builder.count(counts).subjAbund(this.subjAbund).caved(this.controlOption[CV]).marker(this.controlOption[MKR]);
                        Smpdtl.OccAddDelete edit = smpdtl.insertOccurrence(builder, wellPanel.getWell().getWellID());
                        undoSupport.postEdit(edit);
                        occ = edit.getOccurrence();
                    }
                }
            }
            if (useSounds) {
                playSound();
            }
            // Clearing these means the next click starts with no delete and no pending count.
            deleteEntry = false;
            counts = 0;
            // The commit happens before observers are told and before the selection in the well
            // panel moves to the occurrence.
            this.sbdb.commit();
            smpdtl.notifyObservers();
            this.parent.getWellPanel().setSelectedTaxonOcc(occ);
            return getCellContents(taxon);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            return "Bad request: " + request;
        } catch (Exception ex) {
            // Any other failure rolls back the database changes of this click and returns the
            // error text as the cell's content.
            this.sbdb.doRollback();
            ex.printStackTrace();
            return "Error: " + ex.toString();
        }
    }

    private void playSound() {
        // The returned clip is kept so the next call can reuse it.
        soundClip = SB.playSound(this.parent, soundClip, "/resources/wav/Swat.wav", "win.sound.exclamation");
    }

    /**
     * Returns the taxon name, plus the matched occurrence's abundance in blue when one exists.
     * With totals on, it also adds the category sum and the sample sum.
     */
    private String getCellContents(Taxon taxon) {
        String retString = taxon.toString(false, false);
        Smpdtl dtl;
        if ((dtl = this.wellPanel.getSmpdtl()) != null) {
            TaxonOcc occ = dtl.getFss(taxon, this.controlOption[this.RW], this.controlOption[this.QUESTION] ? '?' : 'P', 0);
            if (occ != null) {
                retString += "<br><font strong color=\"blue\">" + occ.toAbnString() + "</font>";
                if (this.showTotals) {
                    int nCat = 0;
                    int nTot = 0;
                    // Both sums use derived counts over all occurrences in the sample; the
                    // category match ignores case.
                    for (TaxonOcc o : dtl.getOccurUnsorted()) {
                        int c = o.getDerivedCount(null);
                        nTot += c;
                        if (o.getTaxon().getCatMnem().equalsIgnoreCase(occ.getTaxon().getCatMnem())) {
                            nCat += c;
                        }
                    }
                    if (nCat > 0) {
                        Color colour = Color.red;
                        try {
                            colour = this.sbdb.getCatColour(occ.getTaxon().getCatMnem());
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                        retString += "<font strong color=\"";
                        // getRGB packs alpha in the top byte, so dropping the first two hex digits
                        // leaves RRGGBB. For example, opaque red gives "ffff0000" and then
                        // "#ff0000".
                        retString += ("#" + Integer.toHexString(colour.getRGB()).substring(2));
                        retString += "\">  " + occ.getTaxon().getCatMnem() + ":" + nCat + "</font>";
                    }
                    if (nTot > 0) {
                        retString += "<font strong color=\"black\">  Tot:" + nTot + "</font>";
                    }
                }
            }
        }
        return retString;
    }

    private void writeControlBarTable(DataOutputStream output) throws IOException {
        output.writeBytes("<br><table cellpadding='8' bgcolor='#DCFFFF'><tr>");
        // Integer division, so 5 controls give 20% each.
        final int width = (100 / this.controlLabels.length);
        for (int i = 0; i < this.controlLabels.length; i++) {
            // Each cell id equals its label, which lets the bindings from writeOverlayHTML replace
            // the content of the right cell.
            output.writeBytes("<td" + " width=" + width + "% id=" + controlLabels[i] + "><font color='" + (controlOption[i] ? "red" : "black") + "'><b>" + controlLabels[i] + "</b></td>");
        }
        output.writeBytes("</tr></table><br>");
    }

    /**
     * Gives the owner access to the edits made through the web page, so it can register undo
     * handling for them.
     */
    UndoableEditSupport getUndoSupport() {
        return undoSupport;
    }

}
