#!/usr/bin/env python3
"""Android build step for plain Maven (run by exec-maven-plugin in generate-sources).

Maven puts no AAR on a class path, and several AAR POMs name their AAR dependencies without a type. So this script
collects the dependency graph from POMs only, picks one version per artifact (a listed one wins, else the highest),
downloads that flat list, unpacks every jar and every AAR's classes into target/classes, and runs Debian's aapt over
the app's and the AARs' res: R.java for every package (final ids) and the resource apk that Robolectric loads."""
import os, re, shutil, subprocess, sys, zipfile

LIBS = [  # groupId:artifactId:version:type
    "androidx.annotation:annotation:1.8.1:jar",
    "androidx.appcompat:appcompat:1.3.1:aar",
    "androidx.core:core:1.6.0:aar",
    "androidx.fragment:fragment:1.3.6:aar",
    "androidx.drawerlayout:drawerlayout:1.1.1:aar",
    "androidx.recyclerview:recyclerview:1.2.1:aar",
    "com.google.android.material:material:1.4.0:aar",
    "eu.davidea:flexible-adapter:5.1.0:aar",
    "eu.davidea:flexible-adapter-ui:1.0.0:aar",
    "com.facebook.fresco:fresco:2.6.0:aar",
    "com.github.permissions-dispatcher:permissionsdispatcher:4.9.2:aar",
    "io.reactivex.rxjava2:rxandroid:2.1.1:aar",
    "io.reactivex.rxjava2:rxjava:2.2.21:jar",
    "com.squareup.okhttp3:okhttp:3.14.9:jar",
    "org.apache.commons:commons-lang3:3.17.0:jar",
    "com.google.android.gms:play-services-base:18.1.0:aar",
    "com.google.android.gms:play-services-location:21.0.1:aar",
    "com.google.android.gms:play-services-maps:19.0.0:aar",
    "com.google.firebase:firebase-crashlytics:18.4.3:aar",
    "androidx.test:monitor:1.8.0:aar",  # Robolectric's, an AAR too
]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
M2 = os.path.expanduser("~/.m2/repository")
OUT = "target/android"


def pom(deps, exclude):
    entries = "".join(
        "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type>%s"
        "</dependency>" % (g, a, v, t, "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                           "</exclusion></exclusions>" if exclude else "") for g, a, v, t in deps)
    return ("<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>libs</artifactId>"
            "<version>1</version><dependencies>%s</dependencies></project>" % entries)


def mvn(pom_text, name, *goal):
    path = os.path.join(OUT, name + ".xml")
    with open(path, "w") as f:
        f.write(pom_text)
    args = ["mvn", "-q", "-B", "-f", path] + list(goal)
    if "-o" in sys.argv[1:]:
        args.insert(1, "-o")
    subprocess.run(args, check=True)


def version_key(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r"[.\-]", v)]


def resolve():
    direct = [tuple(l.split(":")) for l in LIBS]
    mvn(pom(direct, False), "tree", "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree", "-Dverbose",
        "-DoutputFile=tree.txt")
    found = {}
    coord = re.compile(r"([\w.\-]+):([\w.\-]+):(jar|aar|bundle|pom)(?::[\w.\-]+)?:([\w.\-]+):(compile|runtime)\b")
    with open(os.path.join(OUT, "tree.txt")) as f:
        for line in f:
            for g, a, t, v, s in coord.findall(line):
                found.setdefault((g, a), set()).add(v)
    listed = {(g, a): v for g, a, v, t in direct}
    flat = []
    for (g, a), versions in sorted(found.items()):
        v = listed.get((g, a)) or max(versions, key=version_key)
        text = open(os.path.join(M2, g.replace(".", "/"), a, v, "%s-%s.pom" % (a, v))).read()
        m = re.search(r"<packaging>\s*(\w+)\s*</packaging>", text)
        kind = m.group(1) if m else "jar"
        if kind != "pom":
            flat.append((g, a, v, "aar" if kind == "aar" else "jar"))
    mvn(pom(flat, True), "copy", "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies",
        "-DoutputDirectory=" + os.path.abspath(OUT + "/libs"), "-Dmdep.prependGroupId=true")


def unpack_jar(data_zip, classes):
    for info in data_zip.infolist():
        n = info.filename
        if info.is_dir() or re.match(r"META-INF/.*\.(SF|RSA|DSA|EC)$", n) or n.endswith("module-info.class") \
                or n.startswith("META-INF/versions/"):
            continue
        data = data_zip.read(info)
        if n.endswith(".class") and data[7] > 61:  # flexible-adapter is built for Java 21; javac 17 wants 61
            data = data[:6] + b"\x00\x3d" + data[8:]
        path = os.path.join(classes, n)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "wb") as f:
            f.write(data)


