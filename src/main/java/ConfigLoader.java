/*
 * Loads line-based key/value text resources into a shared Hashtable and serves integer lookups
 * from it. load resolves a file name and hands the opened stream to parse, which reads lines
 * through readLine in one of three encodings, skips lines starting with //, follows #INCLUDE
 * directives by calling load again on files beside basePath, and stores key/value pairs. A value
 * can itself be an include directive, in which case readAll puts the whole referenced file in its
 * place. Nested loads pass create false, so they add to the same table and keep the outer
 * basePath.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ConfigLoader
{
    /**
     * Encoding codes for readLine: 0 reads raw bytes up to a line feed, 1 reads one
     * length-prefixed modified UTF-8 string per call, and 2 decodes UTF-8 characters up to a line
     * end.
     */
    private final static int PLATFORM_J2ME = 0;
    private final static int PLATFORM_UTF = 1;
    private final static int PLATFORM_IOS = 2;

    /**
     * Splits key from value; parse switches it to ':' only while a hero include is being read.
     */
    private char separator = '=';
    private boolean appendExtension = false;
    private String basePath = null;
    private boolean strict = false;

    /**
     * Accumulates entries across parse calls until a parse with create true clears it; a later
     * duplicate key overwrites the earlier value.
     */
    protected final Hashtable values = new Hashtable();

    public ConfigLoader()
    {
        this(false);
    }

    private ConfigLoader(boolean strictMode)
    {
        this.separator = '=';
        this.appendExtension = false;
        this.strict = false;
    }

    /**
     * Returns the next line without its terminator, an empty string for a blank line, or null when
     * the stream fails before any character is read, which ends the parse loop. An exception after
     * some characters returns that partial line, so a last line with no terminator is kept.
     */
    private static String readLine(DataInputStream dis, int platform)
    {
        if (platform == PLATFORM_UTF)
        {
            try
            {
                return dis.readUTF();
            }
            catch (Throwable e)
            {
                e.printStackTrace();

                return null;
            }
        }
        else
        {
            StringBuffer sb = new StringBuffer();

            try
            {
                byte b;
                char c;

                switch (platform)
                {
                case PLATFORM_J2ME:
                    // A CR ends the line and the byte after it is discarded as its LF; a bare LF
                    // also ends it. Bytes are cast straight to char with no decoding.
                    while ((b = dis.readByte()) != 0x0A)
                    {
                        if (b == 0x0D)
                        {
                            dis.readByte(); break;
                        }
                        sb.append((char)b);
                    }
                    break;
                case PLATFORM_IOS:
                    while (true)
                    {
                        // byte order marks are skipped
                        if ((c = readChar(dis)) == 0xFEFF) continue;
                        if (c == 0x0A) break;
                        // CR ends the line and the next character is consumed as its LF.
                        if (c == 0x0D) { readChar(dis); break; }
                        sb.append(c);
                    }
                    break;
                default:
                    // Unknown platform codes yield null, which parse treats as end of input.
                    return null;
                }
            }
            catch (Exception e) { if (sb.length() == 0) return null; }

            if (sb.length() > 0) return sb.toString();
            else return "";
        }
    }

    /**
     * Decodes one UTF-8 sequence of one to three bytes: a lead byte below 128 is the char itself,
     * below 224 takes one continuation byte, otherwise two. For example 0xC3 0xA9 gives (3 << 6) |
     * 0x29 = 0xE9.
     */
    private static char readChar(DataInputStream dis) throws IOException
    {
        byte b0 = dis.readByte();

        int i = b0 & 255;

        if (i >= 128)
        {
            if (i < 224)
            {
                i = (i & 31) << 6 | dis.readByte() & 63;
            }
            else
            {
                i = (i & 15) << 12 | (dis.readByte() & 63) << 6 | dis.readByte() & 63;
            }
        }

        return (char)i;
    }

    /**
     * The extension is added only when appendExtension is set and the name has no dot, so lang
     * becomes lang.txt.
     */
    public final void load(String filename, int platform, boolean create, boolean upperCaseKeys)
    {
        if (appendExtension)
        {
            if (filename.indexOf('.') < 0) filename += ".txt";
        }

        parse(filename, Browser.openResource(filename), platform, create, upperCaseKeys);
    }

    public final void parse(String path, InputStream is, int platform, boolean create, boolean upperCaseKeys)
    {
        DataInputStream dis = new DataInputStream(is);

        if (create)
        {
            // Every include path is built from basePath, so it has to be set this way before an
            // include line is met; the first parse should pass create true.
            values.clear(); this.basePath = path;
        }

        if (is != null)
        {
            try
            {
                String line;

                while ((line = readLine(dis, platform)) != null)
                {
                    if (!line.startsWith("//"))
                    {
                        String ucLine = line.toUpperCase();
                        // The checks below run from most to least specific: #INCLUDE also prefixes
                        // the _JAVAUTF, _TXT and _HERO forms, so testing it first would take those
                        // lines too.
                        String includeJavaUTF8 = new String("#INCLUDE_JAVAUTF");
                        String includeTXT = new String("#INCLUDE_TXT");
                        String include = new String("#INCLUDE");
                        String includeHero = new String("#INCLUDE_HERO");

                        if (ucLine.startsWith(includeJavaUTF8))
                        {
                            // The offset skips the 16-character directive plus one following
                            // character; the rest is lower-cased and trimmed to give the file
                            // name.
                            String fileName = line.substring(17).toLowerCase().trim();
                            // Resolves against basePath's directory: with basePath /lang/en.txt,
                            // ofs is 6 and a name a.txt becomes /lang/a.txt.
                            int ofs = basePath.lastIndexOf('/') + 1;
                            String filePath = basePath.substring(0, ofs) + fileName;

                            // A failing nested load is swallowed so the remaining lines of this
                            // file are still read.
                            try
                            {
                                load(filePath, PLATFORM_UTF, false, upperCaseKeys);
                            }
                            catch (Exception e) {}
                        }
                        else if (ucLine.startsWith(includeTXT))
                        {
                            String fileName = line.substring(13).toLowerCase().trim();
                            int ofs = basePath.lastIndexOf('/') + 1;
                            String filePath = basePath.substring(0, ofs) + fileName;

                            try
                            {
                                load(filePath, PLATFORM_J2ME, false, upperCaseKeys);
                            }
                            catch (Exception e) {}
                        }
                        else if (ucLine.startsWith(include) && !ucLine.startsWith(includeHero))
                        {
                            String fileName = line.substring(9).toLowerCase().trim();
                            int ofs = basePath.lastIndexOf('/') + 1;
                            String filePath = basePath.substring(0, ofs) + fileName;

                            try
                            {
                                load(filePath, platform, false, upperCaseKeys);
                            }
                            catch (Exception e) {}
                        }
                        else if (ucLine.startsWith(includeHero))
                        {
                            String fileName = line.substring(14).toLowerCase().trim();
                            int ofs = basePath.lastIndexOf('/') + 1;
                            String filePath = basePath.substring(0, ofs) + fileName;
                            // Hero files use ':' as separator; the old separator is put back after
                            // the nested load even when it fails.
                            char oldSeparator = separator;
                            separator = ':';

                            try
                            {
                                load(filePath, PLATFORM_UTF, false, upperCaseKeys);
                            }
                            catch (Exception e) {}

                            separator = oldSeparator;
                        }
                        else
                        {
                            int ofs = line.indexOf(separator);

                            if (ofs >= 0)
                            {
                                // With a non-'=' separator one more character after it is dropped,
                                // so "NAME: Bob" yields key NAME and value Bob.
                                int step = (separator != '=' ? 2 : 1);

                                // A line starting with '=' keeps that '=' as its key: "==5" gives
                                // key "=" and value "5".
                                if (separator == '=' && ofs == 0) ofs = 1;

                                String key = line.substring(0, ofs);
                                String value = line.substring(ofs + step, line.length());

                                if (upperCaseKeys) key = key.toUpperCase();

                                ucLine = value.toUpperCase();

                                // A value starting with an include directive is replaced by the
                                // full text of the named file, read with the matching encoding.
                                if (ucLine.startsWith(includeJavaUTF8))
                                {
                                    String fileName = value.substring(17).toLowerCase().trim();
                                    int subOfs = basePath.lastIndexOf('/') + 1;
                                    String filePath = basePath.substring(0, subOfs) + fileName;

                                    value = readAll(filePath, PLATFORM_UTF);
                                }
                                else if (ucLine.startsWith(includeTXT))
                                {
                                    String fileName = value.substring(13).toLowerCase().trim();
                                    int subOfs = basePath.lastIndexOf('/') + 1;
                                    String filePath = basePath.substring(0, subOfs) + fileName;

                                    value = readAll(filePath, PLATFORM_J2ME);
                                }
                                else if (ucLine.startsWith(include))
                                {
                                    String fileName = value.substring(9).toLowerCase().trim();
                                    int subOfs = basePath.lastIndexOf('/') + 1;
                                    String filePath = basePath.substring(0, subOfs) + fileName;

                                    value = readAll(filePath, platform);
                                }

                                values.put(key, value);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {}

            // Reached only when a stream was opened; an exception stops reading the rest of this
            // file but keeps the entries already stored.
            Browser.closeQuietly(dis); System.gc();
        }
    }

    /**
     * Returns every line followed by a line feed, so lines a and b give a, LF, b, LF; a file that
     * cannot be opened gives an empty string.
     */
    private static String readAll(String filename, int platform)
    {
        InputStream is = Browser.openResource(filename);
        DataInputStream dis = new DataInputStream(is);
        StringBuffer sb = new StringBuffer();

        if (is != null)
        {
            try
            {
                String line;

                while ((line = readLine(dis, platform)) != null)
                {
                    sb.append(line); sb.append((char)0x0A);
                }
            }
            catch (Exception e) {}

            Browser.closeQuietly(dis); System.gc();
        }

        return sb.toString();
    }

    /**
     * Returns defaultValue both for a missing key and for a value Integer.parseInt rejects, such
     * as "12a".
     */
    public final int getInt(String key, int defaultValue)
    {
        String str = (String)values.get(key);

        if (str == null) return defaultValue;

        int res = defaultValue;

        try
        {
            res = Integer.parseInt(str);
        }
        catch (Exception e) {}

        return res;
    }

    /**
     * Returns the live table, not a copy, so changes made through it show up in later lookups.
     */
    final Hashtable getValues()
    {
        return this.values;
    }
}
