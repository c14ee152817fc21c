/*
 * Lets a test run against an edited copy of the stub server's data folder. copy mirrors the
 * stubs/data tree into a folder and points the server at it, edit rewrites text in one copied
 * file, and restore points the server back at stubs/data. Call copy before edit. Call restore
 * afterwards, usually from an @After method, because the server's data folder setting outlives the
 * test.
 */
package apphost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** Test helper: a copy of the stub server's data folder that a test changes; the server reads it. */
public class ServerData {
    /** Copies stubs/data into dir and points the server at the copy (restore() points it back). */
    public static File copy(File dir) throws Exception {
        Path from = new File("stubs/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields the root and each directory before the entries inside it, so
            // target directories exist before files are copied into them. Files.copy throws if a
            // target file already exists, so dir must start empty.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = dir.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to);
            }
        }
        StartApp.server().setDataDir(dir);
        return dir;
    }

    /** Replaces text in one data file of the copy. */
    public static void edit(File dir, String file, String text, String replacement) throws Exception {
        Path p = new File(dir, file).toPath();
        String s = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        // Throwing when the text is absent keeps a test from running on data it believes it
        // changed. replace changes every occurrence, not only the first.
        if (!s.contains(text)) throw new IllegalArgumentException(file + " has no " + text);
        Files.write(p, s.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
    }

    public static void restore() throws Exception {
        StartApp.server().setDataDir(new File("stubs/data"));
    }
}
