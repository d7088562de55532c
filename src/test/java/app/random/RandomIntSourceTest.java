/*
 * Checks that RandomIntSource.nextBounded draws the same values as nextInt on a Random with the
 * same seed, stays within 0 to bound minus one, and refuses a zero or negative bound with
 * IllegalArgumentException.
 */
package app.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Random;

import org.junit.Test;

public class RandomIntSourceTest {

    /**
     * The source reads from the given Random, so the test controls its seed.
     */
    static RandomIntSource over(Random random) {
        return new RandomIntSource() {
            @Override
            public Random getRandom() {
                return random;
            }
        };
    }

    @Test
    public void boundedValuesFollowTheRandomsSequence() {
        RandomIntSource source = over(new Random(42));
        Random reference = new Random(42);
        for (int i = 0; i < 200; i++) {
            int value = source.nextBounded(7);
            assertEquals(reference.nextInt(7), value);
            assertEquals(true, value >= 0 && value < 7);
        }
        // Zero and a negative bound must both throw; reaching fail means the bound was accepted.
        for (int bound : new int[] {0, -3}) {
            try {
                source.nextBounded(bound);
                fail("accepted bound " + bound);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
