/**
 * Mutable int box, zero unless a starting value is passed.
 */
public final class IntHolder
{
    public int value = 0;

    public IntHolder()
    {
    }

    public IntHolder(int value)
    {
        this.value = value;
    }
}
