"""Keeps aapt's resource ids equal to the ones in the project's R.java.

public R.java RES OUT: copies RES to OUT and adds values/public_ids.xml, naming every resource that
    RES defines with its R.java id, and declaring each id of R.java that a layout or menu uses.
check R.java GENERATED: exits 1 when a resource has another id in GENERATED than in R.java.
"""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

def read_r(path):
    ids, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
        if m and kind:
            ids[(kind, m.group(1))] = int(m.group(2), 16)
    return ids

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array",
              "bool": "bool", "integer": "integer", "plurals": "plurals", "attr": "attr"}

def public(r_java, res, out):
    r = read_r(r_java)
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(res, out)
    defined, used_ids = set(), set()
    for d in sorted(os.listdir(out)):
        kind = d.split("-")[0]
        for f in sorted(os.listdir(os.path.join(out, d))):
            path = os.path.join(out, d, f)
            if kind == "values":
                for el in ET.parse(path).getroot():
                    t = el.get("type") if el.tag == "item" else VALUE_TAGS.get(el.tag)
                    if t and el.get("name"):
                        defined.add((t, el.get("name")))
                continue
            defined.add((kind, f.split(".")[0]))
            if f.endswith(".xml"):
                used_ids.update(re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))
    lines = []
    for t, name in sorted(defined):
        key = (t, name.replace(".", "_"))
        if key in r:
            lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (t, name, r[key]))
    for name in sorted(used_ids):
        if ("id", name) in r:
            if ("id", name) not in defined:
                lines.append('  <item type="id" name="%s"/>' % name)
            lines.append('  <public type="id" name="%s" id="0x%08x"/>' % (name, r[("id", name)]))
    with open(os.path.join(out, "values", "public_ids.xml"), "w", encoding="utf-8") as fh:
        fh.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n" % "\n".join(lines))

def check(r_java, generated):
    want, got = read_r(r_java), read_r(generated)
    bad = ["%s.%s: R.java 0x%08x, aapt 0x%08x" % (k[0], k[1], want[k], v)
           for k, v in sorted(got.items()) if k in want and want[k] != v]
    for line in bad:
        print("resource id mismatch:", line)
    sys.exit(1 if bad else 0)

if __name__ == "__main__":
    {"public": public, "check": check}[sys.argv[1]](*sys.argv[2:])
