/*
 * Checks that a profile's saved fields come back intact after its in-memory copy is dropped and
 * the profile is selected again. Before each test, every stored profile is removed, so each test
 * starts from an empty list.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Player profiles: kept in record stores, created, selected, removed. */
public class ProfileTest {

    @Before
    public void clear() {
        Emulator.start();
        // Selecting index 0 on each pass works whatever the count, because the list shrinks by one
        // with every removal.
        while (Network.getCount() > 0) {
            Network.select(0);
            Network.removeCurrent();
        }
    }

    @Test
    public void profileSurvivesReopening() {
        assertEquals(0, Network.findProfile("BOB"));
        assertEquals(1, Network.findProfile("ANNA"));
        // The test expects the new index for an unknown name (0, then 1) and -1 for a name that
        // already exists.
        assertEquals(-1, Network.findProfile("ANNA"));
        GameHolder anna = GameHolder.current;
        assertEquals("ANNA", anna.getTitle());
        anna.lives = 3;
        anna.nightmareLevel = 7;
        anna.scores[2].submit(4500);
        // The lower score comes second, so reading back 4500 shows that only the best score is
        // kept.
        anna.scores[2].submit(100);
        anna.timeRecord.set(9000);
        anna.itemBits[17] = 0xa5;
        anna.achievementBits = 1L << 34;
        anna.markAchieved(34);
        anna.secondTallyBests[5] = (byte) 200;
        anna.save();

        // Clearing current makes select give a new object, which assertNotSame checks, so every
        // value below is read from the store.
        GameHolder.current = null;
        Network.select(1);
        GameHolder read = GameHolder.current;
        assertNotSame(anna, read);
        assertEquals(2, Network.getCount());
        assertEquals("BOB", Network.profileName(0));
        assertEquals(1, Network.getCurrentIndex());
        assertEquals(3, read.lives);
        assertEquals(7, read.nightmareLevel);
        assertEquals(4500, read.scores[2].get());
        assertEquals(0, read.hardScores[2].get());
        assertEquals(9000, read.timeRecord.get());
        assertEquals(0xa5, read.itemBits[17]);
        assertTrue(read.achievementBits == 1L << 34 && read.isAchieved(34) && !read.isAchieved(33));
        // The byte 200 reads back as -56 when signed, and masking with 0xff restores 200.
        assertEquals(200, read.secondTallyBests[5] & 0xff);
    }
}
