package com.tordanex.mobile.build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 
 * This class generate language files for corresponding app name
 * 
 */
public class Localization {
    
    /**
     * 
     * @param args
     *            name of the target app, source folder path and locale list separated by comma
     */
    public static void main(final String[] args) {
        if (args.length != 3) {
            
            System.out.println("Proper Usage is: Localization [appName] [srcPath] [locales]");
            
            System.exit(0);
        }

        final String appName = args[0];
        final String srcPathString = args[1];
        final String locales = args[2];
        final Path srcPath = Paths.get(srcPathString);
        final Path appJsPath = srcPath.resolve(appName).resolve("app.js");

        final Set<String> localeMap = Util.getLocaleMap(locales);

        try {
            final String fileContents = readFile(appJsPath.toString(), StandardCharsets.UTF_8);

            // The loader object runs from the first "{" to the first "}", so it must hold no
            // nested braces. For x({"A":"a","B":"b"}); the slice is {"A":"a","B":"b"}, giving keys
            // A and B.
            final int startIdx = fileContents.indexOf("{");
            final int endIdx = fileContents.indexOf("}");
            final String loaderString = fileContents.substring(startIdx, endIdx + 1);
            System.out.println(String.format("App Loader String: %s", loaderString));

            final JSONObject jsonObj = (JSONObject) JSONValue.parse(loaderString);
            // These keys decide which keyed lines of each language file survive.
            final Set<String> keys = jsonObj.keySet();

            final List<File> languageFiles = getLanguageFiles(srcPathString, localeMap);
            for (final File file : languageFiles) {
                System.out.println(String.format("Process language file [%s]", file.getName()));
                processLanguageFile(keys, file, srcPath);
            }
        } catch (final IOException ex) {
            // Read errors while processing language files also end up here with this same message.
            System.out.println("Error reading file '" + appJsPath.toString() + "'");
        }
    }

    /**
     * Extracts locale from localization file name
     * 
     * @param fileName
     *            - source file
     * @return parsed to locale value
     */
    private static String getLocaleFromFileName(final String fileName) {
        final int startIdx = fileName.indexOf("lang_");
        final int endIdx = fileName.indexOf(".js");

        // Skips the five characters of "lang_": "lang_fr.js" gives "fr" and "lang_zh_CN.js" gives
        // "zh_CN".
        return fileName.substring(startIdx + 5, endIdx);
    }

    /**
     * Copies the language file to the build temp folder, keeping only the keyed entries that
     * belong to the given keys
     * 
     * @param keys
     *            - keys of the app loader
     * @param languageFile
     *            - source language file
     * @param srcPath
     *            - application source folder path
     */
    private static void processLanguageFile(final Set<String> keys, final File languageFile,
            final Path srcPath) throws IOException {
        final String outputFileName = languageFile.getName();

        final Path outputFolderPath = srcPath.resolve("build/temp/language");

        final File outputDir = new File(outputFolderPath.toString());
        // Creates build/temp/language and any missing parents; the output keeps the source file
        // name, replacing any earlier copy.
        outputDir.mkdirs();

        final Path outputFilePath = outputFolderPath.resolve(outputFileName);
        final File output = new File(outputFilePath.toString());

        try (BufferedReader reader =
                new BufferedReader(
                        new InputStreamReader(new FileInputStream(languageFile), "UTF-8"));
                PrintWriter out =
                        new PrintWriter(new OutputStreamWriter(new FileOutputStream(output), "UTF8"))) {
            // Holds every line already written, so any repeated line, keyed or not, is written
            // only on its first occurrence.
            final Set<String> lines = new HashSet<String>(2000);
            String line = reader.readLine();
            while (line != null) {
                // A keyed line is kept when it contains some loader key followed by a dot. For key
                // "A", a line containing "A.x" matches.
                if (line.contains("key1:")) {
                    for (final String key : keys) {
                        if (line.contains(key + ".")) {
                            // Stops a line that matches several keys from being written once per
                            // key.
                            if (!lines.contains(line)) {
                                lines.add(line);
                                out.println(line);
                            }
                        }
                    }
                } else {
                    if (!lines.contains(line)) {
                        lines.add(line);
                        out.println(line);
                    }
                }
                line = reader.readLine();
            }
        } catch (final IOException e) {
            e.printStackTrace();
            // No partial copy is left behind, and main reports the failure.
            output.delete();
            throw e;
        }
    }

    /**
     * Read file with particular encoding and returns its content
     * 
     * @param path
     *            - source file
     * @param encoding
     *            - charset of the file
     * @return file content
     */
    static String readFile(final String path, final Charset encoding) throws IOException {
        final byte[] encoded = Files.readAllBytes(Paths.get(path));
        return new String(encoded, encoding);
    }

    /**
     * Returns the language files whose locale is contained in localeMap
     * 
     * @param srcPath
     *            - application source folder path
     * @param localeMap
     *            - set of file names for which lang_ files will be processed
     * @return list of language files
     */
    static List<File> getLanguageFiles(final String srcPath, final Set<String> localeMap) {

        final StringBuilder sb = new StringBuilder(srcPath);

        final List<File> languageFiles = new ArrayList<File>();

        sb.append("/Common/resources/language");

        final File folder = new File(sb.toString());
        final File[] listOfFiles = folder.listFiles();

        for (final File file : listOfFiles) {
            final String fileName = file.getName();
            if (fileName.contains("lang_")) {
                final String locale = getLocaleFromFileName(fileName);
                // Only files whose reconstructed name "lang_<locale>.js" is in the set are
                // returned; control_ files never contain "lang_" and are not listed here.
                if (localeMap.contains("lang_" + locale + ".js")) {
                    languageFiles.add(file);
                }
            }
        }
        return languageFiles;
    }
}
