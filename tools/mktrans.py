#!/usr/bin/env python3
"""Writes the text tables from their readable sources:
src/main/trans/t.txt   -> src/main/resources/trans/t.dat   (plain records, read by Localization as is)
src/main/trans/lib.txt -> src/main/resources/trans/lib.dat (records through the library cipher of Browser.decode)
A record is Java writeUTF of the line "KEY: VALUE" (a line ending in ':' gets the space after it).
Lines starting with '#' and blank lines are skipped. The config up to the marker record goes as it is; the texts
after it, one table per language of LANGUAGES, get the language's suffix on their keys (KEY_en, KEY_ru), which
Localization.setLanguage reads. English texts are those of t.txt and lib.txt, the others come from t_<code>.txt and
lib_<code>.txt. Run from the repository root: python3 tools/mktrans.py"""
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


LANGUAGES = ('en', 'ru')  # lang_list in the config of t.txt


def lines(path):
    with open(path, encoding='utf-8') as f:
        return [line + ' ' if line.endswith(':') else line
                for line in f.read().splitlines() if line.strip() and not line.startswith('#')]


def records(source, marker):
    config = lines(source)
    end = [line.split(':')[0] for line in config].index(marker) + 1
    table = config[:end]
    for code in LANGUAGES:
        texts = config[end:] if code == LANGUAGES[0] else lines(source.replace('.txt', '_%s.txt' % code))
        table += ['%s_%s:%s' % (line.split(':', 1)[0], code, line.split(':', 1)[1]) for line in texts]
    for line in table:
        data = line.encode('utf-16-be')
        yield [int.from_bytes(data[i:i + 2], 'big') for i in range(0, len(data), 2)]


def build(source, target, cipher, marker):
    out = bytearray()
    for units in records(source, marker):
        if cipher:
            units = [(c + KEY[i % len(KEY)]) & 0xFFFF for i, c in enumerate(units)]
        out += write_utf(units)
    with open(target, 'wb') as f:
        f.write(out)


build('src/main/trans/t.txt', 'src/main/resources/trans/t.dat', False, '_eop_')
build('src/main/trans/lib.txt', 'src/main/resources/trans/lib.dat', True, '')
