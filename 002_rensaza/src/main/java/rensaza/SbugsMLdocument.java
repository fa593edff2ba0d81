package rensaza;

import java.io.File;
import java.io.IOException;

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.SAXParseException;

/**
 * Reads an XML export file (groups, sets, taxa and the other data written by the program) into a
 * JDOM document for SBdb to parse.
 */
public class SbugsMLdocument {

    /**
     * Only static use, so no instances are made.
     */
    private SbugsMLdocument() {
    }

    /** The file's XML document; fails when the file is not well-formed. */
    public static Document getXmlDocument(File file) throws JDOMException, IOException, SAXParseException {
        // A new builder for each call, so calls share no parser state.
        return new SAXBuilder().build(file);
    }
}
