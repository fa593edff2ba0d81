package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import model2_1.api.Discipline;
import model2_1.api.User;

import util.ColourUtils;
import util.SBException;
import util.SbugsLink;

/**
 * A user or analyst: one USERDEF row. The privilege mask holds 1 read, 2 user (write), 4
 * discipline only, 0x40 super user, 0x400 key user and 0x4000 export denied; 0 is a known analyst
 * who is not a user. In a workspace a Userdef may be linked to the database user it matches.
 */
public class Userdef implements User, SbugsLink, Comparable<Userdef> {

    private final SBdb db;
    private final int usrID;
    private String abr;
    private String name;
    private String sysName;
    private Discipline disc;
    private Color colour;
    private String pwd;
    private int priv;
    private Userdef link;

    Userdef(SBdb db, int usrID, String abr, String name, String sysName, Discipline disc, Color colour, String pwd,
            int priv) {
        this.db = db;
        this.usrID = usrID;
        this.abr = abr;
        this.name = name;
        // A null from the row becomes "", so a freshly built user never returns null here.
        this.sysName = sysName == null ? "" : sysName;
        this.disc = disc;
        this.colour = colour;
        // A null password is treated as empty.
        this.pwd = pwd == null ? "" : pwd;
        this.priv = priv;
    }

    public int getUsrID() {
        return usrID;
    }

    public int getId() {
        return usrID;
    }

    @Override
    public String getAbr() {
        return abr;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getSysName() {
        return sysName;
    }

    @Override
    public Discipline getDiscipline() {
        return disc;
    }

    public Color getColour() {
        return colour;
    }

    /** The password as entered (upper case). */
    public String getPwd() {
        return pwd;
    }

    public int getPriv() {
        return priv;
    }

    /** The database user this workspace user is matched to, or null. */
    @Override
    public Userdef getLink() {
        return link;
    }

    public void setLink(Userdef link) {
        this.link = link;
    }

    /** Takes the matched database user's details (abbreviation, name, discipline, colour). */
    public void setFromLink() {
        // A no-op without a link. sysName, password and privileges are kept either way.
        if (link != null) {
            abr = link.abr;
            name = link.name;
            disc = link.disc;
            colour = link.colour;
        }
    }

    /** Changes the stored user (not committed); the abbreviation must stay unique. */
    public void update(String abr, String name, String sysName, Discipline disc, Color colour, String pwd, int priv)
            throws SQLException, SBException {
        // Finding the same object is allowed, so a user can keep their own abbreviation.
        Userdef other = db.getUser(abr);
        if (other != null && other != this) {
            throw new SBException("A user or analyst with ID: " + abr + " already exists.");
        }
        String sql = "UPDATE " + db.DBTableName("USERDEF")
                + " SET abr=?,name=?,sysname=?,disc_id=?,colour=?,password=?,priv=? WHERE user_id=?";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            // The database gets the encoded password, while the field below keeps the form given.
            setParams(pStmt, 1, abr, name, sysName, disc, colour, SBdb.encodePwd(pwd), priv);
            // WHERE user_id is parameter 8, after the seven bound from index 1.
            pStmt.setInt(8, usrID);
            pStmt.executeUpdate();
        }
        // Fields change only after the row was updated; a failed update leaves them as they were.
        this.abr = abr;
        this.name = name;
        this.sysName = sysName;
        this.disc = disc;
        this.colour = colour;
        this.pwd = pwd;
        this.priv = priv;
    }

    /** Binds abr, name, sysname, disc_id, colour, password and priv from parameter index i on. */
    static void setParams(PreparedStatement pStmt, int i, String abr, String name, String sysName, Discipline disc,
            Color colour, String storedPwd, int priv) throws SQLException {
        pStmt.setString(i, abr);
        pStmt.setString(i + 1, name);
        pStmt.setString(i + 2, sysName);
        // A discipline is stored as its single character and a colour as ColourUtils' string. Null
        // stays NULL.
        pStmt.setString(i + 3, disc == null ? null : String.valueOf(disc.getChar()));
        pStmt.setString(i + 4, colour == null ? null : ColourUtils.getColourString(colour));
        pStmt.setString(i + 5, storedPwd);
        pStmt.setInt(i + 6, priv);
    }

    public static boolean canReadData(int priv) {
        // Each bit is tested on its own, so flags combine. For example, 3 is read plus write, and
        // 0x441 is read, super user and key user.
        return (priv & 1) > 0;
    }

    public static boolean isStandardUser(int priv) {
        return (priv & 2) > 0;
    }

    public static boolean isKeyUser(int priv) {
        return (priv & 0x400) > 0;
    }

    public static boolean isSuperUser(int priv) {
        return (priv & 0x40) > 0;
    }

    public static boolean isDisciplineRestricted(int priv) {
        return (priv & 4) > 0;
    }

    public static boolean canExportData(int priv) {
        // The only inverted flag: the bit denies export, so 0 (and any mask without 0x4000) may
        // export.
        return (priv & 0x4000) == 0;
    }

    /** By abbreviation. */
    @Override
    public int compareTo(Userdef o) {
        // Case-insensitive, so "js" and "JS" sort as equal.
        return abr.compareToIgnoreCase(o.abr);
    }

    /** E.g. "Jane Smith (JS)". */
    public String getNameID() {
        return name + " (" + abr + ")";
    }

    @Override
    public String toString() {
        return abr;
    }
}
