"""Writes res/values/public.xml from R.java for the resources that res/ defines (ids: those that
res/ or the code names), or with --check compares aapt's R.java with the project's R.java."""
import os, re, sys

TOKEN = re.compile(r"public static final (?:class (\w+)|int(?:\[\])? (\w+)\s*=\s*([^;]+);)", re.S)

def read_r(path):
    """type -> {field: tuple of ints}; R.attr.x in styleable arrays resolved."""
    types, cur = {}, None
    for m in TOKEN.finditer(open(path, encoding="utf-8").read()):
        if m.group(1):
            cur = types.setdefault(m.group(1), {})
            continue
        cur[m.group(2)] = [x for x in re.sub(r"[\s{}]", "", m.group(3)).split(",") if x]
    for fields in types.values():
        for name, vals in fields.items():
            fields[name] = tuple(types["attr"][v[7:]][0] if v.startswith("R.attr.") else int(v, 0) for v in vals)
    return types

def defined(res):
    """type -> {R field name: resource name} of what res/ defines."""
    found = {}
    def add(t, name):
        found.setdefault(t, {})[re.sub(r"[.:]", "_", name)] = name
    tags = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "bool": "bool",
            "integer": "integer", "array": "array", "string-array": "array", "integer-array": "array",
            "attr": "attr", "drawable": "drawable", "plurals": "plurals"}
    for d in sorted(os.listdir(res)):
        kind = d.split("-")[0]
        for f in sorted(os.listdir(os.path.join(res, d))):
            path = os.path.join(res, d, f)
            text = open(path, encoding="utf-8", errors="replace").read() if f.endswith(".xml") else ""
            if kind == "values":
                if f == "public.xml":
                    continue
                for tag, name in re.findall(r"<([\w-]+)\s[^>]*?name=\"([^\"]+)\"", text):
                    if tag in tags:
                        add(tags[tag], name)
                    elif tag == "item":
                        m = re.search(r"<item\s[^>]*?name=\"%s\"[^>]*type=\"(\w+)\"|<item\s[^>]*?type=\"(\w+)\"[^>]*name=\"%s\"" % (re.escape(name), re.escape(name)), text)
                        if m:
                            add(m.group(1) or m.group(2), name)
            else:
                add(kind, f.split(".")[0])
            for name in re.findall(r"@\+id/([\w.]+)", text):
                add("id", name)
    return found

def main():
    if sys.argv[1] == "--check":
        want, got = read_r(sys.argv[2]), read_r(sys.argv[3])
        bad = [f"{t}.{n}: aapt {v} R.java {want.get(t, {}).get(n)}"
               for t, fields in got.items() for n, v in fields.items() if want.get(t, {}).get(n) != v]
        for b in bad:
            print("R mismatch: " + b, file=sys.stderr)
        sys.exit(1 if bad else 0)
    r, res, java = read_r(sys.argv[1]), sys.argv[2], sys.argv[3]
    found = defined(res)
    code_ids = set()
    for root, _, files in os.walk(java):
        for f in files:
            if f.endswith(".java") and f != "R.java":
                code_ids.update(re.findall(r"R\.id\.(\w+)", open(os.path.join(root, f), encoding="utf-8").read()))
    ids = found.get("id", {})
    for n in code_ids:
        ids.setdefault(n, n)
    found["id"] = ids
    print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
    for t, fields in r.items():
        if t == "styleable":
            continue
        for field, value in fields.items():
            name = found.get(t, {}).get(field)
            if name is None:
                continue
            if t == "id":
                print(f'    <item type="id" name="{name}"/>')
            print(f'    <public type="{t}" name="{name}" id="0x{value[0]:08x}"/>')
    print("</resources>")

main()
