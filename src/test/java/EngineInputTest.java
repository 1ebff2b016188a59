/*
 * Feeds key and pointer events straight into a GameCanvas, then calls InputHandler.processInput to
 * turn the queued events into state. That state is read back through InputHandler and Game.isTap.
 * The handler is static and shared between tests, so each test releases what it pressed at the
 * end.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Keys and pointer queued by GameCanvas come out of InputHandler as Game's actions, y counted from the bottom. */
public class EngineInputTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() {
        Emulator.start();
        new Main();
        canvas = new GameCanvas();
    }

    @Test
    public void digitKeysHoldDirections() {
        canvas.keyPressed('2');
        canvas.keyPressed('4');
        InputHandler.processInput();
        assertTrue(InputHandler.isUp());
        assertTrue(InputHandler.isLeft());
        canvas.keyPressed('6');
        // Key 4 is never released, yet left reads false below once 6 is down.
        canvas.keyReleased('2');
        InputHandler.processInput();
        assertFalse(InputHandler.isUp());
        assertFalse(InputHandler.isLeft());
        assertTrue(InputHandler.isRight());
        canvas.keyReleased('6');
        InputHandler.processInput();
    }

    @Test
    public void pointerIsYUpAndADragEndsTheTap() {
        canvas.pointerPressed(100, 30);
        InputHandler.processInput();
        assertEquals(100, InputHandler.pointerX);
        // Pointer y is flipped to count from the bottom: a press at 30 becomes screenHeight - 1 -
        // 30.
        assertEquals(GameCanvas.screenHeight - 31, InputHandler.pointerY);
        assertTrue(Game.isTap);
        // Moving the pointer to another point while pressed clears isTap.
        canvas.pointerDragged(100, 80);
        InputHandler.processInput();
        assertEquals(GameCanvas.screenHeight - 81, InputHandler.pointerY);
        assertFalse(Game.isTap);
        // Releasing here leaves no pointer held for the next test.
        canvas.pointerReleased(100, 80);
        InputHandler.processInput();
    }
}
