/*
 * Runs the Localization and AppCache build steps and Util.getLocaleMap on small source trees built
 * in a JUnit temporary folder. Each test writes its input files with write, calls a tool's main
 * with the app name, the source root and a locale list, and reads the outputs back through
 * Localization.readFile. English output is kept even when it is not asked for.
 */
package com.tordanex.mobile.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 
 * Runs Localization and AppCache on small source folders made in a temporary folder
 * 
 */
public class BuildToolsTest {

    /**
     * TemporaryFolder gives each test a fresh root and deletes it afterwards, so tests share no
     * files.
     */
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    private static void write(final Path file, final String content) throws IOException {
        // Makes missing parent folders so nested paths such as Common/resources/language can be
        // written in one call.
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(final Path file) throws IOException {
        return Localization.readFile(file.toString(), StandardCharsets.UTF_8);
    }

    @Test
    public void localizationWritesAskedLanguagesWithLoaderKeysOnly() throws IOException {
        final Path src = tmp.getRoot().toPath();
        // The loader map names Home and Settings, so Home.title is expected to survive while
        // Other.title is dropped.
        write(src.resolve("MyApp/app.js"), "loader({\"Home\":\"app/home\",\"Settings\":\"app/s\"});");
        for (final String locale : Arrays.asList("en", "de", "fr", "it")) {
            write(src.resolve("Common/resources/language/lang_" + locale + ".js"),
                    "var lang = [\n{ key1: \"Home.title\", value: \"" + locale + "\" },\n"
                            + "{ key1: \"Other.title\", value: \"x\" }\n];\n");
        }

        // Arguments are the app folder name, the source root and a comma-separated locale list.
        Localization.main(new String[] { "MyApp", src.toString(), "de,fr" });

        final File out = src.resolve("build/temp/language").toFile();
        // lang_it.js exists in the source but is not asked for, so it gets no output file;
        // lang_en.js appears without being asked for.
        assertEquals(new HashSet<String>(Arrays.asList("lang_en.js", "lang_de.js", "lang_fr.js")),
                new HashSet<String>(Arrays.asList(out.list())));
        // Line endings are normalized before comparing, and the kept entry keeps its trailing
        // comma.
        assertEquals("var lang = [\n{ key1: \"Home.title\", value: \"de\" },\n];\n",
                read(out.toPath().resolve("lang_de.js")).replace("\r\n", "\n"));
    }

    @Test
    public void appCacheDropsEntriesOfLocalesNotAsked() throws IOException {
        final Path src = tmp.getRoot().toPath();
        write(src.resolve("build/production/MyApp/cache.appcache"),
                "CACHE MANIFEST\n# 1\nindex.html\n# 2\nlang_en.js\n# 3\ncontrol_en.js\n"
                        + "# 4\nlang_de.js\n# 5\ncontrol_de.js\n# 6\nlang_it.js\n# 7\ncontrol_it.js\n"
                        + "NETWORK:\n*\n");
        // AppCache writes its output into build/temp, so that folder is made first.
        Files.createDirectories(src.resolve("build/temp"));

        AppCache.main(new String[] { "MyApp", src.toString(), "de" });

        // The it pair under comments 6 and 7 is removed, while en and de stay.
        assertEquals("CACHE MANIFEST\n# 1\nindex.html\n# 2\nlang_en.js\n# 3\ncontrol_en.js\n"
                + "# 4\nlang_de.js\n# 5\ncontrol_de.js\nNETWORK:\n*\n",
                read(src.resolve("build/temp/cache.appcache")));
    }

    @Test
    public void localeMapKeepsEnglishAndSplitsOnCommaAndSpaces() {
        // Extra spaces after the comma still yield fr and de, plus en, each as lang_ and control_
        // names.
        assertEquals(new HashSet<String>(Arrays.asList("lang_en.js", "control_en.js", "lang_fr.js",
                "control_fr.js", "lang_de.js", "control_de.js")), Util.getLocaleMap("fr,  de"));
    }

    @Test
    public void localizationReportsMissingAppJs() {
        final Path src = tmp.getRoot().toPath();
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        final PrintStream stdout = System.out;
        // The error is printed rather than thrown, so stdout is captured to check it.
        System.setOut(new PrintStream(printed));
        try {
            Localization.main(new String[] { "MyApp", src.toString(), "de" });
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains(
                "Error reading file '" + src.resolve("MyApp").resolve("app.js") + "'"));
        // No build folder is made when app.js cannot be read.
        assertFalse(src.resolve("build").toFile().exists());
    }
}
