/*
 * Runs the Android build steps in a fixed order. Each library archive is extracted, its jars are
 * unpacked into the shared classes directory, and its resource folder and package name are added
 * to a single aapt command. That command runs only after every archive has been scanned, because
 * all -S overlays and the --extra-packages list must already be in it. The test configuration then
 * points at the manifest and at the resource apk that aapt wrote, and gcc builds the shared
 * library against the JDK's JNI headers.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * The Android part of the build, run by Maven at generate-sources:
 * java tools/AndroidBuild.java BUILD_DIR JAVA_HOME
 * It unpacks each AAR (target/aars) and puts its classes into target/classes, runs Debian's aapt
 * to make R and the resource apk, writes Robolectric's test_config.properties and compiles the
 * JNI stand-in stubs/jni/mycmp.c into target/native.
 */
public class AndroidBuild {
    public static void main(String[] args) throws Exception {
        Path build = Paths.get(args[0]).toAbsolutePath();
        Path javaHome = Paths.get(args[1]);
        Path classes = build.resolve("classes");
        Files.createDirectories(classes);

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", mkdirs(build.resolve("generated-sources/r")).toString(),
                "-F", build.resolve("resources.ap_").toString(),
                "-S", "src/main/res"));
        // The app's own package comes first, and library packages are appended once each so aapt
        // generates an R class for every one.
        List<String> packages = new ArrayList<>(List.of("com.lorratix.adfactory"));
        File[] aars = build.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting fixes the order of the -S overlays and of jar extraction, so when two archives
        // hold the same class file, the later name wins through REPLACE_EXISTING.
        Arrays.sort(aars);
        for (File aar : aars) {
            Path dir = build.resolve("aar").resolve(aar.getName().replace(".aar", ""));
            unzip(aar.toPath(), dir);
            for (File jar : jars(dir)) unzip(jar.toPath(), classes);
            if (dir.resolve("res").toFile().isDirectory()) {
                cmd.add("-S");
                cmd.add(dir.resolve("res").toString());
            }
            Path rtxt = dir.resolve("R.txt");
            // Only libraries with a nonempty R.txt contribute a package, named by the first
            // package="..." attribute in that archive's manifest.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }
        cmd.add("--extra-packages");
        // Packages are joined with colons, so two entries give "a.b:c.d".
        cmd.add(String.join(":", packages));
        if (new File("src/main/assets").isDirectory()) {
            cmd.add("-A");
            cmd.add("src/main/assets");
        }
        run(cmd);

        // The file sits under test-classes at com/android/tools, the classpath resource path
        // Robolectric reads its configuration from.
        Path config = mkdirs(build.resolve("test-classes/com/android/tools")).resolve("test_config.properties");
        Files.writeString(config,
                "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_resource_apk=" + build.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.cydatra.classic\n");

        run(List.of("gcc", "-shared", "-fPIC", "-I" + javaHome.resolve("include"),
                "-I" + javaHome.resolve("include/linux"),
                "-o", mkdirs(build.resolve("native")).resolve("libmycmp.so").toString(), "stubs/jni/mycmp.c"));
    }

    static Path mkdirs(Path dir) throws IOException {
        return Files.createDirectories(dir);
    }

    /**
     * Returns classes.jar first, then any jars in libs. listFiles gives null when libs is absent,
     * which leaves just classes.jar or an empty list.
     */
    static List<File> jars(Path dir) {
        List<File> list = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) list.add(dir.resolve("classes.jar").toFile());
        File[] libs = dir.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
        if (libs != null) list.addAll(Arrays.asList(libs));
        return list;
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip.toFile()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directories are created per file as needed, and META-INF entries are dropped so
                // that manifests and signatures from different jars do not overwrite each other.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves the target directory, such as "../x", are
                // skipped.
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void run(List<String> cmd) throws Exception {
        // inheritIO sends the tool's output to the build console, and a nonzero exit code becomes
        // an exception that names the whole command.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
