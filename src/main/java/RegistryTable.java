/**
 * A table of library values, one value per slot; each slot is a table itself.
 */
final class RegistryTable {

    /** The slots. */
    final RegistryTable[] slots;

    /** The value of this slot. */
    Object value;

    /**
     * Constructs a table.
     *
     * @param size the number of slots.
     */
    RegistryTable(int size) {
        // Every slot is an empty table of size 0, so slots are never null and the nesting stops
        // after one level.
        slots = new RegistryTable[size];
        for (int i = 0; i < size; ++i) {
            slots[i] = new RegistryTable(0);
        }
    }

    /**
     * Sets the value of this slot.
     *
     * @param value the value.
     */
    void set(Object value) {
        this.value = value;
    }
}
