/*
 * Tests the core database session on throwaway H2 databases from TestDb: connection and schema
 * checks, login rules, users and projects with their privileges, the Lastval store, the
 * sample-tops preference, access lists of lockable objects, and image sets. Many tests change data
 * in one session, commit, then open a second session on the same database with the login helper to
 * see what another user sees, so the commit before each such login is what lets the new session
 * read the change.
 */
package model2_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import model2_1.api.Discipline;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;

public class CoreTest {

    @Test
    public void newDatabaseConnectsAndSeededUserLogsIn() throws Exception {
        SBdb db = TestDb.connect();
        assertTrue(db.isConnected());
        assertTrue(db.validSchema());
        assertTrue(db.hasChartBlockWellID());
        // The seeded system account logs in from a lower-case ID, reports its abbreviation in
        // upper case and has super-user privileges.
        assertTrue(db.login("sys", "system"));
        assertEquals("SYS", db.getUser().getAbr());
        assertTrue(Userdef.isSuperUser(db.getUser().getPriv()));
        // A fresh database carries no licence company, so the licence reads as empty text.
        assertEquals("", db.licence.getCompany());
        // one count per label of the database information dialog (29 tables, 7 per project)
        assertEquals(29, db.getDatabaseInfo().split(",").length);
        // Project 1 of a new database has zero in each of its seven counts.
        assertEquals("0,0,0,0,0,0,0", db.getProjectInfo(1));
        db.close();
    }

    @Test
    public void loginRefusesWrongPasswordUnknownUserAndNonUser() throws Exception {
        SBdb db = TestDb.connect();
        // Both a wrong password and an unknown user throw, and each leaves no user logged in.
        for (String[] login : new String[][]{{"SYS", "WRONG"}, {"NOONE", "SYSTEM"}}) {
            try {
                db.login(login[0], login[1]);
                fail("login " + login[0] + "/" + login[1]);
            } catch (SBException expected) {
                assertNull(db.getUser());
            }
        }
        db.login(TestDb.USER, TestDb.PASSWORD);
        // Privilege 0 makes an account that may not log in, even with the right password.
        db.addUser("AN", "Analyst", "", Discipline.PALY, Color.red, "PW", 0);
        db.commit();
        try {
            login(db, "AN", "PW");
            fail("a non-user logged in");
        } catch (SBException expected) {
        }
    }

    @Test
    public void schemaOfAnotherDatabaseIsInvalid() throws Exception {
        SBdb db = new SBdb();
        // A blank H2 database at a new temporary path lacks the application's tables, so its
        // schema is invalid.
        db.connect("h2", Files.createTempDirectory("sbdb").resolve("other").toString(), "", "", "");
        assertFalse(db.validSchema());
    }

    @Test
    public void lastvalRoundTrips() throws Exception {
        SBdb db = TestDb.login();
        // Unset keys read as empty text or as the given default, while DMONITOR reads 30 in a new
        // database without being written here.
        assertEquals("", Lastval.getString(db, "NOTSET"));
        assertEquals(7, Lastval.getInt(db, "NOTSET", 7));
        assertEquals(30, Lastval.getInt(db, "DMONITOR"));
        Lastval.putString(db, "SMPSS1", "a");
        // The second put on the same key wins, so "b" is read back.
        Lastval.putString(db, "SMPSS1", "b");
        Lastval.putInt(db, "SMPSS2", 5);
        Lastval.putColour(db, "AHC:X/1", Color.blue);
        db.commit();
        assertEquals("b", Lastval.getString(db, "SMPSS1"));
        assertEquals(5, Lastval.getInt(db, "SMPSS2"));
        assertEquals(Color.blue, Lastval.getColour(db, "AHC:X/1"));
        // deleteLike removes both keys sharing the SMPSS prefix; removed keys then read as empty
        // text and 0.
        Lastval.deleteLike(db, "SMPSS");
        assertEquals("", Lastval.getString(db, "SMPSS1"));
        assertEquals(0, Lastval.getInt(db, "SMPSS2"));
    }

