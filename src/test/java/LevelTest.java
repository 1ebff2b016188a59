/*
 * Loads a map into AnimationScript, runs it tick by tick and fires shots at the player to check
 * GameController's energy and lives. start resets lives and weapon level, loads and builds the
 * scene, loads images until loadNextImage reports 1, then draws. shootAtPlayer adds a slot
 * carrying the damage, placed 12 below the player's screen position, and runs three ticks.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** AnimationScript on the shipped maps and /a.bin: hits cost energy, then a life. */
public class LevelTest {

    @BeforeClass
    public static void load() {
        Emulator.startScreen();
    }

    private static void start(int map) {
        Game.gameMode = 0;
        GameController.lives = 2;
        GameController.weaponLevel = 0;
        AnimationScript.loadScene("/maps/" + map + ".map");
        AnimationScript.buildScene();
        NodeTree.resetLoadIndex();
        while (NodeTree.loadNextImage() != 1) {
        }
        AnimationScript.drawCommands();
    }

    private static void run(int ticks) {
        for (int i = 0; i < ticks; i++) {
            AnimationScript.advance();
        }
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
    public void hitsCostEnergyThenALife() {
        start(1);
        run(30);
        shootAtPlayer(30);
        // A hit of 30 takes energy from 100 to 70.
        assertEquals(70, GameController.energy);
        shootAtPlayer(100);
        assertEquals(1, GameController.lives);
        // A hit of 100 is more than the 70 left, so a life goes, lives 2 to 1, and energy refills
        // to 100.
        assertEquals(100, GameController.energy);
    }
}