def fix_res(src, dst):
    """Copies an AAR's res, rewriting the three forms Debian's aapt 1 rejects."""
    for root, _, files in os.walk(src):
        for name in files:
            path = os.path.join(root, name)
            out = os.path.join(dst, os.path.relpath(path, src))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not name.endswith(".xml"):
                shutil.copy(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            if os.path.basename(root).startswith("values"):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group()),
                              text)
            else:
                text = text.replace('"@id/', '"@+id/')
            with open(out, "w", encoding="utf-8") as f:
                f.write(text)


def unpack():
    classes, res_root = "target/classes", os.path.join(OUT, "res")
    shutil.rmtree(res_root, ignore_errors=True)
    packages, res_dirs = [], []
    for name in sorted(os.listdir(OUT + "/libs")):
        path = os.path.join(OUT, "libs", name)
        with zipfile.ZipFile(path) as z:
            if name.endswith(".jar"):
                unpack_jar(z, classes)
                continue
            for inner in z.namelist():
                if inner == "classes.jar" or (inner.startswith("libs/") and inner.endswith(".jar")):
                    tmp = os.path.join(OUT, "inner.jar")
                    with open(tmp, "wb") as f:
                        f.write(z.read(inner))
                    with zipfile.ZipFile(tmp) as jar:
                        unpack_jar(jar, classes)
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            if any(n.startswith("res/") and not n.endswith("/") for n in z.namelist()):
                lib_dir = os.path.join(OUT, "aar", name)
                shutil.rmtree(lib_dir, ignore_errors=True)
                z.extractall(lib_dir, [n for n in z.namelist() if n.startswith("res/")])
                fix_res(os.path.join(lib_dir, "res"), os.path.join(res_root, name))
                res_dirs.append(os.path.join(res_root, name))
    return packages, res_dirs


def aapt(packages, res_dirs):
    gen = "target/generated-sources/r"
    os.makedirs(gen, exist_ok=True)
    args = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
            "-S", "src/main/res"]
    for d in res_dirs:
        args += ["-S", d]
    args += ["-A", "src/main/assets", "-I", FRAMEWORK, "--extra-packages",
             ":".join(p for p in dict.fromkeys(packages) if p != "com.cynovik.guide"),
             "-J", gen, "-F", "target/guide.ap_"]
    subprocess.run(args, check=True)


def main():
    os.makedirs(OUT, exist_ok=True)
    stamp = os.path.join(OUT, "unpacked")
    if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(__file__):
        resolve()
        result = unpack()
        with open(stamp, "w") as f:
            f.write(repr(result))
    packages, res_dirs = eval(open(stamp).read())
    inputs = [os.path.join(r, n) for d in ("src/main/res", "src/main/assets") for r, _, ns in os.walk(d) for n in ns]
    newest = max(os.path.getmtime(p) for p in inputs + ["src/main/AndroidManifest.xml", stamp])
    if not os.path.exists("target/guide.ap_") or os.path.getmtime("target/guide.ap_") < newest:
        aapt(packages, res_dirs)


if __name__ == "__main__":
    main()
