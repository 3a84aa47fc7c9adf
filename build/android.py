#!/usr/bin/env python3
"""The Android steps Maven has no plugin for.

  unpack <target>                  unzip target/aars/*.aar into target/aar/<name>/ and merge their
                                   classes.jar and libs/*.jar into target/classes
  sources <src> <excluded> <out>   link the sources of <src> into <out>, less the files <excluded> lists
  resources <project> <target> <aar dir>...
                                   compile the AARs' and the app's res with aapt2, link them against
                                   Debian's framework-res.apk into target/app.ap_, write R.java for the
                                   app and for each library package, and Robolectric's test_config.properties
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGES = ["com.nbcuni.nbcots.nbcdfw.android", "com.cylara.news"]
NAMESPACES = {
    "android": "http://schemas.android.com/apk/res/android",
    "app": "http://schemas.android.com/apk/res-auto",
    "tools": "http://schemas.android.com/tools",
    "aapt": "http://schemas.android.com/aapt",
    "xliff": "urn:oasis:names:tc:xliff:document:1.2",
}
ANDROID_NS = "{%s}" % NAMESPACES["android"]
for prefix, uri in NAMESPACES.items():
    ET.register_namespace(prefix, uri)


def newer(out, *inputs):
    return os.path.exists(out) and all(os.path.getmtime(out) >= os.path.getmtime(i) for i in inputs)


def unpack(target):
    aars, classes, out = os.path.join(target, "aars"), os.path.join(target, "classes"), os.path.join(target, "aar")
    os.makedirs(classes, exist_ok=True)
    for name in sorted(os.listdir(aars)):
        if not name.endswith(".aar"):
            continue
        dest = os.path.join(out, name[:-4])
        stamp = os.path.join(dest, ".unpacked")
        if newer(stamp, os.path.join(aars, name)):
            continue
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(aars, name)) as z:
            z.extractall(dest)
        jars = [os.path.join(dest, "classes.jar")]
        libs = os.path.join(dest, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if not os.path.exists(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith("/") or re.match(r"META-INF/.*\.(SF|RSA|DSA|MF)$", entry):
                        continue
                    path = os.path.join(classes, entry)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, "wb") as f:
                        f.write(z.read(entry))
        open(stamp, "w").close()


def sources(src, excluded, out):
    skip = set()
    for line in open(excluded):
        path = line.split(" # ")[0].strip()
        if path and not path.startswith("#"):
            skip.add(path)
    missing = [p for p in skip if not os.path.exists(os.path.join(src, p))]
    if missing:
        sys.exit("excluded-sources.txt names files that do not exist: %s" % ", ".join(sorted(missing)))
    shutil.rmtree(out, ignore_errors=True)
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if rel in skip:
                continue
            dest = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            os.symlink(os.path.abspath(os.path.join(root, f)), dest)


# ---- resources ----

def framework_public():
    out = subprocess.run(["aapt2", "dump", "resources", FRAMEWORK], capture_output=True, text=True, check=True).stdout
    return set(re.findall(r"resource 0x01[0-9a-f]{6} ([a-z\-]+/[\w.]+) PUBLIC", out))


def android_refs_ok(value, public):
    for kind, name in re.findall(r"[@?]android:(?:(\w+)/)?([\w.]+)", value or ""):
        if "%s/%s" % (kind or "attr", name) not in public:
            return False
    return True


def clean_tree(el, public, macros, in_values):
    changed = False
    for child in list(el):
        if not isinstance(child.tag, str):
            continue
        name = child.get("name", "")
        drop = False
        if in_values and child.tag == "macro":
            drop = True
        elif in_values and child.tag in ("item", "attr") and name.startswith("android:") \
                and "attr/" + name[8:] not in public:
            drop = True
        elif in_values and child.tag in ("item", "color", "dimen", "string", "integer", "bool", "drawable") \
                and not android_refs_ok(child.text, public):
            drop = True
        if drop:
            el.remove(child)
            changed = True
            continue
        if child.text and "@macro/" in child.text:
            child.text = macros.get(child.text.strip()[7:], child.text)
            changed = True
        for key, value in list(child.attrib.items()):
            if key.startswith(ANDROID_NS) and "attr/" + key[len(ANDROID_NS):] not in public \
                    or not in_values and not android_refs_ok(value, public):
                del child.attrib[key]
                changed = True
            elif value.startswith("@macro/"):
                child.attrib[key] = macros.get(value[7:], value)
                changed = True
        changed |= clean_tree(child, public, macros, in_values)
    return changed


def version_of(folder):
    m = re.search(r"-v(\d+)(?:$|-)", folder)
    return int(m.group(1)) if m else 0


def prepare_res(res, dest, public):
    """Copies a library's res, less what API 29's framework-res cannot link."""
    shutil.rmtree(dest, ignore_errors=True)
    macros = {}
    for folder in os.listdir(res):
        if folder.startswith("values"):
            for f in os.listdir(os.path.join(res, folder)):
                text = open(os.path.join(res, folder, f), encoding="utf-8").read()
                if "<macro" in text:
                    for m in ET.fromstring(text).iter("macro"):
                        macros[m.get("name")] = (m.text or "").strip()
    for folder in os.listdir(res):
        if version_of(folder) >= 30:
            continue
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        for f in os.listdir(os.path.join(res, folder)):
            src, out = os.path.join(res, folder, f), os.path.join(dest, folder, f)
            if f.endswith(".xml"):
                tree = ET.parse(src)
                if clean_tree(tree.getroot(), public, macros, folder.startswith("values")):
                    tree.write(out, encoding="utf-8", xml_declaration=True)
                    continue
            shutil.copyfile(src, out)


def manifest_package(path):
    return ET.parse(path).getroot().get("package")


def read_symbols(path):
    """R.txt -> ordered list of (type, kind, name, value) where kind is 'int' or 'int[]'."""
    out = []
    for line in open(path):
        parts = line.strip().split(" ", 3)
        if len(parts) == 4:
            out.append((parts[1], parts[0], parts[2], parts[3]))
    return out


def java_r(package, entries):
    by_type = {}
    for t, kind, name, value in entries:
        by_type.setdefault(t, []).append("    public static final %s %s = %s;" % (kind, name, value))
    body = "".join("  public static final class %s {\n%s\n  }\n" % (t, "\n".join(v)) for t, v in sorted(by_type.items()))
    return "package %s;\n\npublic final class R {\n%s}\n" % (package, body)


def library_r(lib_symbols, merged):
    """A library's R with the app's final ids; styleables re-sorted by the final attr ids."""
    values = {(t, n): v for t, k, n, v in merged}
    lib_index = {n: v for t, k, n, v in lib_symbols if t == "styleable" and k == "int"}
    out, i = [], 0
    while i < len(lib_symbols):
        t, kind, name, value = lib_symbols[i]
        i += 1
        if t != "styleable":
            out.append((t, kind, name, values.get((t, name), value)))
            continue
        if kind == "int[]":
            ids = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", value)]
            children = []
            while i < len(lib_symbols) and lib_symbols[i][1] == "int" and lib_symbols[i][0] == "styleable" \
                    and lib_symbols[i][2].startswith(name + "_"):
                children.append(lib_symbols[i][2])
                i += 1
            attrs = []
            for child in children:
                index = int(lib_index[child])
                old = ids[index] if index < len(ids) else 0
                attr = child[len(name) + 1:]
                if old >> 24 != 0x01:
                    old = int(values.get(("attr", attr), hex(old)), 16)
                attrs.append((old, child))
            attrs.sort()
            out.append(("styleable", "int[]", name, "{ %s }" % ", ".join("0x%08x" % a for a, _ in attrs)))
            out += [("styleable", "int", child, str(pos)) for pos, (_, child) in enumerate(attrs)]
    return out


def resources(project, target, aar_dirs):
    public = framework_public()
    work = os.path.join(target, "res-work")
    os.makedirs(work, exist_ok=True)
    zips, libs = [], []
    for aar_dir in aar_dirs:
        if not os.path.isdir(aar_dir):
            continue
        for name in sorted(os.listdir(aar_dir)):
            d = os.path.join(aar_dir, name)
            manifest = os.path.join(d, "AndroidManifest.xml")
            if not os.path.exists(manifest):
                continue
            if os.path.exists(os.path.join(d, "R.txt")) and os.path.getsize(os.path.join(d, "R.txt")):
                libs.append((manifest_package(manifest), os.path.join(d, "R.txt")))
            res = os.path.join(d, "res")
            if not os.path.isdir(res) or not os.listdir(res):
                continue
            z = os.path.join(work, name + ".zip")
            if not newer(z, os.path.join(d, ".unpacked")):
                prepare_res(res, os.path.join(work, name), public)
                subprocess.run(["aapt2", "compile", "--dir", os.path.join(work, name), "-o", z], check=True)
            zips.append(z)
    app_res = os.path.join(project, "src", "main", "res")
    app_zip = os.path.join(work, "app.zip")
    if os.path.exists(app_zip):
        os.remove(app_zip)
    subprocess.run(["aapt2", "compile", "--dir", app_res, "-o", app_zip], check=True)
    symbols = os.path.join(target, "R.txt")
    apk = os.path.join(target, "app.ap_")
    cmd = ["aapt2", "link", "-I", FRAMEWORK, "--manifest", os.path.join(project, "src", "main", "AndroidManifest.xml"),
           "--auto-add-overlay", "--no-version-vectors", "--output-text-symbols", symbols, "-o", apk]
    assets = os.path.join(project, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for z in zips + [app_zip]:
        cmd += ["-R", z]
    subprocess.run(cmd, check=True)
    merged = read_symbols(symbols)
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)

    def write(package, entries):
        d = os.path.join(gen, *package.split("."))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, "R.java"), "w") as f:
            f.write(java_r(package, entries))

    for package in APP_PACKAGES:
        write(package, merged)
    per_package = {}
    for package, rtxt in libs:
        if package in APP_PACKAGES:
            continue
        seen = per_package.setdefault(package, {})
        for e in library_r(read_symbols(rtxt), merged):
            seen[(e[0], e[2])] = e
    for package, entries in per_package.items():
        write(package, list(entries.values()))
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.abspath(os.path.join(project, "src", "main", "AndroidManifest.xml")))
        f.write("android_resource_apk=%s\n" % os.path.abspath(apk))
        f.write("android_custom_package=%s\n" % APP_PACKAGES[0])


if __name__ == "__main__":
    cmd, args = sys.argv[1], sys.argv[2:]
    if cmd == "unpack":
        unpack(*args)
    elif cmd == "sources":
        sources(*args)
    elif cmd == "resources":
        resources(args[0], args[1], args[2:])
    else:
        sys.exit(__doc__)
