package com.tordanex.mobile.build;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * This class creates set of locales to be retained in the cache. English locale is default
 * 
 * 
 */
public class Util {

    /**
     * Creates set of language and control file names to be used by other build classes
     *
     * @param locales
     *            locales separated by comma
     * @return set of locale file names
     */
    protected static Set<String> getLocaleMap(final String locales) {
        // Splits on a comma plus any following spaces: "fr, de" gives "fr" and "de". Spaces before
        // a comma stay part of the locale.
        final String[] localeList = locales.split(",[ ]*");

        final Set<String> localeMap = new HashSet<String>();
        // English files are always retained, even when "en" is not listed.
        localeMap.add("lang_en.js");
        localeMap.add("control_en.js");

        for (final String locale : localeList) {
            // "en" is skipped because its names are already present; "fr,de" yields six names in
            // total.
            if (!locale.equals("en")) {
                localeMap.add("lang_" + locale + ".js");
                localeMap.add("control_" + locale + ".js");
            }
        }

        return localeMap;
    }
}
