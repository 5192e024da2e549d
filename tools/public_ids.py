#!/usr/bin/env python3
"""Copies src/main/res to OUT and adds values/public.xml and values/ids.xml there, so that aapt gives
each resource the id that the committed com/evtarix/kito/R.java holds (javac inlines those ids).

  python3 tools/public_ids.py ROOT OUT
"""
import os, re, shutil, sys
from xml.etree import ElementTree

root, out = sys.argv[1], sys.argv[2]
r_java = open(os.path.join(root, "src/main/java/com/evtarix/kito/R.java")).read()
ids, cls = {}, None
for line in r_java.splitlines():
    m = re.search(r"class (\w+)", line)
    if m:
        cls = m.group(1)
    m = re.search(r"int (\w+) = (0x[0-9a-fA-F]+|\d+);", line)
    if m and cls != "styleable":
        ids.setdefault(cls, {})[m.group(1)] = int(m.group(2), 0)

res = os.path.join(root, "src/main/res")
shutil.rmtree(out, ignore_errors=True)
shutil.copytree(res, out)
VALUE_TYPES = {"string-array": "array", "integer-array": "array", "array": "array", "item": None,
               "declare-styleable": None, "plurals": "plurals"}
defined = set()
for folder in os.listdir(res):
    kind = folder.split("-")[0]
    for name in os.listdir(os.path.join(res, folder)):
        if kind != "values":
            defined.add((kind, name.split(".")[0]))
            continue
        for el in ElementTree.parse(os.path.join(res, folder, name)).getroot().iter():
            tag, rname = el.tag, el.get("name")
            if rname is None or tag == "enum" or tag == "flag":
                continue
            kind_of = el.get("type") if tag == "item" else VALUE_TYPES.get(tag, tag)
            if kind_of:
                defined.add((kind_of, rname))

lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
id_lines = list(lines)
for kind, names in sorted(ids.items()):
    for name, value in sorted(names.items(), key=lambda item: item[1]):
        if kind == "id":
            id_lines.append(f'  <item type="id" name="{name}"/>')
        found = [n for (k, n) in defined if k == kind and n.replace(".", "_") == name]
        if kind == "id" or found:
            rname = found[0] if found else name
            lines.append(f'  <public type="{kind}" name="{rname}" id="0x{value:08x}"/>')
os.makedirs(os.path.join(out, "values"), exist_ok=True)
open(os.path.join(out, "values/public.xml"), "w").write("\n".join(lines + ["</resources>", ""]))
open(os.path.join(out, "values/ids.xml"), "w").write("\n".join(id_lines + ["</resources>", ""]))
