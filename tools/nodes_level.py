# Nodes a level draws and measures (AnimationScript, Entity, LevelController, StageController); run by
# make_resources.py with its names. Coordinates y-up around the origin the code sets; raw track values
# are node words (y grows downwards). Nodes with `callback` call Game.paintSpecialAnimNode (header 0x20).
import math


def cb(node):
    node.callback = True
    return node


# AnimationScript: effects (spark, explosion, big explosion), shots by frame, objects by type, background tiles
root(2000, icon((255, 230, 80), 4))
root(2012, icon(ORANGE, 18))
root(2024, icon((255, 80, 0), 30))
for f in range(16):
    half = 6 if f == 13 else 3
    root(2100 + 12 * f, rect(-half, -2 * half, half, 2 * half, YELLOW if f in (0, 3, 4, 5, 7, 11) else RED))
for t, (hw, hh, rgb) in enumerate([(16, 12, (200, 200, 60)), (14, 14, (160, 160, 200)), (10, 10, GREY),
                                    (20, 16, (120, 140, 120)), (14, 14, (100, 120, 60)), (12, 16, WHITE),
                                    (20, 24, PURPLE), (8, 14, (230, 200, 160)), (12, 12, GREEN),
                                    (12, 12, (220, 60, 220)), (12, 12, CYAN), (12, 12, GOLD)]):
    root(2400 + 12 * t, rect(-hw, -hh, hw, hh, rgb))
for theme, (c1, c2) in enumerate([((60, 110, 50), (50, 95, 40)), ((190, 160, 100), (170, 140, 85)),
                                  ((40, 70, 130), (35, 60, 115)), ((70, 60, 55), (40, 35, 30))]):
    root(2600 + 24 * theme, rect(-320, 0, 320, 128, c1), rect(-320, 0, 320, 16, c2))
# turret (frame = direction 0..15 counter-clockwise from east) and destroyed turret
root(2700, icon((90, 90, 110), 12),
     rect(-4, -4, 4, 4, (200, 200, 220), tracks={
         'x': [(d, int(round(14 * math.cos(d * math.pi / 8))) - 4) for d in range(16)],
         'y': [(d, -int(round(14 * math.sin(d * math.pi / 8))) - 4) for d in range(16)]}))
root(2800, icon((40, 40, 40), 12))
# Entity (cyclop): body, eye, arm, armour plate, destroyed part
root(3000, rect(-80, -60, 80, 60, (120, 120, 130)))
root(3012, icon((220, 40, 40), 20))
root(3024, rect(-20, -50, 20, 50, (100, 100, 120)))
root(3036, rect(-50, -15, 50, 15, (150, 150, 160)))
root(3048, icon((50, 50, 50), 20))

# LevelController (spider): 10981 sways (x patch); 11441 head (1000), 11198 abdomen (2000), 11061/11068/11144
# contact, 11448 reach, 11455 aim point, 11027 muzzle, 10868/10941 item drop points; 12503 item, 12538 marker
root(10591, rect(-90, -20, 90, 20, (70, 50, 40), id=10592),
     point(id=10981, kids=[rect(-50, -30, 50, 50, (110, 60, 40)), rect(-30, -45, 30, -15, (160, 80, 50)),
                           box(-30, -45, 30, -15, id=11441), box(-40, -200, 40, -40, id=11448),
                           point(id=11455), box(-45, -10, 45, 50, id=11198), box(-90, -40, -50, 10, id=11061),
                           box(50, -40, 90, 10, id=11068), box(-40, -20, 40, 40, id=11144),
                           point(0, -40, id=11027), cb(point(-40, 50, id=10868)), cb(point(40, 50, id=10941))]))
root(12503, rect(-8, -12, 8, 12, (200, 40, 40)))
root(12538, icon(RED, 10))

# StageController (bomber): ports 9023/9028, core box 9033, camera 9141 (the player's aircraft is drawn there by
# beginView); 1950 propellers, 9914 shadow; flight paths (frame = ticks in the phase); crosshair and shells
BOMBER = (90, 90, 100)
root(8926, rect(-220, -34, 222, 34, BOMBER), rect(-30, -166, 32, 120, (110, 110, 120)),
     rect(-108, 22, -62, 102, (140, 110, 90)), rect(64, 22, 110, 102, (140, 110, 90)),
     rect(-112, -166, -58, -110, BOMBER), rect(60, -164, 114, -108, BOMBER), point(id=8977), point(id=8999),
     point(-60, -60, id=9023), point(60, -60, id=9028), box(-30, 20, 32, 110, id=9033), point(id=9141),
     cb(point()))
root(1950, rect(-95, 102, -75, 106, WHITE), rect(75, 102, 95, 106, WHITE))
root(9914, rect(-200, -30, 200, 30, (30, 30, 30)))
for offset, xs, ys, loop in ((9921, [(0, 0), (110, -120), (220, 120), (337, 0)], [(0, -470)], False),
                             (9965, [(0, 0)], [(0, -800), (100, -470)], False),
                             (10001, [(0, 0)], [(0, -470)], False),
                             (10025, [(0, 0), (45, -100), (135, 100), (181, 0)], [(0, -470)], False),
                             (10069, [(0, 0), (100, 60)], [(0, 0), (100, 700)], False),
                             (10084, [(0, 0), (50, 30), (150, -30), (200, 0)], [(0, -200)], True),
                             (10138, [(0, 0)], [(0, -320)], False)):
    tracks = dict([('x', xs)] * (len(xs) > 1) + [('y', ys)] * (len(ys) > 1))
    root(offset, point(xs[0][1], -ys[0][1], id=offset + 1, tracks=tracks, step=False, loop=loop))
root(10166, point(id=10167, kids=[icon(RED, 12, id=10172), icon(ORANGE, 6, id=10178)]),
     *[point(x, y, id=g, kids=[icon((200, 200, 200), 4, id=g + 5), icon(YELLOW, 4, id=g + 11, visible=0)])
       for g, x, y in ((10184, 30, 0), (10201, 0, 30), (10218, -30, 0), (10235, 0, -30))])
root(10549, rect(0, -3, 12, 3, RED))
for i, offset in enumerate((10556, 10563, 10570, 10577)):
    root(offset, icon((40, 40, 40), 3 + i))
root(10584, rect(-5, -2, 5, 2, (20, 20, 20)))
root(7882, icon((255, 200, 80), 40))