    @Test
    public void addedUserLogsInAndAbbreviationsStayUnique() throws Exception {
        SBdb db = TestDb.login();
        // The abbreviation check ignores case, so "js" is refused once "JS" exists.
        Userdef u = db.addUser("JS", "Jane Smith", "jsmith", Discipline.NANNO, Color.green, "SECRET", 3);
        db.commit();
        try {
            db.addUser("js", "Other", "", Discipline.MICRO, Color.black, "", 0);
            fail("duplicate abbreviation");
        } catch (SBException expected) {
        }
        // getDefaultUser maps a login ID given in another case to its abbreviation; an empty ID
        // gives null.
        assertEquals("JS", db.getDefaultUser("JSMITH"));
        assertNull(db.getDefaultUser(""));
        // The password typed in a different case still logs in.
        SBdb other = login(db, "JS", "secret");
        assertEquals(Discipline.NANNO, other.getUser().getDiscipline());
        assertEquals(u.getUsrID(), other.getUserID());
        // a discipline-restricted user may only edit data of the own discipline
        assertFalse(other.restrictedToDiscID('N'));
        // Adding bit 4 (3 | 4 = 7) restricts the user to its own discipline: M is restricted,
        // while n, the own discipline in lower case, is not.
        u.update("JS", "Jane Smith", "jsmith", Discipline.NANNO, Color.green, "SECRET", 3 | 4);
        db.commit();
        other = login(db, "JS", "SECRET");
        assertTrue(other.restrictedToDiscID('M'));
        assertFalse(other.restrictedToDiscID('n'));
    }

    @Test
    public void projectsAreUniqueAndNeedWritePrivilege() throws Exception {
        SBdb db = TestDb.login();
        Project p = db.addProject("North Sea");
        db.commit();
        // getProject returns an object equal to the one added.
        assertEquals(p, db.getProject(p.getID()));
        // Project names are unique ignoring case; adding a taken name throws
        // InvalidFieldException, while renaming another project to it throws
        // SBPermissionException.
        try {
            db.addProject("north sea");
            fail("duplicate project name");
        } catch (InvalidFieldException expected) {
        }
        try {
            db.addProject("South").update(db, "NORTH SEA");
            fail("renamed to another project's name");
        } catch (SBPermissionException expected) {
        }
        // Privilege 1 gives a read-only user, who is refused when adding a project.
        db.addUser("RO", "Reader", "", Discipline.MICRO, Color.black, "RO", 1);
        db.commit();
        SBdb reader = login(db, "RO", "RO");
        try {
            reader.addProject("Other");
            fail("read-only user added a project");
        } catch (SBPermissionException expected) {
        }
        db.deleteProject(p.getID(), false, false);
        db.commit();
        assertNull(db.getProject(p.getID()));
    }

    @Test
    public void sampleTopsPreferenceScopes() throws Exception {
        SBdb db = TestDb.login();
        // With nothing stored the scope is null and sample tops are off.
        assertNull(db.getSampleTopsScope());
        assertFalse(db.useSampleTops());
        // The second argument is what getSampleTopsScope later returns; a new session reads both
        // values back after the commit.
        db.setSampleTops(true, false);
        db.commit();
        SBdb again = login(db, TestDb.USER, TestDb.PASSWORD);
        assertTrue(again.useSampleTops());
        assertEquals(Boolean.FALSE, again.getSampleTopsScope());
        again.setSampleTops(false, true);
        again.commit();
        again = login(db, TestDb.USER, TestDb.PASSWORD);
        assertFalse(again.useSampleTops());
        assertEquals(Boolean.TRUE, again.getSampleTopsScope());
    }

