import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Maven-side stand-in for the Android Gradle plugin's resource steps, run with the JDK's
 * source launcher (java AndroidResources.java key=value ...) from the pom.
 *
 *  1. unpacks every AAR that maven-dependency-plugin copied (main and test ones),
 *  2. explodes each AAR's classes.jar and libs/*.jar into target/classes (test AARs:
 *     target/test-classes), so that kotlinc, javac and surefire see them on their class paths,
 *  3. rewrites the AARs' aapt2-only resource syntax into what aapt (v1) accepts,
 *  4. runs aapt package: the app's res first, then every AAR's res as overlays; it writes R.java
 *     for the app package plus --extra-packages for every AAR that has resources (non-empty R.txt),
 *     and a resource APK (resources.arsc + compiled XML + binary manifest) for Robolectric,
 *  5. writes com/android/tools/test_config.properties into target/test-classes: Robolectric
 *     (binary resources mode) loads android_resource_apk and android_merged_manifest from it,
 *  6. copies the app's sources into srcOut, less the files that the excludes list names (files
 *     that do not compile yet), so that kotlinc and javac read the same set.
 */
public class AndroidResources {
  static Map<String, String> a = new HashMap<>();

  public static void main(String[] args) throws Exception {
    for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
    Path work = Paths.get(a.get("work"));
    if (a.containsKey("srcOut")) copySources(Paths.get(a.get("sources")), Paths.get(a.get("excludes")), Paths.get(a.get("srcOut")));
    Path classes = Paths.get(a.get("classes")), testClasses = Paths.get(a.get("testClasses"));
    Files.createDirectories(work);

    List<Path> aars = unpackAll(Paths.get(a.get("aars")), work.resolve("aar"), classes);
    if (a.containsKey("testAars")) unpackAll(Paths.get(a.get("testAars")), work.resolve("test-aar"), testClasses);

    int maxApi = Integer.parseInt(a.getOrDefault("maxResApi", "1000"));
    List<String> resDirs = new ArrayList<>();
    Set<String> packages = new TreeSet<>();
    for (Path d : aars) {
      Path res = d.resolve("res");
      if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
        dropNewerThan(res, maxApi);
        resDirs.add(res.toString());
      }
      Path rtxt = d.resolve("R.txt");
      if (Files.exists(rtxt) && Files.size(rtxt) > 0) packages.add(manifestPackage(d.resolve("AndroidManifest.xml")));
    }
    fixResources(aars.stream().map(d -> d.resolve("res")).filter(Files::isDirectory).collect(Collectors.toList()));

    Path gen = Paths.get(a.get("gen")), apk = Paths.get(a.get("apk"));
    deleteTree(gen);
    Files.createDirectories(gen);
    Files.createDirectories(apk.getParent());
    List<String> cmd = new ArrayList<>(List.of(a.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors",
        "-M", a.get("manifest"), "-I", a.get("framework"), "-J", gen.toString(), "-F", apk.toString(),
        "--output-text-symbols", work.toString()));
    if (Files.isDirectory(Paths.get(a.get("res")))) { cmd.add("-S"); cmd.add(a.get("res")); }
    for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
    if (a.containsKey("assets") && Files.isDirectory(Paths.get(a.get("assets")))) { cmd.add("-A"); cmd.add(a.get("assets")); }
    String appPackage = manifestPackage(Paths.get(a.get("manifest")));
    packages.remove(appPackage);
    boolean fromRtxt = !"aapt".equals(a.getOrDefault("libraryR", "rtxt"));
    if (!fromRtxt && !packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    Files.write(work.resolve("aapt-command.txt"), List.of(String.join(" ", cmd)));
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    if (fromRtxt) writeLibraryRClasses(aars, appPackage, work.resolve("R.txt"), gen);

    Path tc = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(tc.getParent());
    Files.write(tc, List.of(
        "android_merged_manifest=" + Paths.get(a.get("manifest")).toAbsolutePath(),
        "android_resource_apk=" + apk.toAbsolutePath(),
        "android_custom_package=" + manifestPackage(Paths.get(a.get("manifest")))));
  }

