#!/usr/bin/env python3
"""Points support-library references in unpacked AAR classes at AndroidX, as the Android build's
jetifier does: rewrites the class files' constant-pool strings in place.
usage: jetify.py DIR..."""
import os, struct, sys

MAP = [(b'android/support/v7/widget/RecyclerView', b'androidx/recyclerview/widget/RecyclerView'),
       (b'android/support/annotation/', b'androidx/annotation/')]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data):
    count = struct.unpack('>H', data[8:10])[0]
    out = bytearray(data[:10]); i = 10; n = 1; changed = False
    while n < count:
        tag = data[i]
        if tag == 1:
            size = struct.unpack('>H', data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + size]
            for old, new in MAP:
                if old in text:
                    text = text.replace(old, new); changed = True
            out += bytes([1]) + struct.pack('>H', len(text)) + text
            i += 3 + size
        else:
            out += data[i:i + 1 + SIZES[tag]]
            i += 1 + SIZES[tag]
        n += 2 if tag in (5, 6) else 1
    return bytes(out + data[i:]) if changed else None


for top in sys.argv[1:]:
    for root, dirs, files in os.walk(top):
        for f in files:
            if f.endswith('.class'):
                path = os.path.join(root, f)
                new = jetify(open(path, 'rb').read())
                if new:
                    open(path, 'wb').write(new)
