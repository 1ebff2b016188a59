/*
 * Runs an interstitial ad on a worker thread steered by a static volatile state code. The
 * constructor sets the state to INIT and starts the thread; run loops until the state is EXIT,
 * loading the banner for INIT, storing images for SHOW and opening the ad link for OPEN, and the
 * handlers reset the state when done. Other code changes the state through requestOpen and
 * requestExit. When the loop ends, the game canvas is made current again.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

public final class InterstitialAd implements Runnable, CommandListener, ItemCommandListener
{
    /**
     * State codes read by run; INIT, SHOW and OPEN trigger work, while NULL does nothing on each
     * pass.
     */
    private final static int REQUEST_INIT = 1;
    private final static int REQUEST_NULL = 0;
    private final static int REQUEST_OPEN = 3;
    private final static int REQUEST_SHOW = 2;
    private final static int REQUEST_EXIT = 4;

    private Hashtable metaData = new Hashtable();
    public static int bannerWidth, bannerHeight;
    public static int bannerX, bannerY;

    private Form form;
    private ImageItem imageItem;
    public static Image banner = null;
    private StringItem textItem;

    private Vector adData;

    private static Thread worker;
    /**
     * Written by the constructor, the static request methods and the worker thread, hence volatile
     * so each thread sees the latest code.
     */
    private static volatile int state = REQUEST_NULL;

    /**
     * Localized IATM value in seconds turned into milliseconds; the default 20 gives 20000.
     */
    public static long refreshInterval = Localization.getInt("IATM", 20) * 1000;

    public InterstitialAd(int formTimeout)
    {
        metaData.put("Key_interstitial_GO_btn", "");
        metaData.put("Key_interstitial_SKIP_btn", "SKIP");

        // The state is set before start so the worker's first pass loads the banner.
        state = REQUEST_INIT; worker = new Thread(this);

        worker.start();

        // The form is built only if the state already reads SHOW at this moment.
        if (state == REQUEST_SHOW)
        {
            textItem = new StringItem("InnerActive", "Wait BannerAd...");
            imageItem = new ImageItem("", null, ImageItem.LAYOUT_CENTER, "");

            imageItem.setItemCommandListener(this);

            form = new Form(null, new Item[] {textItem, imageItem});
            form.setCommandListener(this);

            Display.getDisplay(Main.instance).setCurrent(form);
        }
    }

    public final void commandAction(Command cmd, Item item)
    {
    }

    public final synchronized void commandAction(Command cmd, Displayable disp)
    {
    }

    public final synchronized void run()
    {
        while (state != REQUEST_EXIT)
        {
            try
            {
                String destURL;

                switch (state)
                {
                case REQUEST_INIT:
                    loadBanner(); break;
                case REQUEST_SHOW:
                    showInterstitial(); break;
                case REQUEST_OPEN:
                    if (adData != null)
                    {
                        // Element 1 of the ad data holds the destination URL; a null or empty URL
                        // leaves the state at OPEN.
                        if ((destURL = (String)adData.elementAt(1)) != null && !destURL.equals(""))
                        {
                            try
                            {
                                // Only a successful request ends the loop; a thrown exception
                                // keeps the state at OPEN.
                                Main.instance.platformRequest(destURL); state = REQUEST_EXIT;
                            }
                            catch (Exception e)
                            {
                                System.out.println("commandAction - Error: " + e.getMessage());
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
            catch (Exception e)
            {
                System.out.println(""); e.printStackTrace();
            }
            catch (Throwable t)
            {
                System.out.println(""); t.printStackTrace();
            }
        }

        worker = null; if (Display.getDisplay(Main.instance).getCurrent() != Main.gameCanvas) Display.getDisplay(Main.instance).setCurrent(Main.gameCanvas); // setting the current canvas again hides it (pause) after showing it
    }

    private synchronized void loadBanner()
    {
        // Element 0 of the loaded data is the banner image; banner is reset first so a failed load
        // leaves it null.
        adData = ImageStore.loadImages(Main.instance, Main.adId); banner = null;

        if (adData != null) banner = (Image)adData.elementAt(0);

        if (banner != null)
        {
            bannerWidth = banner.getWidth(); bannerHeight = banner.getHeight();

            // Centered horizontally: a 200-pixel banner on a 240-pixel screen gives x = 20.
            bannerX = (GameCanvas.screenWidth - bannerWidth) >> 1;
            // Placed 67 pixels above the bottom edge: screen height 320 and banner height 50 give
            // y = 203.
            bannerY = GameCanvas.screenHeight - bannerHeight - 62 - 5;
        }
        else if (Localization.getBoolean("IAEXIT", false))
        {
            Main.instance.destroyApp(true); state = REQUEST_EXIT;

            return;
        }

        state = REQUEST_NULL;
    }

    private synchronized void showInterstitial()
    {
        // The metadata carries the GO and SKIP button labels set by the constructor.
        ImageStore.storeImages(Main.instance, Main.adId, metaData, Main.instance); state = REQUEST_NULL;
    }

    public static void requestExit()
    {
        state = REQUEST_EXIT;
    }

    public static void requestOpen()
    {
        state = REQUEST_OPEN;
    }
}
