#!/usr/bin/env python3
"""Writes the game's stand-in resources under src/main/resources: /a.bin (the node tree NodeTree reads),
/pngs/a<id>.png, /fonts/{tf,cf,sf,ucf}, /noises/*.mid and /other/noflip.png.

Usage: python3 tools/make_resources.py   (from the project root; python3 stdlib only)

Node tree format (NodeTree.java): 21085 big-endian shorts. A root at offset R holds k clip pairs, its first child
sits at R+1+2k; children are linked by their `next` word. Node words: header (bits 0-2 type, 0x08 has children,
0x20 callback of type 3, 0x40/0x80/0x100 visible/x/y is a track, 0x200/0x400 w/h, 0x800/0x1000/0x2000 r/g/b;
images: transform << 9), next, visible, x, y (y grows downwards from the origin), then per type: 0 image id,
1 w h r g b, 2 w h, 3 nothing, 4 referenced node; a node's first child follows its last word.
A track is (count << 2 | step << 1 | loop) followed by count (frame, value) pairs.

The tables below give every root the code draws. Helpers take y-up coordinates relative to the origin the code sets.
A node given `id=` is placed at that offset (the code addresses it); where the gap to the next fixed offset is too
small, the offset gets a reference node (type 4) to the node placed elsewhere. More nodes: add roots to ROOTS, in this
file or in tools/nodes_*.py (each is run with this file's names and extends ROOTS and IMAGES).
"""
import glob
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')
WORDS = 21085
SIZE = {0: 6, 1: 10, 2: 7, 3: 5, 4: 6}
TRACK_FLAG = {'visible': 0x40, 'x': 0x80, 'y': 0x100, 'w': 0x200, 'h': 0x400, 'r': 0x800, 'g': 0x1000, 'b': 0x2000}
FIELD = {'visible': 2, 'x': 3, 'y': 4, 'w': 5, 'h': 6, 'r': 7, 'g': 8, 'b': 9}

IMAGES = {}  # id -> (width, height, (r, g, b))
ROOTS = []


class Node:
    def __init__(self, kind, x, y, id=None, visible=1, fields=(), tracks=None, kids=(), step=True, loop=False):
        self.kind, self.x, self.y, self.id, self.visible = kind, x, y, id, visible
        self.fields, self.tracks, self.kids = list(fields), dict(tracks or {}), list(kids)
        self.step, self.loop = step, loop
        self.at = self.ref_at = None
        self.callback = False


def rect(x0, y0, x1, y1, rgb, **kw):
    """Filled rectangle over x0..x1, y0..y1 (y-up); tracks: w, h, r, g, b, x, y, visible as [(frame, value)]."""
    return Node(1, x0, -y1, fields=[x1 - x0, y1 - y0] + list(rgb), **kw)


def image(x0, y0, image_id, **kw):
    """Image /pngs/a<image_id>.png with its bottom-left corner at (x0, y0)."""
    return Node(0, x0, -(y0 + IMAGES[image_id][1]), fields=[image_id], **kw)


def box(x0, y0, x1, y1, **kw):
    """Invisible box (measured by the code)."""
    return Node(2, x0, -y1, fields=[x1 - x0, y1 - y0], **kw)


def point(x=0, y=0, **kw):
    """Point or group (type 3 without callback): positions its children."""
    return Node(3, x, -y, **kw)


def root(offset, *kids):
    ROOTS.append((offset, list(kids)))