  /** Copies sources to out, less each path (relative to sources) listed in excludes; # starts a comment. */
  static void copySources(Path sources, Path excludes, Path out) throws IOException {
    Set<String> skip = new HashSet<>();
    if (Files.exists(excludes))
      for (String l : Files.readAllLines(excludes)) { l = l.replaceAll("#.*", "").trim(); if (!l.isEmpty()) skip.add(l); }
    deleteTree(out);
    List<Path> files;
    try (Stream<Path> s = Files.walk(sources)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
    for (Path f : files) {
      String rel = sources.relativize(f).toString().replace('\\', '/');
      if (skip.contains(rel)) continue;
      Path t = out.resolve(rel);
      Files.createDirectories(t.getParent());
      Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /** Unzips each *.aar under from/ into into/NAME/ and its jars' classes into classesDir. */
  static List<Path> unpackAll(Path from, Path into, Path classesDir) throws IOException {
    List<Path> out = new ArrayList<>();
    if (!Files.isDirectory(from)) return out;
    List<Path> files;
    try (Stream<Path> s = Files.list(from)) { files = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    for (Path aar : files) {
      Path dir = into.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
      Path stamp = dir.resolve(".unpacked");
      boolean fresh = Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0
          && Files.exists(classesDir.resolve(".aar-" + dir.getFileName()));
      if (!fresh) {
        deleteTree(dir);
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
          for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory()) continue;
            if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
              explodeJar(new ByteArrayInputStream(z.readAllBytes()), classesDir);
            } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
              Path t = dir.resolve(n);
              Files.createDirectories(t.getParent());
              Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
          }
        }
        Files.createDirectories(dir);
        Files.write(stamp, new byte[0]);
        Files.createDirectories(classesDir);
        Files.write(classesDir.resolve(".aar-" + dir.getFileName()), new byte[0]);
      }
      out.add(dir);
    }
    return out;
  }

