package app.random;

/**
 * A source of random ints below a bound.
 */
public abstract class BoundedIntSource {
    public abstract int nextBounded(int bound);
}
