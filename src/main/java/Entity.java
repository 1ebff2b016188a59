/**
 * Third boss controller (the cyclop), beside LevelController and StageController: a walker with
 * two arms (two stages each), an armour plate over its core and an eye that opens once both arms
 * are gone. Game's HUD reads the part values for the boss bar (0, 1 and 12 show no bar).
 */
final class Entity {
    /**
     * 0 is idle, 1 entering, 2 fighting and 12 dying; update, checkHits and draw all read it.
     */
    static int state;
    static int primaryValue;
    static int secondaryValue;
    static int extraValue;
    static int firstKind;
    static int secondKind;
    static int firstValue;
    static int secondValue;

    /**
     * The frame at which the current state began; each age in update is frameTime minus this
     * value.
     */
    private static int stateTime;
    private static int centreX;
    private static int centreY;
    private static int startX;
    /**
     * Head of the spark node list, positioned relative to the centre; -1 means the list is empty.
     */
    private static int sparks = -1;

    static final int NODE = 3000;

    static void reset() {
        state = 0;
        sparks = -1;
    }

    static void preload() {
        // Preloads offsets 0, 12, 24, 36 and 48, the same nodes that drawPart uses; 48 is the node
        // drawn for any destroyed part.
        for (int i = 0; i < 5; i++) {
            NodeTree.preloadNode(NODE + 12 * i, 1);
        }
    }

    static void start(int x, int y) {
        state = 1;
        stateTime = AnimationScript.frameTime;
        startX = centreX = x;
        centreY = y;
        primaryValue = 2000;
        secondaryValue = 2000;
        extraValue = 700;
        firstKind = secondKind = 0;
        firstValue = secondValue = 1000;
        sparks = -1;
    }

    static void update() {
        if (state == 0) {
            return;
        }
        int age = AnimationScript.frameTime - stateTime;
        switch (state) {
            case 1:
                // Rises from 760 to 470 above originY over 75 frames; min clamps the progress, so
                // age 75 lands exactly on 470 as the fight begins.
                centreY = AnimationScript.originY + Screen.lerp(760, 470, Math.min(age, 75), 75);
                if (age == 75) {
                    state = 2;
                    stateTime = AnimationScript.frameTime;
                }
                break;
            case 2:
                int sway = age % 200;
                // A triangle wave with a period of 200 frames: age 0 puts the centre 100 left of
                // startX, age 50 puts it on startX, and age 100 puts it 100 to the right.
                centreX = startX + (sway < 100 ? sway : 200 - sway) * 2 - 100;
                // Only the eye (primary) and the core (secondary) decide the kill; the plate need
                // not be gone.
                if (primaryValue <= 0 && secondaryValue <= 0) {
                    state = 12;
                    stateTime = AnimationScript.frameTime;
                    AnimationScript.extraGoalMet = true;
                    AnimationScript.addScore(300000);
                    break;
                }
                // One shot every 40 frames, alternating sides: age 20 fires from the left arm, 60
                // from the right and 100 from the left again. A side whose arm is destroyed stays
                // silent.
                if (age % 40 == 20) {
                    if ((age / 40 & 1) == 0) {
                        if (firstKind == 0 || firstValue > 0) {
                            AnimationScript.fireAt(centreX - 110, centreY - 50, 0);
                        }
                    } else if (secondKind == 0 || secondValue > 0) {
                        AnimationScript.fireAt(centreX + 110, centreY - 50, 0);
                    }
                }
                if (age % 90 == 45 && primaryValue > 0) {
                    AnimationScript.fireAt(centreX, centreY + 20, 1);
                }
                // Touching the body box costs 2 for each frame of contact.
                if (GameController.hitsArea(centreX - 80, centreX + 80, centreY - 60, centreY + 60)) {
                    GameController.applyDamage(2);
                }
                break;
            case 12:
                if (age % 4 == 0) {
                    sparks = AnimationScript.insertTyped(sparks, Screen.randomRange(-100, 100), Screen.randomRange(-60, 60));
                }
                // After 100 frames the sparks are freed and scene 14 is set; the return skips the
                // expiry pass on the freed list.
                if (age == 100) {
                    state = 0;
                    AnimationScript.freeNode(sparks);
                    sparks = -1;
                    AnimationScript.setScene(14);
                    return;
                }
                break;
        }
        sparks = AnimationScript.removeExpired(sparks);
    }

    static void checkHits() {
        if (state != 2) {
            return;
        }
        // At most one part takes a hit per call, tried in the order left arm, right arm, plate,
        // core, eye.
        if ((firstKind == 0 || firstValue > 0) && hit(-130, -90, -60, 40)) {
            firstValue -= damage();
            // The first stage of an arm ends at 0 and the overflow carries into the second: 1000
            // hit by 1300 goes to -300, then 700 in stage two. A single hit of more than 2000
            // destroys the arm at once.
            if (firstKind == 0 && firstValue <= 0) {
                firstKind = 1;
                firstValue += 1000;
            }
            if (firstValue <= 0) {
                firstValue = 0;
                destroyed(-110, -10);
            }
        } else if ((secondKind == 0 || secondValue > 0) && hit(90, 130, -60, 40)) {
            secondValue -= damage();
            if (secondKind == 0 && secondValue <= 0) {
                secondKind = 1;
                secondValue += 1000;
            }
            if (secondValue <= 0) {
                secondValue = 0;
                destroyed(110, -10);
            }
        } else if (extraValue > 0 && hit(-50, 50, -60, -30)) {
            extraValue -= damage();
            if (extraValue <= 0) {
                destroyed(0, -45);
            }
        } else if (extraValue <= 0 && secondaryValue > 0 && hit(-60, 60, -60, 0)) {
            secondaryValue -= damage();
        } else if (firstValue <= 0 && secondValue <= 0 && primaryValue > 0 && hit(-20, 20, 0, 40)) {
            // The eye can be hit only once both arms are at 0.
            primaryValue -= damage();
        }
    }

    private static boolean hit(int left, int right, int bottom, int top) {
        if (!AnimationScript.hitTestRect(centreX + left, centreX + right, centreY + bottom, centreY + top)) {
            return false;
        }
        // The spark is placed at the hit point relative to the centre, because the list is drawn
        // around the centre.
        sparks = AnimationScript.insertSimple(sparks, AnimationScript.focusX - centreX, AnimationScript.focusY - centreY);
        AnimationScript.clearHit();
        return true;
    }

    private static int damage() {
        // A chunk of Integer.MAX_VALUE is dealt as 100000.
        return AnimationScript.chunk == Integer.MAX_VALUE ? 100000 : AnimationScript.chunk;
    }

    private static void destroyed(int x, int y) {
        sparks = AnimationScript.insertRandom(sparks, x, y);
        AnimationScript.addEnemyObject(11, centreX + x, centreY + y);
    }

    static void draw() {
        if (state == 0) {
            return;
        }
        drawPart(0, 0, 0, true);
        drawPart(0, -45, 36, extraValue > 0);
        drawPart(0, 20, 12, primaryValue > 0);
        // An arm is drawn whole until its second stage reaches 0.
        drawPart(-110, -10, 24, firstKind == 0 || firstValue > 0);
        drawPart(110, -10, 24, secondKind == 0 || secondValue > 0);
        AnimationScript.drawNodes(sparks, centreX, centreY);
    }

    private static void drawPart(int x, int y, int node, boolean alive) {
        NodeTree.setOrigin(centreX + x, centreY + y);
        NodeTree.drawChildren(NODE + (alive ? node : 48), AnimationScript.frameTime);
    }
}
