package rensaza.webservices;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model2_1.Taxon;

/**
 * Looks taxa up in taxonomic web services and stores the citation found as the taxon's
 * reference, in the form "<html>Service: citation</html>". Services are numbered as in
 * SERVICES; 0 is Mikrotax.
 */
public class TaxonServices {

    public static final String[] SERVICES = {"Mikrotax", "WoRMS", "Paleobiology Database"};
    private static final int TIMEOUT = 10000;
    /** Mikrotax modules searched in turn: nannofossils, planktonic foraminifera. */
    private static final String[] MIKROTAX_MODULES = {"Nannotax3", "pforams"};

    private TaxonServices() {
    }

    /**
     * Queries the services in number order and keeps the first citation found; a taxon found
     * nowhere gets no reference.
     */
    public static void wsQueryTaxon(Collection<Integer> services, Taxon taxon) throws IOException {
        String name = taxon.toString(false, false).trim();
        // The TreeSet sorts the service numbers and drops duplicates. Services are therefore tried
        // in ascending number order whatever the caller's order, and each is queried at most once.
        for (int service : new TreeSet<>(services)) {
            String citation = query(service, name);
            // An empty citation counts as not found, so the next service is tried.
            if (citation != null && !citation.isEmpty()) {
                // SERVICES is indexed only after a citation was found. An unknown service number
                // returns null from query, so it never reaches this index.
                taxon.setReference("<html>" + SERVICES[service] + ": " + citation + "</html>");
                return;
            }
        }
        // Any earlier reference is cleared when no service has a citation. An IOException from any
        // service leaves the method before this line, keeping the old reference.
        taxon.setReference(null);
    }

    private static String query(int service, String name) throws IOException {
        String q = URLEncoder.encode(name, StandardCharsets.UTF_8.name());
        switch (service) {
            case 0:
                // Taxon pages carry the citation after a "Citation:" label.
                for (String module : MIKROTAX_MODULES) {
                    String page = get("https://www.mikrotax.org/" + module + "/index.php?taxon=" + q);
                    // The pattern skips any tags between the label and the text, then captures up
                    // to the next tag.
                    String citation = find(page, "Citation:\\s*(?:<[^>]*>\\s*)*([^<]+)");
                    if (citation != null) {
                        return citation;
                    }
                }
                return null;
            case 1:
                // URLEncoder turns spaces into "+", which has no special meaning in a URL path, so
                // spaces are re-encoded as %20. A literal "+" in the name is already %2B and is
                // unaffected.
                return find(get("https://www.marinespecies.org/rest/AphiaRecordsByName/" + q.replace("+", "%20")
                        + "?like=false&marine_only=false"), "\"authority\"\\s*:\\s*\"([^\"]*)\"");
            case 2:
                return find(get("https://paleobiodb.org/data1.2/taxa/single.json?show=attr&name=" + q), "\"att\"\\s*:\\s*\"([^\"]*)\"");
            default:
                return null;
        }
    }

    private static String find(String text, String regex) {
        if (text == null) {
            return null;
        }
        Matcher m = Pattern.compile(regex).matcher(text);
        // Only the first match counts, and it is trimmed. A null body from a 204 or 404 gives null
        // here, not an error.
        return m.find() ? m.group(1).trim() : null;
    }

    /**
     * The body of a GET, or null when the service answers that there is no such record.
     */
    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            int code = conn.getResponseCode();
            // 204 and 404 mean the record does not exist, so the next service is tried. Any other
            // non-200 status throws, which stops the whole lookup.
            if (code == HttpURLConnection.HTTP_NO_CONTENT || code == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Web service error " + code + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // The connection is disconnected even when reading or the status check throws.
            conn.disconnect();
        }
    }
}
