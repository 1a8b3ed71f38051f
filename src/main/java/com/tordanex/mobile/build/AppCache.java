package com.tordanex.mobile.build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 
 * This class removes unneeded Locale references from AppCache file
 * 
 */
public class AppCache {

    /**
     * Matched anywhere in a line, so a line with this text at any position is a removal candidate.
     */
    private static final String LANG_PREFIX = "lang_";

    private static final String CONTROL_PREFIX = "control_";

    /**
     *
     * @param args
     *            name of the app, source folder path and locale list separated by comma
     */
    public static void main(final String[] args) {
        if (args.length != 3) {
            
            System.out.println("Proper Usage is: AppCache [appName] [srcPath] [locales]");
            
            System.exit(0);
        }

        final String appName = args[0];
        final String srcPath = args[1];
        final String locales = args[2];

        try {
            final List<String> appCacheLines = readAppCacheFile(srcPath, appName);
            final List<String> processedLines = processAppCacheData(appCacheLines, locales);
            writeAppCacheFile(processedLines, srcPath);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads content of AppCache file and returns List in which each item is line in AppCache file
     * 
     * @param srcDir
     *            to build app from
     * @param appName
     *            to be generated
     * @return - list of lines of AppCache file
     * @throws IOException
     */
    private static List<String> readAppCacheFile(final String srcDir, final String appName)
            throws IOException {

        // Reads the production build output; the result goes to build/temp, so this input file is
        // never overwritten.
        final String fileName =
                srcDir + "//build//production//" + appName + "//cache.appcache";

        final List<String> list = new ArrayList<String>();
        try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {

            String line;

            while ((line = in.readLine()) != null) {

                list.add(line);
            }
        }

        // A read error goes to the caller, so no output file is written.
        return list;

    }

    /**
     * Process each member of appCacheData and remove non-needed lines if any
     * 
     * @param appCacheData
     *            - lines array from appCache file
     * @param locales
     *            - list of locales
     * @return modified list of lines
     */
    private static List<String> processAppCacheData(final List<String> appCacheData,
            final String locales) {

        final Set<String> localeMap = Util.getLocaleMap(locales);

        final List<String> itemsToRemove = new ArrayList<String>();

        int i = 0;
        for (final String item : appCacheData) {
            // A candidate line is kept only if the whole line equals a name from the locale set.
            // With locales "fr", the line "lang_de.js" is removed and "lang_fr.js" is kept.
            if (item.contains(LANG_PREFIX) || item.contains(CONTROL_PREFIX)) {
                if (!localeMap.contains(item)) {
                    // the preceding line belongs to the removed entry as well
                    itemsToRemove.add(appCacheData.get(i - 1));
                    itemsToRemove.add(appCacheData.get(i));
                }
            }
            i++;
        }

        // Removal is by equality, so every line in the file equal to a collected line is dropped,
        // wherever it appears.
        appCacheData.removeAll(itemsToRemove);

        // The same list instance that was passed in, now modified in place.
        return appCacheData;
    }

    /**
     * Updated appCache file with processed data
     * 
     * @param appCacheData
     *            - modified lines of AppCache file
     * @param srcDir
     *            - directory of where appCache file is located
     * @throws IOException
     */
    private static void writeAppCacheFile(final List<String> appCacheData, final String srcDir)
            throws IOException {

        final String filePath = srcDir + "//build//temp//cache.appcache";
        final FileWriter writer = new FileWriter(filePath);
        for (final String s : appCacheData) {
            writer.write(s);
            // Lines are always ended with "\n", whatever the platform separator is.
            writer.write("\n");
        }
        writer.close();
    }
}
