/*
 * Holds which tab a well panel of the samples window shows, plus that tab's settings. Each tab
 * type has its own static factory, which sets only the fields that type uses and leaves the others
 * at 0 or null. encode writes all eight fields in a fixed order, writing an empty field for each
 * null. createDecodedTabView reads the fields back by position in that same order, so the two
 * methods must change together.
 */
package rensaza.samplesandinterps;

import model2_1.api.Discipline;

/**
 * The view shown by a well panel of the samples window: which tab is selected and its filters
 * (discipline, analyst, suite), interpretation, interpretation data tab or chart templates.
 * Kept between sessions in encoded form (fields separated by ';', no '|').
 */
public class TabView {

    public enum TabType {
        SAMPLES, ANALYSES, OCCURRENCES, INTERPS, CHARTS
    }

    private final TabType tabType;
    private Discipline disc;
    private String analyst;
    private int suiteNo;
    /**
     * Set for INTERPS and CHARTS views and 0 for the others; the same holds for suiteNo on
     * non-filtered views.
     */
    private int interpID;
    private int interpsTabDataType;
    /**
     * The two template IDs are null unless a charts view sets them, and they encode as empty
     * fields.
     */
    private Integer blockTemplateID;
    private Integer chartTemplateID;

    private TabView(TabType tabType) {
        this.tabType = tabType;
    }

    public static TabView createSamplesTabView() {
        return new TabView(TabType.SAMPLES);
    }

    public static TabView createAnalysesTabView(Discipline disc, String analyst, int suiteNo) {
        return filtered(TabType.ANALYSES, disc, analyst, suiteNo);
    }

    public static TabView createOccurrencesTabView(Discipline disc, String analyst, int suiteNo) {
        return filtered(TabType.OCCURRENCES, disc, analyst, suiteNo);
    }

    private static TabView filtered(TabType type, Discipline disc, String analyst, int suiteNo) {
        TabView view = new TabView(type);
        // A null discipline is kept as null and encodes as an empty field.
        view.disc = disc;
        // "" is the panel's "<all>" analyst
        view.analyst = analyst == null || analyst.isEmpty() ? null : analyst;
        view.suiteNo = suiteNo;
        return view;
    }

    public static TabView createInterpsTabView(int interpID, int dataType) {
        TabView view = new TabView(TabType.INTERPS);
        view.interpID = interpID;
        view.interpsTabDataType = dataType;
        return view;
    }

    public static TabView createChartsTabView(int interpID, Integer blockTemplateID, Integer chartTemplateID) {
        TabView view = new TabView(TabType.CHARTS);
        view.interpID = interpID;
        view.blockTemplateID = blockTemplateID;
        view.chartTemplateID = chartTemplateID;
        return view;
    }

    /**
     * The view of a string made by encode, or null when it is not one.
     */
    public static TabView createDecodedTabView(String s) {
        // The -1 limit keeps trailing empty fields. For example, "SAMPLES;;;0;0;0;;" splits into
        // eight parts, but without the limit it would give six and the f[6] read would fail.
        String[] f = s.split(";", -1);
        try {
            TabView view = new TabView(TabType.valueOf(f[0]));
            // Only the first character is read, which matches the single character that encode
            // writes through getChar.
            view.disc = f[1].isEmpty() ? null : Discipline.getDisc(f[1].charAt(0));
            view.analyst = f[2].isEmpty() ? null : f[2];
            view.suiteNo = Integer.parseInt(f[3]);
            view.interpID = Integer.parseInt(f[4]);
            view.interpsTabDataType = Integer.parseInt(f[5]);
            view.blockTemplateID = f[6].isEmpty() ? null : Integer.valueOf(f[6]);
            view.chartTemplateID = f[7].isEmpty() ? null : Integer.valueOf(f[7]);
            return view;
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            // parseInt throws NumberFormatException, a subclass of IllegalArgumentException, so a
            // bad number, an unknown tab name or fewer than eight fields all return null here
            // instead of throwing.
            return null;
        }
    }

    public String encode() {
        // Int fields are always written, even when left at 0. For example, a fresh samples view
        // encodes as "SAMPLES;;;0;0;0;;".
        return tabType + ";" + (disc == null ? "" : disc.getChar()) + ";" + (analyst == null ? "" : analyst) + ";"
                + suiteNo + ";" + interpID + ";" + interpsTabDataType + ";" + (blockTemplateID == null ? "" : blockTemplateID)
                + ";" + (chartTemplateID == null ? "" : chartTemplateID);
    }

    public TabType getTabType() {
        return tabType;
    }

    public Discipline getDisc() {
        return disc;
    }

    public String getAnalyst() {
        return analyst;
    }

    public int getSuiteNo() {
        return suiteNo;
    }

    public int getInterpID() {
        return interpID;
    }

    public int getInterpsTabDataType() {
        return interpsTabDataType;
    }

    public Integer getBlockTemplateID() {
        return blockTemplateID;
    }

    public Integer getChartTemplateID() {
        return chartTemplateID;
    }
}
