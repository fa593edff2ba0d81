package model2_1;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import util.SBException;

/** The lithology dictionary, read from the lithdesc.txt resource. */
public class Lithdesc {

    /** The kinds of lithology, by component type. */
    public enum LithType {
        /**
         * cmp is the component code as stored in the dictionary; name is the suffix
         * getQualifiedLithdesc adds, so MAIN's empty name is never shown.
         */
        MAIN('N', ""), QUALIFIER('Y', "qualifier"), ACCESSORY('A', "accessory"), STRINGER('S', "stringer");

        private final char cmp;
        private final String name;

        LithType(char cmp, String name) {
            this.cmp = cmp;
            this.name = name;
        }
    }

    /**
     * A TreeMap keeps the codes in ascending order, so getList and the description lookup go
     * through the lithologies by code.
     */
    private final Map<Integer, Lithology> liths = new TreeMap<>();

    Lithdesc() throws SBException {
        try (InputStream in = Lithdesc.class.getResourceAsStream("/model2_1/lithdesc.txt")) {
            if (in == null) {
                throw new SBException("The lithology dictionary is missing");
            }
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = r.readLine()) != null) {
                // Only a '#' in the first column marks a comment, while blank lines are recognised
                // after trimming.
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // A line is code|component|description|RRGGBB hex colour|width, e.g.
                // "12|N|Sandstone|FFFF00|1.5" gives code 12, opaque yellow and width 1.5. A
                // repeated code replaces the earlier line.
                String[] f = line.split("\\|");
                int id = Integer.parseInt(f[0].trim());
                liths.put(id, new Lithology(id, f[1].trim().charAt(0), f[2].trim(), new Color(Integer.parseInt(f[3].trim(), 16)),
                        Float.parseFloat(f[4].trim())));
            }
        } catch (IOException | RuntimeException e) {
            // Short lines, empty fields and bad numbers raise runtime exceptions, which are
            // reported here as SBException.
            throw new SBException("Error reading the lithology dictionary: " + e.getMessage(), e);
        }
    }

    /**
     * The type of a qualifier type or component code: 'A' accessory, 'S' stringer, 'Q' or 'Y'
     * qualifier; anything else is a main lithology.
     */
    public static LithType getLithType(char type) {
        switch (type) {
            case 'A':
                return LithType.ACCESSORY;
            case 'S':
                return LithType.STRINGER;
            case 'Q':
            case 'Y':
                return LithType.QUALIFIER;
            default:
                return LithType.MAIN;
        }
    }

    /** The lithology with this code, or null. */
    public Lithology getLithology(int lithID) {
        return liths.get(lithID);
    }

    /** The lithologies of a type, by code. */
    public List<Lithology> getList(LithType type) {
        List<Lithology> list = new ArrayList<>();
        for (Lithology l : liths.values()) {
            // The stored code is compared directly, so getList(QUALIFIER) finds 'Y' entries only,
            // although getLithType also maps 'Q' to QUALIFIER.
            if (l.getCmp() == type.cmp) {
                list.add(l);
            }
        }
        return list;
    }

    /** The description with the type of a non-main lithology added, e.g. "Calcareous (qualifier)". */
    public String getQualifiedLithdesc(Lithology lith) {
        LithType type = getLithType(lith.getCmp());
        return type == LithType.MAIN ? lith.getDescr() : lith.getDescr() + " (" + type.name + ")";
    }

    /** The lithology with this description, plain or qualified (any case), or null. */
    public Lithology getLithologyFromDescription(String descr) {
        for (Lithology l : liths.values()) {
            // When two lithologies share a description, the lower code wins. A null descr throws
            // NullPointerException.
            if (l.getDescr().equalsIgnoreCase(descr.trim()) || getQualifiedLithdesc(l).equalsIgnoreCase(descr.trim())) {
                return l;
            }
        }
        return null;
    }
}
