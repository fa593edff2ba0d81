package rensaza.chartgen;

/**
 * Puts parameters into a path or URL template. The placeholder {@value #FILENAME} (any case)
 * stands for a chart's file name, made from the well code; e.g. "C:\charts\&lt;filename&gt;.pdf"
 * gives "C:\charts\W_1.pdf".
 */
final class ParamDecoder {

    static final String FILENAME = "<filename>";

    private ParamDecoder() {
    }

    static String decodeParam(String template, String fileName) {
        // Both the placeholder and the file name are quoted, so regex characters, backslashes or
        // "$" in the name are taken literally. Every occurrence is replaced.
        return template.replaceAll("(?i)" + java.util.regex.Pattern.quote(FILENAME),
                java.util.regex.Matcher.quoteReplacement(fileName));
    }
}
