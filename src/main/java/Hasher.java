public final class Hasher
{
    private static char[] table = {};

    static
    {
        // the number of set bits of each byte value
        table = new char[256];
        for (int i = 1; i < 256; i++)
        {
            table[i] = (char) (table[i >> 1] + (i & 1));
        }
    }

    private int width, height;
    private Background source;

    public Hasher(int w, int h, Background b)
    {
        width = w;
        height = h;
        source = b;
    }

    public static int hash(int num)
    {
        return table[num & 0xFF] + table[(num>>8) & 0xFF] + table[(num>>16) & 0xFF] + table[(num>>>24)];
    }

    public final Background getSource()
    {
        return source;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }
}
