/*
 * Unpacks each .aar in the AAR folder, in name order: the classes from its jars go into a class
 * folder under target, and its res entries go into target/aar-res/<name>. It then runs aapt once
 * over the app's own res plus every gathered res folder. A .done stamp per archive lets a later
 * run skip extraction. Each manifest is still read on every run, so the --extra-packages list is
 * rebuilt every time. Archives whose names start with a TEST_AARS prefix give classes only, with
 * no res and no package. A non-zero aapt exit ends the tool with an exception.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step: puts the classes of the copied AARs on the class path (target/classes, or
 * target/test-classes for the test AARs), gathers their res folders and makes R and the resource
 * package (.ap_) with Debian's aapt.
 * Arguments: project folder, AAR folder, R source folder, .ap_ file, native folder.
 */
public class AarTool {
    /**
     * Passed to aapt with -I so references to framework resources can be resolved.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Prefixes are matched with startsWith against the file name without .aar, so "monitor-x.aar"
     * counts as a test AAR.
     */
    static final List<String> TEST_AARS = List.of("monitor-", "espresso-idling-resource-");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), aars = Paths.get(args[1]), gen = Paths.get(args[2]);
        Path apk = Paths.get(args[3]);
        // The native folder is only created here; nothing is written to it.
        Files.createDirectories(Paths.get(args[4]));
        Path target = base.resolve("target");
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        File[] files = aars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting fixes the order of the extra -S folders, so the aapt command does not depend on
        // the order the file system lists files in.
        Arrays.sort(files);
        for (File aar : files) {
            // Only a trailing .aar is stripped, so "foo-1.aar" becomes "foo-1", which names both
            // the res folder and the stamp file.
            String name = aar.getName().replaceAll("\\.aar$", "");
            boolean test = TEST_AARS.stream().anyMatch(name::startsWith);
            Path classes = target.resolve(test ? "test-classes" : "classes");
            Path res = target.resolve("aar-res").resolve(name);
            Path stamp = target.resolve("aar-res").resolve(name + ".done");
            // A stamp from an earlier run means this archive's classes and res are already on
            // disk; only its manifest is read again.
            boolean done = Files.exists(stamp);
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                .matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                        // The first package="..." in the manifest text is found by regex rather
                        // than by XML parsing. The TreeSet drops duplicates and keeps the names
                        // sorted.
                        if (m.find() && !test) packages.add(m.group(1));
                    } else if (done) {
                        continue;
                    } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/") && !test) {
                        Path out = res.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        // Only values XML is rewritten. For example, <id name="foo" /> becomes
                        // <item type="id" name="foo"/>; all other text is left as is.
                        if (n.startsWith("res/values") && n.endsWith(".xml")) {
                            data = new String(data, "UTF-8")
                                    .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                    .getBytes("UTF-8");
                        }
                        Files.write(out, data);
                    }
                }
            }
            // The stamp is written only after the whole archive was read without an exception, so
            // a failed extraction is redone on the next run.
            if (!done) {
                Files.createDirectories(stamp.getParent());
                Files.write(stamp, new byte[0]);
            }
            // The folder is added whether it was extracted now or left by an earlier run.
            if (!test && Files.isDirectory(res.resolve("res"))) resDirs.add(res.resolve("res").toString());
        }
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        // -f overwrites old output, -m makes package folders for R under the -J folder, and
        // --auto-add-overlay lets the later -S folders add resources the app's own res lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "-J", gen.toString(),
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-F", apk.toString(), "--auto-add-overlay", "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) {
            cmd.add("-S");
            cmd.add(r);
        }
        cmd.add("--extra-packages");
        // With no packages this passes an empty string as the option's value.
        cmd.add(String.join(":", packages));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        // inheritIO sends aapt's output and errors to this process's console.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /**
     * The ZipInputStream is not closed here; the entry stream it wraps belongs to the caller's
     * ZipFile.
     */
    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = dir.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // Files.copy reads the jar stream only to the end of the current entry, so the loop
            // can go on to the next one.
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
