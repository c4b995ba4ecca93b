/*
 * Everything in main runs in a fixed order. It reads the framework's attribute names, then for
 * each AAR it unpacks the file, copies the jar entries into the class output and rewrites the res
 * folder. It then runs one aapt package call over the app and library resources, edits the
 * generated R class and writes the test config. FRAMEWORK_ATTRS is the only shared state, and it
 * must be filled before any res folder is rewritten, because the rewrite keeps or drops each
 * android: attribute by it. Every external command goes through run, which stops the build on a
 * nonzero exit.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by the pom (Maven has no Android plugin here): unpacks the AARs that
 * copy-dependencies put in target/aars, puts their classes on the class path, makes their
 * resources acceptable to Debian's aapt (API 29 framework), runs aapt for R and the resource
 * package, and writes Robolectric's test_config.properties.
 * Usage: java build/AndroidPrep.java BASEDIR BUILD_DIR FRAMEWORK_APK
 */
public class AndroidPrep {
    /**
     * Attribute names that the framework APK declares. For example, a dump line ending in
     * android:attr/foo adds foo. The set stays empty until main has parsed the dump.
     */
    static final Set<String> FRAMEWORK_ATTRS = new HashSet<>();

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath().normalize(), target = Paths.get(args[1]).toAbsolutePath().normalize();
        String framework = args[2];
        for (String line : run(List.of("aapt", "dump", "resources", framework), false).split("\n")) {
            Matcher m = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+)").matcher(line);
            if (m.find()) FRAMEWORK_ATTRS.add(m.group(1));
        }
        Path classes = Files.createDirectories(target.resolve("classes"));
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        List<Path> aars;
        // The list is sorted so the unpack order is the same on every run, and with it which jar
        // wins when two jars hold the same entry.
        try (Stream<Path> s = Files.list(target.resolve("aars"))) { aars = s.sorted().collect(Collectors.toList()); }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar").resolve(name);
            unzip(aar, dir);
            for (Path jar : findJars(dir)) unzip(jar, classes);
            String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
            Matcher m = Pattern.compile("package=\"([\\w.]+)\"").matcher(manifest);
            Path res = dir.resolve("res");
            // An AAR takes part in aapt only when its manifest has a package attribute and it has
            // a res folder, and never when its name starts with monitor-. Its classes were copied
            // either way.
            if (m.find() && Files.isDirectory(res) && !name.startsWith("monitor-")) {
                fixRes(res);
                resDirs.add(res.toString());
                packages.add(m.group(1));
            }
        }
        // These packages get an R class although no AAR manifest names them. aapt writes one copy
        // of R for each name in --extra-packages, all with the same ids.
        packages.addAll(List.of("com.talletix.mifm.app.bc", "com.talletix.mifm.app.carpurifier_pro",
                "com.talletix.mifm.app.web", "com.talletix.mifm.lib.base", "com.talletix.mifm.lib.common_ui",
                "com.talletix.mifm.lib.common_util", "com.talletix.mifm.lib.analytics", "com.talletix.mifm.lib.net",
                "com.evvirix.socialdriver.journeyapp"));
        Path gen = Files.createDirectories(target.resolve("generated-sources/r"));
        // -f overwrites earlier output, and -m places R.java in folders named after its package.
        // -I compiles against the framework APK without packaging it. --auto-add-overlay lets the
        // later -S folders add resources that the app's own res lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
                "-S", base.resolve("src/main/res").toString(), "-A", base.resolve("src/main/assets").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        // Package names are joined with colons, as a:b:c. -F names the resource APK that the test
        // config points at.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        run(cmd, true);
        // aapt has no navigation type: the graph is res/xml/nav_login, and R.navigation names it too.
        Path r = gen.resolve("com/talletix/mifm/R.java");
        String rText = Files.readString(r);
        // The lazy [^}]*? keeps the search inside the xml class, which has no nested braces, so a
        // nav_login in another class is never picked up.
        Matcher nav = Pattern.compile("class xml \\{[^}]*?public static final int nav_login=(0x\\w+);").matcher(rText);
        if (nav.find()) {
            // Adds class navigation right after the class header, with the same value. For
            // example, xml.nav_login=0x7f0f0001 gives R.navigation.nav_login=0x7f0f0001 too.
            // Without that id, R.java stays as aapt wrote it.
            rText = rText.replace("public final class R {", "public final class R {\n    public static final class navigation {\n"
                    + "        public static final int nav_login=" + nav.group(1) + ";\n    }");
            Files.writeString(r, rText);
        }
        // Robolectric reads com/android/tools/test_config.properties from the test class path. The
        // paths are absolute, so the working directory doesn't matter.
        Path config = Files.createDirectories(target.resolve("test-classes/com/android/tools")).resolve("test_config.properties");
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath()
                + "\nandroid_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_custom_package=com.talletix.mifm\n");
    }

    /**
     * Returns classes.jar first, then the .jar files directly in libs. An AAR with neither yields
     * an empty list and adds no classes.
     */
    static List<Path> findJars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        return jars;
    }

    /**
     * Entries whose normalized path leaves the target folder are skipped, as are module-info.class
     * files. Existing files are replaced, but stale files from an earlier run stay.
     */
    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to) || e.getName().endsWith("module-info.class")) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites an unpacked AAR's res folder into what aapt with the API 29 framework accepts. */
    static void fixRes(Path res) throws IOException {
        // The rewrite takes three passes. First it deletes API folders above 29. Then it reads
        // every XML file once to collect macros and percent dimens, since one file may use what
        // another defines. Last, it rewrites each file.
        Map<String, String> macros = new HashMap<>();
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
        for (Path d : dirs) {
            Matcher v = Pattern.compile("-v(\\d+)$").matcher(d.getFileName().toString());
            // The suffix must end the folder name: values-night-v30 goes, values-v29 stays.
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) deleteTree(d);
        }
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        Pattern macro = Pattern.compile("<macro name=\"(\\w+)\">([^<]*)</macro>\\s*");
        Set<String> percentDimens = new HashSet<>();
        for (Path f : files) {
            String t = Files.readString(f);
            Matcher m = macro.matcher(t);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            Matcher pd = Pattern.compile("<dimen name=\"(\\w+)\">[\\d.]+%</dimen>").matcher(t);
            while (pd.find()) percentDimens.add(pd.group(1));
        }
        for (Path f : files) {
            String t = Files.readString(f), o = t;
            // Definitions are removed first. References are then expanded up to three times so
            // that a macro naming another macro resolves. An unknown name becomes @null, and
            // anything still left after three rounds stays as written.
            t = macro.matcher(t).replaceAll("");
            for (int i = 0; i < 3 && t.contains("@macro/"); i++)
                t = Pattern.compile("@macro/(\\w+)").matcher(t).replaceAll(mr -> Matcher.quoteReplacement(macros.getOrDefault(mr.group(1), "@null")));
            t = t.replaceAll("<id name=\"(\\w+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            t = t.replaceAll("<id name=\"(\\w+)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            t = t.replaceAll("<dimen name=\"(\\w+)\">([\\d.]+%)</dimen>", "<item name=\"$1\" type=\"fraction\">$2</item>");
            // Only references followed by < are retyped, that is element text such as
            // <item>@dimen/half</item>. Attribute values keep @dimen.
            for (String p : percentDimens) t = t.replace("@dimen/" + p + "<", "@fraction/" + p + "<");
            // Turns @id/ into @+id/, so aapt creates ids that no file declares instead of
            // rejecting the reference.
            t = t.replace("\"@id/", "\"@+id/").replace(">@id/", ">@+id/");
            // style items and element attributes the API 29 framework doesn't know
            t = Pattern.compile("<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>\\s*").matcher(t)
                    .replaceAll(mr -> FRAMEWORK_ATTRS.contains(mr.group(1)) ? Matcher.quoteReplacement(mr.group()) : "");
            // Drops every android: attribute outside the framework list from elements, layouts
            // included. Known attributes are kept verbatim, and quoteReplacement keeps any $ or \
            // in them literal.
            t = Pattern.compile("\\sandroid:(\\w+)=\"[^\"]*\"").matcher(t)
                    .replaceAll(mr -> FRAMEWORK_ATTRS.contains(mr.group(1)) ? Matcher.quoteReplacement(mr.group()) : "");
            // styleable attributes the framework doesn't know become local ones of the same R field name
            t = Pattern.compile("<attr (?:format=\"[^\"]*\" )?name=\"android:(\\w+)\"(?: format=\"[^\"]*\")?\\s*/>").matcher(t)
                    .replaceAll(mr -> FRAMEWORK_ATTRS.contains(mr.group(1)) ? "<attr name=\"android:" + mr.group(1) + "\"/>"
                            : "<attr name=\"android_" + mr.group(1) + "\" format=\"reference|string|integer|float|boolean|color|dimension|fraction\"/>");
            // Runs only in values folders and after the styleable rewrite, which puts name first
            // in every android attr so the duplicate search can match it.
            if (f.getParent().getFileName().toString().startsWith("values")) t = dropRepeatedAttrs(t);
            if (!t.equals(o)) Files.writeString(f, t);
        }
    }

    /** A declare-styleable may name one attr twice; aapt refuses that. */
    static String dropRepeatedAttrs(String t) {
        Matcher ds = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(t);
        return ds.replaceAll(mr -> {
            Set<String> seen = new HashSet<>();
            // An attr is either self-closing or has a body up to </attr>, such as enum children.
            // The first attr of each name is kept; later ones with the same name are removed along
            // with their trailing whitespace.
            Matcher a = Pattern.compile("(?s)<attr name=\"([\\w:]+)\"(?:[^>]*/>|[^>]*>.*?</attr>)\\s*").matcher(mr.group());
            return Matcher.quoteReplacement(a.replaceAll(am -> seen.add(am.group(1)) ? Matcher.quoteReplacement(am.group()) : ""));
        });
    }

    /**
     * Reverse path order lists children before their folder, so each folder is empty when it is
     * deleted.
     */
    static void deleteTree(Path d) throws IOException {
        try (Stream<Path> s = Files.walk(d)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); }
    }

    /**
     * stderr is merged into stdout and read to the end before waitFor, so the process can't stall
     * on a full pipe. On failure the output is printed and the message names the first two words,
     * e.g. aapt package failed.
     */
    static String run(List<String> cmd, boolean echo) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) { System.err.println(out); throw new IOException(cmd.get(0) + " " + cmd.get(1) + " failed"); }
        if (echo && !out.isBlank()) System.out.println(out);
        return out;
    }
}