class Tree:
    def __init__(self):
        self.words = [0] * WORDS
        self.used = [False] * WORDS
        self.used[0] = True

    def take(self, at, n):
        assert at + n <= WORDS and not any(self.used[at:at + n]), 'a.bin: overlap at %d (+%d)' % (at, n)
        for i in range(at, at + n):
            self.used[i] = True

    def free_run(self, at):
        n = 0
        while at + n < WORDS and not self.used[at + n]:
            n += 1
        return n

    def span(self, node):
        """Words of node and of its chain of first children, which must follow it."""
        if not node.kids:
            return SIZE[node.kind]
        return SIZE[node.kind] + (self.span(node.kids[0]) if node.kids[0].id is None else SIZE[3])

    def reserve(self, node, at):
        self.take(at, SIZE[node.kind])
        node.at = at
        if node.kids:
            self.pin_kids(node.kids, at + SIZE[node.kind])

    def pin_kids(self, kids, slot):
        """The first of kids must sit at slot: a spacer goes there when it has another fixed offset."""
        if kids[0].id == slot:
            return
        if kids[0].id is not None:
            kids.insert(0, point(visible=0))
        if self.free_run(slot) >= self.span(kids[0]):
            self.reserve(kids[0], slot)
        else:
            self.take(slot, SIZE[4])
            kids[0].ref_at = slot

    def free(self, need):
        run = 0
        for i in range(WORDS):
            run = 0 if self.used[i] else run + 1
            if run == need:
                return i - need + 1
        raise AssertionError('a.bin is full')

    def allocate(self, node):
        self.reserve(node, self.free(self.span(node)))

    def track(self, keys, step, loop):
        at = self.free(1 + 2 * len(keys))
        self.take(at, 1 + 2 * len(keys))
        self.words[at] = len(keys) << 2 | (2 if step else 0) | (1 if loop else 0)
        for i, (frame, value) in enumerate(keys):
            self.words[at + 1 + 2 * i] = frame
            self.words[at + 2 + 2 * i] = value
        return at

    def emit(self, node):
        """Writes node and its children; returns the offset its parent links to."""
        if node.ref_at is not None:
            ref = Node(4, 0, 0, visible=node.visible, tracks={k: v for k, v in node.tracks.items() if k == 'visible'})
            ref.at, ref.fields = node.ref_at, [None]
            node.visible = 1
            node.tracks.pop('visible', None)
            self.allocate(node)
            ref.fields[0] = self.write(node)
            return self.write(ref)
        if node.at is None:
            self.allocate(node)
        return self.write(node)

    def write(self, node):
        w, at = self.words, node.at
        header = node.kind | (0x20 if node.callback else 0)
        values = {'visible': node.visible, 'x': node.x, 'y': node.y}
        values.update(zip(['w', 'h', 'r', 'g', 'b'], node.fields if node.kind in (1, 2) else []))
        for name, keys in node.tracks.items():
            header |= TRACK_FLAG[name]
            values[name] = self.track(keys, node.step, node.loop)
        sized = ['w', 'h', 'r', 'g', 'b'][:SIZE[node.kind] - 5] if node.kind in (1, 2) else []
        for name in ['visible', 'x', 'y'] + sized:
            w[at + FIELD[name]] = values[name]
        if node.kind in (0, 4):
            w[at + 5] = node.fields[0]
        if node.kids:
            header |= 0x08
            self.chain(node.kids, at + SIZE[node.kind])
        w[at] = header
        return at

    def chain(self, kids, first):
        offsets = [self.emit(kid) for kid in kids]
        assert offsets[0] == first, 'a.bin: first child not at %d' % first
        for a, b in zip(offsets, offsets[1:]):
            self.words[a + 1] = b

    def build(self, roots):
        fixed, stack = [], [kid for _, kids in roots for kid in kids]
        while stack:
            node = stack.pop()
            fixed += [node] if node.id is not None else []
            stack += node.kids
        offsets = sorted([offset for offset, _ in roots] + [node.id for node in fixed])
        for offset, _ in roots:
            self.take(offset, 1)
        for node in fixed:
            gap = min([o for o in offsets if o > node.id] + [WORDS]) - node.id
            if gap >= SIZE[node.kind]:
                self.take(node.id, SIZE[node.kind])
                node.at = node.id
            else:
                self.take(node.id, SIZE[4])
                node.ref_at = node.id
        for offset, kids in roots:
            self.pin_kids(kids, offset + 1)
        for node in fixed:
            if node.at is not None and node.kids:
                self.pin_kids(node.kids, node.at + SIZE[node.kind])
        for offset, kids in roots:
            self.chain(kids, offset + 1)
        return struct.pack('>%dh' % WORDS, *self.words)


