/*
 * Full-screen canvas that routes input, painting, resize and visibility events to the game's
 * static classes. Key and pointer events go to Settings first, and when it does not consume them
 * they are queued into InputHandler, with pointer coordinates packed into one int. Painting
 * happens only during an engine frame: the game is drawn unless Settings covers the screen, a
 * recorded error replaces it with a text screen, and Settings always paints last. sizeChanged
 * enforces the orientation in Game.orientation, and hide/show pause and resume the game.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{

    public GameCanvas()
    {
        // Full-screen mode is switched on before reading getWidth and getHeight, so the stored
        // size is the whole display rather than the area left beside title or command bars.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    protected final void keyPressed(int keyCode)
    {
        // A true result from Settings consumes the key; otherwise a press is queued as event type
        // 0 and a release as type 1.
        if(Settings.onKey(0, keyCode))
            return;
        else
            InputHandler.enqueue(0, keyCode);
    }

    protected final void keyReleased(int keyCode)
    {
        if(Settings.onKey(1, keyCode))
            return;
        else
            InputHandler.enqueue(1, keyCode);
    }

    protected final void pointerPressed(int x, int y)
    {
        // Settings numbers pointer phases 0 press, 1 release, 2 drag, while the queue uses 2
        // press, 3 drag, 4 release, so the two codes differ for the same phase.
        if(Settings.onPointer(0, x, y))
            return;
        else
            InputHandler.enqueue(2, InputHandler.packPoint(x, y));
    }

    protected final void pointerDragged(int x, int y)
    {
        if(Settings.onPointer(2, x, y))
            return;
        else
            InputHandler.enqueue(3, InputHandler.packPoint(x, y));
    }

    protected final void pointerReleased(int x, int y)
    {
        if(Settings.onPointer(1, x, y))
            return;
        else
            InputHandler.enqueue(4, InputHandler.packPoint(x, y));
    }

    protected final void paint(Graphics g)
    {
        // Outside an engine frame nothing is drawn, not even the Settings overlay.
        if(!Main.inEngineFrame)
            return;
        if(!Settings.isCoveringScreen())
        {
            // Game.paint is attempted only while no error is recorded; a throwable it raises is
            // stored through Main.recordError.
            if(Main.errorClass == null)
            {
                Screen.graphics = g;
                Screen.width = Screen.fullWidth;
                Screen.height = Screen.fullHeight;
                try
                {
                    Game.paint();
                }
                catch(Throwable throwable)
                {
                    Main.recordError(throwable);
                }
            }
            // This is a separate check rather than an else, so an error raised by Game.paint in
            // this same call is shown at once instead of on the next repaint.
            if(Main.errorClass != null)
            {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                g.setColor(0, 0, 0);
                int lineHeight = g.getFont().getHeight();
                g.drawString("MIG29 emergency stop!", 0, 0, 20);
                g.drawString(Main.errorClass, 0, lineHeight, 20);
                g.drawString(Main.errorMessage, 0, lineHeight * 2, 20);
            }
        }
        // Runs on every path past the frame check, so the Settings layer is drawn over the game or
        // error screen, or alone when it covers the screen.
        Settings.paint(g);
    }

    public static void initResources()
    {
        // Reads the static size captured in the constructor, so a GameCanvas must be created
        // before this call or both values are still 0.
        Settings.init(screenWidth, screenHeight, "/trans/t.dat", false, 35, 1, 173, GameCanvas.class, new LayoutDefaults());
        if(Settings.isActive())
            Main.sprtFlag = false;
    }

    public static void hideArticlesButton()
    {
        // Does nothing when feed 0 is disabled, on screen 3, or when its button is already hidden.
        if(!NewsFeedSync.isEnabled(0))
            return;
        if(Game.screenId == 3)
            return;
        else if(!NewsFeedSync.isButtonShown(0))
            return;
        else
            NewsFeedSync.hideButton(0);
    }

    public static void showArticlesButton()
    {
        if(!NewsFeedSync.isEnabled(0))
            return;
        // Showing is skipped when the button is already visible, so repeated calls do not show it
        // twice.
        if(NewsFeedSync.isButtonShown(0))
            return;
        else
            NewsFeedSync.showButton(0, 2, 2, 20);
    }

    public static void startNewsFeed()
    {
        if(!NewsFeedSync.isEnabled(0))
            return;
        else
            NewsFeedSync.requestRefresh(0, -1);
    }

    static void unsupported()
    {
        throw new RuntimeException("must not be called");
    }

    public final void sizeChanged(int width, int height)
    {
        // Orientation 0 accepts any size. For example, with orientation 1 and a 320x240 report,
        // width exceeds height, so the wrong-orientation branch runs.
        if(Game.orientation == 0)
            return;
        // 1 requires portrait, 2 requires landscape
        if(Game.orientation == 1 && width > height || Game.orientation == 2 && width < height)
        {
            // Pending size is cleared to -1. On screen 9 sound is stopped and screen 10 is set,
            // then one frame is run directly with any exception discarded.
            Game.pendingHeight = -1;
            Game.pendingWidth = -1;
            Game.wrongOrientation = true;
            if(Game.screenId == 9)
            {
                if(Game.canvasHelper != null)
                {
                    if(Game.currentSound != -1)
                        Game.canvasHelper.stopChannel(Game.currentSound);
                    Game.canvasHelper.stopAll();
                }
                Game.setScreen(10);
            }
            try
            {
                Main.runFrame();
            }
            catch(Exception exception) { }
        } else
        {
            // Only a size that matches the required orientation is stored as pending, and the
            // wrong-orientation flag is cleared.
            Game.pendingWidth = width;
            Game.pendingHeight = height;
            Game.wrongOrientation = false;
        }
    }

    protected final void hideNotify()
    {
        // Pausing happens only once Main.engine exists, and music is flagged to restart
        // afterwards.
        if(Main.engine != null)
        {
            Game.pauseGame();
            Game.musicRestartPending = true;
        }
    }

    protected final void showNotify()
    {
        Game.resumeGame();
    }

    public final void requestRedraw()
    {
        // serviceRepaints blocks until the queued paint has finished, so this redraw completes
        // before the method returns.
        repaint();
        serviceRepaints();
    }

    public static String label = "";
    public static int screenWidth;
    public static int screenHeight;
}
