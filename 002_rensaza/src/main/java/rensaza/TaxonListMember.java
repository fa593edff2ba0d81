/*
 * Wraps a Taxon or Genus so list components show its formatted name. Three static flags, shared by
 * every instance, choose author, alphanumeric code and category in the text. Any other type is
 * rejected.
 */
package rensaza;

import model2_1.Genus;
import model2_1.Taxon;

class TaxonListMember {
    final Object object;
    static boolean useAuthor = false;
    static boolean useAlphaCode = false;
    static boolean includeCat = true;

    public TaxonListMember(Object obj) {
        // A null argument fails both tests and then throws NullPointerException from getClass.
        if (!(obj instanceof Taxon) && !(obj instanceof Genus)) {
            throw new IllegalArgumentException("Attempt to construct TaxonListMember with " + obj.getClass() + " object");
        }
        object = obj;
    }

    @Override
    public String toString() {
        if (object instanceof Taxon) {
            return ((Taxon) object).toString(useAuthor, useAlphaCode, includeCat);
        } else {
            return ((Genus) object).toString(includeCat);
        }
    }
}
