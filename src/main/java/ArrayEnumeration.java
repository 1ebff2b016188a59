import java.util.Enumeration;

/**
 * A class to enumerate an array of objects.
 * 
 */
public final class ArrayEnumeration implements Enumeration
{

    /**
     * Array of elements.
     * 
     */
    private Object[] elements = null;

    /**
     * The cursor is the index of the next element to be read.
     * 
     */
    private int cursor = 0;

    /**
     * Constructor for enumerating an array of objects.
     * 
     * @param objs array of objects to be enumerated
     */
    public ArrayEnumeration(final Object[] objs)
    {
        this.elements = objs;
    }

    /**
     * Test if this enumeration contains more elements.
     * 
     * @return <code>true</code> if this enumeration contains more elements;
     * <code>false</code> otherwise.
     */
    public boolean hasMoreElements()
    {
        boolean result = false;

        if ((elements != null) && (cursor < elements.length))
        {
            result = true;
        }

        return result;
    }

    /**
     * Get the next element in this enumeration. Complexity: Constant.
     *
     * @return the next element of this enumeration.
     */
    public Object nextElement()
    {
        Object result = null;

        if (hasMoreElements())
        {
            result = elements[cursor++];
        }

        return result;
    }
}
