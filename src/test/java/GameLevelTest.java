/*
 * Drives one booted game from its main menu with key presses, taps and drags. After each step it
 * waits with Emulator.frameUntil for the screen number the flow must reach, so a wrong turn fails
 * where it happens. The tests share that game, and each one begins on the screen where the one
 * before it stopped. A purchase is made by marking an item paid with PaymentMethod.setPaid and
 * letting AdManager.processQueue complete it; the item is marked unpaid again before the test goes
 * on.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Game mode menu, map list, a level played and paused, the shop and the licence check, through Game's screens
 * as a player reaches them (keys and taps); the tests run in order on one booted game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameLevelTest {
    /**
     * Key codes as the canvas receives them: digit characters for the keypad, and -6 and -7 for
     * the left and right soft keys.
     */
    private static final int FIRE = '5', UP = '2', DOWN = '8', LEFT = '4', SOFT_LEFT = -6, SOFT_RIGHT = -7;

    @BeforeClass
    public static void boot() {
        Emulator.startGameAtMenu("PILOT");
    }

    @Test
    public void t1_gameModeLocksDemolitionBehindItsPurchase() {
        Emulator.tap(240, Emulator.row(0));
        Emulator.frameUntil(4, 100);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        // Demolition, the second mode row, is not paid for yet, so choosing it is refused and the
        // mode menu stays.
        Emulator.refused(4, false);

        PaymentMethod.setPaid(0, true);
        Emulator.tap(240, Emulator.row(1));
        // With the item marked paid, choosing demolition passes through screen 26 and comes back
        // to 4 once the queued payment is processed.
        Emulator.frameUntil(26, 100);
        AdManager.processQueue();
        Emulator.frameUntil(4, 100);
        assertTrue(Settings.isActive());
        Emulator.key(SOFT_LEFT);
        assertFalse(Settings.isActive());
        // Marked unpaid again, demolition still opens with gameMode 1, so the completed purchase
        // is what keeps it open.
        PaymentMethod.setPaid(0, false);
        Emulator.tap(240, Emulator.row(1));
        Emulator.frameUntil(6, 100);
        assertEquals(1, Game.gameMode);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(4, 100);
    }

    @Test
    public void t2_mapListScrollsSkipsLockedRowsAndShowsTheGoalLegend() {
        Emulator.key(FIRE);
        Emulator.frameUntil(6, 100);
        assertEquals(0, Game.gameMode);
        Emulator.key(SOFT_LEFT);
        Emulator.frameUntil(7, 100);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(6, 100);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        Emulator.frames(10);
        assertEquals(6, Game.screenId);

        // dragged up one row: the locked level 2 lies under the first row's place, a double tap does not start it
        Main.gameCanvas.pointerPressed(240, 400);
        Emulator.frame();
        Main.gameCanvas.pointerDragged(240, 370);
        Emulator.frame();
        Main.gameCanvas.pointerDragged(240, 346);
        Emulator.frame();
        Main.gameCanvas.pointerReleased(240, 346);
        Emulator.frame();
        Emulator.tap(240, Emulator.row(0) - 14);
        Emulator.tap(240, Emulator.row(0) - 14);
        Emulator.frames(10);
        assertEquals(6, Game.screenId);
        // Moving back up selects the first level, and a tap on the same place now starts it:
        // screen 8, then play on 9.
        Emulator.key(UP);
        Emulator.tap(240, Emulator.row(0) - 14);
        Emulator.frameUntil(8, 10);
        Emulator.frameUntil(9, 600);
    }

    @Test
    public void t3_levelPlaysWithKeysAndDrag() {
        assertEquals(0, AnimationScript.mode);
        Emulator.frames(60);
        int x = GameController.targetX;
        Main.gameCanvas.keyPressed(LEFT);
        Emulator.frames(15);
        Main.gameCanvas.keyReleased(LEFT);
        // Holding LEFT for 15 frames must have moved the target left.
        assertTrue(GameController.targetX < x);
        x = GameController.targetX;
        Main.gameCanvas.pointerPressed(200, 500);
        Emulator.frame();
        // Eight drag steps of 15 px move the pointer 120 px to the right.
        for (int i = 1; i <= 8; i++) {
            Main.gameCanvas.pointerDragged(200 + 15 * i, 500);
            Emulator.frame();
        }
        Main.gameCanvas.pointerReleased(320, 500);
        Emulator.frames(10);
        assertTrue(GameController.targetX > x);
        // Runs at most 1500 frames, stopping at the first kill.
        for (int i = 0; i < 1500 && AnimationScript.enemyKilled == 0; i++) {
            Emulator.frame();
        }
        assertTrue(AnimationScript.enemyTotal > 0);
        assertTrue(AnimationScript.enemyKilled > 0);
        assertTrue(AnimationScript.animStep > 0);
        assertEquals(9, Game.screenId);
    }

    @Test
    public void t4_pauseMenuHelpReplayContinue() {
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(10, 100);
        Emulator.tap(240, Emulator.row(4));
        Emulator.frameUntil(19, 100);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(10, 100);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        Emulator.frameUntil(11, 100);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(10, 100);
        Emulator.tap(240, Emulator.row(1));
        Emulator.frameUntil(11, 100);
        // Play time so far; the replay chosen next must restart the level, so the time must come
        // out lower.
        int played = AnimationScript.frameTime;
        Emulator.tap(25, 609);
        Emulator.frameUntil(9, 100);
        assertTrue(AnimationScript.frameTime < played);
        Emulator.tap(458, 620);
        Emulator.frameUntil(10, 100);
        Emulator.key(FIRE);
        Emulator.frameUntil(9, 100);
    }

    @Test
    public void t5_shopSellsOnlyWhatIsPaidThenExitToMenu() {
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(10, 100);
        Emulator.tap(240, Emulator.row(3));
        Emulator.frameUntil(12, 100);
        int lives = GameController.lives;
        Emulator.key(FIRE);
        // Without the purchase, the shop refuses the item.
        Emulator.refused(12, true);
        PaymentMethod.setPaid(5, true);
        Emulator.tap(240, Emulator.row(0));
        Emulator.frameUntil(26, 100);
        AdManager.processQueue();
        Emulator.frameUntil(12, 100);
        PaymentMethod.setPaid(5, false);
        Emulator.key(SOFT_LEFT);
        // The bought item added exactly one life.
        assertEquals(lives + 1, GameController.lives);
        Emulator.exitLevelToMenu();
    }

    /** From level 5 + DCNT on the unpaid game offers the upgrade; Buy is refused, Exit ends the MIDlet. */
    @Test
    public void t6_licenceOffersTheUpgradeBeyondTheTrialLevels() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Bit 0x20 marks a level done, so levels 0 to 4 count as finished and the fifth DOWN
            // reaches the first level past them.
            GameHolder.current.itemBits[i] |= 0x20;
        }
        Emulator.tap(240, Emulator.row(0));
        Emulator.frameUntil(4, 100);
        Emulator.key(FIRE);
        Emulator.frameUntil(6, 100);
        for (int i = 0; i < 5; i++) {
            Emulator.key(DOWN);
        }
        final int[] offers = new int[1];
        // The offers are answered from a second thread. It spins until Settings reports an offer
        // active, counts it, and then presses SOFT_LEFT (Buy) for the first offer and SOFT_RIGHT
        // (Exit) for the second.
        Thread player = new Thread() {
            public void run() {
                int[] keys = {SOFT_LEFT, SOFT_RIGHT};
                for (int i = 0; i < keys.length; i++) {
                    while (!Settings.isActive()) {
                        Thread.yield();
                    }
                    offers[0]++;
                    Main.gameCanvas.keyPressed(keys[i]);
                    Main.gameCanvas.keyReleased(keys[i]);
                }
            }
        };
        player.start();
        Emulator.key(FIRE);
        // Waits at most 10 s; if fewer than two offers appeared, the count check below fails.
        player.join(10000);
        assertEquals(2, offers[0]);
        // Exit leaves Settings stopped, and the refused Buy did not unlock the full version.
        assertFalse(Settings.started);
        assertFalse(ErrorMessages.isFullVersion());
    }
}
