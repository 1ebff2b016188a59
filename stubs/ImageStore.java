import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the Inneractive ad network SDK (InneractiveSDK.IADView) that InterstitialAd calls:
 * loadImages = IADView.getBannerAdData, storeImages = IADView.displayInterstitialAd; the listener's
 * Lifecycle methods are the SDK's InneractiveAdEventsListener events. It answers with no ad unless a
 * test has set one with setAd.
 */
final class ImageStore {

    /** The ad a test has set: {Image, click URL}, or null. */
    private static Vector ad = null;

    /** Sets the ad that the network answers with, or none (null image); for tests only. */
    static void setAd(Image image, String clickUrl) {
        if (image == null) {
            ad = null;
        } else {
            ad = new Vector();
            ad.addElement(image);
            ad.addElement(clickUrl);
        }
    }

    /** The banner ad for the application: {Image, click URL}, or null when the network has no ad. */
    static Vector loadImages(MIDlet midlet, String appId) {
        return ad;
    }

    /** Shows an interstitial ad: reports to the listener that the ad was received (onStart) or not (onStop). */
    static boolean storeImages(MIDlet midlet, String appId, Hashtable metaData, Lifecycle listener) {
        if (ad == null) {
            listener.onStop();
            return false;
        }
        listener.onStart();
        return true;
    }
}
