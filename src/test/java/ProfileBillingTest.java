import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Purchases through the payment hook, with the stand-in payment side that answers unpaid. */
public class ProfileBillingTest {

    @Before
    public void profile() {
        Emulator.start();
        Settings.init();
        AdManager.register(PaymentMethod.ID, new PaymentMethod());
        while (Network.getCount() > 0) {
            Network.select(0);
            Network.removeCurrent();
        }
        Network.findProfile("BUYER");
    }

    @After
    public void unpaid() {
        PaymentMethod.setPaid(5, false);
        PaymentMethod.setPaid(9999, false);
        Browser.deleteRecord(Settings.getPrefix() + "AMPFV");
    }

    @Test
    public void purchaseRefusedUntilPaid() {
        GameHolder buyer = GameHolder.current;
        assertTrue(ErrorMessages.isReady() && ErrorMessages.isOffered(5));
        assertFalse(ErrorMessages.isOffered(8));
        assertFalse(buyer.canBuy(5));
        assertFalse(ErrorMessages.hasPending());

        PaymentMethod.setPaid(5, true);
        assertTrue(buyer.canBuy(5));
        assertTrue(ErrorMessages.hasPending());
        AdManager.processQueue();
        assertFalse(ErrorMessages.hasPending());
        assertEquals(1, buyer.getIntValue("5", 0xf75aca7b) ^ 0xf75aca7b);
    }

    @Test
    public void fullVersionOnlyWhenPaid() {
        assertFalse(ErrorMessages.buyFullVersion());
        assertFalse(ErrorMessages.isFullVersion());
        PaymentMethod.setPaid(9999, true);
        assertTrue(ErrorMessages.buyFullVersion());
        assertTrue(ErrorMessages.isFullVersion());
    }
}