# --- art: colours --------------------------------------------------------------------------------------------------
SKY, NAVY, DARK, PANEL, EDGE = (16, 40, 80), (15, 50, 80), (8, 16, 32), (20, 30, 50), (120, 140, 160)
GOLD, SILVER, BRONZE, GREY = (230, 190, 40), (190, 190, 200), (180, 110, 50), (90, 90, 90)
RED, GREEN, BLUE, ORANGE, PURPLE, CYAN, WHITE, YELLOW = (
    (220, 60, 60), (60, 200, 90), (80, 140, 255), (230, 140, 40), (170, 80, 220), (60, 190, 220), (230, 230, 230),
    (250, 220, 60))


def colour_track(frames_colours):
    return {c: [(f, col[i]) for f, col in frames_colours] for i, c in enumerate('rgb')}


def icon(rgb, half=14, **kw):
    return rect(-half, -half, half, half, rgb, **kw)


# --- splash, menus, panels (Game.paint, Game.drawProgressBar, dispatchScreen) --------------------------------------
IMAGES[0] = (200, 100, (200, 200, 220))                                        # splash logo
for i in range(35):
    IMAGES[100 + i] = (64, 64, ((60 + 37 * i) % 200 + 40, (140 + 53 * i) % 200 + 40, (220 + 71 * i) % 200 + 40))
IMAGES[200] = (48, 48, (200, 200, 210))                                        # player's aircraft
IMAGES[300], IMAGES[301], IMAGES[302] = (300, 60, GREEN), (300, 60, RED), (300, 60, GOLD)  # level banners

root(16826, rect(-500, -1000, 980, 1640, SKY))                                 # splash and menu backdrop
root(16833, rect(60, 500, 420, 580, GOLD, id=16834),                           # title (after loading)
     rect(60, 570, 80, 580, WHITE, id=16863, tracks={'x': [(100, 60), (114, 400)]}, step=False))
root(16944, image(140, 270, 0, tracks={'visible': [(0, 1), (100, 0)]}))       # logo while loading
root(16988, rect(120, 34, 120, 64, ORANGE, tracks={'w': [(0, 0), (100, 240)]}, step=False))  # loading bar, frame = %
root(17060, rect(-500, -1000, 980, 62, DARK, id=17061, visible=0))            # soft-key strip of every menu
root(17074, rect(16, 70, 464, 112, NAVY, id=17075, visible=0))                # level list header
for offset, rgb in ((17146, GOLD), (17153, SILVER), (17160, BRONZE)):         # medals in the level list
    root(offset, rect(-17, 2, 17, 36, rgb))
for offset, rgb in ((17167, GREEN), (17190, RED), (17213, PURPLE), (17236, ORANGE), (17259, CYAN)):
    root(offset, rect(0, 2, 32, 34, rgb, tracks=colour_track([(0, rgb), (1, GREY)])))  # goal icons: 0 done, 1 not
root(17283, icon(GREY, 12))                                                    # locked level
root(17290, point(id=17296, visible=0, kids=[rect(60, 84, 100, 124, YELLOW, id=17301)]))  # "new awards" star
for offset, rgb in ((17349, CYAN), (17356, RED), (17363, ORANGE), (17370, PURPLE), (17377, YELLOW), (17425, BLUE)):
    root(offset, rect(6, 2, 38, 34, rgb))                                      # level result rows
root(17384, rect(6, 2, 38, 34, GOLD, tracks=colour_track([(0, GOLD), (1, SILVER), (2, BRONZE)])))  # result medal
root(17432, rect(-10, 0, 0, 42, NAVY, id=17433, visible=0), rect(0, 0, 10, 42, NAVY, id=17439, visible=0))
for offset, rgb in ((17445, (25, 60, 110)), (17452, (40, 110, 190)), (17473, (90, 150, 230))):
    root(offset, rect(0, 0, 32, 32, rgb))                                      # button and title tiles
IMAGES[400], IMAGES[401] = (32, 32, (50, 50, 50, 190)), (32, 32, (70, 70, 70, 190))
for offset, image_id in ((17459, 400), (17466, 401)):                          # disabled item: drawn over its label
    root(offset, image(0, 0, image_id))
