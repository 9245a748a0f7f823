#!/usr/bin/env python3
"""Builds the resource packs in src/main/resources from the readable sources in res/.

Run from the project root:  python3 res/pack.py
Each folder res/NAME/ becomes the pack /NAME. Its files are named K.EXT, K the chunk index:
  K.txt     string table: one string a line, '\\n' in a line is a line break; '#' lines are comments
  K.ints    big-endian 32-bit ints, whitespace separated; '#' starts a comment
  K.bytes   bytes, whitespace separated; '#' starts a comment
  K.img     'W H [RGB]': a blank placeholder PNG of that size, transparent or of one plain colour
  K.font    'SIZE STYLE RGB...': a font chunk for TextRenderer (see TextRenderer.load)
  K.sprite  'W H FRAMES RGB...', then a line 'FIRST COUNT DX COPIES' per animation: a sprite sheet
            for TextRenderer (see TextRenderer.load), a blank PNG strip of FRAMES frames
  K.notes   'PROGRAM NOTE:TICKS ...': a short one-track MIDI file
An index with no file is a chunk of 0 bytes, which the game reads as null. The packs /0 and /4
share chunks 1 to 20: /0 takes those it lacks from /4.
A pack of m chunks is written as n = m + 1: 16-bit little-endian n, n 32-bit little-endian
offsets, then the chunks back to back.
"""
import os, re, struct, sys, zlib

ROOT = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(ROOT, '..', 'src', 'main', 'resources')
SHARED = {'0': ('4', range(1, 21))}


def numbers(text):
    return [int(w, 0) for w in re.sub(r'#[^\n]*', '', text).split()]


def strings(text):
    lines = [l for l in text.split('\n') if not l.startswith('#')]
    if lines and lines[-1] == '':
        lines.pop()
    return b''.join(l.replace('\\n', '\n').encode('utf-8') + b'\0' for l in lines)


def png(w, h, rgb=None):
    def block(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    pixel = b'\0\0\0\0' if rgb is None else struct.pack('>I', rgb << 8 | 0xFF)
    rows = b''.join(b'\0' + pixel * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + block(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + block(b'IDAT', zlib.compress(rows)) + block(b'IEND', b''))


def font(text):
    n = numbers(text)
    return bytes([0, n[0], n[1], len(n) - 2]) + b''.join(struct.pack('>I', c)[1:] for c in n[2:])


def sprite(text):
    lines = [n for n in (numbers(l) for l in text.split('\n')) if n]
    w, h, frames, colours = lines[0][0], lines[0][1], lines[0][2], lines[0][3:]
    return (bytes([1, w, h, frames, len(colours)]) + b''.join(struct.pack('>I', c)[1:] for c in colours)
            + bytes([len(lines) - 1] + sum(lines[1:], [])) + png(w * frames, h))


def midi(text):
    words = text.split()
    events = bytes([0, 0xC0, int(words[0])])
    for w in words[1:]:
        note, ticks = (int(x) for x in w.split(':'))
        events += bytes([0, 0x90, note, 100]) + var(ticks) + bytes([0x80, note, 0])
    events += b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(events)) + events


def var(v):
    out = [v & 0x7F]
    while v > 0x7F:
        v >>= 7
        out.insert(0, (v & 0x7F) | 0x80)
    return bytes(out)


MAKERS = {
    'txt': strings,
    'ints': lambda t: b''.join(struct.pack('>i', v) for v in numbers(t)),
    'bytes': lambda t: bytes(v & 0xFF for v in numbers(t)),
    'img': lambda t: png(*numbers(t)),
    'font': font,
    'sprite': sprite,
    'notes': midi,
}


def sources(name):
    found = {}
    for f in os.listdir(os.path.join(ROOT, name)):
        k, ext = f.split('.', 1)
        with open(os.path.join(ROOT, name, f), encoding='utf-8') as src:
            found[int(k)] = MAKERS[ext](src.read())
    return found


def build(name):
    chunks = sources(name)
    if name in SHARED:
        other, keys = SHARED[name]
        shared = sources(other)
        for k in keys:
            if k not in chunks and k in shared:
                chunks[k] = shared[k]
    m = max(chunks) + 1
    data = [chunks.get(k, b'') for k in range(m)]
    offsets, at = [], 0
    for d in data:
        offsets.append(at)
        at += len(d)
    offsets.append(at)
    with open(os.path.join(OUT, name), 'wb') as out:
        out.write(struct.pack('<H', m + 1) + b''.join(struct.pack('<I', o) for o in offsets) + b''.join(data))


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    for name in sys.argv[1:] or sorted(d for d in os.listdir(ROOT) if os.path.isdir(os.path.join(ROOT, d))):
        build(name)
