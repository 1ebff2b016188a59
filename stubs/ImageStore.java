import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the Inneractive ad network SDK (InneractiveSDK.IADView) that InterstitialAd calls:
 * loadImages = IADView.getBannerAdData, storeImages = IADView.displayInterstitialAd; the listener's
 * Lifecycle methods are the SDK's ad events. It answers as the network does,
 * with an ad: a plain 320x50 placeholder image that links to the more-games page of the feed stand-in
 * (text key MGURL). A test may set noAd to reach the game's path without an ad.
 */
final class ImageStore {

    /** Set by a test: the network has no ad. */
    static boolean noAd;

    /** The banner ad for the application: {Image, click URL}, or null when the network has no ad. */
    static Vector loadImages(MIDlet midlet, String appId) {
        if (noAd) {
            return null;
        }
        Image image = Image.createImage(320, 50);
        Graphics g = image.getGraphics();
        g.setColor(0xE0A020);
        g.fillRect(0, 0, 320, 50);
        Vector ad = new Vector();
        ad.addElement(image);
        ad.addElement(Localization.get("MGURL"));
        return ad;
    }

    /** Shows an interstitial ad: reports to the listener that the ad was received (inneractiveOnReceiveAd) or not (inneractiveOnFailedToReceiveAd). */
    static boolean storeImages(MIDlet midlet, String appId, Hashtable metaData, Lifecycle listener) {
        if (noAd) {
            listener.inneractiveOnFailedToReceiveAd();
            return false;
        }
        listener.inneractiveOnReceiveAd();
        return true;
    }
}
