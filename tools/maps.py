#!/usr/bin/env python3
"""Writes src/main/resources/maps/1.map .. 20.map, the levels AnimationScript.loadScene reads.

Map format (text, one item a line, '#' starts a comment):
  mode M          level kind: 0 shooter, 1 tunnel (defend the bomber's two turrets), 2 aiming stage
  theme T         background tile 0 field, 1 desert, 2 sea, 3 tunnel
  speed S         scroll speed in quarter pixels per tick (25 ticks a second)
  weapons A B     weapon levels allowed (GameController.animIndex is kept in A..B)
  hint KEY        text key of the pop-up shown at the start
  loop            the events repeat (mini-games)
  T K X           at map tick T spawn K at x = X (-240..240 of a 480 wide field, top of the screen)
K: 0 biplane, 1 fighter, 2 mine, 3 parked aircraft, 4 tank, 5 VIP, 6 mech, 7 paratrooper, 8 weapon,
9 ultimate, 10 rapid fire, 11 armour; 20 spider (LevelController), 21/22 bomber first/second pass
(StageController), 23 cyclop (Entity), 24 wait until no enemy is left. Bosses stop the map clock.
Run from the project root: python3 tools/maps.py
"""
import os

SCORE = [100, 200, 150, 300, 250, 1000, 1500, 500]
GOLD = [20000, 22000, 24000, 26000, 28000, 30000, 32000, 34000, 36000,
        38000, 40000, 42000, 44000, 46000, 48000, 50000, 52000, 60000]  # AwardTable.goldScores


def row(t, kind, xs, dt=0):
    return [(t + i * dt, kind, x) for i, x in enumerate(xs)]


def wave(t, kind, n, x0, dx, dt):
    return row(t, kind, [x0 + i * dx for i in range(n)], dt)


