// Pre-build step for a Maven (no Gradle, no Android SDK) Android app tested under Robolectric.
// Run by exec-maven-plugin in phase generate-sources as:  java tools/AndroidRes.java   (JDK 11+ single-file source)
//
//  1. explodes every AAR that maven-dependency-plugin copied to target/aars/{main,all}
//  2. puts each AAR's classes.jar (+ libs/*.jar) on the class path by unzipping it into
//     target/classes (compile/runtime AARs) or target/test-classes (test-only AARs)
//  3. copies each AAR's res/ to target/aar-res/<aar>/ (and src/main/res to target/app-res/), rewriting what
//     aapt 1 cannot read (aapt2-only syntax, framework attributes newer than API 29)
//  4. runs Debian's aapt (v1) on app res + all AAR res against Android 10's framework-res.apk:
//     -> target/app-res.ap_ (resources.arsc + compiled XML + assets) for Robolectric
//     -> R.java of the app package and of the app's extra R packages (aapt -J / --extra-packages), and
//        R.java of every library package, generated here from the AAR's R.txt with this build's final ids
//        (all under target/generated-sources/r; files rewritten only when their content changes)
//  5. writes target/generated-test-resources/robolectric/com/android/tools/test_config.properties
//
// Configuration: system properties (-Dkey=value) or environment variables (KEY):
//   basedir (BASEDIR), buildDir (BUILD_DIR), appPackage (APP_PACKAGE), extraRPackages (EXTRA_R_PACKAGES, ':'-separated),
//   aapt (AAPT, default aapt), frameworkRes (FRAMEWORK_RES, default /usr/share/android-framework-res/framework-res.apk),
//   maxResVersion (MAX_RES_VERSION, default 29 = the framework-res.apk's API level),
//   aapt1Rewrite (AAPT1_REWRITE, default true; false shows aapt's raw errors on the libraries' resources),
//   aapt1RewriteApp (AAPT1_REWRITE_APP, default true; false compiles src/main/res as it is)
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidRes {
    static String cfg(String prop, String env, String def) {
        String v = System.getProperty(prop);
        if (v == null || v.isEmpty()) v = System.getenv(env);
        if ((v == null || v.isEmpty()) && def == null) throw new IllegalArgumentException("missing -D" + prop + " / $" + env);
        return (v == null || v.isEmpty()) ? def : v;
    }

    public static void main(String[] args) throws Exception {
        long t0 = System.nanoTime();
        Path base = Paths.get(cfg("basedir", "BASEDIR", ".")).toAbsolutePath().normalize();
        Path build = Paths.get(cfg("buildDir", "BUILD_DIR", base.resolve("target").toString())).toAbsolutePath();
        String appPackage = cfg("appPackage", "APP_PACKAGE", null);
        String extraR = cfg("extraRPackages", "EXTRA_R_PACKAGES", "");
        String aapt = cfg("aapt", "AAPT", "aapt");
        Path frameworkRes = Paths.get(cfg("frameworkRes", "FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk"));
        int maxResVersion = Integer.parseInt(cfg("maxResVersion", "MAX_RES_VERSION", "29"));
        boolean rewrite = Boolean.parseBoolean(cfg("aapt1Rewrite", "AAPT1_REWRITE", "true"));  // false: diagnose raw aapt errors
        boolean rewriteApp = rewrite && Boolean.parseBoolean(cfg("aapt1RewriteApp", "AAPT1_REWRITE_APP", "true"));
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path appAssets = base.resolve("src/main/assets");
        if (!Files.isRegularFile(frameworkRes))
            fail(frameworkRes + " missing: apt-get install aapt android-framework-res");

        Path classes = build.resolve("classes"), testClasses = build.resolve("test-classes");
        Path exploded = build.resolve("aar-exploded"), aarRes = build.resolve("aar-res"), aarAssets = build.resolve("aar-assets");
        Path genROut = build.resolve("generated-sources/r");      // the source root javac/kotlinc see
        Path genR = build.resolve("generated-sources/r.tmp");     // written here, then synced (unchanged files keep their mtime)
        Path cfgDir = build.resolve("generated-test-resources/robolectric/com/android/tools");
        Path ap = build.resolve("app-res.ap_");
        for (Path p : List.of(classes, testClasses, exploded, cfgDir)) Files.createDirectories(p);

        // ---- 1+2: explode AARs, unzip their classes ---------------------------------------
        Set<String> mainAars = listNames(build.resolve("aars/main"));
        List<Path> aars = list(build.resolve("aars/all")).stream().filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        Path stamp = exploded.resolve(".stamp");
        boolean fresh = !(Files.exists(stamp) && Files.exists(classes.resolve(".aar-classes")) && Files.exists(testClasses.resolve(".aar-classes"))
                && aars.stream().allMatch(a -> olderThan(a, stamp)) && olderThan(base.resolve("pom.xml"), stamp));
        List<Path> libs = new ArrayList<>();
        int classJars = 0;
        List<String> extracted = new ArrayList<>();   // files we put into target/(test-)classes, removed on re-extraction
        if (fresh) {
            for (Path marker : List.of(classes.resolve(".aar-classes"), testClasses.resolve(".aar-classes"))) {
                if (!Files.exists(marker)) continue;
                for (String f : Files.readAllLines(marker)) if (!f.isBlank()) Files.deleteIfExists(marker.getParent().resolve(f));
            }
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = exploded.resolve(name);
            libs.add(dir);
            if (!fresh) continue;
            deleteTree(dir);
            unzip(aar, dir, n -> n.equals("classes.jar") || n.startsWith("libs/") || n.startsWith("res/") || n.startsWith("assets/")
                    || n.equals("AndroidManifest.xml") || n.equals("R.txt"));
            Path dest = mainAars.contains(name) ? classes : testClasses;
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            for (Path j : list(dir.resolve("libs"))) if (j.toString().endsWith(".jar")) jars.add(j);
            for (Path j : jars) {
                classJars++;
                // module-info / multi-release / signature files of a library must not land in our output dirs
                boolean toMain = dest == classes;
                unzip(j, dest, n -> {
                    boolean ok = !n.endsWith("/") && !n.equals("META-INF/MANIFEST.MF") && !n.endsWith("module-info.class")
                            && !n.startsWith("META-INF/versions/") && !n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)");
                    if (ok) extracted.add((toMain ? "M " : "T ") + n);
                    return ok;
                });
            }
        }
        if (fresh) {
            Files.write(classes.resolve(".aar-classes"), extracted.stream().filter(e -> e.startsWith("M ")).map(e -> e.substring(2)).collect(Collectors.toList()));
            Files.write(testClasses.resolve(".aar-classes"), extracted.stream().filter(e -> e.startsWith("T ")).map(e -> e.substring(2)).collect(Collectors.toList()));
            Files.write(stamp, new byte[0]);
        }
        long t1 = System.nanoTime();

        // ---- 3: library resources, rewritten for aapt 1 -----------------------------------------
        deleteTree(aarRes);
        deleteTree(aarAssets);
        List<String> resArgs = new ArrayList<>();
        // the app's res goes first (first -S wins); it is rewritten like the libraries' (into target/app-res),
        // so aapt errors about app resources name files under target/app-res/ - fix them in src/main/res
        Path appResCopy = build.resolve("app-res");
        deleteTree(appResCopy);
        if (Files.isDirectory(appRes)) {
            copyTree(appRes, appResCopy);
            resArgs.add("-S"); resArgs.add((rewriteApp ? appResCopy : appRes).toString());
        }
        TreeSet<String> rPackages = new TreeSet<>();            // app-owned R packages (full R from aapt)
        Map<String, List<Path>> libRTxt = new TreeMap<>();      // library package -> its R.txt files
        Map<String, String> macros = new HashMap<>();
        List<Path> libResDirs = new ArrayList<>();
        boolean anyAssets = false;
        for (Path dir : libs) {
            Path m = dir.resolve("AndroidManifest.xml");
            if (Files.exists(m)) {
                Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(read(m));
                Path rtxt = dir.resolve("R.txt");
                // a library needs its own R class only if it has resource symbols (non-empty R.txt)
                if (pm.find() && Files.exists(rtxt) && Files.size(rtxt) > 0 && !pm.group(1).equals(appPackage))
                    libRTxt.computeIfAbsent(pm.group(1), k -> new ArrayList<>()).add(rtxt);
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                Path out = aarRes.resolve(dir.getFileName());
                copyTree(res, out);
                libResDirs.add(out);
                resArgs.add("-S"); resArgs.add(out.toString());
                collectMacros(out, macros);
            }
            if (Files.isDirectory(dir.resolve("assets"))) { copyTree(dir.resolve("assets"), aarAssets); anyAssets = true; }
        }
        Set<String> fwAttrs = frameworkAttrs(aapt, frameworkRes);
        int rewritten = 0;
        if (rewrite) for (Path out : libResDirs) rewritten += rewriteForAapt1(out, macros, fwAttrs);
        if (rewriteApp && Files.isDirectory(appResCopy)) rewritten += rewriteForAapt1(appResCopy, macros, fwAttrs);
        for (String p : extraR.split(":")) if (!p.isBlank()) rPackages.add(p.trim());
        rPackages.remove(appPackage);

        // assets: aapt 1 takes one -A; app assets win over library assets
        List<String> assetArgs = new ArrayList<>();
        if (anyAssets) {
            if (Files.isDirectory(appAssets)) copyTree(appAssets, aarAssets);
            assetArgs = List.of("-A", aarAssets.toString());
        } else if (Files.isDirectory(appAssets)) {
            assetArgs = List.of("-A", appAssets.toString());
        }

        // ---- 4: aapt ------------------------------------------------------------------------
        deleteTree(genR);
        Files.createDirectories(genR);
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "--max-res-version", String.valueOf(maxResVersion),
                "-M", manifest.toString(), "-I", frameworkRes.toString()));
        cmd.addAll(resArgs);
        cmd.addAll(assetArgs);
        cmd.addAll(List.of("-J", genR.toString(), "--output-text-symbols", build.toString(),
                "--custom-package", appPackage, "-F", ap.toString()));
        if (!rPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", rPackages)); }
        Process pr;
        try {
            pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            fail("cannot run '" + aapt + "' (" + e.getMessage() + "): apt-get install aapt android-framework-res");
            return;
        }
        String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = pr.waitFor();
        if (rc != 0) {
            System.err.println(String.join(" ", cmd));
            System.err.println(out);
            fail("aapt failed (exit " + rc + ")");
        }
        // library R classes, like AGP does it: each library's own symbols (its R.txt) with the final ids
        // of this build (target/R.txt); styleable arrays re-sorted by final id and indexes recomputed
        RSymbols app = RSymbols.parse(build.resolve("R.txt"));
        int[] missing = new int[1];
        for (Map.Entry<String, List<Path>> e : libRTxt.entrySet()) {
            if (rPackages.contains(e.getKey())) continue;
            writeLibraryR(genR, e.getKey(), e.getValue(), app, missing);
        }
        int changedR = syncTree(genR, genROut);
        deleteTree(genR);
        long t2 = System.nanoTime();

        // ---- 5: Robolectric's build-system API (read by RobolectricTestRunner / DefaultManifestFactory) ----
        String props = "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + ap + "\n"
                + "android_custom_package=" + appPackage + "\n";
        Files.writeString(cfgDir.resolve("test_config.properties"), props);
        System.out.printf("AndroidRes: %d AARs (%d class jars unzipped%s), %d res dirs (%d files rewritten, %d macros inlined, framework attrs dropped: %s), "
                        + "%d app R packages, %d library R classes (%d symbols absent from this build -> 0), %d R.java changed; unzip %.1fs, aapt+R %.1fs%n",
                aars.size(), classJars, fresh ? "" : ", up to date", libResDirs.size(), rewritten, macros.size(), removedFrameworkAttrs,
                rPackages.size() + 1, libRTxt.size(), missing[0], changedR, (t1 - t0) / 1e9, (t2 - t1) / 1e9);
    }

    // ---------- aapt 1 compatibility rewrites of library resources ----------
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    static final Pattern DIMEN_FRACTION = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([0-9.]+%p?)\\s*</dimen>");
    static final Pattern ANDROID_ATTR_WITH_FORMAT = Pattern.compile("<attr\\b([^>]*?)\\sformat=\"[^\"]*\"([^>]*?name=\"android:[^\"]+\"[^>]*)>|<attr\\b([^>]*?name=\"android:[^\"]+\"[^>]*?)\\sformat=\"[^\"]*\"([^>]*)>");

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        for (Path f : valuesFiles(res)) {
            Matcher m = MACRO.matcher(read(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    static final Pattern ANDROID_ATTR_REF = Pattern.compile("\\s*<attr\\s+name=\"android:([A-Za-z0-9_]+)\"\\s*/>");
    static final Pattern ANDROID_STYLE_ITEM = Pattern.compile("\\s*<item\\s+name=\"android:([A-Za-z0-9_]+)\"\\s*>[^<]*</item>");
    static final Pattern ANDROID_XML_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"");
    static final Set<String> removedFrameworkAttrs = new TreeSet<>();

    /** Public attributes of the framework-res.apk aapt links against (Android 10 = API 29 here). */
    static Set<String> frameworkAttrs(String aapt, Path fw) throws Exception {
        Process p;
        try {
            p = new ProcessBuilder(aapt, "dump", "resources", fw.toString()).redirectErrorStream(true).start();
        } catch (IOException e) {
            fail("cannot run '" + aapt + "' (" + e.getMessage() + "): apt-get install aapt android-framework-res");
            return null;
        }
        Set<String> attrs = new HashSet<>();
        Matcher m = Pattern.compile("spec resource 0x0101[0-9a-f]{4} android:attr/([A-Za-z0-9_]+):").matcher(
                new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) attrs.add(m.group(1));
        p.waitFor();
        if (attrs.size() < 1000) fail("could not list framework attributes of " + fw);
        return attrs;
    }

    /** Drop uses of framework attributes newer than the framework-res.apk (e.g. android:lStar, API 31). */
    static String dropUnknownFrameworkAttrs(Pattern p, String x, Set<String> fwAttrs) {
        return p.matcher(x).replaceAll(mr -> {
            if (fwAttrs.contains(mr.group(1))) return Matcher.quoteReplacement(mr.group(0));
            removedFrameworkAttrs.add(mr.group(1));
            return "";
        });
    }

    static int rewriteForAapt1(Path res, Map<String, String> macros, Set<String> fwAttrs) throws IOException {
        int changed = 0;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String in = read(f), x = in;
                boolean values = f.getParent().getFileName().toString().startsWith("values");
                if (values) {
                    // aapt2-only <macro>: drop the definitions (references are inlined below)
                    x = MACRO.matcher(x).replaceAll("");
                    // aapt2-only shorthand <id name="x"/>  ->  <item type="id" name="x"/>
                    x = ID_TAG.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    // aapt2 accepts a percentage in <dimen>; aapt 1 only as an item with format="fraction"
                    x = DIMEN_FRACTION.matcher(x).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                    // framework attrs newer than API 29: out of declare-styleables and styles
                    x = dropUnknownFrameworkAttrs(ANDROID_ATTR_REF, x, fwAttrs);
                    x = dropUnknownFrameworkAttrs(ANDROID_STYLE_ITEM, x, fwAttrs);
                    // aapt 1 rejects a format on a reference to a framework attr inside declare-styleable
                    x = ANDROID_ATTR_WITH_FORMAT.matcher(x).replaceAll(mr -> mr.group(1) != null
                            ? Matcher.quoteReplacement("<attr" + mr.group(1) + mr.group(2) + ">")
                            : Matcher.quoteReplacement("<attr" + mr.group(3) + mr.group(4) + ">"));
                }
                else {
                    // aapt 1 resolves "@id/x" in one pass, so a forward reference to an id declared later in
                    // the same file ("@+id/x" below it) fails; "@+id/x" declares it on first use instead
                    x = x.replace("\"@id/", "\"@+id/");
                    x = dropUnknownFrameworkAttrs(ANDROID_XML_ATTR, x, fwAttrs);
                }
                // inline @macro/name references (macros may refer to macros)
                for (int i = 0; i < 5 && x.contains("@macro/"); i++) {
                    x = MACRO_REF.matcher(x).replaceAll(mr -> Matcher.quoteReplacement(macros.getOrDefault(mr.group(1), mr.group(0))));
                }
                if (!x.equals(in)) { Files.writeString(f, x); changed++; }
            }
        }
        return changed;
    }

    // ---------- R.txt handling ----------
    static final class RSymbols {
        final Map<String, Integer> ints = new LinkedHashMap<>();                 // "type/name" -> id
        final Map<String, List<Integer>> arrays = new LinkedHashMap<>();         // styleable -> attr ids (in R.txt order)
        final Map<String, Map<String, Integer>> children = new LinkedHashMap<>(); // styleable -> child -> index

        static RSymbols parse(Path f) throws IOException {
            RSymbols r = new RSymbols();
            List<String> lines = Files.readAllLines(f);
            for (String line : lines) {
                String[] t = line.trim().split("\\s+", 4);
                if (t.length < 4) continue;
                if (t[0].equals("int[]")) {
                    String body = t[3].replaceAll("[{}]", "").trim();
                    List<Integer> ids = new ArrayList<>();
                    if (!body.isEmpty()) for (String v : body.split(",")) ids.add(Integer.decode(v.trim()).intValue());
                    r.arrays.put(t[2], ids);
                    r.children.put(t[2], new LinkedHashMap<>());
                }
            }
            for (String line : lines) {
                String[] t = line.trim().split("\\s+", 4);
                if (t.length < 4 || !t[0].equals("int")) continue;
                int v = (int) Long.decode(t[3]).longValue();
                if (t[1].equals("styleable")) {
                    // child "Styleable_attr": the longest styleable name that prefixes it
                    String parent = null;
                    for (int i = t[2].indexOf('_'); i > 0; i = t[2].indexOf('_', i + 1)) {
                        if (r.children.containsKey(t[2].substring(0, i))) parent = t[2].substring(0, i);
                    }
                    if (parent != null) r.children.get(parent).put(t[2].substring(parent.length() + 1), v);
                } else {
                    r.ints.put(t[1] + "/" + t[2], v);
                }
            }
            return r;
        }
    }

    static void writeLibraryR(Path genR, String pkg, List<Path> rTxts, RSymbols app, int[] missing) throws IOException {
        Map<String, TreeMap<String, String>> types = new TreeMap<>();   // type -> name -> java field
        for (Path rTxt : rTxts) {
            RSymbols lib = RSymbols.parse(rTxt);
            for (String key : lib.ints.keySet()) {
                String type = key.substring(0, key.indexOf('/')), name = key.substring(key.indexOf('/') + 1);
                Integer id = app.ints.get(key);
                if (id == null) { missing[0]++; id = 0; }
                types.computeIfAbsent(type, k -> new TreeMap<>()).put(name,
                        String.format("public static final int %s = 0x%08x;", name, id));
            }
            for (Map.Entry<String, Map<String, Integer>> st : lib.children.entrySet()) {
                String sName = st.getKey();
                List<Integer> libIds = lib.arrays.get(sName);
                // child -> final attr id: framework attrs keep their (public, stable) id from the library's R.txt
                List<long[]> resolved = new ArrayList<>();   // {id as unsigned, original order}
                List<String> names = new ArrayList<>();
                for (Map.Entry<String, Integer> c : st.getValue().entrySet()) {
                    String child = c.getKey();
                    int idx = c.getValue();
                    Integer id;
                    if (child.startsWith("android_") && idx < libIds.size() && (libIds.get(idx) >>> 24) == 0x01) id = libIds.get(idx);
                    else id = app.ints.get("attr/" + child);
                    if (id == null) { missing[0]++; id = 0; }
                    resolved.add(new long[] {Integer.toUnsignedLong(id), names.size()});
                    names.add(child);
                }
                resolved.sort(Comparator.comparingLong(a -> a[0]));
                StringBuilder arr = new StringBuilder("public static final int[] " + sName + " = {");
                TreeMap<String, String> t = types.computeIfAbsent("styleable", k -> new TreeMap<>());
                for (int i = 0; i < resolved.size(); i++) {
                    arr.append(i == 0 ? " " : ", ").append(String.format("0x%08x", resolved.get(i)[0]));
                    String child = names.get((int) resolved.get(i)[1]);
                    t.put(sName + "_" + child, "public static final int " + sName + "_" + child + " = " + i + ";");
                }
                t.put(sName, arr.append(" };").toString());
            }
        }
        StringBuilder src = new StringBuilder("/* Generated by tools/AndroidRes.java from the library's R.txt and this build's ids. */\n")
                .append("package ").append(pkg).append(";\n\npublic final class R {\n    private R() {}\n");
        for (Map.Entry<String, TreeMap<String, String>> t : types.entrySet()) {
            src.append("    public static final class ").append(t.getKey()).append(" {\n        private ").append(t.getKey()).append("() {}\n");
            for (String f : t.getValue().values()) src.append("        ").append(f).append('\n');
            src.append("    }\n");
        }
        src.append("}\n");
        Path out = genR.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src.toString());
    }

    // ---------- small file helpers ----------
    static List<Path> valuesFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.toString().endsWith(".xml") && p.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList());
        }
    }
    static String read(Path p) throws IOException { return new String(Files.readAllBytes(p), StandardCharsets.UTF_8); }
    static boolean olderThan(Path a, Path b) {
        try { return Files.getLastModifiedTime(a).compareTo(Files.getLastModifiedTime(b)) <= 0; } catch (IOException e) { return false; }
    }
    static List<Path> list(Path d) throws IOException {
        if (!Files.isDirectory(d)) return List.of();
        try (Stream<Path> s = Files.list(d)) { return s.collect(Collectors.toList()); }
    }
    static Set<String> listNames(Path d) throws IOException {
        return list(d).stream().map(p -> p.getFileName().toString().replaceAll("\\.aar$", "")).collect(Collectors.toSet());
    }
    static boolean hasFiles(Path d) throws IOException {
        try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
    }
    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (Stream<Path> s = Files.walk(d)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
    /** Make {@code to} equal {@code from}, rewriting only files whose bytes differ (keeps javac's up-to-date check useful). */
    static int syncTree(Path from, Path to) throws IOException {
        int changed = 0;
        Set<Path> keep = new HashSet<>();
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(p).toString());
                keep.add(t);
                if (Files.exists(t) && Arrays.equals(Files.readAllBytes(p), Files.readAllBytes(t))) continue;
                Files.createDirectories(t.getParent());
                Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
                changed++;
            }
        }
        if (Files.isDirectory(to)) {
            try (Stream<Path> s = Files.walk(to)) {
                for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) if (!keep.contains(p)) { Files.delete(p); changed++; }
            }
        }
        return changed;
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
    interface NameFilter { boolean accept(String name); }
    static void unzip(Path zip, Path dest, NameFilter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || !filter.accept(n) || n.contains("..")) continue;
                Path t = dest.resolve(n);
                Files.createDirectories(t.getParent());
                Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
    static void fail(String msg) { System.err.println("AndroidRes: " + msg); System.exit(1); }
}