    @Test
    public void lockedObjectsAreWritableByListedUsersAndSuperUsersOnly() throws Exception {
        SBdb db = TestDb.login();
        db.addUser("US", "User", "", Discipline.MICRO, Color.black, "US", 3);
        db.addUser("RO", "Reader", "", Discipline.MICRO, Color.black, "RO", 1);
        db.commit();
        SBdb user = login(db, "US", "US");
        SBdb reader = login(db, "RO", "RO");
        // An anonymous restrictable for table CHTPANL keyed by PANEL_ID with the fixed ID 5, so
        // ACL rows for panel 5 apply to it.
        SBRestrictable panel = new SBRestrictable("CHTPANL", "PANEL_ID", false) {
            @Override
            public int getID() {
                return 5;
            }
        };
        // Unlocked, the privilege-3 user may write and the privilege-1 reader may not.
        assertTrue(panel.canWrite(user, null));
        assertFalse(panel.canWrite(reader, null));
        // setAcm(1) locks the object: the plain user loses write access, while the super-user
        // session and a new unconnected SBdb still pass canWrite.
        panel.setAcm(1);
        assertFalse(panel.canWrite(user, null));
        assertTrue(panel.canWrite(db, null));
        assertTrue(panel.canWrite(new SBdb(), null));
        // Listing the user in CHTPANL_ACL for panel 5 gives its write access back.
        db.update("INSERT INTO CHTPANL_ACL (panel_id,user_id) VALUES (5,?)", user.getUserID());
        db.commit();
        assertTrue(panel.canWrite(user, null));
    }

    @Test
    public void imageSetsStoreAddedAndRemovedImagesOnlyWhenStored() throws Exception {
        SBdb db = TestDb.login();
        File file = Files.createTempFile("img", ".png").toFile();
        // A 4 by 2 pixel PNG serves as the image file for every SBImage below.
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", file);
        ImageSet set = new ImageSet(db);
        // a new set takes images; a stored one that no occurrence refers to is unreferenced
        assertFalse(set.isUnreferenced());
        set.insert(0, new SBImage(db, file, true, true));
        // Inserting at index 5 into a one-image set does not throw; clearImages then empties the
        // set.
        set.insert(5, new SBImage(db, file, false, false));
        set.clearImages();
        assertEquals(0, set.getSize());
        set.insert(0, new SBImage(db, file, true, true));
        set.insert(1, new SBImage(db, file, false, false));
        set.getImage(1).setCaption("linked");
        // Only store writes the images, and the set is then read back by its ID.
        set.store();
        db.commit();
        ImageSet stored = new ImageSet(db, set.getID());
        assertEquals(2, stored.getSize());
        assertTrue(stored.isUnreferenced());
        assertEquals("linked", stored.getImage(1).getCaption());
        // A thumbnail asked for at 10 pixels comes back 10 pixels wide.
        assertEquals(10, stored.getImage(0).getThumb(10).getIconWidth());
        // Removing image 0 and then restoring deleted images brings it back, so after removing
        // image 1 and storing, one image remains.
        stored.removeImage(0);
        stored.restoreDeletedImages();
        stored.removeImage(1);
        stored.store();
        assertEquals(1, new ImageSet(db, set.getID()).getSize());
        // After delete, a set read back by the same ID has no images.
        stored.delete();
        assertEquals(0, new ImageSet(db, set.getID()).getSize());
        try {
            // A missing file is refused when the image is constructed, with FileNotFoundException.
            new SBImage(db, new File(file.getPath() + ".missing"), false, false);
            fail("missing file");
        } catch (FileNotFoundException expected) {
        }
    }

    /** A second session on db's database, logged in as abr. */
    private static SBdb login(SBdb db, String abr, String pwd) throws Exception {
        // Strips the jdbc:h2: prefix from the first session's URL so the second session opens the
        // same database; a failed login throws from here, which the tests catch.
        String url = db.getDatabase().getMetaData().getURL();
        SBdb other = new SBdb();
        other.connect("h2", url.substring("jdbc:h2:".length()), "", "", "");
        other.login(abr, pwd);
        return other;
    }
}