def wave_size():
    """Planes a wave: 3 in the first campaign levels, one more every third level up to 5."""
    return min(5, 3 + len(LEVELS) // 3)


def shooter(length, kinds, extra, seed):
    """Mode 0/1 waves: every 120 ticks a wave of the level's kinds, left/right alternately."""
    n = wave_size()
    ev = []
    t = 0
    i = 0
    while t < length:
        kind = kinds[i % len(kinds)]
        side = -1 if (i + seed) % 2 else 1
        if kind in (0, 1):
            ev += wave(t, kind, n, side * 160, -side * 320 // (n - 1), 12)
        elif kind == 2:
            ev += row(t, 2, [-150, 0, 150])
        else:
            ev += row(t, kind, [side * 120, -side * 60])
        t += 120
        i += 1
    return ev + extra


def level(mode, theme, speed, weapons, hint, events, loop=False):
    # campaign levels without a boss get more waves until a clean run beats the gold medal
    # (mode 0 counts about 10000 points of energy bonus at the end)
    n = len(LEVELS)
    if not loop and max(k for t, k, x in events) < 20:
        end = max(t for t, k, x in events)
        size = 5 if mode == 2 else wave_size()
        while sum(SCORE[k] for t, k, x in events if k < 8) + (10000 if mode == 0 else 0) < GOLD[n] * 11 // 10:
            end += 120
            events = events + wave(end, 7 if mode == 2 else 1, size, -160, 320 // (size - 1), 12 if mode != 2 else 40)
    lines = ['mode %d' % mode, 'theme %d' % theme, 'speed %d' % speed, 'weapons %d %d' % weapons]
    if hint:
        lines.append('hint ' + hint)
    if loop:
        lines.append('loop')
    for t, k, x in sorted(events, key=lambda e: e[0]):
        lines.append('%d %d %d' % (t, k, x))
    LEVELS.append(lines)
    return lines


LEVELS = []


def later(t, events):
    return [(t + e[0], e[1], e[2]) for e in events]


def vips(times):
    return [(t, 5, -200 if i % 2 else 200) for i, t in enumerate(times)]


def mechs(times):
    return [(t, 6, (-100, 100, 0)[i % 3]) for i, t in enumerate(times)]


def bonus(t, kinds):
    return [(t + 300 * i, k, (-120, 0, 120)[i % 3]) for i, k in enumerate(kinds)]


def paratroopers(length, every, start=0):
    return [(t, 7, ((t // every) * 97) % 400 - 200) for t in range(start, length, every)]


def levels():
    clear, vip, mech, tunnel = ('map_award_clear', 'map_award_eradicate_vips', 'map_award_eradicate_mechs',
                                'map_award_survive_in_tunnel')
    hold = [(2990, 24, 0)]
    return [
        level(0, 0, 4, (0, 2), clear, shooter(3000, [0, 0, 1], bonus(400, [8, 11]), 0)),
        level(0, 0, 4, (0, 3), vip, shooter(3000, [0, 1, 4], bonus(500, [8, 9]) + vips([600, 1500, 2400]), 1)),
        level(0, 1, 6, (1, 4), mech, shooter(3000, [1, 2, 0], bonus(400, [8, 10]) + mechs([700, 1600, 2500]), 0)),
        level(0, 1, 6, (1, 5), clear, shooter(3200, [3, 0, 4, 1], bonus(300, [8, 11, 9]), 1)),
        level(0, 2, 6, (2, 6), vip, shooter(3200, [2, 1, 0], bonus(300, [8, 10]) + vips([500, 1300, 2100, 2900]), 0)),
        level(1, 3, 6, (2, 6), tunnel, shooter(3000, [1, 1, 3, 0], mechs([600, 1500, 2400]), 1)),
        level(0, 0, 6, (3, 8), clear, shooter(2400, [0, 1, 4], bonus(300, [8, 9, 11]), 0) + hold + [(3000, 20, 0)]),
        level(0, 1, 6, (3, 8), vip, shooter(3400, [4, 1, 3, 2], bonus(300, [8, 10]) + vips([600, 1400, 2200, 3000]), 1)),
        level(2, 0, 2, (3, 8), mech, paratroopers(3000, 40) + mechs([400, 1400, 2400]) + row(200, 3, [-150, 150])),
        level(0, 2, 8, (4, 10), clear, shooter(1500, [1, 0, 2], bonus(300, [8, 11]), 0) + [(1600, 24, 0), (1610, 21, 0)]
              + later(1700, shooter(1200, [1, 4, 0], [], 1)) + hold + [(3000, 22, 0)]),
        level(0, 0, 6, (4, 10), vip, shooter(3400, [1, 0, 4, 3], bonus(300, [8, 9]) + vips([500, 1300, 2100, 2900]), 0)),
        level(1, 3, 8, (4, 10), tunnel, shooter(3200, [1, 0, 1, 3], mechs([500, 1300, 2100, 2900]), 0)),
        level(0, 1, 8, (5, 11), clear, shooter(3600, [1, 2, 4, 0, 3], bonus(300, [8, 10, 11]), 1)),
        level(2, 1, 2, (5, 11), vip, paratroopers(3200, 36) + vips([300, 1000, 1700, 2400]) + row(500, 3, [-100, 100])),
        level(0, 2, 8, (6, 12), mech, shooter(2400, [1, 4, 2], bonus(300, [8, 9]) + mechs([500, 1200, 1900]), 0)
              + hold + [(3000, 20, 0)]),
        level(0, 0, 8, (8, 13), clear, shooter(2400, [1, 0, 4, 3], bonus(300, [8, 11, 9]), 1) + hold + [(3000, 23, 0)]),
        level(1, 3, 8, (8, 13), tunnel, shooter(3400, [1, 1, 0, 3], vips([500, 1300, 2100, 2900]), 0)),
        level(0, 1, 8, (9, 14), mech, shooter(1800, [1, 4, 2, 0], bonus(300, [8, 11]) + mechs([400, 1000, 1600]), 0)
              + [(1990, 24, 0), (2000, 21, 0), (2010, 24, 0), (2020, 22, 0), (2030, 24, 0), (2040, 23, 0)]),
        level(1, 3, 8, (0, 14), tunnel, shooter(1500, [1, 1, 0, 3], [], 0), loop=True),
        level(2, 0, 2, (0, 14), None, paratroopers(1200, 30) + row(600, 3, [-100, 100]), loop=True),
    ]


def main():
    root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'maps')
    os.makedirs(root, exist_ok=True)
    for n, lines in enumerate(levels(), 1):
        with open(os.path.join(root, '%d.map' % n), 'w') as f:
            f.write('\n'.join(lines) + '\n')
        score = sum(SCORE[int(l.split()[1])] for l in lines if l[0].isdigit() and int(l.split()[1]) < 8)
        print('%d.map: %d events, %d points from objects' % (n, sum(l[0].isdigit() for l in lines), score))


if __name__ == '__main__':
    main()
