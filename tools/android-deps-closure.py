#!/usr/bin/env python3
"""Compute a flat, Gradle-like (highest version wins) dependency closure for Android
libraries published to Maven Central, and print it as <dependency> lines for pom.xml.

Why: Google's POMs often omit <type>aar</type> (e.g. material 1.12.0 lists appcompat
as a plain jar dependency), so Maven's own transitive resolution fails or picks
"nearest" (too old) versions. The build therefore declares the *whole* closure flat,
each AAR with a *:* exclusion; this tool regenerates that list.

Usage: python3 tools/android-deps-closure.py g:a:v [g:a:v ...] [-s g:a:v ...]
  g:a:v are the app's direct Android libraries (AARs or jars); "-s" marks the next coordinate as a
  test-only root. Uses `mvn` (the ordinary Maven client) to download POMs/artifacts into the local
  repository (MAVEN_REPO_LOCAL env var, else ~/.m2/repository). About 10-25 s.
Output: "# g:a:version:type[:test]" per module, then <dependency> lines to paste into pom.xml
  (AARs with a *:* exclusion; jars without, Maven resolves their own POMs). On stderr, a WARNING
  names every chosen version that Maven Central does not serve (MISSING-POM): raise that root (or add
  the module as a root at a served version) and run again.
"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

REPO = os.environ.get("MAVEN_REPO_LOCAL", os.path.expanduser("~/.m2/repository"))
NS = "{http://maven.apache.org/POM/4.0.0}"


def mvn_resolve(coords, kind):
    """Resolve artifacts (g,a,v,type) non-transitively in one Maven run. Returns set of failures."""
    if not coords:
        return set()
    deps = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        f"<type>{t}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
        f"</exclusion></exclusions></dependency>" for (g, a, v, t) in coords)
    pom = ("<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0</modelVersion>"
           "<groupId>tmp</groupId><artifactId>tmp</artifactId><version>1</version>"
           f"<dependencies>{deps}</dependencies></project>")
    failed = set()
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write(pom)
        cmd = ["mvn", "-B", "-q", f"-Dmaven.repo.local={REPO}", "-f", os.path.join(d, "pom.xml"),
               "dependency:resolve"]
        r = subprocess.run(cmd, capture_output=True, text=True)
        if r.returncode != 0:
            out = r.stdout + r.stderr
            for (g, a, v, t) in coords:
                if f"{g}:{a}:{t}:{v}" in out or f"{g}:{a}:{v}:{t}" in out:
                    failed.add((g, a, v, t))
            if not failed:
                sys.stderr.write(out[-3000:])
                raise SystemExit("mvn failed in an unexpected way")
    return failed


def path_of(g, a, v, ext):
    return os.path.join(REPO, g.replace(".", "/"), a, v, f"{a}-{v}.{ext}")


def vkey(v):
    """Order versions like Maven/Gradle for androidx-style versions: 1.1.0-beta02 < 1.1.0 < 1.1.1."""
    m = re.match(r"^(\d+(?:\.\d+)*)(.*)$", v.strip())
    if not m:
        return ((), -9, 0, v)
    nums = tuple(int(x) for x in m.group(1).split("."))
    nums = nums + (0,) * (6 - len(nums))
    q = m.group(2).lstrip(".-").lower()
    qm = re.match(r"^([a-z]*)[.\-]?(\d*)", q)
    name, n = (qm.group(1), int(qm.group(2) or 0)) if qm else ("", 0)
    rank = {"": 0, "final": 0, "ga": 0, "release": 0, "rc": -3, "cr": -3, "beta": -4, "b": -4,
            "alpha": -5, "a": -5, "dev": -6, "snapshot": -2}.get(name, -1)
    return (nums, rank, n, q)


def clean_version(v):
    v = v.strip()
    m = re.match(r"^\[([^,\]]+)\]$", v)          # exact pin [1.7.1]
    if m:
        return m.group(1)
    m = re.match(r"^[\[(]([^,]*),", v)            # range: take lower bound
    if m and m.group(1):
        return m.group(1)
    return v


class Pom:
    def __init__(self, g, a, v):
        root = ET.parse(path_of(g, a, v, "pom")).getroot()
        def txt(el, tag, default=None):
            x = el.find(NS + tag)
            return x.text.strip() if x is not None and x.text else default
        props = {"project.version": v, "pom.version": v, "project.groupId": g}
        pe = root.find(NS + "properties")
        if pe is not None:
            for c in pe:
                props[c.tag.replace(NS, "")] = (c.text or "").strip()
        def sub(s):
            return re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s or "")
        self.packaging = txt(root, "packaging", "jar")
        self.deps, self.constraints = [], []
        ds = root.find(NS + "dependencies")
        for d in (ds if ds is not None else []):
            scope = txt(d, "scope", "compile")
            if scope in ("test", "provided", "system") or txt(d, "optional", "false") == "true":
                continue
            self.deps.append((sub(txt(d, "groupId")), sub(txt(d, "artifactId")),
                              clean_version(sub(txt(d, "version", ""))), scope))
        dm = root.find(NS + "dependencyManagement")
        if dm is not None and dm.find(NS + "dependencies") is not None:
            for d in dm.find(NS + "dependencies"):
                if txt(d, "scope") == "import":
                    continue
                self.constraints.append((sub(txt(d, "groupId")), sub(txt(d, "artifactId")),
                                         clean_version(sub(txt(d, "version", "")))))


def main():
    args = sys.argv[1:]
    test_roots = set()
    roots = []
    scope = "compile"
    for x in args:
        if x == "-s":
            scope = "test"; continue
        g, a, v = x.split(":")[:3]
        roots.append((g, a, v))
        if scope == "test":
            test_roots.add((g, a))
        scope = "compile"
    poms, missing = {}, set()

    def ensure_poms(gavs):
        need = [(g, a, v, "pom") for (g, a, v) in gavs
                if (g, a, v) not in poms and (g, a, v) not in missing
                and not os.path.exists(path_of(g, a, v, "pom"))]
        for f in mvn_resolve(need, "pom"):
            missing.add(f[:3])
        for gav in gavs:
            if gav not in poms and gav not in missing and os.path.exists(path_of(*gav, "pom")):
                poms[gav] = Pom(*gav)

    root_gas = {(r[0], r[1]) for r in roots}

    def expand(p, ga):
        # Follow edges of AARs, of Google's own artifacts and of the roots; other jars are leaves
        # here because Maven resolves their (well-formed) POMs itself.
        return p.packaging == "aar" or ga in root_gas or ga[0].startswith(("androidx.", "com.google.android."))

    selected = {}           # (g,a) -> version
    for (g, a, v) in roots:
        selected[(g, a)] = v
    while True:
        changed = False
        seen, frontier = set(), [(g, a) for (g, a, v) in roots]
        # BFS from roots with current selection
        while frontier:
            ensure_poms([(g, a, selected[(g, a)]) for (g, a) in frontier])
            nxt = []
            for ga in frontier:
                if ga in seen:
                    continue
                seen.add(ga)
                gav = (ga[0], ga[1], selected[ga])
                if gav not in poms:
                    continue
                p = poms[gav]
                if not expand(p, ga):
                    continue        # jars are leaves here: Maven resolves their own (well-formed) POMs
                for (dg, da, dv, _sc) in p.deps:
                    if not dv or "${" in dv:
                        continue
                    cur = selected.get((dg, da))
                    if cur is None or vkey(dv) > vkey(cur):
                        selected[(dg, da)] = dv
                        changed = True
                    nxt.append((dg, da))
            frontier = [x for x in nxt if x not in seen]
        # constraints (Gradle-style): only raise versions of modules already in the graph
        for ga in list(seen):
            gav = (ga[0], ga[1], selected[ga])
            if gav in poms:
                for (cg, ca, cv) in poms[gav].constraints:
                    if (cg, ca) in seen and cv and vkey(cv) > vkey(selected[(cg, ca)]):
                        selected[(cg, ca)] = cv
                        changed = True
        if not changed:
            break
    # test-only: reachable only from test roots
    def reach(starts):
        out, st = set(), list(starts)
        while st:
            ga = st.pop()
            if ga in out:
                continue
            out.add(ga)
            gav = (ga[0], ga[1], selected[ga])
            if gav in poms and expand(poms[gav], ga):
                st += [(d[0], d[1]) for d in poms[gav].deps if d[2] and "${" not in d[2]]
        return out
    main_set = reach([(g, a) for (g, a, v) in roots if (g, a) not in test_roots])
    all_set = reach([(g, a) for (g, a, v) in roots])
    # decide artifact type: aar if POM packaging says aar and the .aar exists, else jar, else pom-only
    items = sorted(all_set)
    aar_try = [(g, a, selected[(g, a)], "aar") for (g, a) in items
               if (g, a, selected[(g, a)]) in poms and poms[(g, a, selected[(g, a)])].packaging == "aar"
               and not os.path.exists(path_of(g, a, selected[(g, a)], "aar"))]
    bad_aar = mvn_resolve(aar_try, "aar")
    jar_try = [(g, a, selected[(g, a)], "jar") for (g, a) in items
               if (g, a, selected[(g, a)]) in poms
               and (poms[(g, a, selected[(g, a)])].packaging != "aar" or (g, a, selected[(g, a)], "aar") in bad_aar)
               and not os.path.exists(path_of(g, a, selected[(g, a)], "jar"))]
    bad_jar = mvn_resolve(jar_try, "jar")
    rows = []
    for (g, a) in items:
        v = selected[(g, a)]
        if (g, a, v) in missing:
            rows.append((g, a, v, "MISSING-POM"))
            continue
        if os.path.exists(path_of(g, a, v, "aar")):
            t = "aar"
        elif os.path.exists(path_of(g, a, v, "jar")):
            t = "jar"
        else:
            t = "pom-only"
        rows.append((g, a, v, t))
    for (g, a, v, t) in rows:
        sc = "" if (g, a) in main_set else ":test"
        print(f"# {g}:{a}:{v}:{t}{sc}")
    print()
    for (g, a, v, t) in rows:
        if t not in ("aar", "jar"):
            continue
        sc = "" if (g, a) in main_set else "<scope>test</scope>"
        if t == "aar":   # AAR POMs are unreliable: cut their transitive edges, the flat list replaces them
            print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                  f"<type>aar</type>{sc}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
        else:            # jar POMs are fine: let Maven resolve their transitive jars
            if (g, a) == ("org.jetbrains.kotlin", "kotlin-stdlib"):
                v = "${kotlin.version}"   # one Kotlin for compiler and stdlib (see dependencyManagement)
            print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{sc}</dependency>")
    bad = [r for r in rows if r[3] not in ("aar", "jar")]
    if bad:
        sys.stderr.write("WARNING: not resolvable as aar/jar: " + ", ".join(":".join(r) for r in bad) + "\n")


if __name__ == "__main__":
    main()
