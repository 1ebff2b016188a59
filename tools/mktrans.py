#!/usr/bin/env python3
"""Writes the text tables from their readable sources:
src/main/trans/t.txt   -> src/main/resources/trans/t.dat   (plain records, read by Localization as is)
src/main/trans/lib.txt -> src/main/resources/trans/lib.dat (records through the library cipher of Browser.decode)
A record is Java writeUTF of the line "KEY: VALUE" (a line ending in ':' gets the space after it).
Lines starting with '#' and blank lines are skipped. Run from the repository root: python3 tools/mktrans.py"""
import struct

# SettingsKey(585231, 601172): the seeds of Settings.configure in Game.initGame
KEY = struct.pack('>ii', 585231, 601172)


def write_utf(units):
    """Java modified UTF-8 of UTF-16 code units, with the u2 length in front."""
    out = bytearray()
    for c in units:
        if 0 < c < 0x80:
            out.append(c)
        elif c < 0x800:
            out += bytes([0xC0 | c >> 6, 0x80 | c & 0x3F])
        else:
            out += bytes([0xE0 | c >> 12, 0x80 | c >> 6 & 0x3F, 0x80 | c & 0x3F])
    return struct.pack('>H', len(out)) + out


def records(path):
    with open(path, encoding='utf-8') as f:
        for line in f.read().splitlines():
            if not line.strip() or line.startswith('#'):
                continue
            if line.endswith(':'):
                line += ' '
            data = line.encode('utf-16-be')
            yield [int.from_bytes(data[i:i + 2], 'big') for i in range(0, len(data), 2)]


def build(source, target, cipher):
    out = bytearray()
    for units in records(source):
        if cipher:
            units = [(c + KEY[i % len(KEY)]) & 0xFFFF for i, c in enumerate(units)]
        out += write_utf(units)
    with open(target, 'wb') as f:
        f.write(out)


build('src/main/trans/t.txt', 'src/main/resources/trans/t.dat', False)
build('src/main/trans/lib.txt', 'src/main/resources/trans/lib.dat', True)
