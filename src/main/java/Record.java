import java.io.DataInputStream;
import java.io.IOException;

/** One int value of a library record (the billing queue keeps its entries as records). */
final class Record {
    private int value;

    Record(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }

    /**
     * write and read each handle one int, so a record is 4 bytes and the two methods must stay
     * paired.
     */
    void write(DataWriter out) throws IOException {
        out.writeInt(value);
    }

    void read(DataInputStream in) throws IOException {
        value = in.readInt();
    }
}