  static void explodeJar(InputStream in, Path classesDir) throws IOException {
    try (ZipInputStream z = new ZipInputStream(in)) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String n = e.getName();
        if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
            || n.startsWith("META-INF/versions/") || n.endsWith(".SF") || n.endsWith(".RSA")) continue;
        Path t = classesDir.resolve(n);
        Files.createDirectories(t.getParent());
        Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * Like the Android Gradle plugin: one R class per library package holding just the symbols its
   * AAR's R.txt lists, with the final values from the app's R.txt (aapt --output-text-symbols).
   * Much smaller than aapt --extra-packages, which copies the whole app R into every package.
   */
  static void writeLibraryRClasses(List<Path> aars, String appPackage, Path appRtxt, Path gen) throws IOException {
    Map<String, String[]> app = new HashMap<>();            // "type name" -> {javaType, value}
    for (String line : Files.readAllLines(appRtxt)) {
      String[] f = line.split(" ", 4);
      if (f.length == 4) app.put(f[1] + " " + f[2], new String[] {f[0], f[3]});
    }
    Map<String, Map<String, Set<String>>> byPackage = new TreeMap<>(); // package -> type -> names
    for (Path d : aars) {
      Path rtxt = d.resolve("R.txt");
      if (!Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
      String pkg = manifestPackage(d.resolve("AndroidManifest.xml"));
      if (pkg.equals(appPackage)) continue;
      Map<String, Set<String>> types = byPackage.computeIfAbsent(pkg, k -> new TreeMap<>());
      for (String line : Files.readAllLines(rtxt)) {
        String[] f = line.split(" ", 4);
        if (f.length == 4) types.computeIfAbsent(f[1], k -> new LinkedHashSet<>()).add(f[2]);
      }
    }
    for (Map.Entry<String, Map<String, Set<String>>> e : byPackage.entrySet()) {
      StringBuilder b = new StringBuilder("/* Generated from the AAR's R.txt and the app's R.txt. */\npackage ")
          .append(e.getKey()).append(";\n\npublic final class R {\n  private R() {}\n");
      for (Map.Entry<String, Set<String>> t : e.getValue().entrySet()) {
        b.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey()).append("() {}\n");
        for (String name : t.getValue()) {
          String[] v = app.get(t.getKey() + " " + name);
          if (v == null) continue;                          // e.g. only defined in a dropped -vN dir
          b.append("    public static final ").append(v[0]).append(' ').append(name).append(" = ").append(v[1]).append(";\n");
        }
        b.append("  }\n");
      }
      b.append("}\n");
      Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, b.toString(), StandardCharsets.UTF_8);
    }
  }

  static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");

  /** Drops res/TYPE-...-vN dirs with N above the -I framework's API level (they cite newer android: ids). */
  static void dropNewerThan(Path res, int maxApi) throws IOException {
    try (Stream<Path> s = Files.list(res)) {
      for (Path d : s.collect(Collectors.toList())) {
        Matcher m = VERSION_QUALIFIER.matcher(d.getFileName().toString());
        if (m.find() && Integer.parseInt(m.group(1)) > maxApi) deleteTree(d);
      }
    }
  }

  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  /** aapt2-only syntax found in AndroidX/Material AARs, rewritten for aapt (v1). */
  static void fixResources(List<Path> resDirs) throws IOException {
    List<Path> xmls = new ArrayList<>();
    for (Path r : resDirs) try (Stream<Path> s = Files.walk(r)) { s.filter(f -> f.toString().endsWith(".xml")).forEach(xmls::add); }
    Map<String, String> macros = new HashMap<>();
    Map<Path, String> text = new HashMap<>();
    for (Path f : xmls) {
      String s = Files.readString(f, StandardCharsets.UTF_8);
      text.put(f, s);
      Matcher m = MACRO.matcher(s);
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
    for (Path f : xmls) {
      String s = text.get(f), o = s;
      boolean values = f.getParent().getFileName().toString().startsWith("values");
      if (values) {
        // <macro> (aapt2 only): drop the definitions, inline their values where used
        s = s.replaceAll("\\s*<macro\\s+name=\"[^\"]+\"\\s*>.*?</macro>", "");
        // <id name="x"/> (aapt2 shorthand) -> <item type="id" name="x"/>
        s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)", "<item type=\"id\" name=\"$1\"/>");
        // a format on a framework attr inside <declare-styleable> reads as a redefinition to aapt
        s = s.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
        s = s.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
        // <dimen>30%</dimen>: aapt wants fractions as <item type="dimen">
        s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
      } else {
        // aapt2 resolves @id/x declared later or elsewhere; aapt needs @+id/x
        s = s.replace("\"@id/", "\"@+id/");
      }
      s = expandMacros(s, macros, 0);
      if (!s.equals(o)) Files.writeString(f, s, StandardCharsets.UTF_8);
    }
  }

  static String expandMacros(String s, Map<String, String> macros, int depth) {
    if (depth > 10 || !s.contains("@macro/")) return s;
    Matcher m = MACRO_REF.matcher(s);
    StringBuilder b = new StringBuilder();
    while (m.find()) {
      String v = macros.get(m.group(1));
      if (v == null) throw new IllegalStateException("undefined macro " + m.group(1));
      m.appendReplacement(b, Matcher.quoteReplacement(expandMacros(v, macros, depth + 1)));
    }
    m.appendTail(b);
    return b.toString();
  }

  static final Pattern PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

  static String manifestPackage(Path manifest) throws IOException {
    Matcher m = PACKAGE.matcher(Files.readString(manifest, StandardCharsets.UTF_8));
    if (!m.find()) throw new IllegalStateException("no package= in " + manifest);
    return m.group(1);
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }
}
