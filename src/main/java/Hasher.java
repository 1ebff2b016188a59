/**
 * Holds a state flag word, a mask and a Background, and offers bitCount, which counts the set bits
 * of an int by summing a precomputed 256-entry table over its four bytes.
 */
public final class Hasher
{
    private static char[] bitCounts = {};

    static
    {
        // the number of set bits of each byte value
        bitCounts = new char[256];
        for (int i = 1; i < 256; i++)
        {
            // Each count reuses the count of i >> 1 plus the low bit: 6 gives count(3) + 0 = 2.
            bitCounts[i] = (char) (bitCounts[i >> 1] + (i & 1));
        }
    }

    private int flags, mask;
    private Background background;

    public Hasher(int stateFlags, int stateMask, Background bg)
    {
        flags = stateFlags;
        mask = stateMask;
        background = bg;
    }

    public static int bitCount(int num)
    {
        // The unsigned shift keeps the top byte in 0..255 for negative input, so -1 gives 32.
        return bitCounts[num & 0xFF] + bitCounts[(num>>8) & 0xFF] + bitCounts[(num>>16) & 0xFF] + bitCounts[(num>>>24)];
    }

    public final Background getBackground()
    {
        return background;
    }

    public final int getFlags()
    {
        return flags;
    }

    public final int getMask()
    {
        return mask;
    }
}