root(17506, rect(0, 6, 64, 12, EDGE, id=17507, visible=0), rect(0, 2, 10, 12, EDGE, id=17518, visible=0),
     rect(194, 2, 204, 12, EDGE, id=17524, visible=0), rect(0, 0, 4, 64, EDGE, id=17530, visible=0),
     rect(200, 0, 204, 64, EDGE, id=17546, visible=0), rect(0, 204, 64, 210, EDGE, id=17562, visible=0),
     rect(0, 204, 10, 214, EDGE, id=17573, visible=0), rect(194, 204, 204, 214, EDGE, id=17590, visible=0))
root(17608, rect(50, 372, 90, 412, WHITE, id=17609, visible=0), rect(490, 372, 530, 412, WHITE, id=17620, visible=0))
root(17631, rect(0, 0, 64, 64, (5, 10, 20)))                                   # transition curtain tile
AWARD_ROOTS = [17638 + 7 * i for i in range(29)] + [17855, 17862, 17869, 17876, 17905, 17958]
for i, offset in enumerate(AWARD_ROOTS):
    root(offset, image(-32, -32, 100 + i))
root(17965, icon((60, 60, 60)))                                                # lock over an award
for offset, rgb in ((17972, GREEN), (17979, RED), (17986, BLUE), (17993, WHITE)):
    root(offset, icon(rgb))                                                    # soft-key icons: ok, back, online, type
for offset, sticky in ((6319, 38), (6374, 38), (6429, 38), (6497, 35), (6511, 25), (6599, 34), (6613, 31),
                       (6670, 33), (6727, 34), (6784, 48), (6836, 25), (6850, 26), (6864, 29), (6878, 62)):
    root(offset, icon(YELLOW, sticky - 8))                                     # help text icons

# --- in-game HUD (Game.paint animMode 1, drawProgress, drawLoading) and button bar ----------------------------------
root(18000,
     point(id=18009, visible=0, kids=[rect(4, 584, 224, 636, PANEL),
                                      rect(10, 590, 10, 598, BLUE, id=18037, tracks={'w': [(201, 0), (220, 200)]},
                                           step=False)]),
     rect(10, 604, 10, 616, GREEN, id=18067, visible=0, tracks={'w': [(100, 0), (200, 204)]}, step=False),
     rect(10, 560, 30, 578, RED, id=18129, visible=0),
     point(tracks={'visible': [(299, 0), (300, 1), (711, 0)]},
           kids=[rect(200, 440, 280, 470, YELLOW, id=18157,
                      tracks=colour_track([(400, YELLOW), (500, ORANGE), (600, RED)]))]),
     point(tracks={'visible': [(999, 0), (1000, 1), (1111, 0)]},
           kids=[rect(90, 280, 390, 360, (30, 30, 60)), box(100, 290, 380, 350, id=18260)]),
     rect(230, 604, 440, 636, PANEL, id=18267, visible=0),
     point(id=18278, visible=0,
           kids=[rect(260, 584, 260, 596, RED, id=18295, tracks={'w': [(1200, 0), (1300, 200)]}, step=False),
                 rect(236, 582, 252, 598, RED, id=18357,
                      tracks=colour_track([(1300, RED), (1301, PURPLE), (1302, ORANGE)]))]),
     rect(10, 500, 40, 540, YELLOW, id=18391, visible=0),
     point(id=18402, visible=0,
           kids=[rect(446, 236, 466, 404, PANEL),
                 rect(448, 240, 464, 240, BLUE, id=18413,
                      tracks={'y': [(800, -240), (900, -400)], 'h': [(800, 0), (900, 160)]}, step=False),
                 rect(446, 404, 466, 414, WHITE, id=18465, tracks={'visible': [(899, 0), (900, 1), (901, 0)]}),
                 rect(446, 404, 466, 414, YELLOW, id=18471, tracks={'visible': [(900, 0), (901, 1), (902, 0)]})]),
     rect(12, 12, 32, 32, YELLOW, id=18512, visible=0),
     rect(224, 12, 244, 32, ORANGE, id=18533, visible=0),
     rect(224, 12, 244, 32, CYAN, id=18550, visible=0),
     rect(450, 12, 466, 32, WHITE, id=18561, visible=0))
