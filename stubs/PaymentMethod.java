import java.util.Hashtable;

/**
 * Stand-in for the payment side of billing (the operator / premium-SMS payment behind the library's "monet"
 * module): one payment method for products 0-7 and the full version (location 9999), registered with
 * AdManager.register. It answers unpaid: a purchase is refused unless a test's own call to setPaid has set the
 * product paid. A paid product is confirmed through the relay queue (AdManager.enqueue), as a real payment is.
 */
final class PaymentMethod implements MessageDialog {

    /** The identifier the payment method is registered under. */
    static final int ID = 1;

    /** The paid products. */
    private static final Hashtable paid = new Hashtable();

    /** Sets a product paid or unpaid; for tests only. */
    static void setPaid(int product, boolean state) {
        if (state) {
            paid.put(product + "", Boolean.TRUE);
        } else {
            paid.remove(product + "");
        }
    }

    public void close() {
    }

    public boolean isShowing() {
        return true;
    }

    public boolean onKey(int location) {
        return (location >= 0 && location <= 7) || location == 9999;
    }

    public boolean handleResult(int location, ErrorMessages profile) {
        if (paid.get(location + "") == null) {
            return false;
        }
        if (location != 9999) {
            AdManager.enqueue(0, location, 0, ID, -1);
        }
        return true;
    }

    public String getTitle() {
        return null;
    }

    public String getMessage() {
        return null;
    }
}
