import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** AnimationScript on the shipped maps and /a.bin: a level runs, hurts, ends won, its bosses fall, the mini-games keep score. */
public class LevelTest {
    private static Image image;

    @BeforeClass
    public static void load() {
        image = Emulator.startScreen();
    }

    private static void start(int map) {
        Game.menuValue = 0;
        GameController.pendingCount = 2;
        GameController.animIndex = 0;
        AnimationScript.loadScene("/maps/" + map + ".map");
        AnimationScript.buildScene();
        NodeTree.resetLoadIndex();
        while (NodeTree.loadNextPage() != 1) {
        }
        AnimationScript.drawCommands();
    }

    private static void run(int ticks) {
        for (int i = 0; i < ticks; i++) {
            AnimationScript.advance();
        }
    }

    /** A shell burst over the whole screen, as the aiming stage makes them. */
    private static void blast(int damage) {
        AnimationScript.anchorCount = 3;
        AnimationScript.anchorX2 = 240;
        AnimationScript.anchorY2 = 320;
        AnimationScript.clipWidth = 800;
        AnimationScript.chunk = damage;
        AnimationScript.updateAll();
        AnimationScript.beginTransition();
    }

    private static void shootAtPlayer(int damage) {
        AnimationScript.addSlot();
        AnimationScript.setSlotParam(damage);
        AnimationScript.setSlotPos(GameController.screenX, GameController.screenY + 12);
        AnimationScript.setSlotVelocity(0, -0x40000);
        AnimationScript.endSlot();
        run(3);
    }

    @Test
    public void levelLoadsFromItsMapAndRuns() {
        start(1);
        assertEquals(0, AnimationScript.mode);
        assertTrue(AnimationScript.isWithinStartWindow());
        AnimationScript.paint();
        run(60);
        AnimationScript.paint();
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 2, 2, 1, 1);
        assertTrue((rgb[0] & 0xffffff) == 0x3c6e32 || (rgb[0] & 0xffffff) == 0x325f28);
        assertFalse(AnimationScript.isWithinStartWindow());
        assertTrue(GameController.isRunning());
        assertTrue(AnimationScript.enemyTotal > 0);
        assertEquals(2, AnimationScript.getInputMode());
        AnimationScript.advanceAlertText();
        assertEquals(3, AnimationScript.getInputMode());
    }

    @Test
    public void hitsCostEnergyThenALife() {
        start(1);
        run(30);
        shootAtPlayer(30);
        assertEquals(70, GameController.energy);
        shootAtPlayer(100);
        assertEquals(1, GameController.pendingCount);
        assertEquals(100, GameController.energy);
    }

    @Test
    public void clearingEveryEnemyWinsTheLevelWithItsTallies() {
        start(1);
        while (!AnimationScript.endReached && AnimationScript.frameTime < 10000) {
            AnimationScript.advance();
            blast(Integer.MAX_VALUE);
        }
        assertTrue(AnimationScript.endReached);
        assertTrue(AnimationScript.enemyTotal > 50);
        assertEquals(AnimationScript.enemyTotal, AnimationScript.enemyKilled);
        assertTrue(AnimationScript.firstTally > 0);
        assertTrue(AnimationScript.fifthTally >= 10);
        assertTrue(AnimationScript.animStep >= 200 * AnimationScript.enemyKilled - 100 * AnimationScript.firstTally);
    }

    @Test
    public void bossesCanBeBeatenToTheirEnd() {
        int[] maps = { 7, 10, 16 };
        for (int i = 0; i < maps.length; i++) {
            start(maps[i]);
            int lowest = Integer.MAX_VALUE;
            while (!AnimationScript.endReached && AnimationScript.frameTime < 60000) {
                AnimationScript.advance();
                if (AnimationScript.frameTime % 5 == 0) {
                    blast(50);
                }
                if (AnimationScript.frameTime % 400 == 0) {
                    AnimationScript.paint();
                }
                if (LevelController.configureTimer() || StageController.updateHealthBar() || Entity.state == 2) {
                    lowest = Math.min(lowest, Entity.state == 2 ? Entity.primaryValue + Entity.secondaryValue : Screen.posX);
                }
            }
            boolean[] beaten = { AnimationScript.paused, AnimationScript.finished, AnimationScript.extraGoalMet };
            assertTrue(beaten[i]);
            assertTrue(AnimationScript.endReached);
            assertTrue(lowest <= 50);
            assertTrue(AnimationScript.animStep > 200000);
        }
    }

    @Test
    public void tunnelCountsSurvivalAndParatroopersCountScore() {
        start(19);
        assertEquals(1, AnimationScript.mode);
        while (StageController.getBudget() != 0 && AnimationScript.frameTime < 100000) {
            AnimationScript.advance();
        }
        AnimationScript.paint();
        assertEquals(0, StageController.getBudget());
        assertEquals(2, AnimationScript.actionCount);
        assertFalse(AnimationScript.endReached);
        assertTrue(AnimationScript.frameTime > 1000);

        start(20);
        run(30);
        AnimationScript.addEnemyObject(7, 240, 400);
        StageController.offsetX = 0;
        StageController.offsetY = Screen.toFixed(400 - AnimationScript.originY);
        AnimationScript.dispatchEvent(3);
        run(20);
        AnimationScript.paint();
        AnimationScript.renderEncounter();
        run(21);
        AnimationScript.drawHazards();
        assertEquals(500, AnimationScript.animStep);
        while (StageController.getBudget() != 0) {
            AnimationScript.advance();
        }
        assertEquals(500, AnimationScript.animStep);
        assertFalse(AnimationScript.endReached);
    }
}