BAR = colour_track([(0, (40, 110, 190)), (1, (25, 60, 110))])                 # frame 0 selected, 1 not
root(19337, rect(0, 0, 6, 40, (0, 0, 0), id=19338, visible=0, tracks=BAR),
     rect(0, 0, 32, 40, (0, 0, 0), id=19355, visible=0, tracks=BAR),
     rect(102, 0, 108, 40, (0, 0, 0), id=19372, visible=0, tracks=BAR))
for offset, image_id in ((19419, 300), (19549, 301), (19679, 302)):
    root(offset, image(-150, -30, image_id))                                   # level banners, frames 0..33

# --- player's aircraft (GameController) ----------------------------------------------------------------------------
FLASH = {'visible': [(299, 0), (300, 1), (301, 0)]}                            # hit flash: frame 300 from drawStatus
root(297,
     point(id=298, kids=[point(-16, 20, id=303), image(-24, -24, 200)]),      # aircraft, banking frame 100..106
     point(id=308, visible=0), box(-24, -24, 24, 24, id=479), point(16, 20, id=486), point(id=491, visible=0),
     box(-24, -24, 24, 24, id=662),
     *[rect(-24, -24, 24, 24, WHITE, id=n, tracks=FLASH) for n in (674, 696, 718, 740, 762, 784, 806)],
     *[rect(-4, -34, 4, -24, ORANGE, id=n, tracks={'visible': [(199, 0), (200, 1), (212, 0)]}) for n in (828, 862)],
     *[rect(-6, -40, 6, -24, YELLOW, id=n, tracks={'visible': [(399, 0), (400, 1), (410, 0)]})
       for n in (896, 918, 940, 980)],
     point(0, 26, id=1015), box(-6, -24, 6, 24, id=1020), box(-24, -4, 24, 6, id=1027),
     point(-20, 10, id=1034), point(20, 10, id=1039))
root(1679, point(visible=0))                                                   # nothing drawn under the aircraft
root(1692, point(id=1693, tracks={'y': [(0, 40), (20, -100)]}, step=False))   # fly-in path, frames 0..20
root(1714, icon(YELLOW, 4))                                                    # muzzle flash

for path in sorted(glob.glob(os.path.join(HERE, 'nodes_*.py'))):
    exec(open(path).read())


# --- files ---------------------------------------------------------------------------------------------------------
def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    raw = (b'\0' + bytes(rgb) * width) * height
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2 + 4 * (len(rgb) == 4), 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def midi(notes):
    """Format-0 MIDI file playing the given notes, a quarter note each."""
    events = b'\x00\xc0\x00'
    for note in notes:
        events += bytes([0, 0x90, note, 96, 0x60, 0x80, note, 0])
    events += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(events)) + events


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


write('a.bin', Tree().build(ROOTS))
for image_id, (width, height, rgb) in IMAGES.items():
    write('pngs/a%d.png' % image_id, png(width, height, rgb))
write('other/noflip.png', png(64, 64, (128, 128, 128)))
# face style size colour: MIDP Font.getFont(face, style, size), text colour rrggbb
for name, spec in (('tf', '0 0 0 FFFFFF'), ('cf', '0 1 0 FFFFFF'), ('sf', '0 1 16 FFFFFF'), ('ucf', '0 1 16 FFD040')):
    write('fonts/' + name, (spec + '\n').encode())
for name, notes in (('menu', [60, 64, 67, 72]), ('death', [52, 48]), ('victory', [67, 72, 76]),
                    ('level_1_3_5', [57, 60, 64]), ('level_2_4_6', [55, 59, 62]), ('level_7_10_16', [53, 57, 60]),
                    ('button', [84]), ('fireball', [40])):
    write('noises/%s.mid' % name, midi(notes))
