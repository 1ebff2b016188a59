import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{

    public GameCanvas()
    {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    protected final void keyPressed(int i)
    {
        if(Settings.onKey(0, i))
            return;
        else
            InputHandler.enqueue(0, i);
    }

    protected final void keyReleased(int i)
    {
        if(Settings.onKey(1, i))
            return;
        else
            InputHandler.enqueue(1, i);
    }

    protected final void pointerPressed(int i, int j)
    {
        if(Settings.onPointer(0, i, j))
            return;
        else
            InputHandler.enqueue(2, InputHandler.packPoint(i, j));
    }

    protected final void pointerDragged(int i, int j)
    {
        if(Settings.onPointer(2, i, j))
            return;
        else
            InputHandler.enqueue(3, InputHandler.packPoint(i, j));
    }

    protected final void pointerReleased(int i, int j)
    {
        if(Settings.onPointer(1, i, j))
            return;
        else
            InputHandler.enqueue(4, InputHandler.packPoint(i, j));
    }

    protected final void paint(Graphics g)
    {
        if(!Main.inEngineFrame)
            return;
        if(!Settings.isCoveringScreen())
        {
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
            if(Main.errorClass != null)
            {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                g.setColor(0, 0, 0);
                int i = g.getFont().getHeight();
                g.drawString("MIG29 emergency stop!", 0, 0, 20);
                g.drawString(Main.errorClass, 0, i, 20);
                g.drawString(Main.errorMessage, 0, i * 2, 20);
            }
        }
        Settings.paint(g);
    }

    public static void initResources()
    {
        Settings.init(screenWidth, screenHeight, "/trans/t.dat", false, 35, 1, 173, loaderClass == null ? (loaderClass = loadClass("GameCanvas")) : loaderClass, new LayoutDefaults());
        if(Settings.isActive())
            Main.sprtFlag = false;
    }

    public static void onSoftKeyDown()
    {
        if(!NewsFeedSync.isEnabled(0))
            return;
        if(Game.screenId == 3)
            return;
        else if(!NewsFeedSync.isRequestActive(0))
            return;
        else
            NewsFeedSync.cancel(0);
    }

    public static void onSoftKeyUp()
    {
        if(!NewsFeedSync.isEnabled(0))
            return;
        if(NewsFeedSync.isRequestActive(0))
            return;
        else
            NewsFeedSync.fetch(0, 2, 2, 20);
    }

    public static void cancelSoftKey()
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

    public final void sizeChanged(int i, int j)
    {
        if(Game.orientation == 0)
            return;
        // 1 requires portrait, 2 requires landscape
        if(Game.orientation == 1 && i > j || Game.orientation == 2 && i < j)
        {
            Game.pendingLevel = -1;
            Game.selectedIndex = -1;
            Game.busy2 = true;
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
            Game.selectedIndex = i;
            Game.pendingLevel = j;
            Game.busy2 = false;
        }
    }

    protected final void hideNotify()
    {
        if(Main.engine != null)
        {
            Game.pauseGame();
            Game.cheatsEnabled = true;
        }
    }

    protected final void showNotify()
    {
        Game.resumeGame();
    }

    public final void requestRedraw()
    {
        repaint();
        serviceRepaints();
    }

    private static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    public static String label = "";
    public static int screenWidth;
    public static int screenHeight;
    private static Class loaderClass;
}
