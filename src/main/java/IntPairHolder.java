/**
 * Holds a pair of integers.
 */
public final class IntPairHolder
{
    public final Point value = new Point();

    public IntPairHolder()
    {
    }

    public IntPairHolder(int x, int y)
    {
        this.value.x = x;
        this.value.y = y;
    }
}
