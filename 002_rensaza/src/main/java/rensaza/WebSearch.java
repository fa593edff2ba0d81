/*
 * Builds a web search URL from an engine prefix, the query and an optional site restriction. The
 * settings are stored in Lastval under "WWWTX" and read back once, lazily, when getURL calls load.
 */
package rensaza;

import java.sql.SQLException;

import model2_1.Lastval;
import model2_1.SBdb;

/**
 * Access to web searches.
 */
public class WebSearch
        {
        static String ENGINE = "www.google.com/search?q=" ;
        
        static String prefix = "http://";
        static String sitePrefix = " site:" ;
        static String SITE = "paleodb.org";
        
        String engine = ENGINE;
        String site = SITE;
        boolean siteOnly = false;
        boolean loaded = false;
        
        /**
         * The three settings are saved as one pipe-separated string such as engine|site|true and
         * take effect at once.
         */
        void setParams(SBdb db, String engine, String site, boolean siteOnly) throws SQLException
                {
                Lastval.putString(db, "WWWTX", engine + "|" + site + "|" + siteOnly);
                this.engine = engine;
                this.site = site;
                this.siteOnly = siteOnly;
                }
                
        public String getURL(SBdb db, String search) throws SQLException
                {
                load(db);
                // Only spaces become '+', so "red fox" turns into "red+fox"; " site:" and the site
                // name follow when siteOnly is set.
                search = search.replace(' ', '+');
                return( prefix + engine + search + (siteOnly ? sitePrefix + site : "") );
                }
        
        public void load(SBdb db) throws SQLException
                {
                if (!loaded)
                        {
                        String pref = Lastval.getString(db, "WWWTX");
                        // An empty stored value keeps the default engine, site and siteOnly.
                        if (pref.length() > 0)
                                {
                                // The -1 limit keeps trailing empty fields, so "e|s|" still splits
                                // into three fields.
                                String[] fields = pref.split("\\|", -1);
                                // Expects exactly three fields; a value with a missing field makes
                                // the array access throw.
                                engine = fields[0];
                                site = fields[1];
                                String token = fields[2];
                                // Boolean.valueOf is true only for "true" in any letter case; any
                                // other text, including an empty field, gives false.
                                siteOnly = Boolean.valueOf(token).booleanValue();
                                }
                        loaded = true;
                        }
                }

        }
