/*
 * Static helpers that the rest of the library calls for platform work. Saved data lives in one
 * record store per name, with everything in record 1: writeRecord adds that record on the first
 * write and replaces it afterwards, and openRecord reads it back as a stream. The two decode forms
 * are used in turn when strings are written, first escaping line breaks and then shifting each
 * char by the key. The dialog methods build a screen on the library display with a DeferredCall
 * and, when they block, loop in waitFor until that call is resolved.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The library's static platform utility: threads, resources, record stores (one store per "file", its data in
 * record 1), HTTP, string codecs, url encoding, the blocking dialogs of the library and the end of the MIDlet.
 * The dialogs show nothing while the library GUI is not up (before Settings.init builds it).
 */
public final class Browser {
    /**
     * The standard base64 alphabet: a character's index is its 6-bit value, and characters outside
     * it, such as '=' padding, are skipped.
     */
    private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final Random random = new Random();
    /**
     * Fixed when the class is first loaded, so every getSessionId call in one run returns the same
     * value.
     */
    private static final long sessionId = System.currentTimeMillis();
    static Vector index = null;
    /**
     * Guards exit so that the shutdown steps run only once.
     */
    private static boolean exited = false;

    private Browser() {
    }

    /**
     * An interrupt only ends the sleep early and is swallowed.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    static void reset() {
        System.gc();
        Thread.yield();
    }

    // stops the library and ends the MIDlet; later calls do nothing
    static synchronized void exit() {
        if (exited) {
            return;
        }
        exited = true;
        // The started flag is cleared and the slides are released before the MIDlet is told that
        // it is destroyed.
        Settings.started = false;
        SlideshowBanner.releaseSlides();
        Settings.getMidlet().notifyDestroyed();
    }

    static boolean isSuspended() {
        Displayable current = Display.getDisplay(Settings.getMidlet()).getCurrent();
        // Counts as suspended when nothing is on the display or when the current screen is not
        // shown.
        return current == null || !current.isShown();
    }

    static InputStream openResource(String path) {
        return Browser.class.getResourceAsStream(path);
    }

    static ExtendedDataInputStream openRecord(String name) throws RecordStoreException {
        // Passing false means a missing store is not created; openRecordStore then throws, and the
        // RecordStoreException reaches the caller.
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            // getRecord returns a copy of the bytes, so the returned stream stays readable after
            // the store is closed below.
            return new ExtendedDataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        } finally {
            store.closeRecordStore();
        }
    }

    // creates or overwrites; a store that cannot be written keeps its old data
    static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // A new store has no records, so the first write adds record 1 and later writes
                // replace it.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }

    static void deleteRecord(String name) {
        try {
            // A store that does not exist is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
        }
    }

    // extra "key: value" pairs (base64 of UTF pairs) that the JAD may carry
    static String loadStoredString(String key) {
        // Returns null when the application descriptor has no attribute with that name.
        return Settings.getMidlet().getAppProperty(key);
    }

    static void storeIndex(Vector values) {
        // Keeps the reference, so later changes to the vector show through index.
        index = values;
    }

    static Record[] createRecords() {
        return new Record[0];
    }

    static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }

    // the cipher: each char shifted by the key byte of its position (added when encoding)
    static String decode(String s, byte[] key, boolean encode) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            // The & 0xFF reads the key byte as 0 to 255. With key {3}, encoding 'A' (65) gives 'D'
            // (68), and decoding 'D' gives 'A' back; the char cast wraps results outside 0 to
            // 65535.
            int k = key[i % key.length] & 0xFF;
            chars[i] = (char)(encode ? chars[i] + k : chars[i] - k);
        }
        return new String(chars);
    }

    // the line form: a line break is kept as \n and a backslash as \\
    static String decode(String s, boolean encode) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (encode) {
                // Escaping the backslash lets decoding tell a written backslash-n apart from a
                // line break: backslash followed by n encodes to three chars, backslash backslash
                // n, and decodes back to backslash n.
                if (c == '\\') {
                    sb.append("\\\\");
                } else if (c == '\n') {
                    sb.append("\\n");
                } else {
                    sb.append(c);
                }
            } else if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                sb.append(c == 'n' ? '\n' : c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // the library's string constants are kept as byte arrays
    static String decodeString(byte[] data, boolean utf8) {
        // Falls back to the platform's default encoding when UTF-8 is not requested or not
        // supported.
        if (utf8) {
            try {
                return new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return new String(data);
    }

    static byte[] decodeBytes(String base64) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        for (int i = 0; i < base64.length(); ++i) {
            int value = BASE64.indexOf(base64.charAt(i));
            if (value < 0) {
                continue;
            }
            // Each char adds 6 bits, and a byte is written whenever 8 bits are pending. For
            // "TWE=": T=19, then W=22 gives bits 1238 with count 12, so 1238 >> 4 = 77 ('M') is
            // written. E=4 gives 79236 with count 10, and 79236 >> 2 = 19809, whose low byte 97
            // ('a') is written. The result is "Ma".
            bits = bits << 6 | value;
            if ((count += 6) >= 8) {
                count -= 8;
                // write keeps only the low 8 bits of its argument, so the older bits still held in
                // bits do not reach the output.
                out.write(bits >> count);
            }
        }
        return out.toByteArray();
    }

    static String urlEncode(String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            int b = bytes[i] & 0xFF;
            // Letters, digits and - _ . ~ pass through unchanged; every other UTF-8 byte becomes
            // %XX, so "a b" gives "a%20b" and é gives "%C3%A9".
            if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.~".indexOf(b) >= 0) {
                sb.append((char)b);
            } else {
                sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return sb.toString();
    }

    static String[] split(String s, char separator) {
        Vector parts = new Vector();
        if (s != null) {
            int start = 0;
            int end;
            // Each part is trimmed and empty parts are kept: "a, b,,c" gives "a", "b", "", "c". An
            // empty string gives one empty part, and null gives none.
            while ((end = s.indexOf(separator, start)) >= 0) {
                parts.addElement(s.substring(start, end).trim());
                start = end + 1;
            }
            parts.addElement(s.substring(start).trim());
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    static int parseInt(String s, int defaultValue) {
        try {
            // A null or non-numeric string throws here and yields the default: parseInt(" 7 ", 0)
            // is 7 and parseInt("x", 0) is 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    // inclusive bounds
    static int randomInt(int low, int high) {
        // randomInt(1, 6) calls nextInt(6), which gives 0 to 5, and returns 1 to 6; a high below
        // low makes nextInt throw IllegalArgumentException.
        return low + random.nextInt(high - low + 1);
    }

    // the response body on HTTP 200, else null; GET when no method is named and there is no body
    static byte[] request(String url, String method, byte[] body) {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection)Connector.open(url);
            if (method == null || method.length() == 0) {
                // A body with no method named means POST.
                method = body == null ? HttpConnection.GET : HttpConnection.POST;
            }
            connection.setRequestMethod(method);
            if (body != null) {
                OutputStream out = connection.openOutputStream();
                out.write(body);
                out.close();
            }
            // Any status other than 200 gives null, and so does any exception; the finally block
            // closes the stream and the connection in every case.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            in = connection.openInputStream();
            return new ExtendedDataInputStream(in).readAllBytes();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
    }

    static String addQueryParams(String url, String[] names, String[] values) {
        StringBuffer sb = new StringBuffer(url);
        // An existing query string is continued with & instead of starting a second one.
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (int i = 0; i < names.length; ++i) {
            // Only the values are url-encoded, and names go in as given: url "p?a=1" with name b
            // and value "x y" gives "p?a=1&b=x%20y".
            sb.append(separator).append(names[i]).append('=').append(urlEncode(values[i]));
            separator = '&';
        }
        return sb.toString();
    }

    static String getPlatformName() {
        return System.getProperty("microedition.platform");
    }

    static String getDeviceModel() {
        String platform = getPlatformName();
        // The model is the part of the platform property before the first '/'; with no '/' or no
        // property, the value is returned as it is.
        if (platform == null || platform.indexOf('/') < 0) {
            return platform;
        }
        return platform.substring(0, platform.indexOf('/'));
    }

    static String getDeviceLanguage() {
        String locale = System.getProperty("microedition.locale");
        // Keeps the first two letters of the locale, so "en-US" gives "en"; shorter or missing
        // values are returned as they are.
        if (locale == null || locale.length() < 2) {
            return locale;
        }
        return locale.substring(0, 2);
    }

    static long getSessionId() {
        return sessionId;
    }

    static void openUrl(String url) {
        try {
            // A request that the platform cannot handle is ignored.
            Settings.getMidlet().platformRequest(url);
        } catch (ConnectionNotFoundException e) {
        }
    }

    // analytics: written to the console, like the game's own track lines
    static void trackEvent(String category, String label) {
        System.out.println("!!! track " + category + " " + label);
    }

    // the premium-SMS upgrade (text to address) is a purchase of the full version: it fails while billing is unpaid
    static void execute(String address, String text) {
        if (!ErrorMessages.buyFullVersion()) {
            // The failure reaches the caller as an unchecked exception.
            throw new RuntimeException("not paid");
        }
    }

    // the startup language screen is offered until a language has been stored
    static boolean allowsLanguageChoice() {
        return !Settings.stateRestored;
    }

    // index of the chosen item, -1 on cancel
    static int choose(String title, String subtitle, String[] items, String ok, String cancel) {
        // With no display the user cannot be asked, so the result is the same as cancel.
        if (Settings.getDisplay() == null) {
            return -1;
        }
        NamedRef[] refs = new NamedRef[items.length];
        for (int i = 0; i < items.length; ++i) {
            refs[i] = button(items[i]);
        }
        DeferredCall call = new DeferredCall();
        Settings.getDisplay().buildDialog(caption(title), caption(subtitle), refs, false, button(ok), button(cancel), call);
        waitFor(call);
        // Any result that is not an Integer counts as -1.
        return call.value instanceof Integer ? ((Integer)call.value).intValue() : -1;
    }

    static Interactive beginInteractive() {
        if (Settings.getDisplay() == null) {
            return null;
        }
        // The caller closes the returned screen with endInteractive, which also accepts the null
        // returned when there is no display.
        return Settings.getDisplay().buildWaitScreen(null, null);
    }

    static void endInteractive(Interactive page) {
        if (page != null) {
            page.close();
        }
    }

    // a message with an OK button; wait: block until it is closed
    static void showMessage(String text, boolean wait) {
        if (Settings.getDisplay() == null) {
            return;
        }
        DeferredCall call = new DeferredCall();
        Settings.getDisplay().buildScreen(null, caption(text),
                new NamedRef[] {button(Localization.getText(Localization.confirmLabel))}, 0, call);
        // Without wait, the message stays up and the method returns at once.
        if (wait) {
            waitFor(call);
        }
    }

    static void showDialog(String title, String text, String okLabel) {
        if (Settings.getDisplay() == null) {
            return;
        }
        DeferredCall call = new DeferredCall();
        Settings.getDisplay().buildScreen(caption(title), caption(text), new NamedRef[] {button(okLabel)}, 0, call);
        waitFor(call);
    }

    static void flush() {
        Settings.save();
    }

    // keeps the game's frames (and so the overlay) running while a blocking dialog waits
    static void waitFor(DeferredCall call) {
        // Polls every 30 ms and runs one game frame each time, so the screen keeps updating while
        // the caller is held here until the call is resolved.
        while (!call.resolved) {
            Main.runFrame();
            sleep(30L);
        }
    }

    private static Caption caption(String text) {
        return text == null ? null : new Caption(text);
    }

    private static NamedRef button(String label) {
        // A null label stays null instead of becoming a button with no text.
        return label == null ? null : new NamedRef(label, null, null, null);
    }
}
