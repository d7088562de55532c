/*
 * Produces bounded random ints by delegating to a Random supplied by subclasses.
 */
package app.random;

import java.util.Random;

public abstract class RandomIntSource extends BoundedIntSource {

    @Override
    public int nextBounded(int bound) {
        // Random.nextInt returns 0 to bound-1, and throws IllegalArgumentException if bound is not
        // positive.
        return getRandom().nextInt(bound);
    }

    public abstract Random getRandom();
}
