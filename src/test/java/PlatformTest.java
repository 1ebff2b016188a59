/*
 * Tests the platform layer one piece at a time, each after starting the emulator and configuring
 * Settings again. Round trips write data and read it back with the matching reader. The record
 * store tests use named stores. The PNG tests build their own palette images with png, whose chunk
 * helper adds the length and CRC that the decoder checks.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

/** The platform layer: codecs, the text tables, record stores, url encoding, cached images and PNG decoding. */
public class PlatformTest {

    @Before
    public void start() {
        Emulator.start();
        Settings.configure(585231, 601172);
    }

    @Test
    public void writeStringIsUndoneByReadString() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataWriter out = new DataWriter(bytes);
        out.writeString("Mi\u0413 2\\9\nok");
        out.writeString(null);
        out.writeString("");
        ExtendedDataInputStream in = new ExtendedDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals("Mi\u0413 2\\9\nok", in.readString());
        assertNull(in.readString());
        // The empty string also reads back as null, so after a round trip it cannot be told apart
        // from null.
        assertNull(in.readString());
    }

    @Test
    public void textTablesLoad() {
        Localization.loadFile("/trans/t.dat", null, null, "_eop_");
        assertEquals(1, Localization.getInt("ORIENT", 5));

        Localization.loadLanguage("/trans/t.dat", false);
        Localization.setLanguage(-1);
        assertTrue(Localization.getBoolean("TS", false));
        assertEquals("Yes", Localization.get("yes"));
        assertEquals("Cancel", Localization.getText(Localization.CANCEL_KEY));
        assertEquals("en", Localization.getLanguageNames()[Localization.getLanguageIndex()]);
        assertEquals("none", Localization.getOrDefault("no_such_key", "none"));
        assertEquals(7, Localization.getInt("yes", 7));
    }

    @Test
    public void recordStoreRoundTrip() throws Exception {
        Browser.writeRecord("PTREC", new byte[] {1, 2, 3});
        // A second write to the same name replaces the first record's bytes.
        Browser.writeRecord("PTREC", new byte[] {4, 5});
        assertArrayEquals(new byte[] {4, 5}, Browser.openRecord("PTREC").readAllBytes());
        Browser.deleteRecord("PTREC");
        try {
            // After deleteRecord, opening the name throws RecordStoreNotFoundException; reaching
            // fail means the store is still there.
            Browser.openRecord("PTREC");
            fail();
        } catch (RecordStoreNotFoundException e) {
        }
    }

    @Test
    public void queryParamsAreUrlEncoded() {
        // The parameter is joined with & because the URL already has a query; the space becomes
        // %20, / becomes %2F, ä becomes its UTF-8 bytes %C3%A4, and ~ stays as it is.
        assertEquals("http://h/n?x=1&a=b%20c%2F%C3%A4~",
                Browser.addQueryParams("http://h/n?x=1", new String[] {"a"}, new String[] {"b c/\u00e4~"}));
    }

    @Test
    public void cachedImageLoadsFromRecordStoreAndIsWrittenBack() throws Exception {
        Browser.writeRecord("PTIMG", png());
        CachedResource image = new CachedResource("rms://PTIMG", 9, 9, "1");
        image.load();
        // Loading finishes later, so this polls every 20 ms, about two seconds at most, until the
        // image is loaded or has failed.
        for (int i = 0; i < 100 && !image.isLoaded() && !image.isFailed(); i++) {
            Thread.sleep(20);
        }
        assertEquals(2, image.getImage().getWidth());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new CachedResource("http://h/a.png", "http://h/a.bin", 30, 40, "2").writeTo(new DataWriter(bytes));
        CachedResource copy = CachedResource.readFrom(new ExtendedDataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertTrue(copy.isSpriteSheet());
        // Written with both URLs and read back, the copy reports a sprite sheet and keeps the
        // height 40.
        assertEquals(40, copy.getHeight());
    }

    @Test
    public void pngWithPartialAlphaIsDecoded() throws Exception {
        Image image = PngDecoder.decode(png());
        int[] argb = new int[2];
        image.getRGB(argb, 0, 2, 0, 0, 2, 1);
        // Palette entry 0 takes alpha 0x80 from tRNS and entry 1 takes 0xFF, giving
        // half-transparent red and opaque green.
        assertEquals(0x80FF0000, argb[0]);
        assertEquals(0xFF00FF00, argb[1]);
    }

    @Test
    public void pngWithFilteredRowsSplitOverTwoChunksIsDecoded() throws Exception {
        // rows filtered by Sub, Up, Average and Paeth, each a filter byte and two palette indices
        Image image = PngDecoder.decode(png(4, new byte[] {1, 1, 1, 2, 1, 1, 3, 2, (byte)254, 4, (byte)253, 2}));
        int[] argb = new int[8];
        image.getRGB(argb, 0, 2, 0, 0, 2, 4);
        // Sub turns 1, 1 into indices 1, 2; Up adds that row, giving 2, 3; Average gives 2 + (0 +
        // 2) / 2 = 3 and 254 + (3 + 3) / 2 = 257, which wraps to 1; Paeth takes the 3 above for
        // 253 + 3 = 256, which wraps to 0, and the 0 to the left for 2. So the rows read green
        // blue, blue white, white green, red blue.
        assertArrayEquals(new int[] {0xFF00FF00, 0xFF0000FF, 0xFF0000FF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF00FF00,
                0x80FF0000, 0xFF0000FF}, argb);
    }

    @Test
    public void aConfigReadsPastAnEmptyLineAndIncludesAHeroFile() throws Exception {
        ConfigLoader config = new ConfigLoader();
        config.parse("/trans/config.txt", new ByteArrayInputStream("A=1\n\n#INCLUDE_HERO t.dat\nB=x\n".getBytes()),
                0, true, false);
        assertEquals("x", config.getValues().get("B"));
        // IATM is not in the given text, so its value comes from the included t.dat.
        assertEquals("20", config.getValues().get("IATM"));
        assertEquals(7, config.getInt("C", 7));

        ExtendedDataInputStream lines = new ExtendedDataInputStream(new ByteArrayInputStream("a\n\nb".getBytes()));
        assertEquals("a", lines.readTextLine());
        // An empty line reads as "", and the end of the data reads as null.
        assertEquals("", lines.readTextLine());
        assertEquals("b", lines.readTextLine());
        assertNull(lines.readTextLine());
    }

    @Test
    public void aShownOfferIsRegistered() {
        AdManager.register(11, new MessageDialog() {
            private boolean shown = true;
            public void close() { shown = false; }
            public boolean isShowing() { return shown; }
            // Returns true for location 3 only, so this dialog is the offer for that location.
            public boolean onKey(int location) { return location == 3; }
            public boolean handleResult(int location, ErrorMessages profile) { return false; }
            public String getTitle() { return null; }
            public String getMessage() { return null; }
        });
        assertTrue(AdManager.hasOffersFor(3));
    }

    // a 2x1 palette PNG: red at half alpha, opaque green
    private static byte[] png() throws Exception {
        // One row: filter byte 0, meaning no filtering, then palette indices 0 and 1.
        return png(1, new byte[] {0, 0, 1});
    }

    // a palette PNG two pixels wide of red at half alpha, opaque green, blue and white; its data in two chunks
    private static byte[] png(int height, byte[] rows) throws Exception {
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream zip = new DeflaterOutputStream(idat);
        zip.write(rows);
        zip.close();
        byte[] data = idat.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte)0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        // IHDR: width 2, the given height, bit depth 8 and colour type 3, which is palette.
        chunk(out, "IHDR", new byte[] {0, 0, 0, 2, 0, 0, 0, (byte)height, 8, 3, 0, 0, 0});
        chunk(out, "PLTE", new byte[] {(byte)255, 0, 0, 0, (byte)255, 0, 0, 0, (byte)255, (byte)255, (byte)255, (byte)255});
        // tRNS gives alpha only for the first two palette entries; under PNG, blue and white stay
        // opaque.
        chunk(out, "tRNS", new byte[] {(byte)0x80, (byte)0xFF});
        // Splitting the compressed data over two IDAT chunks means the decoder must join them
        // before it inflates.
        chunk(out, "IDAT", Arrays.copyOf(data, data.length / 2));
        chunk(out, "IDAT", Arrays.copyOfRange(data, data.length / 2, data.length));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        CRC32 crc = new CRC32();
        // The CRC covers the chunk type and its data but not the length, as PNG requires.
        crc.update(type.getBytes("ISO-8859-1"));
        crc.update(data);
        DataOutputStream chunk = new DataOutputStream(out);
        chunk.writeInt(data.length);
        // writeBytes writes the low byte of each char, which is enough for the ASCII chunk type.
        chunk.writeBytes(type);
        chunk.write(data);
        chunk.writeInt((int)crc.getValue());
    }
}
